/*
 * Constants naming the supported monitor's advertised name and the GATT UUIDs the app uses: a
 * custom service with data and command characteristics, device information and battery entries,
 * and an update service with one characteristic.
 */
package com.zenletro.utils;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * 支持的心电监测设备：广播名与 GATT 服务、特征的 UUID
 */
public class SupportedDevice {
    /**
     * Holds one name and is unmodifiable, so add or remove calls throw
     * UnsupportedOperationException.
     */
    public static final List<String> DEVICE_NAMES = Collections.unmodifiableList(Arrays.asList("MagitorCell"));

    public static final UUID BLUE_SERVICE_UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    /** 心电数据（通知） */
    public static final UUID BLUE_CHARACTERISTIC_UUID = UUID.fromString("0000fff4-0000-1000-8000-00805f9b34fb");
    /** 命令（读、写） */
    public static final UUID BLUE_CMD_UUID = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    public static final UUID DEVICE_INFORMATION_SERVICE = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    public static final UUID FIRMWARE_REVISION_UUID = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");
    public static final UUID BATTERY_SERVICE = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
    public static final UUID BATTERY_LEVEL = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_OTA_UPDATE_SERVICE = UUID.fromString("00060000-f8ce-11e4-abf4-0002a5d5c51b");
    public static final UUID UUID_OTA_UPDATE_CHARACTERISTIC = UUID.fromString("00060001-f8ce-11e4-abf4-0002a5d5c51b");
}
