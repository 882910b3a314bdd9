/*
 * Commands the app sends to the device, each turned into wire bytes by CommandCreator.
 */
package com.zenletro.protocol;

/**
 * @desc：终端执行的命令交个硬件设备执行
 */


public enum CommandCode {

    ECG_START,
    ECG_STOP;

    public byte[] getCommandBytes(Object arg){
        switch (this){
            case ECG_START:
                // arg must be a non-null Integer, because unboxing null throws. The no-argument
                // overload therefore suits only ECG_STOP.
                return CommandCreator.createStartEcgMeasureCmd((int) arg);
            case ECG_STOP:
                return CommandCreator.createStopEcgMeasureCmd();
        }
        return new byte[9]; // 长度为9的空的数据
    }

    public byte[] getCommandBytes(){
        return getCommandBytes(null);
    }

}
