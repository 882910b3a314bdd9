/*
 * Base for command tasks. perform() registers this as the listener for the command code, writes
 * the command bytes to the command UUID and then reads from it, with 500 ms pauses. It repeats
 * this up to mAgainCount times (1 by default) unless a response stops the action first. Subclasses
 * answer through response() and may override getCommand(); run then waits whatever is left of the
 * 20000 ms limit.
 */
package com.zenletro.bluetooth.action;

import android.util.Log;

import com.zenletro.handle.DeviceActionHandle;
import com.zenletro.protocol.CommandCode;
import com.zenletro.utils.SupportedDevice;

public abstract class CommandAction<T> extends Action<CommandCode, T>
        implements DeviceActionHandle.CommandEventListener {

    protected DeviceActionHandle mHandle;
    protected int mAgainCount;
    protected int mCurrentCount;

    public CommandAction(String name, CommandCode code, DeviceActionHandle handle) {
        this(name, code, handle, 1);
    }

    public CommandAction(String name, CommandCode code, DeviceActionHandle handle, int againCount) {
        super(name, 20000, code);
        this.mAgainCount = againCount;
        mHandle = handle;
    }

    @Override
    protected void destroy() {
        mHandle = null;
    }

    @Override
    protected void perform() {
        if (mHandle != null) {
            // Each pass takes at least 1000 ms, so with three attempts the sends use about 3 s of
            // the 20 s budget.
            while (mCurrentCount < mAgainCount && mHandle != null && !mStop) {
                try {
                    sendCommand();
                    Thread.sleep(500);
                    read();
                    Thread.sleep(500);
                    mCurrentCount++;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }
            }
        } else {
            // Calling stop() directly skips both the wait and onTimeout; status subclasses then
            // return their default of false.
            mErrorMessage = "蓝牙未连接";
            stop();
        }
    }

    private void read() {
        Log.e("Read", "read--->");
        if (mHandle != null){
            mHandle.read(SupportedDevice.BLUE_CMD_UUID);
        }
    }

    private void sendCommand() {
        byte[] command = getCommand();
        mHandle.bindEventListener(mInputData, this);
        mHandle.write(SupportedDevice.BLUE_CMD_UUID, command);
    }

    protected byte[] getCommand() {
        return mInputData.getCommandBytes();
    }
}
