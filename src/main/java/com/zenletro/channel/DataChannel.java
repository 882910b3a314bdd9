/*
 * Moves notified data off the GATT callback thread: doProcess queues each value, and a worker
 * started in the constructor takes the values in order. The worker hands each one to the action
 * handle's onDataChange. close stops the worker and empties the queue, and write sends nothing to
 * the device.
 */
package com.zenletro.channel;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.PowerManager;

import com.zenletro.bluetooth.action.Action;
import com.zenletro.dispatch.DispatchUtils;
import com.zenletro.utils.LockLinkedList;
import com.orhanobut.logger.Logger;

import io.reactivex.schedulers.Schedulers;

import java.io.IOException;

public class DataChannel extends BaseChannel implements WritableChannel{

    private final ProcessData mProcessData = new ProcessData();

    public DataChannel(BluetoothGatt gatt, BluetoothGattService service, BluetoothGattCharacteristic characteristic) {
        super(gatt, service, characteristic);
        // Starts the consuming loop on a fresh thread as soon as the channel exists.
        DispatchUtils.performAsyncAction(mProcessData, Schedulers.newThread());
    }

    @Override
    public void doProcess(BluetoothGattCharacteristic charactris) {
        mProcessData.addBuffer(charactris.getValue());
    }

    @Override
    public void readOnce() {

    }

    @Override
    public void write(byte[] data) {

    }

    @Override
    public void close() {
        mProcessData.mRunner = false;
        mProcessData.clear();
    }

    private final class ProcessData extends Action {

        private LockLinkedList<byte[]> mDatas = new LockLinkedList<byte[]>(100, 0L);

        // runs from the start until close(), which may come before the worker thread starts
        private volatile boolean mRunner = true;

        private PowerManager.WakeLock mWakeLock;

        private int mCheckCount;

        private long mCheckTime;

        private long mWakeUpTime;

        public ProcessData() {
            super(0L);

        }

        public void addBuffer(byte[] buff) {
            Logger.i("mRunner " + mRunner + " pkt size " + buff.length);
            // With no GATT, the queue is cleared and the runner stopped, so this buffer and every
            // later one are dropped.
            if(mGatt == null)
                clear();
            if(mRunner) {
                mDatas.addObject(buff);
            }else{
                mDatas.clear();
            }
        }


        void clear(){
            mRunner = false;
            mDatas.clear();
        }

        @Override
        protected void perform() {
            byte[] data = null;
            mCheckTime = System.currentTimeMillis();
            mWakeUpTime = System.currentTimeMillis();

            // A queued packet is handled at once and the loop retries straight away; an empty poll
            // sleeps 50 ms before trying again.
            while(mRunner ) {
                try {
                    data = mDatas.getObject();
                    if (data != null) {
                        mCheckCount = 0;
                        mWakeUpTime = System.currentTimeMillis();
                        // Each packet resets the idle counters that check works from.
                        mCheckTime = System.currentTimeMillis();
                        mHandle.onDataChange(data, data.length);
                        continue;
                    }
                    Thread.sleep(50);
                    check();
                } catch(Exception e){
                    mRunner = false;
                    Logger.i("DataChannel perform exception");
                    e.printStackTrace();
                }
            }
        }

        void check() throws IOException {

        }
    }
}
