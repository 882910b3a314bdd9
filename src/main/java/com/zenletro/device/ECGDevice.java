/*
 * Defines the contract for a Bluetooth ECG device: numeric result codes and device states,
 * operations returned as MedCall objects that run when executed, listener binding for state and
 * data, and a nested factory that picks a concrete device from scan information.
 */
package com.zenletro.device;

import android.bluetooth.BluetoothDevice;

import com.zenletro.device.factory.ScanDeviceInfo;
import com.zenletro.dispatch.MedCall;
import com.zenletro.listener.ECGDeviceDataListener;
import com.zenletro.listener.MedDeviceStateListener;

/**
 * 用来表示心电设备对象
 */

public interface ECGDevice {

    /**
     * Result codes handed to the data listener together with a finished measurement.
     */
    int ECG_DATA_NORMAL = 0;//正常数据
    int ECG_DATA_LESS_TIME = 1;//小于一分钟
    int ECG_DATA_INVALID_DATA = 2;//无效数据

    /**
     * Values returned by getDeviceState; they do not overlap the result codes above.
     */
    int CONNECTED = 10;
    int DISCONNECTED = 11;
    int MEASURING = 12;


    /**
     * Device type value the factory compares with ScanDeviceInfo.getDeviceType.
     */
    int SingleDevice = 1;



    MedCall<String> queryDeviceVersion();

     /**
     * 获取mac地址
     */
    String getMacAddress();


    /**
     * 获取设备名称
     */

    String getDeviceName();

    /**
     * 获取蓝牙设备对象
     */

    BluetoothDevice getDevice();

    ScanDeviceInfo getDeviceInfo();

    /**
     * 绑定设备状态监听
     */
    void bindStateListener(MedDeviceStateListener deviceStateListener);

    /**
     * 绑定数据监听
     */
    void bindDataListener(ECGDeviceDataListener deviceDataListener);

    /**
     * 不在监听数据
     */
    void unBindDataListener();

    /**
     * 获取设备状态  包含 已连接 已断开 正在测量
     */
    int getDeviceState();


    void onDestroy();

    /**
     * 开始测量数据
     */

    MedCall<Boolean> startMeasure();


    /**
     * 停止测量数据
     */

    MedCall<Boolean> stopMeasure();

    /**
     * 首次连接设备
     */

    MedCall<Boolean> connect();

    /**
     * 重新绑定设备
     */
    void setDevice(BluetoothDevice newDevice);


    /**
     * 定时采集模式下设备是否已断开、等待重连
     */
    boolean isReconnect();


    MedCall<Boolean> disconnect();

    void bindUserId(String userId);

    /**
     * 设备种类
     */

    int getDeviceType();


    int getHeartRate();

    class Factory {

        /**
         * Only type 1 (SingleDevice) yields a RealECGDevice; every other type returns null, so
         * callers must check the result before use.
         */
        public static ECGDevice createDeviceByType(BluetoothDevice device, ScanDeviceInfo info) {
            if (info.getDeviceType() == SingleDevice) {
                return new RealECGDevice(device, info);
            }
            return null;
        }

    }

}
