/*
 * Holds the parameters for one device scan: target MAC address, device type, Bluetooth type and
 * scan time, all set by the constructor. mLocalBt and mMaxScan start as 0 and false; only the flag
 * has a setter.
 */
package com.zenletro.device.factory;

/**
 * <p>扫描设备时的必要信息</p>
 */
public class ScanDeviceInfo {
    private String mMacAddress ;
    private int mDeviceType ;
    private int mDeviceBtType ;
    private long mScanTime ;
    private int mLocalBt ;
    private boolean mMaxScan ;
    /**
     * The deviceBleType argument is stored as mDeviceBtType.
     */
    public ScanDeviceInfo(String macAddress , int deviceType , int deviceBleType , long scanTime ){
        this.mDeviceBtType = deviceBleType ;
        this.mDeviceType = deviceType ;
        this.mMacAddress = macAddress ;
        this.mScanTime = scanTime ;
    }

    public String getMacAddress(){
        return mMacAddress ;
    }
    public int getDeviceType(){
        return  mDeviceType ;
    }

    public void setDeviceType(int mDeviceType) {
        this.mDeviceType = mDeviceType;
    }

    public int getDeviceBtType() {
        return mDeviceBtType;
    }

    public long getScanTime() {
        return  mScanTime ;
    }

    public void setMacAddress(String macAddress) {
        this.mMacAddress = macAddress;
    }

    public int getLocalBt() {
        return mLocalBt;
    }

    public boolean isMaxScan() {
        return mMaxScan;
    }

    public void setMaxScan(boolean maxScan) {
        mMaxScan = maxScan;
    }
}
