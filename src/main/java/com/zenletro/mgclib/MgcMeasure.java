/*
 * Singleton wrapper over native functions in the mgc_mobile library. It covers three groups: a
 * live analysis session (init, pushdata, the output getters, release), an XML report editor (the
 * mgcxml_ calls), and a reader for stored records (the rcd calls). The library loads once, when
 * this class is initialised. The single instance is created the first time getInstance touches the
 * holder class.
 */
package com.zenletro.mgclib;

/**
 * @Describe：处理穿戴式设备ECG原始数据
 */

public class MgcMeasure {
    static {
        // This runs before any native method can be called. If the library cannot be found, class
        // initialisation fails with UnsatisfiedLinkError.
        System.loadLibrary("mgc_mobile");
    }

    public static MgcMeasure getInstance() {
        return MgcMeasureHelper.instance;
    }

    private MgcMeasure() {}

    /**
     * EcgAlgorithm passes analyze flag 3, data format 1, sample rate 250, at most 50 channels and
     * sample unit 81.24.
     */
    public native int init(String mgc_data_filename, short analyze_flag, int data_format, int sample_fre, int max_chan, float sample_unit);

    public native int release();

    public native int creatxml(String mgc_data_filename);

    /**
     * EcgAlgorithm reads the return value as bit flags. Bit 0 means outputs were updated, and bit
     * 1 means the QRS index on the first ECG channel moved.
     */
    public native int pushdata(int[] samples, int seq, int x, int y, int z);

    public native double[] getOutDataPtr();

    public native short getvitalsigns();

    public native int getOutDataChan();

    public native int getCurSmpCounts();

    public native int mgcxml_InitEdit(String mgc_data_filename);

    public native void mgcxml_AddPatientInfo(String name, String sex, String weight, String height, String age, String smoke, String phone, String ID, String device_status, String his);

    public native void mgcxml_AddDeviceInfo(String model, String mac);

    public native void mgcxml_AddDataInfo(String last_date, String start_time, String duration, String sample_rate);

    public native void mgcxml_AddECGMeasurements(String name, String value);

    public native void mgcxml_AddDiagnosis(String code, String desc, String severity, String ischemia, String rhythm,
                                           String conclusion, String comment);

    public native void mgcxml_AddUserTrig(int trig_pos, int trig_type, String trig_string);

    public native void mgcxml_AddChiefComplaint(String complaint, String course, String time, String treatment);

    public native int mgcxml_OnSave();

/***************读取Mgc文件信息****************/
    public native int rcdOpen(String filePath);

    public native void rcdClose();

    public native long rcdGetSampleCount();

    public native float rcdGetGain();

    public native int rcdGetSampleRate();

    public native short[] rcdReadData(int sampleIndex, int count);

    public native byte[] rcdGetQRS(int sampleIndex, int QRSIndex);

    public native int rcdGetChannelNums();

    public native long rcdGetBeatCounts();

    public native int writeannot(byte[] data);

    static class MgcMeasureHelper {
        /**
         * The JVM initialises this field the first time MgcMeasureHelper is accessed. Creation is
         * therefore lazy, and concurrent first calls are serialised by class initialisation
         * without explicit locking.
         */
        private static MgcMeasure instance = new MgcMeasure();
    }
}
