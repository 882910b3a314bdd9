/*
 * Builds cancellable calls that scan over Bluetooth for a given MAC address and wrap the found
 * device as an ECGDevice. getECGDevice packs the address into a ScanDeviceInfo, and createCall's
 * execute body runs only when the returned call is executed. All calls share mDevices, which
 * caches one device per requested class name; the found device replaces the cached entry.
 */
package com.zenletro.device.factory;

import android.bluetooth.BluetoothDevice;

import com.zenletro.bluetooth.action.BluetoothScanAction;
import com.zenletro.device.ECGDevice;
import com.zenletro.dispatch.DispatchUtils;
import com.zenletro.dispatch.MedCall;
import com.zenletro.dispatch.MedResult;
import com.zenletro.dispatch.SimpleMedCall;

import java.util.HashMap;

/**
 * <p>真实环境下扫描真实设备的工厂</p>
 */
public class RealDeviceFactory implements DeviceFactory {
    //注意key
    private HashMap<String, ECGDevice> mDevices;

    public RealDeviceFactory() {
        mDevices = new HashMap<>();
    }

    @Override
    public MedCall<ECGDevice> getECGDevice(String macAddress) throws Exception {
        // Device type 1, Bluetooth type 2 and scan time 60000 are fixed; only the address varies
        // between calls.
        ScanDeviceInfo info = new ScanDeviceInfo(macAddress, 1, 2, 60000L);
        return createCall(ECGDevice.class, info);
    }

    private <T extends ECGDevice> MedCall<T> createCall(final Class<T> deviceClass, final ScanDeviceInfo deviceInfo){
        return new SimpleMedCall<T>() {
            @Override
            public MedResult<T> execute() {
                String name = deviceClass.getName();
                // Lookup and put both use the requested class name.
                ECGDevice ecgDevice = mDevices.get(name);
                if (ecgDevice != null) {
                    // Any state other than 11 returns the cached device with a message to
                    // disconnect it first, and no scan starts; state 11 destroys the old device
                    // and goes on to scan.
                    if (ecgDevice.getDeviceState() != 11) {
                        return new MedResult<>((T) ecgDevice,
                                "扫描新设备前，请断开当前设备");
                    } else {
                        ecgDevice.onDestroy();
                    }
                }
                if (isCancelled()) {
                    return cancelResult();
                }
                BluetoothScanAction scanAction = new BluetoothScanAction(deviceInfo);
                // Storing the scan action in mCancell lets cancel() stop the blocking scan; the
                // checks around it make a cancelled call return the canceled result instead of a
                // device.
                mCancell = scanAction;
                MedResult<BluetoothDevice> medResult = DispatchUtils.performSyncAction(scanAction);
                if (isCancelled()) {
                    return cancelResult();
                }
                BluetoothDevice result = medResult.getReturnData();
                if (isCancelled()) {
                    return cancelResult();
                }
                //无法得到指定mac的设备，返回失败原因
                if (result == null) {
                    return new MedResult<>(null, medResult.getErrorMessage());
                }

                if (ecgDevice != null) {
                    // Only a destroyed previous device reaches here, and its data listener is
                    // unbound before it is replaced.
                    ecgDevice.unBindDataListener();
                }
                ecgDevice = ECGDevice.Factory.createDeviceByType(result, deviceInfo);
                // Replaces the previous entry, so the map never holds two devices for the same
                // requested class.
                mDevices.put(name, ecgDevice);
                return new MedResult<>((T) ecgDevice);
            }
        };
    }

}
