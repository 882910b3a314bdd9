package com.zenletro.handle;

import android.os.Bundle;

import com.zenletro.listener.ECGDeviceDataListener;
import com.zenletro.listener.MedDeviceStateListener;
import com.zenletro.protocol.CommandCode;

import java.util.UUID;

/**
 * @Describe：与医疗硬件设备交换的句柄，可以接受硬件回传的状态以及数据同时也可以向硬件发送数据
 */

public interface DeviceActionHandle {

    /**
     * 发送命令
     * @param code   命令号
     * @param bundle 额外携带数据
     */
    void event(CommandCode code, Bundle bundle);

    /**
     * 绑定事件通知监听，当收到设备响应的时候通知给监听者
     * @param code 需要监听的事件号
     * @param l    事件响应通知
     */
    void bindEventListener(CommandCode code, CommandEventListener l);

    /**
     * 收到硬件回传的数据时回调的接口
     *
     * @param data 硬件数据
     * @param cha  哪个通道的数据
     */
    void onDataChange(byte[] data, int cha);

    /**
     * Registers a listener for device state codes; pair each bind with unBindStateChange to stop
     * notifications.
     */
    void bindStateChange(MedDeviceStateListener l);

    void unBindStateChange(MedDeviceStateListener l);

    /**
     * Registers the receiver of parsed ECG packets, battery level and result data.
     */
    void bindDataChange(ECGDeviceDataListener l);

    /**
     * 获取信号强度
     * @return
     */
    int getRssi();

    /**
     * 读取指定的硬件特征字
     * @param uuid 特征字
     */
    void read(UUID uuid);

    /**
     * 向指定的特征字写入数据
     * @param uuid
     * @param data
     */
    void write(UUID uuid, byte[] data);

    /**
     * Requests notifications from the given characteristic.
     */
    void notifyData(UUID uuid);

    /**
     * 断开某个硬件设备
     */
    void disconnect();

    /**
     * Releases the handle entirely, beyond disconnect; the handle is not expected to be reused
     * afterwards.
     */
    void destroy();

    /**
     * 命令事件响应通知接口
     */
    interface CommandEventListener {

        /**
         * Receives the device response data for the command code it was bound to.
         */
        void response(Bundle bundle);
    }
}
