/*
 * Carries one parsed result to listeners such as ECGDeviceDataListener.onDataChanged: the raw
 * block, heart rate, start time, packet count, RSSI, battery level, sequence id and filtered
 * samples. create() always allocates a new object. release() clears part of the object and hands
 * it to an ObjectPool subclass built with the argument 30.
 */
package com.zenletro.model;

import com.zenletro.base.ObjectPool;

import java.io.Serializable;

/**
 * @desc：解析出来的数据结果封装传递
 */

public class EcgDataTransmitted implements Serializable {

    private ECGBlock mEcgData;
    private int      mHeartRate;
    private long     mStartTime;//数据测量开始时间

    private int mECGCount;    //包数量
    private int mRssi;        //蓝牙设备信号强度
    private int mBatteryLevel;//电量
    private int mSeqId;       //包序号

    private double[] mFilterData; //滤波后数据

    private EcgDataTransmitted() {}

    public static EcgDataTransmitted create(){
        return new EcgDataTransmitted();
    }

    /**
     * Only the block, heart rate and start time are reset here. Packet count, RSSI, battery,
     * sequence id and filtered data keep their values until overwritten, so a reused object can
     * still show them.
     */
    public void release(){
        mEcgData = null;
        mHeartRate = 0;
        mStartTime = 0;
        EcgDataTransmittedPool.getInstance().releaseObject(this);
    }

    public void setEcgData(ECGBlock data) {
        mEcgData = data;
    }

    public ECGBlock getEcgData() {
        return mEcgData;
    }

    public void setHeartRate(int heartRate) {
        mHeartRate = heartRate;
    }

    public int getHeartRate() {
        return mHeartRate;
    }

    public long getStartTime() {
        return mStartTime;
    }

    public void setStartTime(long startTime) {
        mStartTime = startTime;
    }

    private static class EcgDataTransmittedPool extends ObjectPool<EcgDataTransmitted>{

        private static EcgDataTransmittedPool sInstance;

        /**
         * The pool is created the first time release() reaches this method.
         */
        static EcgDataTransmittedPool getInstance(){
            if(sInstance == null){
                sInstance = new EcgDataTransmittedPool();
            }
            return sInstance;
        }

        public EcgDataTransmittedPool() {
            super(30);//30个缓存
        }

        @Override
        protected EcgDataTransmitted createBaseObject() {
            return new EcgDataTransmitted();
        }
    }

    public void setECGCount(int ecgCount) {
        this.mECGCount = ecgCount;
    }

    public void setRssi(int rssi) {
        this.mRssi = rssi;
    }

    public void setBatteryLevel(int batteryLevel) {
        this.mBatteryLevel = batteryLevel;
    }

    public void setSeqId(int seqId) {
        this.mSeqId = seqId;
    }

    public int getECGCount() {
        return mECGCount;
    }

    public int getRssi() {
        return mRssi;
    }

    public int getBatteryLevel() {
        return mBatteryLevel;
    }

    public int getSeqId() {
        return mSeqId;
    }

    public double[] getFilterData() {
        return mFilterData;
    }

    public void setFilterData(double[] mFilterData) {
        this.mFilterData = mFilterData;
    }
}
