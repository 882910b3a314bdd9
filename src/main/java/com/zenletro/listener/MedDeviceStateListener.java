package com.zenletro.listener;

/**
 * @desc：当医疗设备状态发生变化的时候通知
 */
public interface MedDeviceStateListener {

    /**
     * 通知状态码
     * @param code 状态码
     */
    void onStateChange(int code);
}
