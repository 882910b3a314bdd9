/*
 * Asks the algorithm to save the measurement and returns its ECG result, or null when the save
 * fails.
 */
package com.zenletro.bluetooth.action;

import com.zenletro.model.ECGData;
import com.zenletro.protocol.EcgAlgorithm;

import java.util.concurrent.TimeUnit;

public class ECGResultAction extends Action<Void, ECGData> {

    private EcgAlgorithm mProcessor;

    public ECGResultAction(EcgAlgorithm processor) {
        super("心电结果数据分析", TimeUnit.HOURS.toMillis(10), null);
        mProcessor = processor;
    }

    @Override
    protected void perform() {
        boolean ecgMeasureXMLSave = mProcessor.ecgMeasureXmlSave();

        // Both branches report, so run never waits out the ten-hour limit.
        if (ecgMeasureXMLSave) {
            callBackData(mProcessor.getEcgdata(), "");
        } else {
            callBackData(null, "");
        }
    }

    @Override
    protected void destroy() {

    }
}
