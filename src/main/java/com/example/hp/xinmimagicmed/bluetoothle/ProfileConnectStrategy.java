/*
 * Picks a BLE device to connect from a stream of scan results. During the first ten calls, a
 * device reported a second time becomes the target, and a new device is recorded with its RSSI.
 * From the eleventh call on, the target is the strongest recorded device.
 */
package com.example.hp.xinmimagicmed.bluetoothle;

import android.bluetooth.BluetoothDevice;

import java.util.HashMap;
import java.util.Map;

/**
 *
 * 蓝牙连接策略类
 * 1、遍历10次后还未找到相匹配设备(未绑定设备)则连接信号最强的一台设备
 * 2、只要找到相匹配设备(说明该设备曾绑定成功过)
 *
 */

public class ProfileConnectStrategy {

    private final int MAX_NUMS = 10; //最大遍历列表次数

    private int cnt;

    private Map<BluetoothDevice,Integer> devices; //存放设备

    private BluetoothDevice target;


    public ProfileConnectStrategy(){
        devices = new HashMap<>();
        target = null;
        cnt = 0;
    }

    /**
     * Returns null until a target is set, and after that keeps returning it.
     */
    public BluetoothDevice connectMaxRssiDevice(BluetoothDevice device,int rssi){
        cnt++;
        if (cnt > MAX_NUMS){
            //如果本次遍历了10次还没有找到相匹配设备（未绑定过）
            //那么连接10词遍历过程中信号最大的设备
            target = getMax(devices);
        } else {
            if (devices.containsKey(device)){
                //如果有相匹配设备则将其作为目标设备
                target = device;
            } else {
                devices.put(device,rssi);
            }
        }
        return target;
    }

    private BluetoothDevice getMax(Map<BluetoothDevice, Integer> map){
        BluetoothDevice best = null;
        Integer bestRssi = null;
        for (Map.Entry<BluetoothDevice, Integer> entry : map.entrySet()) {
            Integer rssi = entry.getValue();
            // Ties keep the earlier entry in HashMap order, and an empty map yields null.
            if (bestRssi == null || (rssi != null && rssi > bestRssi)) {
                bestRssi = rssi;
                best = entry.getKey();
            }
        }
        return best;
    }

}
