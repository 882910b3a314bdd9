/*
 * Base for Bluetooth connect actions that run as an Action on an ECGDevice and yield a
 * DeviceActionHandle. perform reports a missing device or calls the subclass's connect, and the
 * subclass calls createHandle once the link is usable, which builds an InnerHandle and passes it
 * back to the caller. The handle forwards disconnect, read, write, notify and RSSI requests to the
 * subclass. It also parses incoming bytes into ECG data for a single data listener and fans state
 * changes out to any number of state listeners.
 */
package com.zenletro.bluetooth;

import android.os.Bundle;

import com.zenletro.bluetooth.action.Action;
import com.zenletro.device.ECGDevice;
import com.zenletro.handle.DeviceActionHandle;
import com.zenletro.listener.ECGDeviceDataListener;
import com.zenletro.listener.MedDeviceStateListener;
import com.zenletro.model.ECGBlock;
import com.zenletro.model.EcgDataTransmitted;
import com.zenletro.protocol.CommandCode;
import com.zenletro.protocol.parser.MagitorMonitorDataParser;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public abstract class BluetoothConnectAction extends Action<ECGDevice, DeviceActionHandle> {

    /**
     * Updated by subclasses from RSSI reads and copied into each parsed ECG packet.
     */
    protected int mRssi;
    protected int mDeviceType;

    public BluetoothConnectAction(String name, ECGDevice device, int type) {
        super(name, 15000L, device);
        mDeviceType = type;
    }

    @Override
    protected void perform() {
        // A null device ends the action with an error message instead of connecting.
        if (null == mInputData) {
            callBackData(null, "设备不存在");
            return;
        }
        connect();
    }

    @Override
    protected void destroy() {

    }

    protected void createHandle() {
        // Each call replaces any earlier handle, so listeners bound to the old handle stop
        // receiving events.
        mReturnData = new InnerHandle();
        callBackData(mReturnData, "");
    }

    protected abstract void initHandle();

    /**
     * Casts mReturnData, so createHandle must have run first.
     */
    protected void onStateChange(int state) {
        ((InnerHandle) mReturnData).onStateChange(state);
    }

    protected int getRssi() {
        return mRssi;
    }

    protected abstract void connect();

    protected abstract void disconnect();

    protected abstract void write(UUID uuid, byte[] args);

    protected abstract void read(UUID uuid);

    protected abstract void notifyData(UUID uuid);

    private class InnerHandle implements DeviceActionHandle, MedDeviceStateListener {

        private ECGDeviceDataListener mDataListener;
        /**
         * One pending listener per command code: bindEventListener replaces any earlier one, and
         * event removes it after its first response.
         */
        private Map<CommandCode, CommandEventListener> mListeners;
        private List<MedDeviceStateListener> mStateListeners;

        public InnerHandle() {
            mListeners = Collections.synchronizedMap(new HashMap<CommandCode, CommandEventListener>());
            mStateListeners = Collections.synchronizedList(new ArrayList<MedDeviceStateListener>());
        }
        private final MagitorMonitorDataParser mParser = new MagitorMonitorDataParser();

        @Override
        public void bindDataChange(ECGDeviceDataListener listener) {
            // Only one data listener is kept; binding again replaces it, and null stops delivery.
            mDataListener = listener;
        }

        @Override
        public void bindStateChange(MedDeviceStateListener listener) {
            // No duplicate check, so a listener bound twice is called twice per state change.
            mStateListeners.add(listener);
        }

        @Override
        public void unBindStateChange(final MedDeviceStateListener listener) {
            synchronized (this) {
                mStateListeners.remove(listener);
            }
        }

        @Override
        public void disconnect() {
            BluetoothConnectAction.this.disconnect();
        }

        @Override
        public void write(UUID uuid, byte[] args) {
            BluetoothConnectAction.this.write(uuid, args);
        }

        @Override
        public void read(UUID uuid) {
            BluetoothConnectAction.this.read(uuid);
        }

        @Override
        public void notifyData(UUID uuid) {
            BluetoothConnectAction.this.notifyData(uuid);
        }

        @Override
        public int getRssi() {
            return BluetoothConnectAction.this.getRssi();
        }

        @Override
        public void bindEventListener(CommandCode code, CommandEventListener listener) {
            mListeners.put(code, listener);
        }

        @Override
        public void destroy() {
        }

        @Override
        public void event(CommandCode code, Bundle bundle) {
            CommandEventListener listener = mListeners.get(code);
            if (null != listener) {
                listener.response(bundle);
                mListeners.remove(code);
            }
        }

        @Override
        public void onDataChange(byte[] args, int ch) {
            // A null block means the bytes did not parse into an ECG block, and they are only
            // logged; ch is not used.
            ECGBlock block = mParser.BlueDataParser(args);
            if (block != null) {
                Logger.i("DataParse ok");
                EcgDataTransmitted ecg = EcgDataTransmitted.create();
                ecg.setEcgData(block);
                // This is the last RSSI value read, not one measured for this packet.
                ecg.setRssi(mRssi);
                ecg.setBatteryLevel(block.getBatlevel());
                if (mDataListener != null) {
                    mDataListener.onDataChanged(ecg);
                }
            } else {
                Logger.i("block is empty");
            }

        }

        @Override
        public void onStateChange(int state) {
            // Locks on the handle, the same lock unBindStateChange takes.
            synchronized (this) {
                // Walks a copy, so a listener may bind or unbind listeners from its callback.
                for (MedDeviceStateListener listener : new ArrayList<>(mStateListeners)) {
                    if (null != listener) {
                        listener.onStateChange(state);
                    }
                }
            }
        }

    }
}
