package com.zenletro.utils;

/**
 * Commen class for tool bytes
 */
public class ByteUtil {

    /**
     * Two lowercase digits per byte: {0x0A, (byte)0xFF} gives "0aff".
     */
    static public String bytesToHexFun3(byte[] bytes) {
        StringBuilder hs = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            hs.append(String.format("%02x", new Integer(b & 0xFF)));
        }
        return hs.toString();
    }

    public static String str2HexStr(String str) {

        char[] chars = "0123456789ABCDEF".toCharArray();
        StringBuilder sb = new StringBuilder("");
        // getBytes uses the platform default charset, and each resulting byte becomes two
        // uppercase digits: "A" gives "41".
        byte[] bs = str.getBytes();
        for (int i = 0; i < bs.length; i++) {
            sb.append(chars[(bs[i] & 0xF0) >> 4]);
            sb.append(chars[bs[i] & 0x0F]);
        }
        return sb.toString();
    }


    public static byte[] hexStringToByte(String hex) {
        // Integer division drops a trailing odd character.
        int len = (hex.length() / 2);
        byte[] result = new byte[len];
        char[] achar = hex.toCharArray();
        for (int i = 0; i < len; i++) {
            int pos = i * 2;
            // Upper- and lowercase digits are accepted; toByte returns -1 for anything else, which
            // corrupts the resulting byte.
            result[i] = (byte) (toByte(achar[pos]) << 4 | toByte(achar[pos + 1]));
        }
        return result;
    }

    private static int toByte(char c) {
        byte b = (byte) "0123456789ABCDEF".indexOf(Character.toUpperCase(c));
        return b;
    }

    /**
     * Bytes to hex string.
     *
     * @param bytes the bytes
     * @return the string
     */
    public static final String bytesToHexString(byte[] bytes) {
        // Uppercase, and single-digit values get a leading '0': 0x5 gives "05". The initial
        // capacity is only half the final length, so the buffer grows.
        StringBuffer sb = new StringBuffer(bytes.length);
        String temp;
        for (int i = 0; i < bytes.length; i++) {
            temp = Integer.toHexString(0xFF & bytes[i]);
            if (temp.length() < 2)
                sb.append(0);
            sb.append(temp.toUpperCase());
        }
        return sb.toString();
    }

    public static String toHexString1(byte b[]) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < b.length; ++i) {
            buffer.append(toHexString1(b[i]));
        }
        return buffer.toString();
    }

    /**
     * Lowercase and zero-padded: 0x0F gives "0f".
     */
    public static String toHexString1(byte b) {
        String s = Integer.toHexString(b & 0xFF);
        return s.length() == 1 ? "0" + s : s;
    }

    public static String hexStr2Str(String hexStr) {
        String str = "0123456789ABCDEF";
        char[] hexs = hexStr.toCharArray();
        // Only uppercase digits are found by indexOf; a lowercase digit yields -1. The bytes are
        // decoded with the platform default charset.
        byte[] bytes = new byte[hexStr.length() / 2];
        int n;
        for (int i = 0; i < bytes.length; i++) {
            n = str.indexOf(hexs[2 * i]) * 16;
            n += str.indexOf(hexs[2 * i + 1]);
            bytes[i] = (byte) (n & 0xff);
        }
        return new String(bytes);
    }

    public static String toStringHex(String s) {
        byte[] baKeyword = new byte[s.length() / 2];
        for (int i = 0; i < baKeyword.length; i++) {
            try {
                // Either case is accepted here. A pair that fails to parse leaves its byte as 0
                // after the stack trace is printed.
                baKeyword[i] = (byte) (0xff & Integer.parseInt(
                        s.substring(i * 2, i * 2 + 2), 16));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            // Decoded as UTF-8: "41" gives "A". If decoding throws, the input string is returned
            // unchanged.
            s = new String(baKeyword, "utf-8");// 使用这个构造器 对其进行重新编码
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return s;
    }

    public static byte[] hexStr2Bytes(String s) {
        // A trailing odd character is ignored, and the length is also printed to standard output.
        int length = s.length() / 2;
        System.out.println(length);
        byte[] result = new byte[length];
        for (int i = 0; i < length; i++) {
            // Parsed as an int, so values above 0x7F, e.g. "80", wrap to negative bytes.
            result[i] = (byte) Integer.parseInt(s.substring(i * 2, i * 2 + 1)
                            + s.substring(i * 2 + 1, i * 2 + 2), 16);
        }
        return result;
    }

    /**
     * @category 把字符串转成Unicode码
     */
    public static String strToUnicode(String strIn) throws Exception {
        StringBuilder sb = new StringBuilder();
        char[] chars = strIn.toCharArray(); //转换为char数组
        for (int i = 0; i < chars.length; i++) {
            String hex = Integer.toHexString(chars[i]); //查看每个字符的Unicode码
            // Every character is written with four hex digits, zero-padded below 0x1000.
            if (chars[i] > 0xFFF) {
                sb.append("\\u" + hex);
            } else {
                sb.append("\\u" + "0000".substring(hex.length()) + hex);
            }
        }
        return sb.toString();
    }

    /**
     * @category 将unicode的字符串转为正常显示的字符串
     */
    public static String unicodeToString(String theString) {
        int length = theString.length() / 6;
        StringBuilder sb = new StringBuilder();
        String ss;
        for (int i = 0; i < length; i++) {
            ss = theString.substring(i * 6, 6 * (i + 1));
            String s = ss.substring(2, 4) + "00";
            String s1 = ss.substring(4);
            char[] chars = Character.toChars(Integer.valueOf(s, 16) + Integer.valueOf(s1, 16));
            sb.append(new String(chars));
        }
        return sb.toString();
    }


    /**
     * Least significant byte first: 0x12345678 gives {0x78, 0x56, 0x34, 0x12}.
     */
    public static byte[] toLH(int n) {
        byte[] b = new byte[4];
        b[0] = (byte) (n & 0xff);
        b[1] = (byte) (n >> 8 & 0xff);
        b[2] = (byte) (n >> 16 & 0xff);
        b[3] = (byte) (n >> 24 & 0xff);
        return b;
    }
}
