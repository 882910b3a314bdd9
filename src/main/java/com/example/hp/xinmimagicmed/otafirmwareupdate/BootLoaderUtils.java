/*
 * Byte helpers for the bootloader update: an 8-bit additive row checksum (bytes 0xFF and 0x02 sum
 * to 0x101, kept as 0x01) and a 16-bit byte swap (0x1234 becomes 0x3412).
 */
package com.example.hp.xinmimagicmed.otafirmwareupdate;

public class BootLoaderUtils {
    /**
     * 前 length 个字节之和的低 8 位
     */
    public static int calculateCheckSumVerifyRow(int length, byte[] data) {
        int sum = 0;
        for (int i = 0; i < length; i++) {
            sum += data[i] & 0xff;
        }
        return sum & 0xff;
    }

    /**
     * 交换 16 位数的高低字节
     */
    public static int swap(int value) {
        return ((value & 0xff) << 8) | ((value >> 8) & 0xff);
    }
}
