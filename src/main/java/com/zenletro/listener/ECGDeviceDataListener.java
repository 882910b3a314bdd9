/*
 * Callback interface for a connected ECG device: it receives parsed data packets, battery level
 * changes, and a finished measurement result tagged with its channel number.
 */
package com.zenletro.listener;

import com.zenletro.model.ECGData;
import com.zenletro.model.EcgDataTransmitted;

/**
 * @desc：医疗设备数据监听
 */

public interface ECGDeviceDataListener {

    void onDataChanged(EcgDataTransmitted data);

    void onBatteryChanged(int battery);

    /**
     * 获得结果
     */
    void onResultData(ECGData data, int cha);
}
