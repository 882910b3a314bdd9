/*
 * Scans through the platform LE scanner, which filters by name and by an optional address using
 * one ScanFilter per supported name. Results, single or batched, go through doDevice, which
 * repeats the checks on the advertised name and address before reporting. startScan sets the name
 * list and address before getFilters reads them, and stopScan drops the scanner reference after
 * stopping it.
 */
package com.zenletro.bluetooth.scanner;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.text.TextUtils;
import android.util.Log;

import com.zenletro.utils.SupportedDevice;

import java.util.ArrayList;
import java.util.List;

public class OreoBluetoothLeScanner extends BluetoothScannerCompat {

    protected BluetoothLeScanner mScanner;

    public OreoBluetoothLeScanner(BluetoothAdapter adapter) {
        super(adapter);
        this.mScanner = mAdapter.getBluetoothLeScanner();
    }

    /**
     * The second setScanMode call replaces the first, so scans run in balanced mode. Results are
     * limited to legacy advertising on the 1M PHY, and every match is reported.
     */
    protected ScanSettings getScanSetting() {
        ScanSettings.Builder builder = new ScanSettings.Builder();
        builder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
        builder.setLegacy(true);//兼容蓝牙4.0
        builder.setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES);
        builder.setPhy(BluetoothDevice.PHY_LE_1M);
        builder.setScanMode(ScanSettings.SCAN_MODE_BALANCED);
        return builder.build();
    }

    /**
     * Builds one filter per name, each also tied to mAddress when it is set, so a device must
     * match a name and, if given, the address. For names A and B with address X the filters are
     * (A,X) and (B,X). An empty name list yields no filters, which the platform treats as no
     * filtering.
     */
    protected List<ScanFilter> getFilters() {
        List<ScanFilter> filters = new ArrayList<>();
        for (String name : mDeviceName) {
            ScanFilter.Builder builder = new ScanFilter.Builder();
            builder.setDeviceName(name);

            if (!TextUtils.isEmpty(mAddress)) {
                builder.setDeviceAddress(mAddress);
            }

            filters.add(builder.build());
        }
        return filters;
    }

    @Override
    public void startScan(BluetoothScannerCallBack callback, int scanPeriod, String address) {
        this.mCallBack = callback;
        this.mDeviceName = SupportedDevice.DEVICE_NAMES;
        this.mAddress = address;
        // Set before starting so the first results are not dropped by doDevice.
        mIsScanning = true;
        // getFilters reads mDeviceName and mAddress, so they must be assigned above first.
        mScanner.startScan(getFilters(), getScanSetting(), mScanCallBack);
        Log.e("lee", "startScan");
    }

    @Override
    public void stopScan() {
        mIsScanning = false;
        if (mScanner != null) {
            mScanner.stopScan(mScanCallBack);
        }
        // Clearing the reference makes a second stopScan skip the platform call.
        mScanner = null;
        Log.e("lee", "stopScan");
    }

    @Override
    public boolean isScanning() {
        return mIsScanning;
    }

    protected ScanCallback mScanCallBack = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            doDevice(result);
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            // Batched results take the same path as single ones, with one doDevice call each.
            for (ScanResult result : results) {
                doDevice(result);
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            // Forwards the platform error code unchanged.
            mCallBack.onFailed(errorCode);
        }
    };

    protected void doDevice(ScanResult result) {

        if (!mIsScanning) {
            return;
        }

        if (result.getScanRecord() == null) {
            return;
        }

        // Results without an advertised name are dropped even when their address would match.
        if (TextUtils.isEmpty(result.getScanRecord().getDeviceName())) {
            return;
        }
        BluetoothDevice device = result.getDevice();

        // Same address rule as the legacy scanner: a hit at mAddress is reported at once, and
        // other addresses are dropped while mAddress is set. An empty mAddress falls through to
        // the name list.
        if (device.getAddress().equals(mAddress)) {
            BluetoothScanDevice otaDevice2 = new BluetoothScanDevice(result);
            mCallBack.onDiscoverDevice(otaDevice2);
            return;
        } else if (!TextUtils.isEmpty(mAddress)) {
            return;
        }

        for (String name : mDeviceName) {
            // Matches on the advertised name, as the older scanner does; a device never seen
            // before has no cached name yet.
            if (name.equals(result.getScanRecord().getDeviceName())) {
                // The ScanResult constructor takes the name and RSSI from the record, which is
                // known to be non-null here.
                BluetoothScanDevice otaDevice = new BluetoothScanDevice(result);
                mCallBack.onDiscoverDevice(otaDevice);
                break;
            }
        }
    }
}
