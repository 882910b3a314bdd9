/*
 * Decodes one packet into four channels, types 0 to 3, and runs a bandpass FIR filter over single
 * samples. The packet holds four 2-byte start values in bytes 0 to 7, then four 29-byte blocks of
 * signed deltas from byte 8. A channel is rebuilt by adding its deltas to its start value, which
 * gives 30 samples. BandpassFilter keeps a 142-sample history in static state, so samples must be
 * fed in order from one stream.
 */
package com.example.hp.xinmimagicmed.Common;

import java.util.ArrayList;

public class ECGDataParser {

    public final static int ECG_DATA_INDEX = 0;
    public final static int ACCX_DATA_INDEX = 1;
    public final static int ACCY_DATA_INDEX = 2;
    public final static int ACCZ_DATA_INDEX = 3;

    private static final int ECG_DATA_START_INDEX = 8;
    /**
     * Blocks are 29 bytes each, so they start at 8, 37, 66 and 95, and a packet needs at least 124
     * bytes for type 3.
     */
    private static final int ACCX_DATA_START_INDEX = 8+29;
    private static final int ACCY_DATA_START_INDEX = 8+29+29;
    private static final int ACCZ_DATA_START_INDEX = 8+29+29+29;
    private static final String TAG = "ECGDataParser";

    /**
     *   解析心电数据
     * @param type      ADC数据类型  0：ECG  1:ACCX  2:ACCY  3:ACCZ
     * @param array     待解析的数据数组
     */
    public static ArrayList<Integer> dataParser(int type, ArrayList<Byte> array){
        ArrayList<Integer> dataArray = new ArrayList<Integer>();
        int offset = -1;
        byte b[] = new byte[4];
        switch (type) {
            case ECG_DATA_INDEX:
                offset = ECG_DATA_START_INDEX ;
                break;
            case ACCX_DATA_INDEX:
                offset = ACCX_DATA_START_INDEX;
                break;
            case ACCY_DATA_INDEX:
                offset = ACCY_DATA_START_INDEX;
                break;
            case ACCZ_DATA_INDEX:
                offset = ACCZ_DATA_START_INDEX;
                break;
            default:break;
        }

        int ecg_t;
        // A channel's start bytes sit at type*2 and type*2+1 and go into b[1] and b[0] for
        // DataConvert.BytestoShort; type 2 uses bytes 4 and 5.
        b[1] =  array.get(type*2).byteValue();
        b[0] =  array.get(type*2+1).byteValue();
        ecg_t = DataConvert.BytestoShort(b);
        //第一个原始值
        dataArray.add(ecg_t);
        for(int i=0;i<29;i++){
            // Each delta is a signed byte from -128 to 127 added to the running value: start 1000
            // with deltas 3 and -5 gives 1000, 1003, 998.
            ecg_t += array.get(offset+i).byteValue();
            dataArray.add(ecg_t);
        }

        return dataArray;
    }

    static int [] coeff = {115, -47, 43, 148, 232, 250, 183,
            66, -27, -33, 46, 141, 172, 112, 14, -32, 16, 116, 173,
            126, 5, -87, -67, 46, 147, 130, -9, -160, -194, -82,
            71, 110, -25, -239, -353, -268, -65, 59, -39, -306,
            -525, -507, -265, -27, -39, -334, -685, -785, -534,
            -152, -7, -285, -794, -1096, -894, -330, 89, -80, -789,
            -1460, -1446, -629, 356, 560, -468, -2114, -2940,
            -1648, 1867, 6201, 9173};
    private static int[] FilterArray = new int[142];

    //带通滤波
    public static int BandpassFilter(int sample)
    {
        long sum = 0;
        int i;

        // Drops the oldest sample and puts the new one at index 141; the history starts as zeros,
        // so early outputs include those zeros.
        for(i=0; i<141; i++)
            FilterArray[i] = FilterArray[i+1];
        FilterArray[141] = sample;

        // Pairs index i with 141-i, so i from 0 to 70 covers all 142 slots with 71 coefficients;
        // the sum is a long so the products cannot overflow int.
        for(i=0; i<71; i++)
        {
            sum += ((long)FilterArray[i]+FilterArray[141-i]) * coeff[i];
        }

        // Divides by 2^15 and truncates toward zero: a sum of 100000 gives 3, and -100000 gives
        // -3.
        return (int)(sum/32768L);
    }

    /**
     * Decodes like the list-returning overload but appends the 30 samples to the caller's list, so
     * several packets can build up in one list.
     */
    public static void dataParser(int type, ArrayList<Byte> array, ArrayList<Integer> dataArray){
        int offset = -1;
        byte b[] = new byte[4];

        switch (type) {
            case ECG_DATA_INDEX:
                offset = ECG_DATA_START_INDEX ;
                break;
            case ACCX_DATA_INDEX:
                offset = ACCX_DATA_START_INDEX;
                break;
            case ACCY_DATA_INDEX:
                offset = ACCY_DATA_START_INDEX;
                break;
            case ACCZ_DATA_INDEX:
                offset = ACCZ_DATA_START_INDEX;
                break;
            default:break;
        }

        int ecg_t;
        b[1] =  array.get(type*2).byteValue();
        b[0] =  array.get(type*2+1).byteValue();
        ecg_t = DataConvert.BytestoShort(b);
        //第一个原始值
        dataArray.add(ecg_t);
        for(int i=0;i<29;i++){
            ecg_t += array.get(offset+i).byteValue();
            dataArray.add(ecg_t);
        }

    }

}
