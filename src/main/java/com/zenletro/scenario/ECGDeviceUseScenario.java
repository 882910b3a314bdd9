/*
 * Base for ECG measurement scenarios. measureStart fetches the EcgAlgorithm instance through
 * getInstance and initialises it, and it has to run before dataHandle or measureStop, because
 * subclasses use mProcessor in both. dataHandle only forwards to the subclass's ecgDataHandle.
 */
package com.zenletro.scenario;

import com.zenletro.SdkApp;
import com.zenletro.bluetooth.action.ECGDataProcessAction;
import com.zenletro.bluetooth.action.ECGResultAction;
import com.zenletro.device.ECGDevice;
import com.zenletro.model.EcgDataTransmitted;
import com.zenletro.protocol.EcgAlgorithm;

/**
 * 心电设备使用情况描述，用于描述通过心电更改设备工作状态的行为
 *
 */

public abstract class ECGDeviceUseScenario implements DeviceUseScenario{

    protected final ECGDevice mDevice;
    /**
     * Null until measureStart assigns it.
     */
    protected EcgAlgorithm mProcessor;

    public ECGDeviceUseScenario(ECGDevice device) {
        this.mDevice = device;
    }

    /**
     * 开始测量(初始化)
     */
    public void measureStart(){
        mProcessor = EcgAlgorithm.getInstance(SdkApp.getContext());
        mProcessor.ecgAlgorithmInit();
        mProcessor.ecgMeasureXmlInit();
    }

    /**
     * 心电数据处理
     * @param data   ECG数据对象
     * @return       数据处理事件
     */
    public ECGDataProcessAction dataHandle(EcgDataTransmitted data){
        return ecgDataHandle(data);
    }

    protected abstract ECGDataProcessAction ecgDataHandle(EcgDataTransmitted data);

    /**
     * 停止测量
     * @return       返回测量结果
     */
    public abstract ECGResultAction measureStop();

    public EcgAlgorithm getProcessor() {
        return mProcessor;
    }

    /**
     * Does nothing here; subclasses may override it to release resources.
     */
    public void destroy(){}
}
