/*
 * Packs an annotation note, a start value and a duration into one fixed 30-byte record owned by
 * the instance. getBuff rewrites bytes 0–27 on every call and returns that same array, so a caller
 * that keeps it sees the next call's data; bytes 28–29 are never written and stay zero.
 */
package com.example.hp.xinmimagicmed.Bean;

public class MagicAnn {
    int offset;
    char anntype;
    char subype;
    int usertype;
    byte buff[] = new byte[30];

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setAnntype(char anntype) {
        this.anntype = anntype;
    }

    public void setSubype(char subype) {
        this.subype = subype;
    }

    public void setUsertype(int usertype) {
        this.usertype = usertype;
    }

    // Layout: note bytes from 0 (at most 20, the rest zero), start (little-endian int) at 20,
    // duration (little-endian float) at 24
    public byte[] getBuff(String note, int start, float duration) {
        byte temp[] = note.getBytes();
        // Clears the note area first so a shorter note leaves no bytes from an earlier call; notes
        // longer than 20 bytes are cut at 20.
        java.util.Arrays.fill(buff, 0, 20, (byte) 0);
        System.arraycopy(temp, 0, buff, 0, Math.min(temp.length, 20));

        byte temp_int[] = toLH(start);
        System.arraycopy(temp_int, 0, buff, 20, temp_int.length);

        // The float goes in as its raw IEEE-754 bit pattern, in the same little-endian order as
        // the int.
        byte temp_float[] = toLH(duration);
        System.arraycopy(temp_float, 0, buff, 24, temp_float.length);

        return buff;
    }

    private static byte[] toLH(float f) {
        return toLH(Float.floatToRawIntBits(f));
    }

    /**
     * Least significant byte first, so 0x01020304 becomes {0x04, 0x03, 0x02, 0x01}.
     */
    private static byte[] toLH(int n) {
        byte[] b = new byte[4];
        b[0] = (byte) (n & 0xff);
        b[1] = (byte) (n >> 8 & 0xff);
        b[2] = (byte) (n >> 16 & 0xff);
        b[3] = (byte) (n >> 24 & 0xff);
        return b;
    }
}
