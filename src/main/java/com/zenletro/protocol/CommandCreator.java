/*
 * Builds the two-byte measurement commands: the byte '#' followed by 0x01 to start or 0x00 to
 * stop.
 */
package com.zenletro.protocol;

public class CommandCreator {

    public static byte[] createStartEcgMeasureCmd(int mDeviceState){

        byte[] data = new byte[2];

        data[0] = '#';
        data[0] = (byte) (data[0] & 0xFF);

        data[1] = 0x01 & 0xFF;

        return data;
    }

    public static byte[] createStopEcgMeasureCmd(){

        byte[] data = new byte[2];
        data[0] = '#';
        data[0] = (byte) (data[0] & 0xFF);

        data[1] = 0X00 & 0xFF;

        return data;
    }
}
