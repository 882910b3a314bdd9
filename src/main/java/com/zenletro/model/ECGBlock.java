/*
 * Serializable holder for one raw packet from the wearable: sequence number, battery level, three
 * accelerometer axes and the ECG sample array. EcgAlgorithm passes the samples, sequence and axes
 * straight to the native pushdata call.
 */
package com.zenletro.model;

import java.io.Serializable;

/**
 * @describe：ecg原始数据
 */

public class ECGBlock implements Serializable {
    private int SeqID;           // 包序号
    private int Batlevel;        // 电量
    private int Accx;            // 加速度传感器
    private int Accy;            // 加速度传感器
    private int Accz;            // 加速度传感器
    /**
     * The getter and setter store and return this reference without copying, so the caller and the
     * block share one array.
     */
    private int[] ECG;           // 三导ECG

    public ECGBlock() {
    }

    public int getSeqID() {
        return SeqID;
    }

    public void setSeqID(int seqID) {
        SeqID = seqID;
    }

    public int getBatlevel() {
        return Batlevel;
    }

    public void setBatlevel(int batlevel) {
        Batlevel = batlevel;
    }

    public int getAccx() {
        return Accx;
    }

    public void setAccx(int accx) {
        Accx = accx;
    }

    public int getAccy() {
        return Accy;
    }

    public void setAccy(int accy) {
        Accy = accy;
    }

    public int getAccz() {
        return Accz;
    }

    public void setAccz(int accz) {
        Accz = accz;
    }

    public int[] getECG() {
        return ECG;
    }

    public void setECG(int[] ECG) {
        this.ECG = ECG;
    }
}
