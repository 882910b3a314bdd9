/*
 * Sends commands in 20-byte pieces and reads the device's status reply. write waits for each full
 * piece to be confirmed through onWritten, and doProcess turns a reply into a status flag
 * delivered to the action handle. Construction starts a read of the characteristic instead of
 * enabling notifications.
 */
package com.zenletro.channel;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Bundle;
import android.util.Log;

import com.zenletro.protocol.CommandCode;

public class CommandChannel  extends BaseChannel implements WritableChannel{
    // one permit for each piece the stack reports written (onCharacteristicWrite)
    private final java.util.concurrent.Semaphore mWritten = new java.util.concurrent.Semaphore(0);

    /**
     * Called when the stack reports a write finished; each call frees the piece waiting in
     * awaitWritten.
     */
    public void onWritten() {
        mWritten.release();
    }

    // the stack takes one write at a time: the next piece waits for this one, a second at most
    private void awaitWritten() {
        try {
            // The result is ignored: after a second without confirmation, the next piece is sent
            // anyway.
            mWritten.tryAcquire(1, java.util.concurrent.TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public CommandChannel(BluetoothGatt gatt, BluetoothGattService service, BluetoothGattCharacteristic characteristic) {
        super(gatt, service, characteristic);
        this.enableNotify();
    }

    @Override
    public void enableNotify() {
        mGatt.readCharacteristic(mCharacteristic);
    }

    @Override
    public void doProcess(BluetoothGattCharacteristic charactris) {
        byte[] value = charactris.getValue();
        boolean status = false;
        // Looks for the byte pair 0x23 0x01 anywhere in the reply; a reply shorter than two bytes
        // leaves status false.
        for (int i=0; i<value.length-1; i++) {
            if (value[i] == (byte) 0x23 && value[i+1] == 0x01) {
                status = true;
                break;
            }
        }

        Bundle bundle = new Bundle();
        bundle.putBoolean("device_status", status);
        Log.e("CommandChannel", "status-->" + status);

        // The same bundle is sent under both codes, so listeners of either one get the status.
        if (mHandle != null) {
            mHandle.event(CommandCode.ECG_START, bundle);
            mHandle.event(CommandCode.ECG_STOP, bundle);
        }
    }

    @Override
    public void write(byte[] bluetData) {
        // Pieces are cut at 20 bytes. For example, 45 bytes give two full pieces at offsets 0 and
        // 20, then a 5-byte tail. 40 bytes give two pieces and no tail, and an empty array writes
        // nothing.
        int pk_length = 20;
        int i = 0;
        // Drops permits left by earlier confirmations, so a stale one cannot release a piece of
        // this command early.
        mWritten.drainPermits();
        for (i = 0; i < bluetData.length / pk_length; i++) {
            byte[] pk = new byte[20];
            System.arraycopy(bluetData, i * 20, pk, 0, pk_length);
            mCharacteristic.setValue(pk);
            mGatt.writeCharacteristic(mCharacteristic);
            awaitWritten();
        }

        // The tail is written without waiting for its confirmation.
        if(bluetData.length > (i * 20))
        {
            int nLeft = bluetData.length % 20;
            byte[] pk = new byte[nLeft];
            System.arraycopy(bluetData,i*20,pk,0,nLeft);
            mCharacteristic.setValue(pk);
            mGatt.writeCharacteristic(mCharacteristic);
        }
    }

    @Override
    public void readOnce() {

    }
}
