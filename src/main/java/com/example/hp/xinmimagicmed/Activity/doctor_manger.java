/*
 * Runs the doctor-binding screen: the user scans a service code, the app looks up the service
 * package behind it, shows its usage counts and deadline, and after the user accepts the notes it
 * binds the account to the doctor. Control runs from the scan button into the scanner activity,
 * back through onActivityResult, which stores the code, to getDoctorInfo. Its OkHttp callback
 * fills the deadline and count fields and posts a message to mHandler, which updates the views.
 * Binding reuses the stored code, then calls a fresh login whose reply arrives in ClientReturnMap
 * and refreshes the cached account preferences, MQTT identity and JPush alias.
 */
package com.example.hp.xinmimagicmed.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.constraint.Group;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.hp.xinmimagicmed.CommonUtils.APKVersionUtil;
import com.example.hp.xinmimagicmed.CommonUtils.SystemUtil;
import com.example.hp.xinmimagicmed.CommonUtils.Utils;
import com.example.hp.xinmimagicmed.Http.AESUtils;
import com.example.hp.xinmimagicmed.Http.HttpMethod;
import com.example.hp.xinmimagicmed.Interface.ClientFeedback;
import com.example.hp.xinmimagicmed.R;
import com.example.hp.xinmimagicmed.mqtt.MQTTService;
import com.zenletro.utils.TimeUtils;
import com.orhanobut.logger.Logger;
import com.yzq.zxinglibrary.android.CaptureActivity;
import com.yzq.zxinglibrary.bean.ZxingConfig;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Implements ClientFeedback so that HttpMethod can hand login replies back to this screen. The
 * instance is registered in onCreate.
 */
