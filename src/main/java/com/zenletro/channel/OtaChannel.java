/*
 * Gives the update characteristic a channel so it can be notified and read like the others, while
 * its incoming values are ignored.
 */
package com.zenletro.channel;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

public class OtaChannel extends BaseChannel {

    public OtaChannel(BluetoothGatt gatt, BluetoothGattService service, BluetoothGattCharacteristic characteristic) {
        super(gatt, service, characteristic);
    }

    @Override
    public void doProcess(BluetoothGattCharacteristic charactris) {

    }
}
