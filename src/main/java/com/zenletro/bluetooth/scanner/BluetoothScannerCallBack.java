/*
 * Receives scanner output: one call per accepted device, and the platform error code when a scan
 * fails.
 */
package com.zenletro.bluetooth.scanner;

public interface BluetoothScannerCallBack {

    void onDiscoverDevice(BluetoothScanDevice device);

    void onFailed(int error);
}
