/*
 * Disconnects a device and waits up to 100000 ms for it to report state 11. It answers true when
 * that state arrives, or false on timeout.
 */
package com.zenletro.bluetooth.action;

import com.zenletro.handle.DeviceActionHandle;
import com.zenletro.listener.MedDeviceStateListener;

@StatusAction
public class BluetoothDisconnectAction extends Action<DeviceActionHandle, Boolean> implements
        MedDeviceStateListener {
    public BluetoothDisconnectAction(DeviceActionHandle handle) {
        super("蓝牙断开任务", 100000, handle);
    }

    @Override
    protected void destroy() {
        mInputData = null;
    }

    @Override
    protected void perform() {
        // The listener is bound before disconnect(), so a state change caused by the disconnect
        // reaches onStateChange.
        if (mInputData != null) {
            mInputData.bindStateChange(this);
            mInputData.disconnect();
        }
    }

    @Override
    public void onStateChange(int state) {
        // Other states are ignored, and the wait keeps running.
        if (state == 11) {
            mInputData.unBindStateChange(this);
            callBackData(true, "");
        }
    }

    @Override
    protected void onTimeout() {
        // unbound here too, so no state reaches the action once destroy() clears its input
        if (mInputData != null) {
            mInputData.unBindStateChange(this);
        }
        callBackData(false, mErrorMessage);
    }
}
