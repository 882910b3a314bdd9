/*
 * Timed-measurement scenario: each incoming chunk is stamped with the processor's start time and
 * wrapped with the processor and device in an ECGDataProcessAction, and stopping builds an
 * ECGResultAction from the processor.
 */
package com.zenletro.scenario;

import com.zenletro.bluetooth.action.ECGDataProcessAction;
import com.zenletro.bluetooth.action.ECGResultAction;
import com.zenletro.device.ECGDevice;
import com.zenletro.model.EcgDataTransmitted;

/**
 * 心电定时测量
 */

public class ECGTimerUseScenario extends ECGDeviceUseScenario {

    public ECGTimerUseScenario(ECGDevice device) {
        super(device);
    }

    @Override
    public ECGResultAction measureStop() {
        return new ECGResultAction(mProcessor);
    }

    @Override
    public ECGDataProcessAction ecgDataHandle(EcgDataTransmitted data) {
        // Holding the monitor keeps the start-time stamp and the creation of the action together
        // when several threads deliver data.
        synchronized (this){
            data.setStartTime(mProcessor.getStartTime());
            return new ECGDataProcessAction(mProcessor, data, mDevice);
        }
    }

    @Override
    public void destroy() {}

}
