/*
 * Base for the two scanner flavours, holding the adapter, the filter state and the callback that
 * startScan fills in. create chooses the flavour once, from the platform level and whether an LE
 * scanner is available.
 */
package com.zenletro.bluetooth.scanner;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.os.Build;

import java.util.List;

public abstract class BluetoothScannerCompat {

    protected BluetoothAdapter mAdapter;

    protected boolean mIsScanning;

    /**
     * Advertised names to accept, set on each startScan from SupportedDevice.DEVICE_NAMES.
     */
    protected List<String> mDeviceName;

    /**
     * When non-empty, restricts results to this one device address.
     */
    protected String mAddress;

    protected BluetoothScannerCallBack mCallBack;

    public BluetoothScannerCompat(BluetoothAdapter adapter) {
        this.mAdapter = adapter;
    }

    public abstract void startScan(BluetoothScannerCallBack callback, int scanPeriod, String address);

    public abstract void stopScan();

    public abstract boolean isScanning();

    /**
     * Any exception from the adapter is printed and turned into null, so create falls back to the
     * legacy scanner instead of failing.
     */
    private static BluetoothLeScanner getBluetoothLeScanner(BluetoothAdapter adapter) {
        try {
            return adapter.getBluetoothLeScanner();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static BluetoothScannerCompat create(BluetoothAdapter adapter) {
        // Both conditions must hold for the newer API; below API 26, or with no LE scanner, the
        // legacy adapter scan is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && getBluetoothLeScanner(adapter) != null) {
            return new OreoBluetoothLeScanner(adapter);
        } else {
            return new JBBluetoothLeScanner(adapter);
        }
    }
}
