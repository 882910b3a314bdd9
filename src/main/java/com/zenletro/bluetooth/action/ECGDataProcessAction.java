/*
 * Runs one received ECG packet through the algorithm and returns that same packet, now filled with
 * heart rate, filtered data and sample count.
 */
package com.zenletro.bluetooth.action;

import com.zenletro.device.ECGDevice;
import com.zenletro.model.EcgDataTransmitted;
import com.zenletro.protocol.EcgAlgorithm;

public class ECGDataProcessAction extends Action<EcgDataTransmitted, EcgDataTransmitted> {
    private EcgAlgorithm mProcessor;
    private ECGDevice mDevice;

    public ECGDataProcessAction(EcgAlgorithm processor, EcgDataTransmitted dataPackage, ECGDevice device) {
        super("心电数据处理", 100000, dataPackage);
        mProcessor = processor;
        mDevice = device;
    }

    @Override
    protected void destroy() {
        mProcessor = null;
    }

    @Override
    protected void perform() {
        // 数据交给算法处理，返回心率，并取回滤波后的数据和当前采样数
        int heartRate = mProcessor.pushDataToAlgorithm(mInputData.getEcgData());
        mInputData.setHeartRate(heartRate);
        mInputData.setFilterData(mProcessor.getOutDataPtr());
        mInputData.setECGCount(mProcessor.getCurSmpCounts());

        // Reporting right away stops the action, so run never waits out the 100000 ms limit.
        callBackData(mInputData, "");
    }
}
