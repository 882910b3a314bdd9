/*
 * Parses integer sequences out of decimal or hexadecimal text, and joins two bytes into a
 * little-endian short.
 */
package com.example.hp.xinmimagicmed.Common;

public class DataConvert {
    /**
     * 以非数字字符分隔的十进制数列，如 "72,75,80"
     */
    public static int[] StringToInt(String str) {
        // Null and blank input both give an empty array.
        String trimmed = str == null ? "" : str.trim();
        if (trimmed.isEmpty()) {
            return new int[0];
        }
        // Any run of characters other than digits and minus signs separates numbers, so "72,
        // 75;80" also gives 72,75,80.
        String[] parts = trimmed.split("[^0-9-]+");
        int[] values = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            values[i] = Integer.parseInt(parts[i]);
        }
        return values;
    }

    /**
     * 每两个十六进制字符为一个数，如 "484B50" 为 72,75,80
     */
    public static int[] hexStringToInt(String hex) {
        String clean = hex == null ? "" : hex.replaceAll("\\s", "");
        // Whitespace is removed first, and an odd trailing character is ignored: "484B5" gives
        // 72,75.
        int[] values = new int[clean.length() / 2];
        for (int i = 0; i < values.length; i++) {
            values[i] = Integer.parseInt(clean.substring(2 * i, 2 * i + 2), 16);
        }
        return values;
    }

    /**
     * b[0] 为低字节，b[1] 为高字节
     */
    public static short BytestoShort(byte[] b) {
        // Masking with 0xff stops sign extension; b = {0x34, 0x12} gives 0x1234, and {0xFF, 0xFF}
        // gives -1.
        return (short) (((b[1] & 0xff) << 8) | (b[0] & 0xff));
    }
}
