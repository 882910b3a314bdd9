/*
 * Connects to an ECG device over Bluetooth Low Energy and exposes it through the handle built by
 * the base class. connect opens a GATT client. On connection the code requests a 512-byte MTU and
 * allows 1.5 s for the reply; the reply raises connection priority and starts service discovery.
 * Successful discovery creates the handle and one channel per characteristic that ChannelFactory
 * recognises, keyed by UUID string, and later reads, writes, notifications and incoming values are
 * routed through that map. disconnect, or a dropped link with a handle present, tears down the
 * client and channels.
 */
package com.zenletro.bluetooth;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import com.zenletro.SdkApp;
import com.zenletro.channel.BaseChannel;
import com.zenletro.channel.ChannelFactory;
import com.zenletro.channel.CommandChannel;
import com.zenletro.channel.WritableChannel;
import com.zenletro.device.ECGDevice;
import com.zenletro.dispatch.DispatchTask;
import com.zenletro.dispatch.DispatchUtils;
import com.zenletro.handle.DeviceActionHandle;
import com.orhanobut.logger.Logger;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class Bluetooth4_0ConnectAction extends BluetoothConnectAction {

    /**
     * Keyed by characteristic UUID string; filled only in onServicesDiscovered and emptied by
     * closeChannels.
     */
    private HashMap<String, BaseChannel> mChannels;
    private BluetoothGatt mGatt;
    /**
     * Set by onMtuChanged; the delayed check after connecting reads it to decide whether the
     * attempt failed.
     */
    private boolean mMtu;

    public Bluetooth4_0ConnectAction(ECGDevice device, int type) {
        super("4.0蓝牙连接任务", device, type);
        mChannels = new HashMap<>();
    }

    private BluetoothGattCallback mBluetoothGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                mMtu = false;
                // Setup continues in onMtuChanged, so service discovery waits for this request to
                // be answered.
                mGatt.requestMtu(512);
                // If onMtuChanged has not run within 1500 ms, the attempt is reported as failed
                // and the client is closed.
                DispatchUtils.performDelay(new DispatchTask() {
                    @Override
                    public void accept(Object o) throws Exception {
                        if (!mMtu) {
                            callBackData(null, "服务获取失败");
                            closeGatt();
                        }
                    }
                }, 1500L);
            } else if (BluetoothProfile.STATE_DISCONNECTED == newState) {
                // A dropped link is reported as a failure even after setup succeeded;
                // handle.disconnect goes to this class's disconnect, which closes the client,
                // clears channels and sends state 11.
                callBackData(null, "连接失败");
                if (null != mReturnData) {
                    DeviceActionHandle handle = (DeviceActionHandle) mReturnData;
                    handle.disconnect();
                    onStateChange(11);
                } else {
                    // no handle was made: the failed attempt's client is released here
                    closeGatt();
                }
            }
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            // Any MTU reply counts, whatever its status or the size granted; it only stops the
            // timeout from failing the attempt.
            mMtu = true;
            setConnectParam();
            mGatt.discoverServices();
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            super.onReadRemoteRssi(gatt, rssi, status);
            mRssi = rssi;
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {

            if (status == BluetoothGatt.GATT_SUCCESS) {
                // Channels from an earlier discovery are dropped, and the handle is created before
                // the loop so every new channel gets the new handle.
                mChannels.clear();
                createHandle();
                List<BluetoothGattService> services = gatt.getServices();
                for (BluetoothGattService service : services) {
                    List<BluetoothGattCharacteristic> temps = service.getCharacteristics();
                    for (BluetoothGattCharacteristic temp : temps) {
                        // ChannelFactory returns null for characteristics it does not handle, and
                        // those are skipped; a UUID found in two services keeps the later channel.
                        BaseChannel channel = ChannelFactory.create(temp.getUuid(), service,
                                mGatt, (DeviceActionHandle) mReturnData);
                        if (null != channel) mChannels.put(temp.getUuid().toString(), channel);
                    }
                }
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            Logger.i("onDescriptorWrite, status " + status);
            // A failed descriptor write, such as one enabling notifications, is reported as a
            // connection failure.
            if (status != BluetoothGatt.GATT_SUCCESS) callBackData(null, "连接失败");
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // A value arriving after mGatt was cleared means the link was already torn down.
            if (null == mGatt) {
                // 已断开连接: 关闭这个 gatt 并释放通道
                gatt.disconnect();
                gatt.close();
                closeChannels();
            }
            // Each incoming value calls readOnce on every channel before the value itself is
            // processed.
            readDeviceInfo();
            BaseChannel channel = mChannels.get(characteristic.getUuid().toString());
            if (channel != null) channel.doProcess(characteristic);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            BaseChannel channel = mChannels.get(characteristic.getUuid().toString());
            // Write completions are passed on only to command channels.
            if (channel instanceof CommandChannel) ((CommandChannel) channel).onWritten();
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            BaseChannel channel = mChannels.get(characteristic.getUuid().toString());
            if (channel != null) channel.doProcess(characteristic);
        }
    };

    private void readDeviceInfo() {
        Collection<BaseChannel> channels = mChannels.values();
        for (BaseChannel channel : channels) {
            channel.readOnce();
        }
    }

    @Override
    protected int getRssi() {
        // The RSSI read completes later in onReadRemoteRssi, so the value returned is the one
        // stored by the previous read.
        if (null != mGatt) mGatt.readRemoteRssi();
        return super.getRssi();
    }

    @Override
    protected void connect() {
        // autoConnect is false, so this is a direct connection attempt.
        mGatt = mInputData.getDevice().connectGatt(SdkApp.getContext(), false, mBluetoothGattCallback);
    }

    @Override
    protected void write(UUID uuid, byte[] args) {
        BaseChannel channel = mChannels.get(uuid.toString());
        // Unknown UUIDs and channels that are not writable are ignored without any error.
        if (channel instanceof WritableChannel) ((WritableChannel) channel).write(args);
    }

    @Override
    protected void read(UUID uuid) {
        BaseChannel channel = mChannels.get(uuid.toString());
        // The value comes back through onCharacteristicRead to the same channel's doProcess.
        if (null != channel) mGatt.readCharacteristic(channel.getCharacteristic());
    }

    @Override
    protected void notifyData(UUID uuid) {
        BaseChannel channel = mChannels.get(uuid.toString());
        if (null != channel) {
            Logger.i("enable notify " + uuid.toString());
            channel.enableNotify();
        }
    }

    @Override
    protected void initHandle() {
    }

    @Override
    protected void disconnect() {
        try {
            // disconnect and close are wrapped separately so a failure in one still runs the
            // other, and the finally block always reports state 11, clears mGatt and closes the
            // channels.
            if (null != mGatt) mGatt.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (null != mGatt) mGatt.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            onStateChange(11);
            mGatt = null;
            closeChannels();
        }
    }

    private void closeGatt() {
        // mGatt is cleared before closing, so later callbacks see null.
        BluetoothGatt gatt = mGatt;
        mGatt = null;
        if (null != gatt) {
            gatt.disconnect();
            gatt.close();
        }
    }

    private void closeChannels() {
        Collection<BaseChannel> array = mChannels.values();
        for (BaseChannel channel : array) {
            // Each channel is closed before the map is cleared.
            channel.close();
        }
        mChannels.clear();
    }


    private void setConnectParam() {
        // Called from onMtuChanged, so it runs only once the client is connected.
        mGatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);
    }
}
