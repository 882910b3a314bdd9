package com.example.hp.xinmimagicmed.otafirmwareupdate;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 读取 .cyacd 固件文件：首行为芯片 ID（8 位）、芯片版本（2 位）、校验方式（2 位）；
 * 其后每行为 ":" 阵列号(2) 行号(4) 数据长度(4) 数据 校验和(2)，均为十六进制
 */
public class CustomFileReader {
    private final List<String> mLines = new ArrayList<>();
    private FileReadStatusUpdater mUpdater;

    public CustomFileReader(String path) {
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (!line.trim().isEmpty()) {
                    mLines.add(line.trim());
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void setFileReadStatusUpdater(FileReadStatusUpdater updater) {
        mUpdater = updater;
    }

    public String[] analyseFileHeader() {
        String header = mLines.get(0);
        return new String[]{header.substring(0, 8), header.substring(8, 10), header.substring(10, 12)};
    }

    public int getTotalLines() {
        return mLines.size() - 1;
    }

    public ArrayList<OTAFlashRowModel> readDataLines() {
        ArrayList<OTAFlashRowModel> rows = new ArrayList<>();
        for (int i = 1; i < mLines.size(); i++) {
            // Drops the leading ':'. Example: "0000100002AABBCC" gives array 0, row "0010", length
            // 2, data {0xAA, 0xBB} and checksum 0xCC. A line shorter than its declared length
            // throws StringIndexOutOfBoundsException.
            String line = mLines.get(i).substring(1);
            int arrayId = Integer.parseInt(line.substring(0, 2), 16);
            String rowNo = line.substring(2, 6);
            int dataLength = Integer.parseInt(line.substring(6, 10), 16);
            byte[] data = new byte[dataLength];
            for (int j = 0; j < dataLength; j++) {
                data[j] = (byte) Integer.parseInt(line.substring(10 + 2 * j, 12 + 2 * j), 16);
            }
            int checkSum = Integer.parseInt(line.substring(10 + 2 * dataLength, 12 + 2 * dataLength), 16);
            rows.add(new OTAFlashRowModel(arrayId, rowNo, dataLength, data, checkSum));
            if (mUpdater != null) {
                // i counts data lines from 1, so the last report equals getTotalLines().
                mUpdater.onFileReadProgressUpdate(i);
            }
        }
        return rows;
    }
}
