/*
 * Plain settings holder for a real-time ECG monitoring session: how long to monitor, when
 * monitoring started, and a stop flag. Nothing in this class acts on these values.
 */
package com.zenletro.model;

/**
 * @desc：实时心电图监控相关配置信息
 */

public class EcgConfig {

    private long mContinueTime;// 设置持续监测时间
    private long mStartTime; // 设置开启时间

    public EcgConfig() {
        // 30 * 60 * 1000 = 1,800,000 milliseconds, which is thirty minutes.
        this(30 * 60 * 1000);// 默认30分钟
    }

    public EcgConfig(long continueTime) {
        mContinueTime = continueTime;
    }

    public void setContinueTime(long continueTime) {
        mContinueTime = continueTime;
    }

    public long getContinueTime() {
        return mContinueTime;
    }

    public long getStartTime() {
        return mStartTime;
    }

    public void setStartTime(long startTime) {
        mStartTime = startTime;
    }


    /**
     * 停止标识
     */
    private boolean mStop;

    public boolean isStop() {
        return mStop;
    }

    public void setStop(boolean stop) {
        mStop = stop;
    }
}
