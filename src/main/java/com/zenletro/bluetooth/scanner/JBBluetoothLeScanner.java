/*
 * Scans with the legacy adapter LE callback and filters the results by hand. The raw advertisement
 * is parsed for a name, a device at the requested address is reported at once, and otherwise the
 * name must be in the supported list. startScan sets the filter state before scanning, and
 * stopScan clears the flag before stopping so that late callbacks are ignored.
 */
package com.zenletro.bluetooth.scanner;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

import com.zenletro.bluetooth.BluetoothUtils;
import com.zenletro.utils.SupportedDevice;

public class JBBluetoothLeScanner extends BluetoothScannerCompat {

    public JBBluetoothLeScanner(BluetoothAdapter adapter) {
        super(adapter);
    }

    @Override
    public void startScan(BluetoothScannerCallBack callback, int scanPeriod, String address) {
        this.mCallBack = callback;
        this.mAddress = address;
        this.mDeviceName = SupportedDevice.DEVICE_NAMES;
        mAdapter.startLeScan(mLeCallBack);
        // The flag is set after scanning starts, so a result delivered in between is dropped by
        // doLeScan.
        mIsScanning = true;
    }

    @Override
    public void stopScan() {
        mIsScanning = false;
        mAdapter.stopLeScan(mLeCallBack);
    }

    @Override
    public boolean isScanning() {
        return mIsScanning;
    }

    protected BluetoothAdapter.LeScanCallback mLeCallBack = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            doLeScan(device, rssi, scanRecord);
        }
    };


    protected void doLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        if (!mIsScanning) {
            return;
        }

        BluetoothUtils.BleAdvertisedData data = BluetoothUtils.parseAdvertisedData(scanRecord);

        // A device with neither a cached nor an advertised name can never match, so it is dropped
        // early.
        if (TextUtils.isEmpty(device.getName())
                && TextUtils.isEmpty(data.getName())) {
            return;
        }

        String deviceName = device.getName();
        // The cached name wins, and the advertised one is used only when the cached one is null,
        // so an empty cached name stays empty.
        if (deviceName == null) {
            deviceName = data.getName();
        }

        // When mAddress names this device, it is reported whatever its name. Any other device is
        // dropped while an address is set, and with a null or empty mAddress the name list
        // decides.
        if (device.getAddress().equals(mAddress)) {
            BluetoothScanDevice otaDevice2 = new BluetoothScanDevice(device, rssi);
            otaDevice2.setDeviceName(deviceName);
            mCallBack.onDiscoverDevice(otaDevice2);
            return;
        } else if (!TextUtils.isEmpty(mAddress)) {
            return;
        }


        // Reports at most one hit per advertisement, because the loop stops at the first matching
        // name.
        for (String name : mDeviceName) {
            if (name.equals(deviceName)) {
                BluetoothScanDevice otaDevice = new BluetoothScanDevice(device, rssi);
                otaDevice.setDeviceName(deviceName);
                mCallBack.onDiscoverDevice(otaDevice);
                break;
            }
        }
    }
}
