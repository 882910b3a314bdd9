/*
 * Scans for BLE devices named MagitorCell and connects to the bound one through
 * BluetoothLeService, keeping all state in static fields. scanLeDevice fetches the adapter, loads
 * the bound address from preferences, arms a timeout timer and starts the scan. If no address is
 * stored, the callback binds and persists the first match; otherwise it waits for the stored
 * address. Either way it then stops the scan, cancels the timer and connects. If the timer fires
 * with no connection, the scan stops and a not-found broadcast is sent.
 */
package com.example.hp.xinmimagicmed.bluetoothle;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.example.hp.xinmimagicmed.Application.MedApplication;
import com.example.hp.xinmimagicmed.CommonUtils.ToastUtils;
import com.example.hp.xinmimagicmed.CommonUtils.Utils;
import com.example.hp.xinmimagicmed.Service.BluetoothLeService;
import com.example.hp.xinmimagicmed.mgcmonitor.MagitorMonitorControl;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ProfileScanning {

    /**
     * Captured once, when the class loads, and shared by every static method.
     */
    private static Context mContext = MedApplication.getGlobalContext(); //全局上下文

    private static ToastUtils mToastUtil = ToastUtils.getInstanc(mContext); //吐司功能

    private static String mDeviceName; //蓝牙配对设备设备名名

    /**
     * Set by the scan callback; connectDevice and connectThread dereference it, so they need a
     * prior match.
     */
    private static BluetoothDevice mDevice; //蓝牙配对设备

    private static BluetoothAdapter mBluetoothAdapter; //蓝牙适配器

    private static boolean mScanning; //是否正在扫描

    private static boolean mScanTimerOn;

    private static Timer mLeScanTimer;

    /**
     * Loaded by scanLeDevice; TextUtils.isEmpty treats null and empty alike, and either means no
     * device is bound yet.
     */
    private static String bindDeviceAddress = null;

    //扫描设备回调
    private static BluetoothAdapter.LeScanCallback mBluetoothLeScanCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {

            // Results with no name or another name are ignored.
            if (device.getName()!=null && device.getName().equals("MagitorCell")){

                // 未绑定设备
                if (TextUtils.isEmpty(bindDeviceAddress)){
                    Logger.i("还未绑定设备，开始绑定设备···");

                    // The raw adapter address is kept here, and the stored preference and the
                    // later comparison use it as it is.
                    bindDeviceAddress = device.getAddress();

                    Logger.i("设备地址 = " + macAddrConvert(bindDeviceAddress));

                    // The address is persisted so the next scanLeDevice call matches
                    // this device as already bound.
                    Utils.setStringSharedPreference(mContext, "app_bind_device", bindDeviceAddress);

                    mBluetoothAdapter.stopLeScan(mBluetoothLeScanCallback); // 停止扫描

                    mDevice = device;

                    LeScanTimerCancel(); // 停止定时器

                    // run() is called directly, so the connect executes on the scan callback's
                    // thread.
                    new connectThread().run(); //连接设备

                } else {  // 已配对设备

                    // The stored address is compared with the scanned one as the adapter reports
                    // it, so both sides use the same byte order.
                    if(device.getAddress() != null && bindDeviceAddress.equals(device.getAddress())){

                        Logger.i("搜索到已绑定设备");

                        mDevice = device; //将搜索到设备是为目标设备

                        mBluetoothAdapter.stopLeScan(mBluetoothLeScanCallback); // 停止扫描

                        LeScanTimerCancel(); // 停止定时器

                        new connectThread().run();

                    }
                }
            }
        }
    };

    /**
     * 扫描超时
     */
    public static void LeScanTimer(int timeout) {
        // Each call creates a fresh Timer and replaces the reference, so LeScanTimerCancel only
        // cancels the most recent one.
        mLeScanTimer = new Timer();
        mScanTimerOn = true;
        mLeScanTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // If the service already reports state 2, the scan is left running and no
                // broadcast is sent; mScanTimerOn is cleared either way.
                if (BluetoothLeService.getConnectionState() != 2/*STATE_CONNECTED*/) {
                    Logger.i("扫描超时，停止扫描");
                    stopLeScan();
                    mContext.sendBroadcast(new Intent(MagitorMonitorControl.ACTION_DEVICE_NOFOUND));
                }
                mScanTimerOn = false;
            }
        }, timeout);
    }

    /* 扫描定时器停止 */
    private static void LeScanTimerCancel() {
        if (mLeScanTimer != null) {
            mLeScanTimer.cancel();
            mLeScanTimer = null;
        }
    }

    /**
     * Reverses the byte order of a colon-separated MAC for logging. For AA:BB:CC:DD:EE:FF (length
     * 17), i visits 16, 13, …, 1 and collects FF, EE, DD, CC, BB, AA. Colons after list indices 1,
     * 3, 5, 7 and 9 give FF:EE:DD:CC:BB:AA.
     */
    private static String macAddrConvert( String macAddr){

        List<Character> list = new ArrayList<>(macAddr.length());

        for (int i = macAddr.length() - 1; i > 0 ; i-=3){

            list.add(macAddr.charAt(i-1));
            list.add(macAddr.charAt(i));
        }

        StringBuffer stringBuffer = new StringBuffer();

        for (int i = 0 ; i < list.size(); i++ ){

            stringBuffer.append(list.get(i));

            if ( i == 1 || i == 3 || i == 5 || i == 7 || i == 9){

                stringBuffer.append(":");
            }
        }

        return stringBuffer.toString();
    }

    /*检查设备是否支持蓝牙*/
    private static void checkBleSupportAndInitialize(){

        //第一步：设备是否支持BLE
        if (!mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)){
            mToastUtil.showToast("设备不支持低功耗蓝牙");
        }

        // Initializes a Bluetooth adapter. For API level 18 and above, get a reference to
        // BluetoothAdapter through BluetoothManager.
        final BluetoothManager bluetoothManager =
                (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();

        //第二步：设备是否支持蓝牙
        if (mBluetoothAdapter == null){
            mToastUtil.showToast("设备不支持蓝牙");
        }

    }

    /* 停止扫描 */
    public static void stopLeScan(){

        if (mScanning) {

            mBluetoothAdapter.stopLeScan(mBluetoothLeScanCallback);

            mScanning = false;
        }
    }

    /*扫描特定硬件*/
    public static void scanLeDevice(int Timeout){

        checkBleSupportAndInitialize(); //检测是否支持蓝牙

        // Reloaded on every scan so that changes to this key, including those DeviceManager
        // writes, take effect.
        bindDeviceAddress = Utils.getStringSharedPreference(mContext, "app_bind_device"); //获取绑定蓝牙地址

        // The timer is armed before the scan starts, so a callback that matches at once can still
        // cancel it.
        LeScanTimer(Timeout); //定时器

        mBluetoothAdapter.startLeScan(mBluetoothLeScanCallback);

        mScanning = true;
    }

    /*连接设备*/
    public static boolean connectDevice(){

        // Returns whatever BluetoothLeService.connect reports; mDevice must already have been set
        // by a scan match.
        return BluetoothLeService.connect(mDevice.getAddress(),mDevice.getName(), mContext);
    }

    public static class connectThread implements Runnable{

        @Override
        public void run() {
            BluetoothLeService.connect(mDevice.getAddress(),mDevice.getName(), mContext);
        }
    }

    /**
     * 解除绑定设备
     */
    public static void unbindDevice(){

        // With the address cleared, the next scan binds the first MagitorCell it finds.
        bindDeviceAddress = null;

        Utils.setStringSharedPreference(mContext,"app_bind_device",null);

    }

    public static void disconnectDevice(){
        // Delegates to the service and keeps the bound address, so a later scan reconnects to the
        // same device.
        BluetoothLeService.disconnectDevice();

    }

}
