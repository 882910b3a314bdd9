/*
 * Holds one parsed data line of a firmware file as CustomFileReader produced it; the row number
 * stays as hex text, and mData holds mDataLength bytes.
 */
package com.example.hp.xinmimagicmed.otafirmwareupdate;

/**
 * 固件文件中的一行：阵列号、行号（4 位十六进制）、数据及其校验和
 */
public class OTAFlashRowModel {
    public String mRowNo;
    public int mArrayId;
    public int mRowCheckSum;
    public int mDataLength;
    public byte[] mData;

    public OTAFlashRowModel(int arrayId, String rowNo, int dataLength, byte[] data, int rowCheckSum) {
        mArrayId = arrayId;
        mRowNo = rowNo;
        mDataLength = dataLength;
        mData = data;
        mRowCheckSum = rowCheckSum;
    }
}
