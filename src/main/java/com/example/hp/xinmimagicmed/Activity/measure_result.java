/*
 * Shows one stored ECG recording: it loads the record passed in the intent, parses its XML file in
 * either the 2.x layout or the older one, draws a scrollable waveform window and a heart-rate
 * trend, and lists the rhythm summary. A SeekBar decides which slice of samples is read from
 * MgcMeasure and drawn. After each resume, the record's metrics are packed into a MesureInfoBean
 * and uploaded once the server session has been renewed. The report buttons then move the record's
 * local filepost and diagdoc flags forward, and the flags are saved through ECGSQLiteOperate.
 * Network callbacks run off the main thread and reach the UI through two Handlers, and several
 * public static fields hold the current record and views.
 */
package com.example.hp.xinmimagicmed.Activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.example.hp.xinmimagicmed.Bean.CheifTag;
import com.example.hp.xinmimagicmed.Bean.MesureInfoBean;
import com.example.hp.xinmimagicmed.Bean.RhyBlockBean;
import com.example.hp.xinmimagicmed.Common.DataConvert;
import com.example.hp.xinmimagicmed.Common.DensityUtil;
import com.example.hp.xinmimagicmed.Common.XMLParser;
import com.example.hp.xinmimagicmed.Common.XMLParserStandard;
import com.example.hp.xinmimagicmed.CommonUtils.Utils;
import com.example.hp.xinmimagicmed.Dialog.mark_dialog;
import com.example.hp.xinmimagicmed.Http.HttpMethod;
import com.example.hp.xinmimagicmed.Interface.ClientFeedback;
import com.example.hp.xinmimagicmed.Interface.FilePostListener;
import com.example.hp.xinmimagicmed.R;
import com.example.hp.xinmimagicmed.View.HeartRateBack;
import com.example.hp.xinmimagicmed.View.HeartRateMark;
import com.example.hp.xinmimagicmed.View.HeartRatePoint;
import com.example.hp.xinmimagicmed.View.HistoryECGView;
import com.example.hp.xinmimagicmed.View.MapBackgroundView;
import com.example.hp.xinmimagicmed.View.RadioGroupEx;
import com.zenletro.database.ECGSQLiteOperate;
import com.zenletro.mgclib.MgcMeasure;
import com.zenletro.model.ECGData;
import com.zenletro.utils.FileUtil;
import com.zenletro.utils.TimeUtils;
import com.zenletro.utils.sp_manager;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the click listener of each clickable view, and passed as the ClientFeedback
 * argument each time HttpMethod.getHttpInstance is called.
 */
public class measure_result extends BaseActivity implements View.OnClickListener, ClientFeedback {

    private static final String TAG = "measure_result";
    /**
     * Set in onCreate to the latest instance. It is used to build the chief-complaint dialog and
     * to read and store session preferences.
     */
    public static Context mContext;
    private ImageView image_back;
    /**
     * The public static view fields here and below are reassigned by each new instance in viewInit
     * or SeekBarChangeListener, so they refer to the most recently created screen.
     */
    public static HistoryECGView mHistoryView;
    private TextView text_measuretime;
    public static TextView text_realtime;
    private MapBackgroundView mapmin;
    public static SeekBar mSeekBar;
    public static TextView heart_rate;
    private HeartRateBack mHeartRateBack;
    public static HeartRatePoint mHeartRatePoint;
    private HeartRateMark mHeartRateMark;
    private RadioGroupEx mAbnormalTag;
    private TextView text_finish;
    private Button heart_analyze, measureResult;
    private RelativeLayout rl_represult, rl_measresult, rl_hearteducation;

    /**
     * Static because the static setTagdata saves through it; created in viewInit.
     */
    private static ECGSQLiteOperate mecgOperate;
    /**
     * The record on display, read from the intent's ecgdata extra. Its filepost flag (0 nothing
     * sent, 1 metrics sent, 2 file sent) and diagdoc flag (0 not requested, 1 requested, 2 ready)
     * are changed here and persisted through mecgOperate.
     */
    public static ECGData mECGData;
    /**
     * Recording path without an extension: isFileExist appends .xml, and the same path goes to
     * rcdOpen, the XML parsers and the file upload.
     */
    private String path;

    /**
     * The root object is read for every file; its MeasureInfo, HeartRate and RhythmEvent children
     * are filled only for 2.x files.
     */
    private JSONObject mZENLETROJson, mMeasureInfoJson, mHeartRateJson, mRhythmEventJson;

    /**
     * End (exclusive) of the sample window drawn in mHistoryView; the window starts LimitCount
     * samples earlier.
     */
    private int CurrentIndex = 0;
    /**
     * Index into rawHRdata of the heart-rate value that matches the SeekBar position.
     */
    private int pointIndex = 0;
    /**
     * Point count and spacing read from the HeartRate node; a SeekBar position is turned into a
     * point by dividing it by hrInterval * 250.
     */
    private int hrDataLen = 0, hrInterval = 0;
    /**
     * Total samples in the opened recording; also the SeekBar maximum.
     */
    private int mSampleCount;

    /**
     * Most recently read waveform slice, QRS slice and the full heart-rate series, shared through
     * public static fields.
     */
    public static short[] ECGdata;
    public static int[] rawHRdata;
    public static byte[] rawQRSdata;
    private static ArrayList<String> mlist;
    /**
     * Seconds value from TimeUtils.getSeconds for the record's date, passed to getRealTime when a
     * drag starts.
     */
    public static int secondsNow;
    /**
     * MeasureTime from a 2.x MeasureInfo node; stays empty for older files.
     */
    public static String mMeasureTime = "";

    /**
     * Record date, copied in msg_reflashdata; both time labels are computed from it.
     */
    private static String mMeasureStartTime = "";

    /**
     * what codes for mHandler; showToast posts to the separate ToastShow handler instead, which
     * ignores the code.
     */
    private static final int msg_reflashdata = 0;
    private static final int msg_reflashtime = 1;
    private static final int msg_refreshprogress = 2;
    private static final int msg_setchiefbuttontext = 3;
    private static final int msg_setreportbutton = 4;
    private static final int msg_startprogressdia = 5;
    private static final int msg_updateReportState = 6;
    private static final int msg_consult_success = 7;
    private static final int msg_consult_failed = 8;

    private LinearLayout abnormalList;
    private LinearLayout ll_state;
    private TextView normaltext;

    /**
     * Metric labels filled by showSignificanceItems: max, min and average heart rate, user
     * triggers, AF burden, longest AF, pause count, pause range, VT episodes, SVT episodes and two
     * premature-beat ratings.
     */
    private TextView tv_zdxl, tv_zxxl, tv_pjxl, tv_yhbj, tv_fcfh, tv_fczccx, tv_tbcs, tv_tbfw,
            tv_sxxdgs, tv_ssxxdgs, tv_sxzb, tv_ssxzb;

    private ImageView iv_healthstate;
    private TextView iv_healthword;

    /**
     * Shared instance from MgcMeasure.getInstance; rcdOpen in getMeasureResult runs before any
     * sample, QRS or count read.
     */
    public static MgcMeasure mMgcMeasure;

    /**
     * Created in viewInit as not cancelable, and shown only through msg_startprogressdia.
     */
    private ProgressDialog mProgressDialog;

    private TextView chiefDisplay;
    private TextView getCloudReport;
    private TextView getDocReport;

    /**
     * Upload percentage from 0 to 100, written by the progress listener and read when
     * msg_refreshprogress is handled.
     */
    private long progressIndex = 0;

    /**
     * Text for the next toast; written by showToast and read when ToastShow handles its message.
     */
    private String mToastMessage = "";

    /**
     * Extremes of rawHRdata; their integer mean is the centre of the heart-rate views.
     */
    private int maxNum = 0, minNum = 0;
    /**
     * Version string from XMLInfo; if it cannot be read it stays empty, which selects the older
     * parser.
     */
    private String xmlVersion = "";
    private String XML_VERSION_NEW = "2.0.1";
    /**
     * XML_VERSION_FLAG picks the 2.x JSON path over the older map path; RHYTHM_EVENT_FLAG records
     * that rhythm events were found.
     */
    private boolean XML_VERSION_FLAG = false, RHYTHM_EVENT_FLAG = false;
    /**
     * Older-format results from XMLParser.getXmlData, filled only when XML_VERSION_FLAG is false.
     */
    private Map<String, Object> mXmlDataMap, mHeartDataMap, mMeasureInfoMap;
    private ArrayList<Map<String, Object>> mUserTrigList;
    /**
     * One entry per rhythm-event type with its timed events; built by hasExceptionEvents for 2.x
     * files or taken from the parsed map.
     */
    private ArrayList<RhyBlockBean> mRhyBeanList;

