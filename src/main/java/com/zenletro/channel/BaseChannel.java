/*
 * Wraps one GATT characteristic of a connected device; subclasses decode its values in doProcess
 * and report to a data listener or an action handle set after construction. The base class turns
 * notifications on or off through the characteristic's descriptors and offers a one-time read.
 * Subclasses override these where their characteristic is read instead of notified.
 */
package com.zenletro.channel;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import com.zenletro.handle.DeviceActionHandle;
import com.zenletro.listener.ECGDeviceDataListener;

import java.util.List;

public abstract class BaseChannel {

    protected final BluetoothGatt mGatt;

    protected final BluetoothGattService mService;

    protected final BluetoothGattCharacteristic mCharacteristic;

    protected DeviceActionHandle mHandle;

    protected ECGDeviceDataListener mListener;

    /**
     * True once a read has been started; it stays false when readCharacteristic refuses, so a
     * later readOnce tries again.
     */
    protected boolean mOnce;

    public BaseChannel(BluetoothGatt gatt, BluetoothGattService service, BluetoothGattCharacteristic characteristic) {
        this.mGatt = gatt;
        this.mService = service;
        this.mCharacteristic = characteristic;
    }

    public void enableNotify(){
        // Local notification routing alone is not enough; the descriptor writes below tell the
        // device itself to send notifications.
        mGatt.setCharacteristicNotification(mCharacteristic, true);
        List<BluetoothGattDescriptor> descriptors = mCharacteristic.getDescriptors();
        // Every descriptor of the characteristic gets the enable value, not only the client
        // configuration one.
        for(BluetoothGattDescriptor descriptor : descriptors){
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            mGatt.writeDescriptor(descriptor);
        }
    }

    public void disableNotify() {
        // Only the first descriptor is written, and an empty descriptor list makes get(0) throw.
        BluetoothGattDescriptor descriptor = mCharacteristic.getDescriptors().get(0);
        descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        mGatt.writeDescriptor(descriptor);
    }

    public abstract void doProcess(BluetoothGattCharacteristic charactris);

    public BluetoothGattService getService() {
        return mService;
    }

    public BluetoothGattCharacteristic getCharacteristic() {
        return mCharacteristic;
    }

    public final void setDataListener(ECGDeviceDataListener listener){
        this.mListener = listener;
    }

    public void setHandle(DeviceActionHandle handle) {
        this.mHandle = handle;
    }

    public void readOnce() {
        if (!mOnce) {
            mOnce = mGatt.readCharacteristic(mCharacteristic);
        }
    }

    /**
     * Does nothing here; channels that hold resources, such as DataChannel, override it.
     */
    public void close(){

    }
}
