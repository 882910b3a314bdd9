/*
 * Reports the battery level characteristic to the data listener, reading it once and then also
 * accepting notifications.
 */
package com.zenletro.channel;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

public class BatteryChannel extends BaseChannel {

    public BatteryChannel(BluetoothGatt gatt, BluetoothGattService service, BluetoothGattCharacteristic characteristic) {
        super(gatt, service, characteristic);
    }

    @Override
    public void doProcess(BluetoothGattCharacteristic charactris) {
        // The level is one unsigned byte at offset 0, so it ranges from 0 to 255.
        int value = charactris.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
        if(mListener != null){
            mListener.onBatteryChanged(value);
        }
    }

    @Override
    public void readOnce() {
        super.readOnce();
        // Enables only local delivery of notifications; unlike BaseChannel.enableNotify, no
        // descriptor is written.
        mGatt.setCharacteristicNotification(mCharacteristic, true);
    }
}
