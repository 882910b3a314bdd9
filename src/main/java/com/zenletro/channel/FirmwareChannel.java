/*
 * Reads the firmware revision once when built and stores it as a shared preference for later
 * lookups.
 */
package com.zenletro.channel;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.util.Log;

import com.zenletro.SdkApp;
import com.zenletro.utils.Utils;

public class FirmwareChannel extends BaseChannel {

    public FirmwareChannel(BluetoothGatt gatt, BluetoothGattService service, BluetoothGattCharacteristic characteristic) {
        super(gatt, service, characteristic);

        this.enableNotify();
    }

    @Override
    public void enableNotify() {
        // A one-off read replaces the descriptor writes, so the value arrives as a read result
        // rather than a notification.
        mGatt.readCharacteristic(mCharacteristic);
    }

    @Override
    public void doProcess(BluetoothGattCharacteristic charactris) {
        String result = charactris.getStringValue(0);
        // The whole string from offset 0 is saved under the key firmware_version, replacing any
        // earlier value.
        Utils.setStringSharedPreference(SdkApp.getContext(), "firmware_version", result);
        Log.e("FirmwareChannel", "version-->" + result);
    }
}
