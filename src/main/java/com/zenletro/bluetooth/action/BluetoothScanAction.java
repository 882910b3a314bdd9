/*
 * Looks for one Bluetooth device that matches the scan info's device type and MAC address, and
 * reports the first named device found. perform() checks the adapter and starts the scanner for
 * Bluetooth types 2 and 3. While the shared info's maxScan flag stays set, it then sleeps in
 * 3-second ticks and calls the listener, until a report or a cancel sets mStop. Clearing maxScan
 * from outside ends the loop at the next tick, and destroy() stops the scanner.
 */
package com.zenletro.bluetooth.action;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.zenletro.bluetooth.scanner.BluetoothScanDevice;
import com.zenletro.bluetooth.scanner.BluetoothScannerCallBack;
import com.zenletro.bluetooth.scanner.BluetoothScannerCompat;
import com.zenletro.device.factory.ScanDeviceInfo;

public class BluetoothScanAction extends Action<ScanDeviceInfo, BluetoothDevice> {

    private BluetoothScannerCompat mBleScanner;

    // 扫描期间每3秒回调一次
    public interface ScanCheckListener {
        void onTick();
    }

    private ScanDeviceInfo mScanDeviceInfo;
    private BluetoothAdapter mAdapter;

    private ScanCheckListener mListener;


    public BluetoothScanAction(ScanDeviceInfo data) {
        super("蓝牙扫描任务", data.getScanTime(), data);
        mAdapter = BluetoothAdapter.getDefaultAdapter();
        mScanDeviceInfo = data;
    }

    public BluetoothScanAction(ScanDeviceInfo data, long timeOut) {
        super("蓝牙扫描任务", timeOut, data);
        mAdapter = BluetoothAdapter.getDefaultAdapter();
        mScanDeviceInfo = data;
    }

    @Override
    public void perform() {
        // Reporting here sets mStop, so the loop below exits at once and run skips the timeout
        // wait.
        if (mAdapter == null) {
            callBackData(null, "不支持蓝牙设备");
            return;
        }

        if (!mAdapter.isEnabled()) {
            callBackData(null, "蓝牙未打开");
            return;
        }

        if (mInputData.getDeviceBtType() == 2 || mInputData.getDeviceBtType() == 3) {
            if (mBleScanner == null) {
                mBleScanner = BluetoothScannerCompat.create(mAdapter);
            }
            mBleScanner.startScan(new BluetoothScannerCallBack() {
                @Override
                public void onDiscoverDevice(BluetoothScanDevice bluetoothScanDevice) {
                    doDevice(bluetoothScanDevice);
                }

                @Override
                public void onFailed(int errorCode) {
                    // A scanner failure only stops scanning; the action itself keeps running until
                    // its loop or its timeout ends.
                    mBleScanner.stopScan();
                }
            }, mInputData.getDeviceType(), mInputData.getMacAddress());
        }


        while (!mStop) {
            // Without maxScan the loop breaks at once, and run then waits the rest of the timeout
            // for a discovery.
            if (mScanDeviceInfo.isMaxScan()) {
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                break;
            }

            if (mListener != null) {
                mListener.onTick();
            }
        }
    }

    @Override
    protected void onTimeout() {
        // No device was found in time, so the null result gets an explanatory message.
        if (mReturnData == null) {
            mErrorMessage = "没有找到任何设备";
        }
        super.onTimeout();
    }

    @Override
    protected void destroy() {
        if (mAdapter != null) {
            if (mBleScanner != null) {
                mBleScanner.stopScan();
            }
        }
    }

    private void doDevice(BluetoothScanDevice bluetoothScanDevice) {
        // Discoveries that arrive after the first report are dropped before they can change the
        // device type.
        if (mStop) {
            return;
        }
        // Unnamed discoveries are skipped and scanning continues.
        if (bluetoothScanDevice.getDeviceName() == null) {
            return;
        }

        mInputData.setDeviceType(1);
        callBackData(bluetoothScanDevice.getDevice(), "");
    }

    public void setListener(ScanCheckListener listener) {
        mListener = listener;
    }
}
