/*
 * Sends the ECG stop command once and reports whether the device answered that it is no longer
 * measuring, or false on timeout.
 */
package com.zenletro.bluetooth.action;

import android.os.Bundle;

import com.zenletro.handle.DeviceActionHandle;
import com.zenletro.protocol.CommandCode;

@StatusAction
public class ECGStopAction extends CommandAction<Boolean> {

    public ECGStopAction(DeviceActionHandle handle) {
        super("心电停止指令", CommandCode.ECG_STOP, handle);
    }

    @Override
    public void response(Bundle value) {
        if (mHandle != null) {
            // Any response ends the action; device_status false means the stop succeeded.
            callBackData(!value.getBoolean("device_status"), "");
        }
    }

    @Override
    protected void onTimeout() {
        callBackData(false, mErrorMessage);
    }
}