    /**
     * 1 for a cloud report request, 0 for a doctor report. The click handlers set it, and the
     * upload callback reads it again.
     */
    private int mReportType = 1;
    /**
     * Number of samples one screen of the waveform view holds; 0 until the first
     * historyECGViewInit.
     */
    public static int LimitCount;

    /**
     * Metrics payload built in msg_reflashdata, so it is null until the first resume has been
     * handled.
     */
    private MesureInfoBean mMesureInfoBean;

    /**
     * Compared with the stored communityId preference to pick mCustomerType, and to decide whether
     * getRelatedTimes asks the server.
     */
    public static final String COMMUNITY_ID_ZENLETRO = "4dba5ed9b4644462b614b25a62632a63";
    public static final String COMMUNITY_ID_YOUZAN = "5f5f2ce1b911428db0c657f5a65dd408";
    public static final int CUSTOMER_TYPE_ZENLETRO = 0;
    public static final int CUSTOMER_TYPE_YOUZAN = 1;
    public static final int CUSTOMER_TYPE_OTHERS = 2;

    /**
     * Shapes the doctor-report path. Every type except CUSTOMER_TYPE_OTHERS goes through
     * isAccountvalid. After a file upload, only types other than CUSTOMER_TYPE_ZENLETRO mark the
     * request as pending, and CUSTOMER_TYPE_YOUZAN also spends one locally counted use.
     */
    private int mCustomerType = CUSTOMER_TYPE_ZENLETRO;
    /**
     * Result code of the isCanConsult query; -1 until that query answers.
     */
    private int isCanConsult = -1;
    /**
     * Replaced in dataInit by the purchase_link preference and opened by the dialog's purchase
     * button.
     */
    private String purchaseUrl = "http://www.shop.example";

    /**
     * Built during activity construction on the main thread, so it handles messages there; network
     * callbacks post to it to touch the UI.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case msg_reflashdata:
                    // The start time is set first because both view inits and the time labels read
                    // it. setMeasureInfoBean must run before extendSession, whose success callback
                    // uploads mMesureInfoBean.
                    mMeasureStartTime = mECGData.getECGDIAG_date();
                    historyECGViewInit();
                    heartRateViewInit();
                    showHealthAnalysis();
                    showSignificanceItems();
                    setMeasureInfoBean();
                    extendSession();//延时操作
                    break;
                case msg_reflashtime:
                    // The timestamp of the start date plus an offset: CurrentIndex is divided by
                    // 250 with integer division before scaling by 1000, so an index of 1300 gives
                    // 5 × 1000 = 5000 and the label moves in whole steps.
                    long time = TimeUtils.dateToStamp(TimeUtils.getNormalDate(mMeasureStartTime));
                    String timer = TimeUtils.getRealTime(CurrentIndex / 250 * 1000, time);
                    text_realtime.setText(timer);
                    break;
                case msg_refreshprogress:
                    if (null != mProgressDialog) {
                        mProgressDialog.setMessage("文件已上传 " + progressIndex + "%");
                    }
                    break;
                case msg_setchiefbuttontext:
                    chiefDisplay.setText("查看主诉");
                    break;
                case msg_setreportbutton:
                    getCloudReport.setEnabled(false);
                    break;
                case msg_startprogressdia:
                    // postMeasureFiles0 posts this first, so the dialog is shown on the main
                    // thread ahead of any progress message in the same queue.
                    mProgressDialog.setTitle("正在上传文件：");
                    mProgressDialog.setMessage("文件已上传 0%");
                    mProgressDialog.show();
                    break;
                case msg_updateReportState:
                    updateReportState();//更改报告的显示状态
                    break;
            }
        }
    };

    /**
     * Shows mToastMessage on the main thread; the text is read when the message is handled, not
     * when it was posted.
     */
    Handler ToastShow = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Toast.makeText(measure_result.this, mToastMessage, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Restyles the report buttons from the record's flags. The doctor button takes the waiting
     * style when a request is pending and either the stored bond_doc count is not negative or
     * super_vip is set, and the viewing style when the report is ready. A pending request with a
     * negative count and no super_vip leaves it as it is. The cloud button takes the viewing style
     * once the file is uploaded. This method only sets styles and never clears them.
     */
    private void updateReportState() {
        int bond_doc = Utils.getIntSharedPreference(measure_result.this, "bond_doc");
        boolean super_vip = Utils.getBooleanSharedPreference(measure_result.this, "super_vip");
        //申请医生报告
        if (mECGData.getECGDATA_diagdoc() == 1 && (bond_doc >= 0 || super_vip)) { //超级vip无限次数不为-1
            getDocReport.setText("等待医生服务");
            getDocReport.setTextColor(getResources().getColor(R.color.yellow));
            getDocReport.setBackground(getResources().getDrawable(R.drawable.report_btn_back_yellow));
        } else {
            if (mECGData.getECGDATA_diagdoc() == 2) {
                getDocReport.setText("查看医生报告");//可查看
                getDocReport.setTextColor(getResources().getColor(R.color.bule));
                getDocReport.setBackground(getResources().getDrawable(R.drawable.report_button_back));
            }
        }
        //申请云报告
        if (mECGData.getECGDATA_filepost() == 2) {
            getCloudReport.setText("查看云诊断报告");//可查看
            getCloudReport.setTextColor(getResources().getColor(R.color.bule));
            getCloudReport.setBackground(getResources().getDrawable(R.drawable.report_button_back));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                onBackPressed();
                break;
            case R.id.text_finish:
                onBackPressed();
                break;
            case R.id.rl_hearteducation:
                Intent intent = new Intent(this, about_heart.class);
                startActivity(intent);
                break;
            case R.id.tv_heartanalyze:
                heart_analyze.setTextColor(getResources().getColor(R.color.bule));
                measureResult.setTextColor(getResources().getColor(R.color.gray));
                rl_represult.setVisibility(View.VISIBLE);
                rl_measresult.setVisibility(View.GONE);
                break;
            case R.id.tv_measureresult:
                heart_analyze.setTextColor(getResources().getColor(R.color.gray));
                measureResult.setTextColor(getResources().getColor(R.color.bule));
                rl_represult.setVisibility(View.GONE);
                rl_measresult.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_chiefdisplay:
                // A friend tag of 1 marks a guest session; chief complaints, cloud reports and
                // doctor reports are all refused for it.
                if (sp_manager.getFriendTag(this) == 1) { //好友状态
                    Toast.makeText(this, "好友体验，不能添加主诉！", Toast.LENGTH_SHORT).show();
                } else {
                    Logger.i("测量过程中添加主诉");
                    // The dialog starts from the record's current tag bitmask and free text.
                    mark_dialog mMark_dialog = new mark_dialog(mContext, mECGData.getECGDATA_mark(),mECGData.getECGDATA_cheifother());
                    mMark_dialog.show();
                }
                break;//查看主诉或添加主诉
            case R.id.tv_cloureport://云报告
                if (sp_manager.getFriendTag(this) == 1) {
                    Toast.makeText(this, "好友体验不能获取云报告报告！", Toast.LENGTH_SHORT).show();
                } else {
                    // Set before postMeasureFiles0, because its callback reads this field to
                    // decide what to do after the upload.
                    mReportType = 1;
                    // If the file is already on the server, the report opens at once. If only the
                    // metrics were sent, the file is uploaded first and the callback opens the
                    // report.
                    if (mECGData.getECGDATA_filepost() == 2) {
                        Logger.i("文件已上传，直接查看云报告");
                        getReportView();
                    } else if (mECGData.getECGDATA_filepost() == 1) {
                        Logger.i("测量信息已上传，文件未上传，开始上传测量文件");
                        postMeasureFiles0(mReportType);
                    } else if (mECGData.getECGDATA_filepost() == 0) {
                        Logger.i("上传测量信息和文件");
                    }
                }
                break;
            case R.id.tv_docreport://医生报告
                if (sp_manager.getFriendTag(this) == 1) {
                    Toast.makeText(this, "好友体验不能获取医生报告！", Toast.LENGTH_SHORT).show();
                } else {
                    //签约起始日期未到或结束日期已过，不能申请
                    String signEdurl = sp_manager.getUserSignEndDate(this).trim();
                    // Both dates are trimmed preference strings; an empty one skips its check.
                    String signSurl = sp_manager.getUserSignStartDate(this).trim();
                    if (!TextUtils.isEmpty(signSurl)) {
                        // The start date is taken at 23:59:59 of that day; while that moment is
                        // still in the future, the request stops here.
                        long signEd = TimeUtils.dateToStamp(signSurl + " 23:59:59");
                        long systemNowTime = System.currentTimeMillis();
                        if (signEd > systemNowTime) {
                            Toast.makeText(this, "签约日期还未到，不能获取医生报告！", Toast.LENGTH_SHORT).show();
                            break;
                        }
                    }

                    if (!TextUtils.isEmpty(signEdurl)) {
                        // The end date is also taken at 23:59:59, so the last signed day still
                        // allows requests; after that moment the request stops here.
                        long signSt = TimeUtils.dateToStamp(signEdurl + " 23:59:59");
                        long systemNowTime = System.currentTimeMillis();
                        if (signSt < systemNowTime) {
                            Toast.makeText(this, "签约已到期，不能获取医生报告！", Toast.LENGTH_SHORT).show();
                            break;
                        }
                    }
                    mReportType = 0;
                    // If the report is ready it opens. If it was requested, the server is asked
                    // whether it is done. If it was not requested, points are checked where needed
                    // and then the uploaded record is flagged for the doctor, or the file is
                    // uploaded first.
                    if (mECGData.getECGDATA_diagdoc() == 2) {
                        Logger.i("医生报告已生成，直接查看医生报告");
                        getReportView();
                    } else if (mECGData.getECGDATA_diagdoc() == 1) {
                        Logger.i("已请求,医生报告还未生成.......,查看医生报告状态");
                        getDocResult(mECGData);
                    } else if (mECGData.getECGDATA_diagdoc() == 0) {//未申请->申请 *
                        Logger.i("还未请求医生报告......");
                        //如果不是保留剩余次数，则走积分计数逻辑
                        if (mCustomerType != CUSTOMER_TYPE_OTHERS && !isAccountvalid()) { //校验积分是否满足
                            // Leaves onClick instead of breaking; nothing follows the switch, so
                            // the effect is the same.
                            return;
                        }
                        if (mECGData.getECGDATA_filepost() == 2) {
                            Logger.i("文件已上传，修改文件状态");
                            // The file is already on the server, so only the measurement state has
                            // to change.
                            updateMeasureState();
                        } else if (mECGData.getECGDATA_filepost() == 1) {
                            Logger.i("测量信息已上传，文件未上传，开始上传测量文件");
                            postMeasureFiles0(mReportType);
                        } else if (mECGData.getECGDATA_filepost() == 0) {
                            Logger.i("上传测量信息和文件");
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Reads the cached query result without waiting. 0 passes, 4 and 9 show the purchase dialog
     * and fail, and any other value passes, including the initial -1 before the query answers.
     */
    private boolean isAccountvalid() {
        if (isCanConsult == 0) {
            return true;
        } else if (isCanConsult == 4) {
            showAlertDialog("积分不足，请充值");
            return false;
        } else if (isCanConsult == 9) {
            showAlertDialog("程序异常");
            return false;
        }
        return true;
    }

    /**
     * Called from onCreate. The answer only updates isCanConsult, which isAccountvalid reads
     * later. An unparseable body or a failed HTTP status leaves the field unchanged.
     */
    private void isCanConsult() {
        HttpMethod.getHttpInstance(this, this).isCanConsult(-1, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                showToast("连接服务器超时，请检查网络连接！");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String result = response.body().string();
                    Logger.json(result);
                    com.alibaba.fastjson.JSONObject jsonObject;
                    try {
                        jsonObject = JSON.parseObject(result);
                    } catch (Exception e) {
                        return;
                    }
                    if (jsonObject != null && jsonObject.size() > 0) {
                        int result_flag = jsonObject.getInteger("result");
                        // Stored whatever the code, so isAccountvalid also sees failure codes.
                        isCanConsult = result_flag;
                        if (result_flag == 0) {
                            Logger.i("积分查询成功");
                        } else {
                            Logger.i("积分查询失败" + result_flag);
                        }
                    } else {
                        showToast("数据解析错误！");
                    }
                }
            }
        });
    }

    /**
     * Asks the server whether the doctor has finished the report for this record's server id. The
     * parameter is the same object as the field when onClick calls this.
     */
    private void getDocResult(ECGData mECGData) {
        String mMeasureUnicode = mECGData.getEcgDataUnicode();//测量文件唯一标识码
        HttpMethod.getHttpInstance(this, this).GetDiagnoseResult(mMeasureUnicode, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                showToast("连接服务器超时，请检查网络连接！");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String result = response.body().string();
                    com.alibaba.fastjson.JSONObject jsonObject;
                    try {
                        jsonObject = JSON.parseObject(result);
                    } catch (Exception e) {
                        return;
                    }
                    if (jsonObject != null && jsonObject.size() > 0) {
                        int result_flag = jsonObject.getInteger("result");
                        // Result 0 sets the flag to 2, saves it and opens the report page; any
                        // other result only shows a try-later toast.
                        if (result_flag == 0) {
                            mECGData.setECGDATA_diagdoc(2);
                            mecgOperate.updateECGDiagdoc(mECGData);  //更新状态
                            getReportView();
                            Logger.i("医生诊断已完成");
                        } else {//申请结果则显示
                            String reason = jsonObject.getString("msg");
                            Logger.i("医生诊断" + reason);
                            showToast("还未诊断,请稍后查询");
                        }
                    } else {
                        showToast("数据解析错误！");
                    }
                } else {
                    showToast("网络请求失败，请重新登录！");
                    Log.d(TAG, "ResponseCallback = 不成功" + response.body().string());
                }
            }
        });
    }