public class doctor_manger extends BaseActivity implements View.OnClickListener,ClientFeedback {
    private Button btn_continue, btn_bond, btn_purchase_service, btn_scan_again;
    private Group gp_tips, gp_service_info, gp_failed,gp_vip_info, gp_user_notes;
    /**
     * The scanner result is matched by REQUEST_CODE_SCAN. The other three constants are the
     * message codes that network callbacks post to mHandler.
     */
    private static final int REQUEST_CODE_SCAN = 1010;
    private static final int CODE_ERROR = 0;
    private static final int BOND_SUCCESS = 2;
    private static final int SHOW_DOC_INFO = 3;
    private TextView tv_tip, tv_vip_info, tv_advice_time,tv_health_mgmt_time,tv_tel_counsel_time,tv_outpatient_appointment_time,tv_surgery_appointment_time,heart_evalue_time;
    /**
     * Set only when a scan returns in onActivityResult, and later sent again by the bond button.
     * It stays null if the user binds before any scan has returned.
     */
    private String code;
    /**
     * Placeholder display dates. A successful lookup replaces deadLine with the server's
     * disabledTime; activeTime is read only in setVipInfo.
     */
    private String activeTime = "2020年9月30日", deadLine = "2020年9月30日";
    /**
     * Service counts kept as strings from the lookup reply. They are written on the callback
     * thread before SHOW_DOC_INFO is posted and read by showVipInfo once that message is handled.
     */
    private String str_advice_time, str_health_mgmt_time, str_tel_counsel_time, str_outpatient_appointment_time, str_surgery_appointment_time, str_heart_evalue_time;
    private TextView tv_useragreement;
    private CheckBox checkBox;
    private String purchaseUrl = "http://www.vendor-shop.example";
    /**
     * Static, so the value outlives a single instance of this activity. It is assigned from the
     * "super_vip" preference in setVipInfo and decides which sentence showVipInfo renders.
     */
    private static boolean superVip = false;
    private HttpMethod mHttpMethod;
    /**
     * A Handler built without a Looper binds to the thread that constructs the activity, the main
     * thread, so every view change requested by network callbacks runs here on the UI thread.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case CODE_ERROR:
                    Logger.i("扫描失败");
                    showFailedInfo();
                    break;
                case BOND_SUCCESS:
                    upDateAccountInfo();
                    showAlertDialog("医生绑定成功");
                    break;
                // A valid code shows the service group, the bond button, the VIP text and counts,
                // and the user notes, and hides the purchase button so that binding is the next
                // step.
                case SHOW_DOC_INFO:
                    showDocInfo();
                    showVipInfo();
                    gp_user_notes.setVisibility(View.VISIBLE);
                    btn_purchase_service.setVisibility(View.INVISIBLE);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_manger);
        // Passing this as the second argument is what routes UserLogin replies into
        // ClientReturnMap.
        mHttpMethod = HttpMethod.getHttpInstance(this, this);
        viewInit();
        // The views must be bound in viewInit before showTipsInfo, which writes to gp_tips and
        // tv_tip; reversing the order would dereference null fields.
        dataInit();
        showTipsInfo();
    }

    private void dataInit() {
        // Replaces the built-in purchase URL with the link saved in preferences under
        // "purchase_link". That link is what the purchase button later opens.
        purchaseUrl = Utils.getStringSharedPreference(this, "purchase_link");
    }

    private void showVipInfo() {
        String str = "";
        // The deadline is wrapped in a font tag so that Html.fromHtml shows it in blue. When
        // superVip is true, the whole sentence is replaced by the unlimited-service wording.
        str = "尊敬的用户,心呵护会员服务包内容为: 在<font color='#2982D5' size='20'>" + deadLine + "</font>前享受一下服务项目<br/>";
        if (doctor_manger.superVip) {
            str = "尊敬的用户,心呵护会员服务包内容为: 在<font color='#2982D5' size='20'>" + deadLine + "</font>前无限次会员服务<br/>";
        }

        tv_vip_info.setText(Html.fromHtml(str));
        gp_vip_info.setVisibility(View.VISIBLE);
        tv_advice_time.setText(str_advice_time);
        tv_health_mgmt_time.setText(str_health_mgmt_time);
        tv_tel_counsel_time.setText(str_tel_counsel_time);
        tv_outpatient_appointment_time.setText(str_outpatient_appointment_time);
        tv_surgery_appointment_time.setText(str_surgery_appointment_time);
        heart_evalue_time.setText(str_heart_evalue_time);
    }

    private void viewInit() {
        gp_tips = findViewById(R.id.gp_tips);
        gp_service_info = findViewById(R.id.gp_service_info);
        gp_failed = findViewById(R.id.gp_scan_failed);
        gp_vip_info = findViewById(R.id.gp_vip_info);
        gp_user_notes = findViewById(R.id.gp_user_notes);
        tv_tip = findViewById(R.id.tv_tip);
        ImageView image_back = findViewById(R.id.image_back);
        image_back.setOnClickListener(this);
        btn_continue = findViewById(R.id.btn_continue);
        btn_continue.setOnClickListener(this);
        btn_scan_again = findViewById(R.id.btn_scan_again);
        btn_scan_again.setOnClickListener(this);
        btn_bond = findViewById(R.id.btn_bond);
        btn_bond.setOnClickListener(this);
        btn_purchase_service = findViewById(R.id.btn_purchase_service);
        btn_purchase_service.setOnClickListener(this);
        tv_vip_info = findViewById(R.id.tv_vip_info);
        tv_advice_time = findViewById(R.id.tv_advice_time);
        tv_health_mgmt_time = findViewById(R.id.tv_health_mgmt_time);
        tv_tel_counsel_time = findViewById(R.id.tv_tel_counsel_time);
        tv_outpatient_appointment_time = findViewById(R.id.tv_outpatient_appointment_time);
        tv_surgery_appointment_time = findViewById(R.id.tv_surgery_appointment_time);
        heart_evalue_time = findViewById(R.id.heart_evalue_time);
        tv_useragreement = findViewById(R.id.tv_useragreement);
        tv_useragreement.setOnClickListener(this);
        checkBox = findViewById(R.id.checkBox);
    }

    /**
     * 检查医生二维码并获取医生信息
     *
     * @param code 二维码条形码号
     */
    private void getDoctorInfo(String code) {
        mHttpMethod.getDiagnosisCodeInfoPost(code, new okhttp3.Callback() {


            @Override
            public void onFailure(Call call, IOException e) {
                Logger.i("医生信息获取失败");
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                // The body is read once into a string, so later code must use jsonStr rather than
                // the response body.
                String jsonStr = response.body().string();
                Logger.json(jsonStr);
                JSONObject mJsonObject;
                try {
                    mJsonObject = JSON.parseObject(jsonStr);
                } catch (Exception e) {
                    // A reply that is not valid JSON is dropped silently, and the screen stays as
                    // it was.
                    return;
                }
                // An empty reply or one without a "result" key falls into no branch (-1).
                int resultcode = mJsonObject != null && mJsonObject.getInteger("result") != null ? mJsonObject.getInteger("result") : -1;
                if (resultcode == 0) {
                    Logger.i("医生信息获取成功");
                    JSONObject data = mJsonObject.getJSONObject("data");
                    // disabledTime is read as a long and turned by TimeUtils.getRealTime into the
                    // display string that showVipInfo later puts in the blue deadline span.
                    deadLine = TimeUtils.getRealTime(0, data.getLong("disabledTime"));
                    str_advice_time = data.getString("totalEcgTimes");
                    str_health_mgmt_time = data.getString("totalDirectTimes");
                    str_tel_counsel_time = data.getString("totalTelCounselTimes");
                    str_outpatient_appointment_time = data.getString("totalOutpatientTimes");
                    str_surgery_appointment_time = data.getString("totalOperationTimes");
                    str_heart_evalue_time = data.getString("totalHeartEvalueTimes");
                    // All six count fields are assigned before this post, so the handler reads the
                    // values from this reply.
                    mHandler.sendEmptyMessage(SHOW_DOC_INFO);
                } else if (resultcode == 3 || resultcode == 4 || resultcode == 5) {
                    Logger.i("条形码异常或失效" + resultcode);
                    mHandler.sendEmptyMessage(CODE_ERROR);
                } else if (resultcode == 9) {
                    Logger.i("服务器异常");
                }
            }
        });
    }

