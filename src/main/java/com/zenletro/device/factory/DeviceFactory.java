package com.zenletro.device.factory;

import com.zenletro.device.ECGDevice;
import com.zenletro.dispatch.MedCall;

/**
 * <p>扫描设备工厂</p>
 */
public interface DeviceFactory {
    /**
     *<p>获取心电设备</p>
     *@param macAddress : 设备mac地址
     *@return
     */
    MedCall<ECGDevice> getECGDevice(String macAddress) throws Exception;

}