    /**
     * A dialog that cannot be cancelled: the positive button opens purchaseUrl and the negative
     * button only closes it.
     */
    private void showAlertDialog(String content) {
        AlertDialog.Builder builder = new AlertDialog.Builder(measure_result.this);
        builder.setTitle("医生诊断服务：");
        builder.setMessage(content);
        builder.setCancelable(false);
        builder.setPositiveButton("购买", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                purchase_service(purchaseUrl);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    /**
     * Opens the purchase screen with the address under the urlhtml5 extra.
     */
    private void purchase_service(String url) {
        Intent intent = new Intent(this, purchase_service.class);
        intent.putExtra("urlhtml5", url);
        startActivity(intent);
    }

    /**
     * Uploads the recording file behind a live progress dialog. First the record's tag bitmask is
     * split into symptom, diet and activity tags and written with the free text into the XML,
     * which is then saved, so the file sent carries the chief complaint.
     */
    private void postMeasureFiles0(int reporttype) {

        mHandler.sendEmptyMessage(msg_startprogressdia);

        Logger.i("更新主诉到XML并保存");
        mMgcMeasure.mgcxml_InitEdit(path);//初始化
        String stags = CheifTag.getCheifSymptom(mECGData.getECGDATA_mark());
        String dtags = CheifTag.getCheifDief(mECGData.getECGDATA_mark());
        String atags = CheifTag.getCheifActivity(mECGData.getECGDATA_mark());
        String others = mECGData.getECGDATA_cheifother();
        mMgcMeasure.mgcxml_AddChiefComplaint(stags, dtags, atags, others);//主诉添加
        mMgcMeasure.mgcxml_OnSave();//主诉保存

        // Sends the server id from postMeasureInfo or getEcgDataId, reporttype and the file path,
        // with a listener that reports upload progress.
        HttpMethod.getHttpInstance(this, this).PostECGFile(mECGData.getEcgDataUnicode(), reporttype, path, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.w(TAG, "onFailurePostFiles = " + call.request().body().toString() + "  " + e.getMessage());
                mProgressDialog.dismiss(); //取消弹出框
                showToast("连接服务器超时，请检查网络连接！");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String result = response.body().string();
                    Logger.json(result);
                    com.alibaba.fastjson.JSONObject jsonObject;
                    try {
                        jsonObject = JSON.parseObject(result);
                    } catch (Exception e) {
                        return;
                    }
                    // Result 5 means the file was already uploaded: the flag is set to 2 without
                    // opening a report. Result 6 only closes the progress dialog.
                    if (jsonObject.getInteger("result") == 0) {
                        mProgressDialog.dismiss();
                        Logger.i("测量文件上传成功");
                        mHandler.sendEmptyMessage(msg_setchiefbuttontext);//上传成功后按钮变成查看主诉
                        // On success the filepost flag becomes 2 and is saved before the branch
                        // below.
                        mECGData.setECGDATA_filepost(2);//更改上传过 标志（用于云报告）
                        mecgOperate.updateECGFilepost(mECGData);
                        // Branches on the mReportType field, not the reporttype argument; onClick
                        // sets the field just before calling this method.
                        if (mReportType == 1) {
                            Logger.i("查看云报告");
                            mecgOperate.updateECGDiagdoc(mECGData);
                            getReportView();//如果是云报告类型，则跳转页面
                        } else if (mReportType == 0) {
                            Logger.i("请求医生报告");
                            //若为保留次数用户更新申请状态
                            if (mCustomerType != CUSTOMER_TYPE_ZENLETRO) {
                                mECGData.setECGDATA_diagdoc(1);
                            }
                            if (mCustomerType == CUSTOMER_TYPE_YOUZAN){
                                upDateRemainTimes();
                            }
                            mecgOperate.updateECGDiagdoc(mECGData);
                            // The buttons are restyled through the handler, because this callback
                            // runs off the main thread.
                            mHandler.sendEmptyMessage(msg_updateReportState);
                        }
                    } else if (jsonObject.getInteger("result") == 2) {
                        // Result 2 and any code not handled here show the server's msg text.
                        mProgressDialog.dismiss();
                        showToast(jsonObject.getString("msg"));
                    } else if (jsonObject.getInteger("result") == 6) {
                        mProgressDialog.dismiss();
                    } else if (jsonObject.getInteger("result") == 5) { //已经上传过了
                        mProgressDialog.dismiss();
                        mECGData.setECGDATA_filepost(2);//更改上传过 标志（用于云报告）
                        mecgOperate.updateECGFilepost(mECGData);
                        mHandler.sendEmptyMessage(msg_updateReportState);
                    } else {
                        mProgressDialog.dismiss();
                        showToast(jsonObject.getString("msg"));
                        Logger.i("");
                    }
                } else {
                    mProgressDialog.dismiss();
                    showToast("网络请求失败，请重新登录！");
                    Log.d(TAG, "ResponseCallback = 不成功" + response.body().string());
                }
            }
        }, new FilePostListener() {
            @Override
            public void RefreshProgress(long contentLength, long writeBytes) {
                //更新到界面的进度条
                progressIndex = contentLength > 0 ? writeBytes * 100 / contentLength : 0;
                // progressIndex above is the integer percentage of bytes written, or 0 when the
                // length is not positive; 500000 of 2000000 bytes gives 25.
                mHandler.sendEmptyMessage(msg_refreshprogress);
                Log.w(TAG, "ResponseCallback = 已上传 " + writeBytes + "  " + contentLength + "  " + writeBytes + "%");
            }
        });
    }

    /**
     * 更新剩余次数
     **/
    private void upDateRemainTimes() {
        // Lowers the stored count by one with no floor, so 0 becomes -1. updateReportState then
        // stops showing the waiting style unless super_vip is set.
        int bond_doc = Utils.getIntSharedPreference(measure_result.this, "bond_doc");
        Utils.setIntSharedPreference(measure_result.this, "bond_doc", bond_doc - 1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_measure_result);
        mContext = this;

        // Order matters. getMeasureResult opens and parses the recording and may finish the
        // activity, and the early return keeps the views from being built for a missing or broken
        // file. viewInit must come before the methods that touch buttons, and
        // SeekBarChangeListener needs the opened recording to read the sample count.
        getMeasureResult();
        if (isFinishing()) {
            return;
        }
        viewInit();
        isAlreadyGetCloudReport();
        isRegisterCustomer();
        SeekBarChangeListener();
        dataInit();
        // Both queries answer asynchronously and only refresh cached values that the doctor-report
        // click reads later.
        getRelatedTimes();
        isCanConsult(); //积分查询
    }

    /**
     * 服务次数查询
     **/
    private void getRelatedTimes() {
        // Zenletro accounts use points rather than counted times, so the remaining-times query is
        // skipped for them.
        if (!COMMUNITY_ID_ZENLETRO.equals(Utils.getStringSharedPreference(this, "communityId"))) {
            HttpMethod.getHttpInstance(this, this).getRelatedTimes("servicePackage_ecg", new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Logger.i("次数查询失败");
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is read without checking the HTTP status; an unparseable body ends
                    // the callback without notice.
                    String result = response.body().string();
                    Logger.json(result);
                    com.alibaba.fastjson.JSONObject jsonObject;
                    try {
                        jsonObject = JSON.parseObject(result);
                    } catch (Exception e) {
                        return;
                    }
                    if (jsonObject.getInteger("result") == 0) {
                        Logger.i("查询次数成功");
                        com.alibaba.fastjson.JSONObject jsonobject = jsonObject.getJSONObject("data");
                        int bondDoc = jsonobject.getIntValue("leftTimes");
                        Logger.i("剩余次数 =" + bondDoc);
                        // Replaces any count lowered locally with the server's leftTimes value.
                        Utils.setIntSharedPreference(measure_result.this, "bond_doc", bondDoc);
                    }
                }
            });
        }
    }

    /**
     * 数据初始化（信息条件）
     **/
    private void dataInit() {
        // Replaces the default purchase address with the stored purchase_link preference.
        purchaseUrl = Utils.getStringSharedPreference(this, "purchase_link");
    }

    /**
     * 接口延时,服务器延时
     **/
    private void extendSession() {

        // Renews the server session for the stored appaccountId. It runs after each resume's data
        // refresh and again in onDestroy while metrics are unsent; a successful renewal goes on to
        // postMeasureInfo.
        HttpMethod.getHttpInstance(this, this).ExtendSession(Utils.getStringSharedPreference(mContext, "appaccountId"), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                //连接异常
                showToast("连接服务器超时，请检查网络连接！");
                Logger.i("session 延时失败，请检查网络");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                //Cookie保持会话
                List<String> Cookies = response.headers().values("Set-Cookie");
                // Keeps only the first cookie's name=value pair before its first semicolon, so
                // 'sid=x; Path=/' is stored as 'sid=x'. This happens before the status check, so a
                // failed response can still replace the stored session.
                if (Cookies.size() > 0) {
                    String session = Cookies.get(0);
                    String mSession = session.split(";")[0];
                    sp_manager.storeSession(mContext, mSession);
                }

                if (response.isSuccessful()) {
                    String result = response.body().string();
                    com.alibaba.fastjson.JSONObject jsonObject;
                    try {
                        jsonObject = JSON.parseObject(result);
                    } catch (Exception e) {
                        return;
                    }
                    if (jsonObject.getInteger("result") == 0) {
                        Logger.i("延时请求成功,自动上传测量信息");
                        // postMeasureInfo itself skips the upload once the record's filepost flag
                        // is no longer 0.
                        postMeasureInfo(mMesureInfoBean);//延时成功后自动上传测量信息
                    } else {
                        Log.d(TAG, "ResponseCallback = 不成功 " + jsonObject.getString("msg"));
                        showToast(jsonObject.getString("msg"));
                    }
                } else {
                    showToast("网络请求失败，请重新登录！");
                    Logger.i("网络请求失败" + response.body().string());
                }
            }
        });
    }

    /**
     * 上传测量信息
     **/
    private void postMeasureInfo(MesureInfoBean mMesureInfoBean) {

        // Once the flag has left 0, this upload is skipped.
        if (mECGData.getECGDATA_filepost() != 0) {//上传后为1，上传文件后为2
            Logger.i("测量信息已上传，不需要再重复上传");
        } else {
            // The chief-complaint fields that setMeasureInfoBean left empty are filled here from
            // the current tags and free text, so tags added before the upload are included.
            String stags = CheifTag.getCheifSymptom(mECGData.getECGDATA_mark());
            String dtags = CheifTag.getCheifDief(mECGData.getECGDATA_mark());
            String atags = CheifTag.getCheifActivity(mECGData.getECGDATA_mark());
            mMesureInfoBean.setChiefComplaint_symptom(stags);
            mMesureInfoBean.setChiefComplaint_diet(dtags);
            mMesureInfoBean.setChiefComplaint_activity(atags);
            mMesureInfoBean.setChiefComplaint_other(mECGData.getECGDATA_cheifother());
            HttpMethod.getHttpInstance(this, this).PostMeasureInfo(mMesureInfoBean, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    showToast("连接服务器超时，请检查网络连接！");
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        String result = response.body().string();
                        Logger.json(result);
                        com.alibaba.fastjson.JSONObject jsonObject;
                        try {
                            jsonObject = JSON.parseObject(result);
                        } catch (Exception e) {
                            return;
                        }
                        if (jsonObject.getInteger("result") == 0) {
                            Logger.i("上传测量信息成功");
                            mECGData.setECGDATA_filepost(1);//0:未上传状态 1：测量信息已上传
                            // The returned data string becomes the record's server id; the id and
                            // the new flag are both saved locally.
                            mECGData.setEcgDataUnicode(jsonObject.getString("data"));
                            mecgOperate.updateECGDataUnicode(mECGData);
                            mecgOperate.updateECGFilepost(mECGData);
                        } else if (jsonObject.getInteger("result") == 2) {
                            showToast(jsonObject.getString("msg"));
                        } else {
                            showToast(jsonObject.getString("msg"));
                        }
                    } else {
                        showToast("网络请求失败，请重新登录！");
                    }
                }
            });
        }
    }

    /**
     * Loads the record and its file. isFileExist may finish the activity, and the isFinishing
     * check then stops the rest from running. The XML is read into JSON first so its version can
     * be checked. A version containing '2.' selects the JSON nodes, and anything else, including
     * an unreadable version, falls back to XMLParser.
     */
    private void getMeasureResult() {
        mMgcMeasure = MgcMeasure.getInstance();
        mECGData = (ECGData) getIntent().getSerializableExtra("ecgdata");//数据库记录
        isFileExist(mECGData.getECGDATA_address());//检查原始文件是否存在
        if (isFinishing()) {
            return;
        }
        path = mECGData.getECGDATA_address();//获取文件的地址
        secondsNow = TimeUtils.getSeconds(mECGData.getECGDIAG_date());//获取测量的时间
        // Opens the recording in the shared MgcMeasure; later sample, QRS and count reads act on
        // it.
        mMgcMeasure.rcdOpen(path);
        mZENLETROJson = XMLParserStandard.read_xml(path);

        try {//判断当前xml版本
            // Any missing node throws and is caught, which leaves xmlVersion empty and selects the
            // older parser below.
            xmlVersion = mZENLETROJson.getJSONObject("ZENLETRO").getJSONObject("XMLInfo").getString("Version");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (xmlVersion.contains("2.")) {
            XML_VERSION_FLAG = true;
            try {
                // A missing node throws out of this block, so later nodes stay null and
                // hasExceptionEvents is skipped.
                mMeasureInfoJson = mZENLETROJson.getJSONObject("ZENLETRO").getJSONObject("MeasureInfo");
                mMeasureTime = mMeasureInfoJson.getString("MeasureTime");
                mHeartRateJson = mZENLETROJson.getJSONObject("ZENLETRO").getJSONObject("HeartRate");
                mRhythmEventJson = mZENLETROJson.getJSONObject("ZENLETRO").getJSONObject("RhythmEvent");

                hasExceptionEvents();//事件分析

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            XML_VERSION_FLAG = false;
            mXmlDataMap = XMLParser.getXmlData(path);//数据解析
            if (mXmlDataMap == null) {//文件无法解析
                Toast.makeText(this, "文件已损坏，请删除记录！", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            mHeartDataMap = (Map<String, Object>) mXmlDataMap.get("HeartRate");//心率
            mMeasureInfoMap = (Map<String, Object>) mXmlDataMap.get("MeasureInfo");//测量信息
            mUserTrigList = (ArrayList<Map<String, Object>>) mXmlDataMap.get("UserTrig");//用户事件（个数）
            mRhyBeanList = (ArrayList<RhyBlockBean>) mXmlDataMap.get("RhythmEvent");//异常事件
            // The flag only says that a RhythmEvent list was parsed; showHealthAnalysis chooses
            // normal or abnormal from the list's size.
            RHYTHM_EVENT_FLAG = mRhyBeanList != null;
            Logger.d("心率异常事件" + mRhyBeanList);
        }

        // The record needs a server-side id before reports or uploads can refer to it; if this
        // lookup fails, it stays empty until the next visit.
        if (TextUtils.isEmpty(mECGData.getEcgDataUnicode())) {
            getEcgDataId();//从本地无法获取时，从网络端查询数据报告编号
        }
    }

    /**
     * Looks up the record's server id from the user id and the measurement start as a timestamp.
     * When the result is 0, the id is saved locally.
     */
    private void getEcgDataId() {
        long stampTime = Long.valueOf(TimeUtils.dateToStamp(TimeUtils.getNormalDate(mECGData.getECGDIAG_date())));
        String userId = sp_manager.getLoginUserID(this);
        Logger.i("开始时间" + String.valueOf(stampTime) + "user id = " + userId);
        HttpMethod.getHttpInstance(this, this).getEcgDataId(userId, String.valueOf(stampTime), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.i("连接服务器超时，请检查网络");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String result = response.body().string();
                    com.alibaba.fastjson.JSONObject jsonObject;
                    try {
                        jsonObject = JSON.parseObject(result);
                    } catch (Exception e) {
                        return;
                    }
                    Logger.json(jsonObject.toString());
                    if (jsonObject.getInteger("result") == 0) {
                        String mEcgDataId = jsonObject.getString("data");
                        mECGData.setEcgDataUnicode(mEcgDataId);//设置编号
                        mecgOperate.updateECGDataUnicode(mECGData);//本地更新
                    }

                } else {
                    Logger.i("网络请求失败" + response.body().string());
                }
            }
        });
    }

    //判断是否有异常事件
    private void hasExceptionEvents() {
        // Builds one RhyBlockBean per event-type key. Within a type, the Type key sets the name
        // and every other key counts as one event. The n-th such key reads node EVENTn, so Type,
        // EVENT0 and EVENT1 give two events read from EVENT0 and EVENT1, whatever order the keys
        // come in.
        if (mRhythmEventJson.length() > 0) {  //有异常事件，添加到列表
            Logger.i("RhythmEvent = " + mRhythmEventJson.length());
            RHYTHM_EVENT_FLAG = true;
            mRhyBeanList = new ArrayList<RhyBlockBean>();//事件列表
            Iterator<String> iterator = mRhythmEventJson.keys();
            while (iterator.hasNext()) {//事件类型key
                String key = iterator.next();
                Logger.i("事件类型" + key);
                RhyBlockBean mRhyBlockBean = new RhyBlockBean();
                try {
                    //事件详情列表
                    JSONObject eventTypeJson = mRhythmEventJson.getJSONObject(key);
                    Iterator<String> eventIterator = eventTypeJson.keys();
                    int i = 0;
                    while (eventIterator.hasNext()) {
                        String eventType = eventIterator.next();
                        String value = eventTypeJson.getString(eventType);
                        if ("Type".equals(eventType)) {
                            mRhyBlockBean.setType(value);//设置类型
                            continue;
                        }
                        String time = eventTypeJson.getJSONObject("EVENT" + String.valueOf(i)).getString("Time");
                        String duration = eventTypeJson.getJSONObject("EVENT" + String.valueOf(i)).getString("Duration");
                        Logger.i(time + " " + duration);
                        RhyBlockBean.Event event = new RhyBlockBean.Event();
                        event.setTime(time);
                        event.setDuration(duration);//加入事件（异常）
                        mRhyBlockBean.addEVENT(event);
                        i += 1;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Added even if parsing threw, so a type can hold fewer events than its node has.
                mRhyBeanList.add(mRhyBlockBean);//加入到其中
            }
        }
    }

    //判断原始波形文件是否存在
    private void isFileExist(String fileaddress) {
        // Only the .xml file is checked; when it is missing the activity finishes and onCreate
        // stops there.
        File file = new File(fileaddress + ".xml");
        Log.w(TAG, "isFileExist = " + fileaddress + ".xml");
        if (!file.exists()) {//文件不存在
            Toast.makeText(this, "文件不存在，请删除记录！", Toast.LENGTH_SHORT).show();
            // Either call makes isFinishing true, which both callers check before going on.
            onBackPressed();//返回主页
            finish();
        }
    }

    /**
     * Binds the views and listeners, sorts the account by communityId, and creates the database
     * helper and the progress dialog that later steps and handler messages rely on.
     */
    private void viewInit() {
        image_back = (ImageView) findViewById(R.id.image_back);
        mHistoryView = (HistoryECGView) findViewById(R.id.historyView);
        text_measuretime = (TextView) findViewById(R.id.text_measuretime);
        text_realtime = (TextView) findViewById(R.id.text_realtime);
        mapmin = (MapBackgroundView) findViewById(R.id.mapmin);
        mHeartRateBack = (HeartRateBack) findViewById(R.id.hr_background);
        mHeartRatePoint = (HeartRatePoint) findViewById(R.id.hr_heartpoint);
        mHeartRateMark = (HeartRateMark) findViewById(R.id.hr_heartmark);
        mAbnormalTag = (RadioGroupEx) findViewById(R.id.rg_abnomaltag);
        text_finish = (TextView) findViewById(R.id.text_finish);
        heart_rate = (TextView) findViewById(R.id.heart_rate);
        heart_analyze = (Button) findViewById(R.id.tv_heartanalyze);//分析结果
        heart_analyze.setOnClickListener(this);
        measureResult = (Button) findViewById(R.id.tv_measureresult);//测量结果
        measureResult.setOnClickListener(this);
        rl_represult = (RelativeLayout) findViewById(R.id.rl_represult);
        rl_measresult = (RelativeLayout) findViewById(R.id.rl_measresult);
        rl_hearteducation = (RelativeLayout) findViewById(R.id.rl_hearteducation);
        rl_hearteducation.setOnClickListener(this);
        abnormalList = (LinearLayout) findViewById(R.id.rl_abnormallist);
        ll_state = (LinearLayout) findViewById(R.id.ll_state);
        normaltext = (TextView) findViewById(R.id.normaltext);

        tv_zdxl = (TextView) findViewById(R.id.tv_zdxl);
        tv_zxxl = (TextView) findViewById(R.id.tv_zxxl);
        tv_pjxl = (TextView) findViewById(R.id.tv_pjxl);
        tv_yhbj = (TextView) findViewById(R.id.tv_yhbj);
        tv_fcfh = (TextView) findViewById(R.id.tv_fcfh);
        tv_fczccx = (TextView) findViewById(R.id.tv_fczccx);
        tv_tbcs = (TextView) findViewById(R.id.tv_tbcs);
        tv_tbfw = (TextView) findViewById(R.id.tv_tbfw);
        tv_sxxdgs = (TextView) findViewById(R.id.tv_sxxdgs);
        tv_ssxxdgs = (TextView) findViewById(R.id.tv_ssxxdgs);
        tv_sxzb = (TextView) findViewById(R.id.tv_sxzb);
        tv_ssxzb = (TextView) findViewById(R.id.tv_ssxzb);

        iv_healthstate = (ImageView) findViewById(R.id.iv_healthstate);
        iv_healthword = (TextView) findViewById(R.id.iv_healthword);

        getCloudReport = (TextView) findViewById(R.id.tv_cloureport);
        getCloudReport.setOnClickListener(this);

        //区分客户账户
        String communityId = Utils.getStringSharedPreference(this, "communityId");
        if (COMMUNITY_ID_ZENLETRO.equals(communityId)) {
            Logger.i("甲公司账户");
            mCustomerType = CUSTOMER_TYPE_ZENLETRO;
        } else if (COMMUNITY_ID_YOUZAN.equals(communityId)) {
            Logger.i("乙公司账户");
            mCustomerType = CUSTOMER_TYPE_YOUZAN;
        } else {
            Logger.i("其他账户");
            mCustomerType = CUSTOMER_TYPE_OTHERS;
        }
        getDocReport = (TextView) findViewById(R.id.tv_docreport);
        getDocReport.setOnClickListener(this);

        // A ready doctor report hides the cloud report button.
        if (mECGData.getECGDATA_diagdoc() == 2) {
            getCloudReport.setVisibility(View.GONE);
        }

        chiefDisplay = (TextView) findViewById(R.id.tv_chiefdisplay);
        chiefDisplay.setOnClickListener(this); //主诉显示、添加

        image_back.setOnClickListener(this);
        text_finish.setOnClickListener(this);
        mecgOperate = new ECGSQLiteOperate(this);
        mProgressDialog = new ProgressDialog(this);//创建进度条
        mProgressDialog.setCancelable(false);//点击返回不取消
    }

    /**
     * Sets the SeekBar range to the sample count and links it to the waveform and heart-rate
     * views. Progress below one screenful snaps back to 0, so a window never starts before the
     * first sample; otherwise the window ends at the progress. With LimitCount 1500 and progress
     * 4000, it reads 1500 samples starting at 2500.
     */
    private void SeekBarChangeListener() {

        mSeekBar = (SeekBar) findViewById(R.id.seekbar_progress);
        mSampleCount = (int) mMgcMeasure.rcdGetSampleCount();//获取数据点数
        mSeekBar.setMax(mSampleCount);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {//当进度条的值改变时响应
                if (progress < LimitCount) {//点数小于一个屏幕
                    // setProgress(0) calls this listener again with 0, which takes this same
                    // branch.
                    seekBar.setProgress(0);
                    CurrentIndex = 0;
                    mHandler.sendEmptyMessage(msg_reflashtime);
                } else {
                    CurrentIndex = progress;//进度框对应的数据点
                    mHandler.sendEmptyMessage(msg_reflashtime);//显示时间
                    //显示范围（当前点数-LimitCount）到当前点数
                    ECGdata = mMgcMeasure.rcdReadData(CurrentIndex - LimitCount, LimitCount);
                    rawQRSdata = mMgcMeasure.rcdGetQRS(CurrentIndex - LimitCount, LimitCount);
                    mHistoryView.DrawData(ECGdata, CurrentIndex - LimitCount, rawQRSdata);
                }
                // Nothing to show until heartRateViewInit has loaded the series.
                if (rawHRdata == null || hrDataLen == 0) return;
                // Turns the sample position into a heart-rate point: with hrInterval 2 and
                // progress 3000, 3000 / 500 gives point 6. A point past the end of the series
                // leaves the value shown unchanged.
                pointIndex = seekBar.getProgress() / (hrInterval * 250);
                if (pointIndex < rawHRdata.length) {
                    heart_rate.setText("" + rawHRdata[pointIndex]);
                    mHeartRatePoint.DrawHRPoint(hrDataLen, pointIndex, rawHRdata[pointIndex]);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {//在开始拖动时响应
                Logger.i("onStartTrackingTouch" + seekBar.getProgress());
                int progress = seekBar.getProgress();
                // Redraws the window at the current position when a drag starts; positions inside
                // the first screenful change nothing here.
                if (progress >= LimitCount) { //不小于一个屏幕的点数
                    CurrentIndex = progress;
                    mHandler.sendEmptyMessage(msg_reflashtime);
                    // The msg_reflashtime posted just above runs after this method returns and
                    // sets the label again.
                    String realTime_text = TimeUtils.getRealTime(CurrentIndex / 250, secondsNow, mMeasureStartTime);
                    text_realtime.setText(realTime_text);

                    ECGdata = mMgcMeasure.rcdReadData(CurrentIndex - LimitCount, LimitCount);
                    rawQRSdata = mMgcMeasure.rcdGetQRS(CurrentIndex - LimitCount, LimitCount);
                    mHistoryView.DrawData(ECGdata, CurrentIndex - LimitCount, rawQRSdata);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {//在拖动后响应

            }
        });
    }

    private void isAlreadyGetCloudReport() {
        // Either flag relabels the chief-complaint button to viewing; a downloaded doctor report
        // hides and disables the cloud button.
        if (mECGData.getECGDATA_report() == 1 || mECGData.getECGDATA_diagdoc() == 1) {
            Logger.i("以获取云报告");
            chiefDisplay.setText("查看主诉");
        }
        if (mECGData.getECGDATA_docdownl() == 1) {
            getCloudReport.setEnabled(false);
            getCloudReport.setVisibility(View.GONE);
        }
    }

    private void isRegisterCustomer() {
        // Guest sessions hide both report buttons and the chief-complaint button but keep their
        // layout space.
        if (sp_manager.getFriendTag(this) == 1) {
            getCloudReport.setVisibility(View.INVISIBLE);
            getDocReport.setVisibility(View.INVISIBLE);
            chiefDisplay.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Public and static, so it can be called without a reference to this screen; it acts on the
     * latest mECGData. New tags are ORed into the stored bitmask, so existing tags stay and none
     * can be removed here: stored 0b0101 with 0b0010 gives 0b0111. The free text is replaced, and
     * both are saved together.
     */
    public static void setTagdata(int tags, String others) {
        tags |= mECGData.getECGDATA_mark();
        mECGData.setECGDATA_mark(tags);
        mECGData.setECGDATA_cheifother(others);
        mecgOperate.updateECGMark(mECGData);
    }

    /**
     * Needs mSampleCount from SeekBarChangeListener and a measured view. It draws the first
     * screenful, or the whole recording when it is short.
     */
    private void historyECGViewInit() {
        mHistoryView.setSeekBar(mSeekBar);//将进度条数据传递过去
        mHistoryView.setGridPixel(mapmin.getMapSpace());//像素间隔
        text_measuretime.setText(TimeUtils.getNormalDate(mMeasureStartTime));
        // LimitCount is static and set only once, from the first view that reports its capacity;
        // each new screen starts its CurrentIndex at the end of the first screenful.
        if (LimitCount == 0) {
            LimitCount = mHistoryView.getViewContainDataCount();//数据长度，是重绘数据点的
        }
        CurrentIndex = LimitCount;

        if (mSampleCount <= CurrentIndex) {//小于一个屏幕的数据的点数
            // The whole recording fits on one screen, so it is drawn from sample 0 and the bar
            // sits at its end.
            mSeekBar.setProgress(mSampleCount);
            ECGdata = mMgcMeasure.rcdReadData(0, mSampleCount);//读取数据
            rawQRSdata = mMgcMeasure.rcdGetQRS(0, mSampleCount); //读取qrs
            mHistoryView.DrawData(ECGdata, 0, rawQRSdata);
        } else {
            // CurrentIndex equals LimitCount here, so the bar starts at 0 and the window covers
            // samples 0 up to LimitCount.
            mSeekBar.setProgress(CurrentIndex <= LimitCount ? 0 : CurrentIndex);
            ECGdata = mMgcMeasure.rcdReadData(CurrentIndex - LimitCount, LimitCount);
            rawQRSdata = mMgcMeasure.rcdGetQRS(CurrentIndex - LimitCount, LimitCount);
            mHistoryView.DrawData(ECGdata, CurrentIndex - LimitCount, rawQRSdata);
        }
    }

    /**
     * Loads the heart-rate series, its length and its interval from whichever format was parsed.
     * The background, mark and point views are then centred on the integer mean of the extremes: a
     * minimum of 60 and a maximum of 101 give 80.
     */
    private void heartRateViewInit() {
        text_realtime.setText(TimeUtils.getNormalDate(mMeasureStartTime));

        if (XML_VERSION_FLAG) {
            //心率信息
            try {
                String str_HR = mHeartRateJson.getString("Data");
                rawHRdata = DataConvert.StringToInt(str_HR);
                hrDataLen = Integer.valueOf(mHeartRateJson.getString("DataLen"));
                hrInterval = Integer.valueOf(mHeartRateJson.getString("Interval"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Older files keep the series as a hex string, so they need a different converter.
            rawHRdata = DataConvert.hexStringToInt((String) mHeartDataMap.get("HR"));
            hrDataLen = Integer.valueOf((String) mHeartDataMap.get("DataLen"));
            hrInterval = Integer.valueOf((String) mHeartDataMap.get("Interval"));
        }

        getMaxAndMin(rawHRdata);

        mHeartRateBack.setMeanHeat((maxNum + minNum) / 2);
        mHeartRateBack.DrawHRData(rawHRdata);
        // pointIndex may still hold a position from an earlier drag, so it is clamped to the last
        // point before it is used as an index.
        if (pointIndex >= rawHRdata.length) {
            pointIndex = rawHRdata.length - 1;
        }
        heart_rate.setText("" + rawHRdata[pointIndex]);
        mHeartRateMark.setMeanHeat((maxNum + minNum) / 2);

        mHeartRatePoint.setSeekBar(mSeekBar);//将进度条传到心率点任务中
        mHeartRatePoint.setGridPixel(mapmin.getMapSpace());//间隔值传递过去
        mHeartRatePoint.setMeanHeat((maxNum + minNum) / 2);//设置中间值，为最大值和最小值的中间值
        mHeartRatePoint.DrawHRPoint(hrDataLen, pointIndex, rawHRdata[pointIndex]);//获取该点的心率信息
    }


    private void showHealthAnalysis() {//健康诊断
        // The flag is set when the record has a RhythmEvent node (2.x: with children; 1.x: parsed
        // into a list); the list's size then decides.
        if (RHYTHM_EVENT_FLAG) {//根据RhythmEvent节点是否有内容来判断
            if (mRhyBeanList == null || mRhyBeanList.size() > 0) {//异常
                iv_healthstate.setImageDrawable(getResources().getDrawable(R.drawable.abnormal));
                iv_healthword.setText("异常");

                normaltext.setText("出现以下异常，请精心呵护，及时就医！");

                abnormalList.setVisibility(View.VISIBLE);

                // Cleared first because this runs on every resume; without it, the buttons would
                // pile up.
                mAbnormalTag.removeAllViews();
                for (int i = 0; i < mRhyBeanList.size(); i++) {
                    // One radio button per event type, 130 by 30 dp.
                    RadioButton button = (RadioButton) LayoutInflater.from(measure_result.this).inflate(R.layout.abnormal_button,
                            null, false);
                    button.setLayoutParams(new LinearLayout.LayoutParams(DensityUtil.dip2px(measure_result.this, 130), DensityUtil.dip2px(measure_result.this, 30)));
                    Logger.i("异常事件 = " + mRhyBeanList.get(i).getType());
                    button.setText(mRhyBeanList.get(i).getType());
                    // Captured as final so each listener draws its own block.
                    final int index = i;
                    button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                Logger.i("查看事件");
                                // Marks that type's events on the heart-rate trend using the
                                // series, its length and its interval.
                                mHeartRateMark.DrawHRMark(mRhyBeanList.get(index), rawHRdata, hrDataLen, hrInterval);
                            }
                        }
                    });
                    mAbnormalTag.addView(button);
                }
            } else {
                // An empty list means events were examined and none were found, so the normal
                // state is shown with extra top padding where the list would be.
                iv_healthstate.setImageDrawable(getResources().getDrawable(R.drawable.normal));
                iv_healthword.setText("正常");
                ll_state.setPadding(0, DensityUtil.dip2px(measure_result.this, 40), 0, 0);
                abnormalList.setVisibility(View.GONE);
            }

        } else {
            iv_healthstate.setImageDrawable(getResources().getDrawable(R.drawable.normal));
            iv_healthword.setText("正常");
            ll_state.setPadding(0, DensityUtil.dip2px(measure_result.this, 40), 0, 0);
            abnormalList.setVisibility(View.GONE);
        }
    }

    private void showSignificanceItems() {

        // 2.x values are shown as stored, with % or s appended; a missing key throws and leaves
        // the labels after it unset. Older files are integers divided by 10 with truncation, so an
        // AF_Burden of 237 shows as 23%.
        if (XML_VERSION_FLAG) { //2.x版本
            try {
                tv_zdxl.setText(mMeasureInfoJson.getString("HR_Overall_Max"));
                tv_zxxl.setText(mMeasureInfoJson.getString("HR_Overall_Min"));
                tv_pjxl.setText(mMeasureInfoJson.getString("HR_Overall_Avg"));
                tv_yhbj.setText(mMeasureInfoJson.getString("nUserTrigs"));
                tv_fcfh.setText(mMeasureInfoJson.getString("AF_Burden") + "%");
                tv_fczccx.setText(mMeasureInfoJson.getString("AF_Longest") + "s");
                tv_tbcs.setText(mMeasureInfoJson.getString("Pause_nEps"));
                String pauseRange = mMeasureInfoJson.getString("Pause_Shortest") + "s~" +
                        mMeasureInfoJson.getString("Pause_Longest") + "s";
                tv_tbfw.setText(pauseRange);
                tv_sxxdgs.setText(mMeasureInfoJson.getString("VT_nEps"));
                tv_ssxxdgs.setText(mMeasureInfoJson.getString("SVT_nEps"));
                // Isolated, couplet and triplet ratios are summed into one figure: 0.4 + 0.3 + 0.5
                // = 1.2, which getPreBeatState puts in its middle band.
                double VE_Isolated_Ratio = Double.valueOf(mMeasureInfoJson.getString("VE_Isolated_Ratio"))
                        + Double.valueOf(mMeasureInfoJson.getString("VE_Couplet_Ratio"))
                        + Double.valueOf(mMeasureInfoJson.getString("VE_Triplet_Ratio"));
                Log.w(TAG, "showSignificanceItems: " + VE_Isolated_Ratio);
                tv_sxzb.setText(getPreBeatState(VE_Isolated_Ratio));//室性早搏

                tv_ssxzb.setText(getPreBeatState(Double.valueOf(mMeasureInfoJson.getString("SVE_Ratio"))));//室上性早搏
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            tv_zdxl.setText((String) mMeasureInfoMap.get("HR_Overall_Max"));
            tv_zxxl.setText((String) mMeasureInfoMap.get("HR_Overall_Min"));
            tv_pjxl.setText((String) mMeasureInfoMap.get("HR_Overall_Avg"));
            // Older files have no count field here, so the number of parsed user-trigger entries
            // is shown.
            tv_yhbj.setText("" + mUserTrigList.size());
            tv_fcfh.setText((Integer.valueOf((String) mMeasureInfoMap.get("AF_Burden"))) / 10 + "%");
            tv_fczccx.setText("" + (Integer.valueOf((String) mMeasureInfoMap.get("AF_Longest"))) / 10);
            tv_tbcs.setText((String) mMeasureInfoMap.get("Pause_nEps"));
            String pauseRange = Integer.valueOf((String) mMeasureInfoMap.get("Pause_Shortest")) / 10 + "s~" + Integer.valueOf((String) mMeasureInfoMap.get("Pause_Longest")) / 10 + "s";
            tv_tbfw.setText(pauseRange);
            tv_sxxdgs.setText((String) mMeasureInfoMap.get("VT_nEps"));
            tv_ssxxdgs.setText((String) mMeasureInfoMap.get("SVT_nEps"));
            // The same sum in integers; the int is widened to double when it is passed to
            // getPreBeatState.
            int VE_Isolated_Ratio = Integer.valueOf((String) mMeasureInfoMap.get("VE_Isolated_Ratio"))
                    + Integer.valueOf((String) mMeasureInfoMap.get("VE_Couplet_Ratio"))
                    + Integer.valueOf((String) mMeasureInfoMap.get("VE_Triplet_Ratio"));
            tv_sxzb.setText(getPreBeatState(VE_Isolated_Ratio));

            tv_ssxzb.setText(getPreBeatState(Integer.valueOf((String) mMeasureInfoMap.get("SVE_Ratio"))));
        }
    }

    //设置测量信息
    private void setMeasureInfoBean() {

        // Built from the record and, for 2.x files, from the MeasureInfo node. For older files
        // mMeasureInfoJson was never assigned, so the first read throws and is caught, and the
        // metrics stay unset.
        mMesureInfoBean = new MesureInfoBean();
        mMesureInfoBean.setAppuserId(sp_manager.getLoginUserID(this));
        mMesureInfoBean.setMeasureSecondLength("" + mECGData.getECGDATA_time());
        mMesureInfoBean.setDeviceMac(sp_manager.getDeviceMAC(this));//设备号
        mMesureInfoBean.setMeasureStartTime(TimeUtils.getNormalDate(mECGData.getECGDIAG_date()));

        try {
            mMesureInfoBean.setTotalBeats(mMeasureInfoJson.getString("TotalBeats"));
            mMesureInfoBean.setHrOverallMax(mMeasureInfoJson.getString("HR_Overall_Max"));
            mMesureInfoBean.setHrOverallMin(mMeasureInfoJson.getString("HR_Overall_Min"));
            mMesureInfoBean.setHrOverallAvg(mMeasureInfoJson.getString("HR_Overall_Avg"));
            mMesureInfoBean.setAfBurden(mMeasureInfoJson.getString("AF_Burden"));
            mMesureInfoBean.setAfLongest(mMeasureInfoJson.getString("AF_Longest"));
            mMesureInfoBean.setPauseNeps(mMeasureInfoJson.getString("Pause_nEps"));
            mMesureInfoBean.setPauseShortest(mMeasureInfoJson.getString("Pause_Shortest"));
            mMesureInfoBean.setPauseLongest(mMeasureInfoJson.getString("Pause_Longest"));
            mMesureInfoBean.setVtNeps(mMeasureInfoJson.getString("VT_nEps"));
            mMesureInfoBean.setSvtNeps(mMeasureInfoJson.getString("SVT_nEps"));
            mMesureInfoBean.setVeIsolatedRatio(mMeasureInfoJson.getString("VE_Isolated_Ratio"));
            mMesureInfoBean.setVeCoupletRatio(mMeasureInfoJson.getString("VE_Couplet_Ratio"));
            mMesureInfoBean.setVeTripletRatio(mMeasureInfoJson.getString("VE_Triplet_Ratio"));
            mMesureInfoBean.setSveBeats(mMeasureInfoJson.getString("SVE_Beats"));
            mMesureInfoBean.setnUserTrigs(mMeasureInfoJson.getString("nUserTrigs"));

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Chief-complaint fields start empty; postMeasureInfo fills them from the tags just before
        // sending.
        mMesureInfoBean.setChiefComplaint_symptom("");
        mMesureInfoBean.setChiefComplaint_diet("");
        mMesureInfoBean.setChiefComplaint_activity("");
        mMesureInfoBean.setChiefComplaint_other("");//主诉暂时为空
    }

    private void getMaxAndMin(int[] data) {
        //比较数组中字数的大小
        //设置第一个值为最大值
        if (data != null && data.length > 0) {
            // Scans the series once for its extremes; a null or empty array leaves maxNum and
            // minNum at their earlier values, 0 on first use.
            int max = data[0];
            int min = data[0];
            for (int i = 0; i < data.length; i++) {
                if (data[i] > max) {
                    max = data[i];

                }
                if (data[i] < min) {
                    min = data[i];

                }
            }
            maxNum = max;
            minNum = min;
        }
    }


    private void getReportView() {
        // Opens the report screen with the report address followed by the record's server id,
        // passed as urlhtml5.
        Intent intent = new Intent(this, report_acquire.class);
        String url = "https://mobile.report.example/#/report/" + mECGData.getEcgDataUnicode();
        intent.putExtra("urlhtml5", url);
        startActivity(intent);
    }

    private void updateMeasureState() {
        // Asks the server to set this uploaded record to state 4. On result 0 the doctor flag
        // becomes 1 and is saved, the buttons are restyled on the main thread, and one locally
        // counted use is spent; other results show the server's msg.
        HttpMethod.getHttpInstance(this, this).UpdateMeasureState(mECGData.getEcgDataUnicode(), 4, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.w(TAG, "onFailurePostFiles = " + call.request().body().toString() + "  " + e.getMessage());
                showToast("连接服务器超时，请检查网络连接！");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String result = response.body().string();
                    Logger.json(result);
                    com.alibaba.fastjson.JSONObject jsonObject;
                    try {
                        jsonObject = JSON.parseObject(result);
                    } catch (Exception e) {
                        return;
                    }
                    if (jsonObject != null && jsonObject.size() > 0) {
                        if (jsonObject.getInteger("result") == 0) {
                            mECGData.setECGDATA_diagdoc(1);
                            mecgOperate.updateECGDiagdoc(mECGData);
                            mHandler.sendEmptyMessage(msg_updateReportState);
                            upDateRemainTimes();
                            showToast("请等待医生诊断后，查看医生报告。。。");
                            Logger.i("修改测量状态，将结果推送给医生··· ");
                        } else if (jsonObject.getInteger("result") == 2) {
                            showToast(jsonObject.getString("msg"));
                        } else {
                            showToast(jsonObject.getString("msg"));
                        }
                    } else {
                        showToast("数据解析错误！");
                    }
                } else {
                    showToast("网络请求失败，请重新登录！");
                    Logger.i("网络请求失败" + response.body().string());
                }
            }
        });
    }

    private void showToast(String info) {
        // Can be called from any thread: the text goes into a field, and a message to ToastShow
        // shows it on the main thread.
        mToastMessage = info;
        Message msg = new Message();
        msg.what = 1;
        ToastShow.sendMessage(msg);
    }

    @Override
    protected void onResume() {

        // Posted with a 100 ms delay, so the views are filled after onResume returns; each resume
        // redraws everything and renews the session.
        mHandler.sendEmptyMessageDelayed(msg_reflashdata, 100);
        Logger.i("filepost state = " + mECGData.getECGDATA_filepost() + " diagdoc state = " + mECGData.getECGDATA_diagdoc());
        // Styles the buttons at once from the flags that earlier callbacks saved.
        updateReportState();
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Drops pending handler messages so none runs against a destroyed screen.
        mHandler.removeCallbacksAndMessages(null);

        if (sp_manager.getFriendTag(this) == 1) {
            // Guest sessions do not keep the recording; its file is deleted on exit.
            FileUtil.deleteFile(mECGData.getECGDATA_address());
        } else {
            // One more try to send metrics that never went out; the bean exists only if a resume
            // was handled.
            if (mECGData.getECGDATA_filepost() == 0 && mMesureInfoBean != null) { //未上传数据，退出activity时更新会话，再上传测量信息
                extendSession();
            }
        }
        super.onDestroy();
    }

    @Override
    public void ClientReturnMap(com.alibaba.fastjson.JSONObject map) {

    }

    @Override
    public void ClientReturnMsg(String msg) {

        // Any feedback closes the progress dialog; only three codes also show a toast.
        if (null != mProgressDialog) {
            mProgressDialog.dismiss();
        }

        if (msg.equals("FEEDBACK_MESSAGE_NET_ERROR")) {
            showToast("连接服务器超时，请检查网络连接！");
        } else if (msg.equals("FEEDBACK_MESSAGE_SEND_FAIL")) {
            showToast("信息发送失败，请重新发送！");
        } else if (msg.equals("FEEDBACK_MESSAGE_FEEDBACK_ERROE")) {
            showToast("数据返回出现问题，请联系技术人员！");
        }
    }

    //获取室上性或者室性早搏出现的频率
    private String getPreBeatState(double para){

        // Below 1.00 gives the first label, 1.00 through 5.00 inclusive the second, and anything
        // above 5.00 this default; 0.5, 3.0 and 5.2 give the three labels in turn.
        String preBeatState = "频发";

        if (para < 1.00){
            return "极少";
        }else if (1.00 <= para && para <= 5.00){
            return "偶发";
        }
        return preBeatState;
    }

}
