/*
 * Keeps reconnecting an ECG device within the config's continue time. Each round runs a blocking
 * scan for the device's MAC and connects to the device it finds. It then starts measuring and
 * reports true on success; otherwise it pauses 5 s and scans again. Rounds end when check() fails
 * or the config says stop, and stopping reports false. If the loop ends without a report, the
 * action stops measuring and reports that result.
 */
package com.zenletro.bluetooth.action;

import android.bluetooth.BluetoothDevice;

import com.zenletro.device.ECGDevice;
import com.zenletro.dispatch.DispatchUtils;
import com.zenletro.dispatch.MedResult;
import com.zenletro.model.EcgConfig;

public class ECGDeviceAutoConnectAction extends Action<ECGDevice, Boolean>
        implements BluetoothScanAction.ScanCheckListener {


    private int mIndex;
    private EcgConfig mConfig;
    private long mStartReconnectTime;

    public ECGDeviceAutoConnectAction(long scanTime, ECGDevice device, EcgConfig config) {
        super("心电设备自动连接", scanTime, device);
        mConfig = config;
    }


    @Override
    protected void perform() {
        mStartReconnectTime = System.currentTimeMillis();
        // 扫描到了就去连接， 连接不成功继续新的扫描，直到时间结束
        while (check()) {

            // 进行扫描

            if (mConfig.isStop()) {
                callBackData(false, "");
                stop();
                return;
            }

            mInputData.getDeviceInfo().setMacAddress(mInputData.getMacAddress());
            // With maxScan set, the scan loops in 3-second ticks until it finds the device or
            // onTick clears the flag. Its 10 ms timeout leaves the scan's length to that loop.
            mInputData.getDeviceInfo().setMaxScan(true);
            // 扫描到设备则返回该设备
            BluetoothScanAction bluetoothScanAction = new BluetoothScanAction(
                    mInputData.getDeviceInfo(), 10 * 1);
            bluetoothScanAction.setListener(this);
            MedResult<BluetoothDevice> results = DispatchUtils.performSyncAction(bluetoothScanAction);
            // Cleared after the scan so that a later scan of the same info does not loop.
            mInputData.getDeviceInfo().setMaxScan(false);

            BluetoothDevice device = results.getReturnData();
            mIndex++;
            // Checked again because the scan may have run past the window.
            if (check()) {
                if (mConfig.isStop()) {
                    callBackData(false, "");
                    stop();
                    return;
                }
                //连接
                if (device != null && !mConfig.isStop()) { // 找到
                    mInputData.setDevice(device);
                    Boolean status = mInputData.connect().syncExecute().getReturnData();

                    if (status && !mConfig.isStop()) {
                        // 连接成功开始测试
                        MedResult<Boolean> voidMedResult = mInputData.startMeasure().syncExecute();
                        Boolean status1 = voidMedResult.getReturnData();

                        // An error saying the device has already started measuring also counts as
                        // success.
                        if (status1 ||
                                "设备已经开始测量".equals(voidMedResult.getErrorMessage())) {
                            // 成功
                            callBackData(true, "");
                            return;
                        }
                    }
                }

                // A failed round pauses 5 s before the next scan.
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }


        MedResult<Boolean> medResult = mInputData.stopMeasure().syncExecute();
        Boolean status = medResult.getReturnData();
        callBackData(status, "");
    }

    /**
     * True only while the device state is 11 and the window is open. With a continue time of 60000
     * ms, 45 s after start passes and 61 s fails; a continue time of 0 fails at once.
     */
    private boolean check() {
        return mInputData.getDeviceState() == 11 && mConfig.getContinueTime() > 0
                && (System.currentTimeMillis() - mStartReconnectTime) < mConfig.getContinueTime();
    }

    @Override
    public void onTick() {
        // Runs on the scan's thread every 3 s. Clearing maxScan ends the scan loop at its next
        // check, and reporting false here turns the later stopMeasure report into a no-op.
        if (!check()) {
            mInputData.getDeviceInfo().setMaxScan(false);
            callBackData(false, "");
            stop();
        }
    }

}