    /**
     * 关联医生
     *
     * @param code 二维码条形码号
     */
    private void relatedDoctor(String code) {
        mHttpMethod.appuserRelateDoctor(code, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.i("医生关联失败");
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                String jsonStr = response.body().string();
                Logger.json(jsonStr);
                JSONObject mJsonObject;
                try {
                    mJsonObject = JSON.parseObject(jsonStr);
                } catch (Exception e) {
                    return;
                }
                Logger.i("*** 关联医生***");
                int resultcode = mJsonObject != null && mJsonObject.getInteger("result") != null ? mJsonObject.getInteger("result") : -1;
                if (resultcode == 0) {
                    Logger.i("医生关联成功");
                    // Only code 0 moves the flow on: the handler refreshes the account and shows
                    // the success dialog.
                    mHandler.sendEmptyMessage(BOND_SUCCESS);
                } else if (resultcode == 1) {
                    Logger.i("已关联，不能重复关联");
                } else if (resultcode == 2) {
                    Logger.i("Session 异常");
                } else if (resultcode == 9) {
                    Logger.i("服务器异常");
                }
            }
        });
    }

    private void showTipsInfo() {
        gp_tips.setVisibility(View.VISIBLE);
        tv_tip.setText("1.请确认您已购买心蜜设备及心呵护会员服务。\n" +
                "2.您已收到心蜜套装以及绑定心呵护服务的二维码卡片。\n" +
                "3.扫描会员服务二维码，查看医生信息，阅读并同意服务协议即可成功绑定医生。\n" +
                "4.服务开始日期自绑定成功开始计算。");
    }

    private void showDocInfo() {
        gp_failed.setVisibility(View.INVISIBLE);
        gp_service_info.setVisibility(View.VISIBLE);
        btn_bond.setVisibility(View.VISIBLE);
    }

    /**
     * The failed group is shown while the service group stays visible. This differs from
     * showDocInfo, which hides the failed group instead.
     */
    private void showFailedInfo(){
        gp_tips.setVisibility(View.INVISIBLE);
        gp_failed.setVisibility(View.VISIBLE);
        gp_service_info.setVisibility(View.VISIBLE);
    }

    /**
     * Builds a period sentence from activeTime to deadLine. With "super_vip" false it also shows
     * the fixed number 1 for the allowed, total and remaining counts. For a docName of "Dr A", the
     * text begins with the greeting followed directly by "Dr A".
     */
    private void setVipInfo(String docName) {
        String str = "";
        superVip = Utils.getBooleanSharedPreference(doctor_manger.this, "super_vip");
        if (superVip) {
            str = "尊敬的用户," + docName + "您可在 <font color='#2982D5' size='20'>" + activeTime + "</font>"
                    + "至" + "<font color='#2982D5' size='20'>" + deadLine + "</font>" + "期间无限次会员服务。";
        } else {
            str = "尊敬的用户," + docName + "您可在 <font color='#2982D5' size='20'>" + activeTime + "</font>"
                    + "至" + "<font color='#2982D5' size='20'>" + deadLine + "</font>" + "期间"
                    + "享受" + "<font color='#2982D5' size='20'>" + 1 + "</font>" + "次会员服务。<br/>"
                    + "总次数：<font color='#2982D5' size='20'>" + 1 + "</font> 次<br/>"
                    + "剩余数：<font color='#2982D5' size='20'>" + 1 + "</font> 次";
        }
        tv_vip_info.setText(Html.fromHtml(str));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both the first-scan button and the retry button open the same scanner.
            case R.id.btn_continue:
            case R.id.btn_scan_again:
                scan_isbn();
                break;
            case R.id.btn_bond:
                Logger.i("***关联医生");
                // Binding is sent only when the agreement checkbox is ticked; otherwise a toast
                // asks the user to read and accept the notes.
                boolean ischeck = checkBox.isChecked();
                if (ischeck) {
                    relatedDoctor(code);
                } else {
                    Toast.makeText(this, "请阅读并同意用户须知！", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.image_back:
                onBackPressed();
                break;
            case R.id.btn_purchase_service:
                purchase_service(purchaseUrl);
                break;
            case R.id.tv_useragreement:
                Intent intent = new Intent(this, user_notes.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * 重新登录以更新账户信息
     */
    private void upDateAccountInfo() {
        // This login reuses the account and password stored in preferences; the password is
        // stored AES-encrypted and sent as it is, and the reply comes back through ClientReturnMap.
        String account_temp = Utils.getStringSharedPreference(doctor_manger.this, "account");
        String psw = Utils.getStringSharedPreference(doctor_manger.this, "psw");
        // If APKVersionUtil.getVerName returns "1.2", this becomes the fixed prefix followed by
        // "1.2". Likewise, a model "Pixel 5" with version "11" makes v_sys "Pixel 5-Android-11".
        String v_name = "MagitorCare-Version:" + APKVersionUtil.getVerName(this);
        String v_sys = SystemUtil.getSystemModel() + "-Android-" + SystemUtil.getSystemVersion();
        // 密码已做AES加密。
        String encryptStr = psw;
        mHttpMethod.UserLogin(account_temp, encryptStr, v_name, v_sys);
    }

    private void purchase_service(String html5) {
        Intent intent = new Intent(this, purchase_service.class);
        // The purchase page receives the URL under the key "urlhtml5".
        intent.putExtra("urlhtml5", html5);
        startActivity(intent);
    }

    private void scan_isbn() {
        //打开扫描界面扫描条形码或二维码
        Intent intent = new Intent(this, CaptureActivity.class);
        /*ZxingConfig是配置类，可以设置是否播放提示音、震动、扫描框颜色等
         * */
        ZxingConfig config = new ZxingConfig();
        config.setPlayBeep(true);//是否播放扫描声音
        config.setShake(true);//是否震动
        config.setDecodeBarCode(true);//是否扫描条形码
        config.setReactColor(R.color.blue);//设置扫描框四个角的颜色
        config.setFrameLineColor(R.color.blue);//设置扫描框边框颜色
        config.setScanLineColor(R.color.blue);//设置扫描线的颜色
        config.setFullScreenScan(false);//是否全屏扫描，设为false则只会在扫描框中扫描
        intent.putExtra("zxingConfig", config);
        // The scanner's answer comes back to onActivityResult, tagged with REQUEST_CODE_SCAN.
        startActivityForResult(intent, REQUEST_CODE_SCAN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled scans, other request codes and a null intent are all ignored, and the tips
        // stay shown.
        if (requestCode == REQUEST_CODE_SCAN && resultCode == RESULT_OK) {
            if (data != null) {
                // GONE rather than INVISIBLE lets the service group take over the space the tips
                // group used.
                gp_tips.setVisibility(View.GONE);
                gp_service_info.setVisibility(View.VISIBLE);
                code = data.getStringExtra("codedContent");
                Logger.i("条形码信息" + code);
                getDoctorInfo(code);
            }
        }
    }

    private void showAlertDialog(String nm) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("医生诊断服务：");
        builder.setMessage(nm);
        builder.setCancelable(false);//用户不点击后退键，强制去点确定
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirming opens the purchase record screen. Calling finish keeps Back from
                // returning to this binding screen after a successful bind.
                Intent intent = new Intent(doctor_manger.this, purchase_record.class);
                startActivity(intent);
                finish();
            }
        });
        builder.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void ClientReturnMap(JSONObject modMap) {
        // Only a non-null reply whose "result" is 0 updates anything; every other reply leaves the
        // stored account data untouched.
        if (modMap == null) return;
        if (modMap.getInteger("result") != 0) return;

        JSONObject mJsonData = modMap.getJSONObject("data");
        Logger.i("更新账户信息" + mJsonData.getString("communityId"));
        // Each field of the login data is cached under its own preference key, and the "isRtm"
        // flag is stored as the MQTT transmit switch.
        Utils.setBooleanSharedPreference(this, "mqtt_transmit_flag", mJsonData.getBoolean("isRtm"));
        Utils.setStringSharedPreference(this, "user_userid_login", mJsonData.getString("appuserId"));
        Utils.setStringSharedPreference(this, "appaccountId", mJsonData.getString("appaccountId"));
        Utils.setStringSharedPreference(this, "app_create_data", mJsonData.getString("createTime"));
        Utils.setStringSharedPreference(this, "communityId", mJsonData.getString("communityId"));
        Utils.setStringSharedPreference(this, "serial_num", mJsonData.getString("serialNumber"));
        // The MQTT client id and topic are derived from the phone number and the app user id. The
        // same user id becomes the JPush alias, with 100 as the sequence number of that request.
        MQTTService.setClientIdAndTopic(mJsonData.getString("phoneNo"), mJsonData.getString("appuserId"));
        JPushInterface.setAlias(this, 100, mJsonData.getString("appuserId"));
    }

    @Override
    public void ClientReturnMsg(String msg) {

    }
}
