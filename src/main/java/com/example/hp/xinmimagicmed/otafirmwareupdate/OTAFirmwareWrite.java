/*
 * Builds bootloader command packets and hands each one to
 * BluetoothLeService.writeOTABootLoaderCommand on the characteristic given at construction. Each
 * public method only chooses a command code and payload, then calls write. write frames the
 * payload, appends a checksum chosen by checkSumType, and adds the end byte. Row commands put the
 * array id first, then the row number's low byte before its high byte.
 */
package com.example.hp.xinmimagicmed.otafirmwareupdate;

import android.bluetooth.BluetoothGattCharacteristic;

import com.example.hp.xinmimagicmed.Service.BluetoothLeService;

/**
 * 引导程序命令包：0x01、命令、长度（低字节在前）、数据、校验（低字节在前）、0x17。
 * 校验方式 "00" 为字节和的补码，其他为 CRC-16
 */
public class OTAFirmwareWrite {
    private static final int ENTER_BOOTLOADER = 0x38;
    private static final int GET_FLASH_SIZE = 0x32;
    private static final int SEND_DATA = 0x37;
    private static final int PROGRAM_ROW = 0x39;
    private static final int VERIFY_ROW = 0x3A;
    private static final int VERIFY_CHECKSUM = 0x31;
    private static final int EXIT_BOOTLOADER = 0x3B;

    private final BluetoothGattCharacteristic mCharacteristic;

    public OTAFirmwareWrite(BluetoothGattCharacteristic characteristic) {
        mCharacteristic = characteristic;
    }

    public void OTAEnterBootLoaderCmd(String checkSumType) {
        write(ENTER_BOOTLOADER, new byte[0], checkSumType);
    }

    /**
     * Copies the first length bytes of arrayId; a length larger than arrayId.length throws
     * ArrayIndexOutOfBoundsException.
     */
    public void OTAGetFlashSizeCmd(byte[] arrayId, String checkSumType, int length) {
        byte[] data = new byte[length];
        System.arraycopy(arrayId, 0, data, 0, length);
        write(GET_FLASH_SIZE, data, checkSumType);
    }

    public void OTAProgramRowCmd(long rowMsb, long rowLsb, int arrayId, byte[] data, String checkSumType) {
        byte[] payload = new byte[data.length + 3];
        payload[0] = (byte) arrayId;
        payload[1] = (byte) rowLsb;
        payload[2] = (byte) rowMsb;
        System.arraycopy(data, 0, payload, 3, data.length);
        write(PROGRAM_ROW, payload, checkSumType);
    }

    public void OTAProgramRowSendDataCmd(byte[] data, String checkSumType) {
        write(SEND_DATA, data, checkSumType);
    }

    public void OTAVerifyRowCmd(long rowMsb, long rowLsb, OTAFlashRowModel model, String checkSumType) {
        write(VERIFY_ROW, new byte[]{(byte) model.mArrayId, (byte) rowLsb, (byte) rowMsb}, checkSumType);
    }

    public void OTAVerifyCheckSumCmd(String checkSumType) {
        write(VERIFY_CHECKSUM, new byte[0], checkSumType);
    }

    public void OTAExitBootloaderCmd(String checkSumType) {
        write(EXIT_BOOTLOADER, new byte[0], checkSumType);
    }

    private void write(int command, byte[] data, String checkSumType) {
        // Seven bytes of framing surround the payload: start, command, two length bytes, two
        // checksum bytes and end.
        byte[] packet = new byte[data.length + 7];
        packet[0] = 0x01;
        packet[1] = (byte) command;
        packet[2] = (byte) data.length;
        packet[3] = (byte) (data.length >> 8);
        System.arraycopy(data, 0, packet, 4, data.length);
        // The checksum covers everything from the start byte through the last payload byte.
        // Example with an empty payload and type "00": 01 38 00 00 sums to 0x39, whose two's
        // complement is 0xFFC7, so the packet is 01 38 00 00 C7 FF 17.
        int checksum = checksum(packet, data.length + 4, checkSumType);
        packet[data.length + 4] = (byte) checksum;
        packet[data.length + 5] = (byte) (checksum >> 8);
        packet[data.length + 6] = 0x17;
        BluetoothLeService.writeOTABootLoaderCommand(mCharacteristic, packet);
    }

    private static int checksum(byte[] bytes, int length, String type) {
        // Both "00" and "0" select the summing scheme; any other text, including null, selects the
        // CRC branch.
        if ("00".equals(type) || "0".equals(type)) {
            int sum = 0;
            for (int i = 0; i < length; i++) {
                sum += bytes[i] & 0xff;
            }
            return (1 + ~sum) & 0xffff;
        }
        int crc = 0xffff;
        for (int i = 0; i < length; i++) {
            int b = bytes[i] & 0xff;
            for (int j = 0; j < 8; j++, b >>= 1) {
                crc = ((crc & 1) ^ (b & 1)) != 0 ? (crc >> 1) ^ 0x8408 : crc >> 1;
            }
        }
        crc = ~crc & 0xffff;
        // The CRC is computed bit-reflected from 0xFFFF and then inverted. Its two bytes are
        // swapped here, so write's low-byte-first storage sends the CRC's high byte first.
        return ((crc << 8) | (crc >> 8)) & 0xffff;
    }
}
