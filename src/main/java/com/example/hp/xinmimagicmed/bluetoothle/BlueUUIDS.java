/*
 * Re-exports UUIDs from the SDK's SupportedDevice for use in this package: the device's data
 * service with its data and command characteristics, device information with the firmware
 * revision, the battery service with its level, and the OTA update service and characteristic.
 * Each value is read from SupportedDevice, so a change there carries over without editing this
 * class.
 */
package com.example.hp.xinmimagicmed.bluetoothle;

import com.zenletro.utils.SupportedDevice;

import java.util.UUID;

/**
 * 心电监测设备的 GATT UUID，与 SDK 的 SupportedDevice 相同
 */
public class BlueUUIDS {
    public static final UUID BLUE_SERVICE_UUID = SupportedDevice.BLUE_SERVICE_UUID;
    public static final UUID BLUE_CHARACTERISTIC_UUID = SupportedDevice.BLUE_CHARACTERISTIC_UUID;
    public static final UUID BLUE_CMD_UUID = SupportedDevice.BLUE_CMD_UUID;
    public static final UUID DEVICE_INFORMATION_SERVICE = SupportedDevice.DEVICE_INFORMATION_SERVICE;
    public static final UUID FIRMWARE_REVISION_UUID = SupportedDevice.FIRMWARE_REVISION_UUID;
    public static final UUID BATTERY_SERVICE = SupportedDevice.BATTERY_SERVICE;
    public static final UUID BATTERY_LEVEL = SupportedDevice.BATTERY_LEVEL;
    public static final UUID UUID_OTA_UPDATE_SERVICE = SupportedDevice.UUID_OTA_UPDATE_SERVICE;
    public static final UUID UUID_OTA_UPDATE_CHARACTERISTIC = SupportedDevice.UUID_OTA_UPDATE_CHARACTERISTIC;
}
