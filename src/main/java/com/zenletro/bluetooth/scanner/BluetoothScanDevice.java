/*
 * Holds one scan hit: the device, the name to show and the signal strength. It is filled either
 * from a legacy callback's device and RSSI or from a ScanResult.
 */
package com.zenletro.bluetooth.scanner;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;

public class BluetoothScanDevice {

    private BluetoothDevice mDevice;

    private String mDeviceName;

    private int mRssi;

    public BluetoothScanDevice(BluetoothDevice device, int rssi) {
        this.mDevice = device;
        this.mRssi = rssi;
        // Takes the name the system has cached for the device, which can be null;
        // JBBluetoothLeScanner overwrites it with setDeviceName.
        this.mDeviceName = device.getName();
    }

    public BluetoothDevice getDevice() {
        return mDevice;
    }

    public void setDevice(BluetoothDevice mDevice) {
        this.mDevice = mDevice;
    }

    public String getDeviceName() {
        return mDeviceName;
    }

    public void setDeviceName(String mDeviceName) {
        this.mDeviceName = mDeviceName;
    }

    public int getRssi() {
        return mRssi;
    }

    public void setRssi(int mRssi) {
        this.mRssi = mRssi;
    }

    public BluetoothScanDevice(ScanResult result) {
        this.mDevice = result.getDevice();
        // Without a scan record, neither name nor RSSI is assigned, so the name stays null and the
        // RSSI stays 0.
        if (result.getScanRecord() != null) {
            this.mDeviceName = result.getScanRecord().getDeviceName();
            this.mRssi = result.getRssi();
        }

    }
}
