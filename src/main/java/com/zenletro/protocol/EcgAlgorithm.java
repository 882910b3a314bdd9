/*
 * Drives one ECG measurement through the native MgcMeasure session and saves the outcome. Calls
 * are expected in this order: ecgAlgorithmInit; then pushDataToAlgorithm for each packet, while
 * getOutDataPtr and getCurSmpCounts feed the display; then ecgMeasureXmlInit followed by
 * ecgMeasureXmlSave, or ecgMeasureDiscard to drop the session. State passes between these calls
 * through the process-wide singleton: filePath, startTime, heartCount, mlist and ecgdata. Sample
 * counts become seconds by dividing by 250, the rate given at init.
 */
package com.zenletro.protocol;

import android.content.Context;

import com.zenletro.database.ECGSQLiteOperate;
import com.zenletro.database.UserSQLiteOperate;
import com.zenletro.mgclib.MgcMeasure;
import com.zenletro.model.ECGBlock;
import com.zenletro.model.ECGData;
import com.zenletro.model.UserInfoBean;
import com.zenletro.protocol.parser.DataParser;
import com.zenletro.utils.ByteUtil;
import com.zenletro.utils.FileUtil;
import com.zenletro.utils.TimeUtils;
import com.zenletro.utils.Utils;
import com.zenletro.utils.appConfigure;
import com.zenletro.utils.sp_manager;
import com.orhanobut.logger.Logger;

import java.io.File;

/**
 * @desc：调用Magic心电图 算法封装
 */

public class EcgAlgorithm {
    public static EcgAlgorithm ecgAlgorithm;
    private MgcMeasure mMgcMeasure;//算法处理C层接口
    private ECGSQLiteOperate mECGSQLiteOperate;
    public ECGData ecgdata;//数据库ECGData表
    /**
     * This field is public and set from outside. This class only writes it into ECGDATA_mark and
     * resets it to zero on save or discard.
     */
    public int mlist; //标记异常标识列表长度

    private Context mContext;
    public String filePath;                             //算法处理结果保存路径
    private String measureStartTime = "";               //测量开始时间
    private String measureEndTime = "";                 //测量结束时间
    private long startTime;//测量开始时间，毫秒级
    /**
     * Incremented once per push whose result has bit 1 set. A save needs at least 10.
     */
    public int heartCount;                              //心跳包数
    /**
     * Fifty zeros, returned when the native output buffer is null.
     */
    private double[] defaultData = new double[50];      //初始数据
    /**
     * Set to true just before the native init call. Both save and discard set it back to false
     * after release.
     */
    public boolean isMgcMeasureInit = false;          //算法是否初始化完成


    private EcgAlgorithm(Context context) {
        mContext = context.getApplicationContext();
        mECGSQLiteOperate = new ECGSQLiteOperate(mContext);
    }

    /**
     * The first caller's context is reduced to its application context and kept, so later context
     * arguments have no effect.
     */
    public static EcgAlgorithm getInstance(Context context) {
        if (ecgAlgorithm == null) {
            ecgAlgorithm = new EcgAlgorithm(context);
        }
        return ecgAlgorithm;
    }

    public boolean getAlgorithmStatus() {
        return isMgcMeasureInit;
    }

    /**
     * 算法初始化
     */
    public void ecgAlgorithmInit() {
        // This millisecond value names the record file and anchors the end time computed at save.
        startTime = System.currentTimeMillis();
        measureStartTime = TimeUtils.getString(startTime, "yyyy-MM-dd-HH-mm-ss");
        // 1. 创建文件夹
        filePath = appConfigure.CR_PATH + File.separator + sp_manager.getLoginPhone(mContext);
        FileUtil.creatPath(filePath);
        filePath = filePath + File.separator + measureStartTime;
        //测量开始时间
        Utils.setStringSharedPreference(mContext, "measureStartTime", measureStartTime);
        //2.初始化算法数据
        heartCount = 0;
        // The same native object is reused for every measurement. Each init follows the release
        // made by the previous save or discard.
        mMgcMeasure = MgcMeasure.getInstance();
        isMgcMeasureInit = true;
        // The values 81.24 and 250 given here are written again as the gain and rate strings in
        // the XML data info at save.
        mMgcMeasure.init(filePath, (short) 3, 1, 250, 50, 81.24F);
    }

