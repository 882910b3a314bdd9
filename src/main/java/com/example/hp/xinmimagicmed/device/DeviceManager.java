/*
 * Keeps one app-wide ECGDevice and fans its data callbacks out to any number of registered
 * listeners. addDevice stores the device, attaches the internal SingleEcgDevice listener and
 * persists its MAC under the preference key ProfileScanning reads. unBindDevice clears that key,
 * disconnects if the device is in state 10 and detaches both listeners. Callers register with
 * bindDataListener and receive battery, data and result callbacks through SingleEcgDevice. State
 * checks compare the device's numeric state codes directly.
 */
package com.example.hp.xinmimagicmed.device;

import com.example.hp.xinmimagicmed.CommonUtils.Utils;
import com.zenletro.SdkApp;
import com.zenletro.device.ECGDevice;
import com.zenletro.dispatch.MedCallBack;
import com.zenletro.dispatch.MedResult;
import com.zenletro.listener.ECGDeviceDataListener;
import com.zenletro.model.ECGData;
import com.zenletro.model.EcgDataTransmitted;

import java.util.ArrayList;
import java.util.List;

public class DeviceManager {

    /**
     * Created lazily under the class lock in getInstance.
     */
    private static DeviceManager instance;
    private ECGDevice mDevice;

    private SingleEcgDevice mSingleEcgListener;    //单片机数据回调处理

    private DeviceManager() {
        // The field is always null at construction, so the fan-out listener is created exactly
        // once per instance.
        if (mSingleEcgListener == null) {
            mSingleEcgListener = new SingleEcgDevice();
        }
    }

    public static synchronized DeviceManager getInstance() {
        if (instance == null) {
            instance = new DeviceManager();
        }
        return instance;
    }

    /**
     * 添加设备
     */
    public void addDevice(ECGDevice device) {
        mDevice = device;
        device.bindDataListener(mSingleEcgListener);
        // Stored under app_bind_device, which ProfileScanning also loads as its bound address.
        Utils.setStringSharedPreference(SdkApp.getContext(), "app_bind_device", device.getMacAddress());
    }

    /**
     * 解除绑定设备
     */
    public void unBindDevice() {
        // An empty string, like the null ProfileScanning writes, counts as unbound because that
        // class checks with TextUtils.isEmpty.
        Utils.setStringSharedPreference(SdkApp.getContext(), "app_bind_device", "");
        ECGDevice device = isExistsHaveConnectedDevice();
        if (device != null) {
            // A disconnect is requested only for a device in state 10, and its result is not used.
            device.disconnect().asyncExecute(new MedCallBack<Boolean>() {
                @Override
                public void onResponse(MedResult<Boolean> result) {

                }
            });
        }
        // Nothing more is done if no device was added; the listeners are detached before any
        // disconnect completes.
        if (mDevice != null) {
            mDevice.bindStateListener(null);
            mDevice.bindDataListener(null);
            mDevice = null;
        }
    }

    /**
     * 判断是否存在处于连接状态下的设备
     */
    public ECGDevice isExistsHaveConnectedDevice() {
        // Only state 10 counts here; for any other state, or with no device, null is returned.
        if (mDevice == null || mDevice.getDeviceState() != 10)
            return null;
        return mDevice;
    }


    /**
     * 判断是否存在正在测量的设备
     * 包含 连接状态量量和重连状态的量量
     */
    public boolean isHaveMeasuringDevice() {
        // && binds tighter than ||, so this is false only with no device, or with a state other
        // than 12 and no reconnect. State 10 while reconnecting gives true; state 10 otherwise
        // gives false.
        if (mDevice == null || mDevice.getDeviceState() != 12 && !mDevice.isReconnect())
            return false;
        return true;
    }


    public ECGDevice getHaveMeasuringDevice() {
        // Same test as isHaveMeasuringDevice, but returns the device instead of true.
        if (mDevice == null || mDevice.getDeviceState() != 12 && !mDevice.isReconnect())
            return null;
        return mDevice;
    }


    public ECGDevice getDevice() {
        return mDevice;
    }


    /**
     * 绑定设备回调接口
     */
    public void bindDataListener(ECGDeviceDataListener changeListener) {
        // Null listeners are ignored rather than stored.
        if (changeListener == null)
            return;

        bindSingleDatalistener(changeListener);
    }

    /**
     * 解除绑定回调接口
     */
    public void unBindDataListener(ECGDeviceDataListener changeListener) {
        if (changeListener == null)
            return;

        unBindSingleDatalistener(changeListener);
    }

    private void bindSingleDatalistener(ECGDeviceDataListener changeListener) {
        // contains keeps each listener at most once, so the single remove in
        // unBindSingleDatalistener detaches it completely.
        if (mSingleEcgListener != null && !mSingleEcgListener.mSingleListeners.contains(changeListener))
            mSingleEcgListener.mSingleListeners.add(changeListener);
    }

    private void unBindSingleDatalistener(ECGDeviceDataListener changeListener) {
        if (mSingleEcgListener != null)
            mSingleEcgListener.mSingleListeners.remove(changeListener);
    }


    /**
     * 控制回调的类
     * 回调时调用回调接口的回调方法
     */
    private class SingleEcgDevice implements ECGDeviceDataListener {
        //存储ecg的回调接口
        private List<ECGDeviceDataListener> mSingleListeners = new ArrayList<>();


        @Override
        public void onBatteryChanged(int power) {
            // Iterates a copy of the list, so a callback may add or remove listeners.
            for (ECGDeviceDataListener singleListener : new ArrayList<>(mSingleListeners)) {
                singleListener.onBatteryChanged(power);
            }
        }

        @Override
        public void onDataChanged(EcgDataTransmitted data) {
            for (ECGDeviceDataListener singleListener : new ArrayList<>(mSingleListeners)) {
                singleListener.onDataChanged(data);
            }
        }

        @Override
        public void onResultData(ECGData res, int status) {
            for (ECGDeviceDataListener singleListener : new ArrayList<>(mSingleListeners)) {
                singleListener.onResultData(res, status);
            }
        }

    }
}
