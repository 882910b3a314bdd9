/*
 * Maps a characteristic UUID to the channel class that handles it. It builds that channel on the
 * characteristic with the same UUID in the given service and attaches the action handle.
 */
package com.zenletro.channel;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;

import com.zenletro.handle.DeviceActionHandle;
import com.zenletro.utils.SupportedDevice;

import java.util.UUID;

public class ChannelFactory {

    public static BaseChannel create(UUID uuid, BluetoothGattService service, BluetoothGatt gatt, DeviceActionHandle handle) {

        BaseChannel channel = null;

        // The UUIDs are checked in order and the first match decides; if the service lacks that
        // characteristic, getCharacteristic returns null and the channel is built with null.
        if (uuid.equals(SupportedDevice.BLUE_CMD_UUID)) {
            channel = new CommandChannel(gatt, service, service.getCharacteristic(SupportedDevice.BLUE_CMD_UUID));
        } else if (uuid.equals(SupportedDevice.BLUE_CHARACTERISTIC_UUID)) {
            channel = new DataChannel(gatt, service, service.getCharacteristic(SupportedDevice.BLUE_CHARACTERISTIC_UUID));
        } else if (uuid.equals(SupportedDevice.FIRMWARE_REVISION_UUID)) {
            channel = new FirmwareChannel(gatt, service, service.getCharacteristic(SupportedDevice.FIRMWARE_REVISION_UUID));
        } else if (uuid.equals(SupportedDevice.BATTERY_LEVEL)) {
            channel = new BatteryChannel(gatt, service, service.getCharacteristic(SupportedDevice.BATTERY_LEVEL));
        } else if (uuid.equals(SupportedDevice.UUID_OTA_UPDATE_CHARACTERISTIC)){
            channel = new OtaChannel(gatt, service, service.getCharacteristic(SupportedDevice.UUID_OTA_UPDATE_CHARACTERISTIC));
        }

        // An unknown UUID returns null, with no handle attached.
        if (channel != null) {
            channel.setHandle(handle);
        }
        return channel;
    }
}