    /**
     * 数据push到算法
     *
     * @param data
     * @return
     */
    public int pushDataToAlgorithm(ECGBlock data) {
        int ret = 0;
        ret = mMgcMeasure.pushdata(data.getECG(), data.getSeqID(), data.getAccx(), data.getAccy(), data.getAccz());
        // Returns 0 when bit 0 is clear, otherwise the native vital-sign short widened to int. For
        // example, ret 3 returns vital signs and counts a beat, while ret 2 returns 0 but still
        // counts a beat.
        short sign = 0;
        if ((ret & 1) != 0) {//1:any data are updated
            sign = mMgcMeasure.getvitalsigns();
        }
        if ((ret & 2) != 0) {//2:ecg1 qrsindex update
            heartCount++;
        }
        return sign;
    }

    /**
     * 算法结束回调初始化
     */
    public void ecgMeasureXmlInit() {
        // Must run before ecgMeasureXmlSave, which calls methods on ecgdata. It fills the id with
        // the login phone, the date with the start timestamp and the address with the record path.
        ecgdata = new ECGData();
        ecgdata.setECGDATA_id(sp_manager.getLoginPhone(mContext));
        ecgdata.setECGDIAG_date(measureStartTime);
        ecgdata.setECGDATA_address(filePath);

    }

    /**
     * 结束本次测量且不保存：释放算法并删除记录文件
     */
    public void ecgMeasureDiscard() {
        // Clears the stored start time and both counters, ends the native session and deletes the
        // record file.
        Utils.setStringSharedPreference(mContext, "measureStartTime", "");
        mlist = 0;
        heartCount = 0;
        mMgcMeasure.release();
        isMgcMeasureInit = false;
        FileUtil.deleteFile(filePath);
    }

