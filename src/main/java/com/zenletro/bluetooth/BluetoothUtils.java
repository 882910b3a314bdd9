/*
 * Walks a BLE scan record's length-type-data structures and returns the device name found there,
 * or a holder with a null name if none is found.
 */
package com.zenletro.bluetooth;

import java.nio.charset.StandardCharsets;

/**
 * 解析 BLE 广播数据
 */
public class BluetoothUtils {
    private static final int TYPE_SHORT_NAME = 0x08;
    private static final int TYPE_COMPLETE_NAME = 0x09;

    public static class BleAdvertisedData {
        private final String mName;

        public BleAdvertisedData(String name) {
            mName = name;
        }

        public String getName() {
            return mName;
        }
    }

    /**
     * 逐个读取广播中的 AD 结构（长度、类型、数据），取出设备名
     */
    public static BleAdvertisedData parseAdvertisedData(byte[] scanRecord) {
        String name = null;
        int i = 0;
        while (scanRecord != null && i < scanRecord.length) {
            int length = scanRecord[i] & 0xff;
            // Stops at a zero length or at a structure that would run past the array end. Example:
            // 05 09 41 42 43 44 gives length 5, type 0x09 and name "ABCD" from the 4 bytes after
            // the type. Later name structures replace earlier ones.
            if (length == 0 || i + length >= scanRecord.length) {
                break;
            }
            int type = scanRecord[i + 1] & 0xff;
            if (type == TYPE_COMPLETE_NAME || type == TYPE_SHORT_NAME) {
                name = new String(scanRecord, i + 2, length - 1, StandardCharsets.UTF_8).trim();
            }
            i += length + 1;
        }
        return new BleAdvertisedData(name);
    }
}
