/*
 * Sends the ECG start command, built with the SDK's reconnect time, up to three times. It reports
 * true once the device answers that it is measuring.
 */
package com.zenletro.bluetooth.action;

import android.os.Bundle;

import com.zenletro.SdkApp;
import com.zenletro.handle.DeviceActionHandle;
import com.zenletro.protocol.CommandCode;

@StatusAction
public class ECGStartAction extends CommandAction<Boolean> {
    public ECGStartAction(DeviceActionHandle handle) {
        super("心电开始任务", CommandCode.ECG_START, handle, 3);
    }

    @Override
    public void response(Bundle value) {
        if (mHandle != null) {
            // A response without device_status is ignored, so the action waits for another
            // response or times out with false.
            if (value.getBoolean("device_status")) {
                callBackData(true, "");
            }
        }
    }

    @Override
    protected void onTimeout() {
        callBackData(false, mErrorMessage);
    }

    @Override
    protected byte[] getCommand() {
        return mInputData.getCommandBytes(SdkApp.getReconnectTime());
    }
}