    /**
     * 数据库数据及xml文件保存
     */
    public boolean ecgMeasureXmlSave() {
        Utils.setStringSharedPreference(mContext, "measureStartTime", "");
        // If the native call throws, dataCount stays 0, which forces the discard branch below.
        int dataCount = 0;
        try {
            // Whole seconds by integer division. For example, 16,000 samples is 64 seconds.
            dataCount = mMgcMeasure.getCurSmpCounts() / 250;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // dataCount * 1000 is computed as an int and overflows after roughly 24 days of samples.
        measureEndTime = TimeUtils.getString(startTime + dataCount * 1000, "yyyy-MM-dd-HH-mm-ss");
        //时间小于60s或者心跳包数小于10的情况不保存
        if (dataCount < 60 || heartCount < 10) {
            // The file is deleted and false returned. For example, 59 s with 80 beats is
            // discarded, and so is 120 s with 9 beats.
            ecgMeasureDiscard();
            return false;
        }

        ecgdata.setECGDATA_mark(mlist);
        mlist = 0;
        // Read again after the check; the value matches dataCount unless pushes happen in between.
        int measureSeconds = mMgcMeasure.getCurSmpCounts() / 250;
        // This value is stored in ECGDATA_time.
        ecgdata.setECGDATA_time(measureSeconds);
        // Only a tag of 0 inserts the database row. Any other tag skips the insert, but the XML is
        // still built.
        int tag = sp_manager.getFriendTag(mContext);
        if (tag == 0)
            mECGSQLiteOperate.insertAccount(ecgdata);
        // The session ends before creatxml, which receives only filePath.
        mMgcMeasure.release();
        isMgcMeasureInit = false;
        int createResult = mMgcMeasure.creatxml(filePath);
        // Any result other than 1 skips the XML edit and returns false, even if the row was
        // already inserted.
        if (createResult == 1) {
            mMgcMeasure.mgcxml_InitEdit(filePath);
            //数据信息保存
            String startTime = TimeUtils.getXMLModuleDate(measureStartTime);
            String endTime = TimeUtils.getXMLModuleDate(measureEndTime);
            mMgcMeasure.mgcxml_AddDataInfo(DataParser.toUtf8(startTime), DataParser.toUtf8(endTime), "81.24", "250");//保存数据
            UserSQLiteOperate userSQLiteOperate = UserSQLiteOperate.getInstance(mContext);
            UserInfoBean userInfoBean = userSQLiteOperate.selectById(sp_manager.getLoginUserID(mContext));
            String sex, smoke, serialnumber, height, weight, age;
            // With no user record, the patient section is skipped, but device info and the save
            // still run.
            if (userInfoBean != null) {
                // An exception here, such as from calling equals on a null smoke or gender value,
                // skips only the patient info.
                try {
                    // Code 1 becomes "yes" and code 2 becomes "no", in Chinese. Any other value
                    // leaves smoking empty.
                    if (userInfoBean.getSmoke().equals("1")) {
                        smoke = DataParser.toUtf8("是");
                    } else if (userInfoBean.getSmoke().equals("2")) {
                        smoke = DataParser.toUtf8("否");
                    } else {
                        smoke = "";
                    }
                    // Code 1 becomes male and code 2 female, in Chinese text. Anything else is
                    // left empty.
                    if (userInfoBean.getGender().equals("1")) {
                        sex = DataParser.toUtf8("男");
                    } else if (userInfoBean.getGender().equals("2")) {
                        sex = DataParser.toUtf8("女");
                    } else {
                        sex = "";
                    }

                    if (userInfoBean.getHeight() != null) {
                        // A unit is appended: height 170 gives "170cm", and weight 60 gives
                        // "60kg".
                        height = userInfoBean.getHeight() + "cm";
                    } else {
                        height = "";
                    }
                    if (userInfoBean.getWeight() != null) {
                        weight = userInfoBean.getWeight() + "kg";
                    } else {
                        weight = "";
                    }
                    String userName = DataParser.toUtf8(userInfoBean.getName());
                    if (userName == null) {
                        userName = "";
                    }
                    serialnumber = userInfoBean.getSerialNumber();
                    Logger.i(" ***" + serialnumber);
                    // The birthday string goes into the age slot unchanged.
                    age = userInfoBean.getBirthday();
                    if (age == null) {
                        age = "";
                    }
                    String userPhone = sp_manager.getLoginPhone(mContext);
                    if (userPhone == null) {
                        userPhone = "";
                    }
                    String userIllNess = userInfoBean.getIllness();
                    if (userIllNess == null) {
                        userIllNess = "";
                    }

                    // Weight then height, in the order the native signature reads them.
                    mMgcMeasure.mgcxml_AddPatientInfo(userName, sex, weight, height, age, smoke, userPhone, serialnumber, "1", userIllNess);//保存用户信息

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The device model is a fixed string, and the MAC comes from shared preferences.
            mMgcMeasure.mgcxml_AddDeviceInfo("MagitorCare_B0", sp_manager.getDeviceMAC(mContext));
            //数据保 存
            mMgcMeasure.mgcxml_OnSave();
            // Success is judged by whether a file exists at filePath after the save.
            if (FileUtil.isFileExist(filePath)) {
                return true;
            }

        }
        return false;
    }

    /**
     * 获得低通滤波后数据,用于波形绘制
     *
     * @return
     */
    public double[] getOutDataPtr() {
        // The fallback means drawing code receives an array even before the library produces
        // output.
        double[] ret = mMgcMeasure.getOutDataPtr();
        if (ret != null) {
            return ret;
        }
        return defaultData;
    }

    /**
     * 获得本次测量ECG数据时间,单位s
     *
     * @return
     */
    public int getCurSmpCounts() {
        int ret = 0;
        // Integer division: 749 samples gives 2 seconds.
        ret = mMgcMeasure.getCurSmpCounts() / 250;
        return ret;
    }

    /**
     * 添加标记信息,热点数据标记
     *
     * @param mark
     */
    public void addMeasurChif(int mark) {
        // Builds a 40-byte annotation: bytes 0–3 hold the sample position from ByteUtil.toLH, byte
        // 4 the character '4', byte 5 zero, bytes 6–9 the mark value, and the remaining bytes
        // zero.
        byte[] markData = new byte[40];
        int tim = mMgcMeasure.getCurSmpCounts();
        byte[] time = ByteUtil.toLH(tim);
        System.arraycopy(time, 0, markData, 0, 4);
        markData[4] = '4';// 热点数据标记
        byte[] heartRate = ByteUtil.toLH(mark);
        System.arraycopy(heartRate, 0, markData, 6, 4);
        mMgcMeasure.writeannot(markData);
    }

    /**
     * 返回本次测量心跳包数量
     *
     * @return
     */
    public int getEcgHeartCount() {
        // Reset to zero at init, at discard, and by the discard that a rejected save triggers.
        return heartCount;
    }

    public ECGData getEcgdata() {
        return ecgdata;
    }

    /**
     * 返回测量开始时间,毫秒级
     *
     * @return
     */
    public long getStartTime() {
        // Milliseconds recorded in ecgAlgorithmInit; 0 until init has run once.
        return startTime;
    }

}
