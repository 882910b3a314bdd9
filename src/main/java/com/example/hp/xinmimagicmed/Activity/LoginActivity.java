/*
 * Runs the login screen. A phone-and-password login goes through HttpMethod, which reports back
 * through ClientReturnMap and ClientReturnMsg. The WeChat and Alipay SDK logins are started from
 * the same click handler, and Alipay's multi-step result comes back through mHandler and
 * alipayLogin. On creation the screen also checks SharedPreferences for a measurement start
 * timestamp left by an interrupted ECG recording, and rebuilds that recording's .hea, .xml and
 * database entry on a background thread. A privacy dialog records acceptance per app version code
 * and leads into the runtime-permission request loop.
 */
package com.example.hp.xinmimagicmed.Activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.AuthTask;
import com.example.hp.xinmimagicmed.CommonUtils.APKVersionUtil;
import com.example.hp.xinmimagicmed.CommonUtils.AuthResult;
import com.example.hp.xinmimagicmed.CommonUtils.SystemUtil;
import com.example.hp.xinmimagicmed.CommonUtils.Utils;
import com.example.hp.xinmimagicmed.Http.AESUtils;
import com.example.hp.xinmimagicmed.Http.HttpMethod;
import com.example.hp.xinmimagicmed.Interface.ClientFeedback;
import com.example.hp.xinmimagicmed.R;
import com.example.hp.xinmimagicmed.mqtt.MQTTService;
import com.zenletro.database.ECGSQLiteOperate;
import com.zenletro.database.UserSQLiteOperate;
import com.zenletro.device.ECGDevice;
import com.zenletro.mgclib.MgcMeasure;
import com.zenletro.model.ECGData;
import com.zenletro.model.UserInfoBean;
import com.zenletro.protocol.parser.DataParser;
import com.zenletro.utils.TimeUtils;
import com.zenletro.utils.appConfigure;
import com.zenletro.utils.sp_manager;
import com.orhanobut.logger.Logger;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * @function APP登录界面，通过该界面完成用户账号的登录
 */

public class LoginActivity extends BaseActivity implements View.OnClickListener, ClientFeedback {

    private final static String TAG = "LoginActivity";

    /**
     * Fields used only by measurement recovery. The background thread in restoreMeasureInfo fills
     * them, and restoreHeaFile, restoreXml and restoreEcgData then read them in that order.
     */
    private int mMeasureLength;
    private String mMeasureStartTime;
    private String mMeasureEndTime;
    private boolean mConnected;
    private ECGDevice mDevice;
    private MgcMeasure mMgcMeasure;
    private ProgressDialog mProgressDialog;

    private HttpMethod mHttpMethod;
    private String mStrPhone;  //账号
    private String mStrPsw;    //密码

    private String filePath;
    private ECGSQLiteOperate mEcgsqLiteOperate;
    private EditText mEditPhone, mEditPsw;

    private Button mBtnLogin;
    private TextView mTvRegister, mTvForgetPsw;
    private LinearLayout weichatLogin, alipayLogin;
    private ECGData ecgData;

    private IWXAPI weiApi; // IWXAPI是第三方app和微信通信的openapi接口
    private static final int FLAG_ALIPAY_LOGIN = 0;  //alipay 登录标志
    private static final int MIN = 1000 * 60;        //1min的毫秒值

    /**
     * Static value copied as the mark into the recovered ECGData record; nothing in this class
     * assigns it, so it keeps whatever value it holds at that point.
     */
    public static int mlist;
    /**
     * Static so it outlives this instance; it is set from the Alipay login response when the
     * account has no phone number, just before BindPhone starts.
     */
    public static String appAccountId;

    /*跳转权限设置界面的request code*/
    private static final int PERMISSION_RESPONSE_INDEX = 1000;
    /**
     * Filled by the constructor and checked as a whole: getPermission requests every entry again
     * if any one of them is missing.
     */
    private String[] permissions;
    /**
     * Shared slot for showToast: the text is stored here first, and the ToastShow handler reads it
     * only when the message is delivered.
     */
    private String mToastMessage = "";

    /**
     * Created in a field initializer, so it binds to the looper of the thread that builds the
     * activity; this lets showToast be called from network callback threads while the toast still
     * shows on that looper.
     */
    @SuppressLint("HandlerLeak")
    Handler ToastShow = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Toast.makeText(LoginActivity.this, mToastMessage, Toast.LENGTH_SHORT).show();
        }
    };

    /*启动支付宝登陆的handler*/
    Handler mHandler = new Handler() {
        // Receives the Map posted by the background auth thread in getAuthResultFromAutoInfo, so
        // AuthResult parsing and the follow-up server call start on this handler's thread.
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FLAG_ALIPAY_LOGIN:
                    @SuppressWarnings("unchecked")
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    // Both values must match for the server login to go ahead; any other pair,
                    // including nulls, falls through to the failure toast.
                    String resultStatus = authResult.getResultStatus();
                    String resultCode = authResult.getResultCode();

                    // 判断resultStatus 为“9000”且result_code**为“200”则代表授权成功，具体状态码代表含义可参考授权接口文档
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(resultCode, "200")) {
                        // 获取alipay_open_id 和 user_id
                        String openId = authResult.getAlipayOpenId();
                        String user_id = authResult.getAlipayUserId();

                        Logger.i("openId = " + openId + "  userId = " + user_id);

                        String appversion = "MagitorCare-Version:" + APKVersionUtil.getVerName(LoginActivity.this);
                        String sysversion = SystemUtil.getSystemModel() + "-Android-" + SystemUtil.getSystemVersion();

                        // The Alipay user id and open id are encrypted with the shared AESUtils
                        // instance before being sent, the same helper used for stored passwords.
                        alipayLogin(AESUtils.getInstance().encrypt(user_id), AESUtils.getInstance().encrypt(openId),
                                appversion, sysversion, "192.168.1.18");
                    } else {
                        // 其他状态值则为授权失败
                        Toast.makeText(LoginActivity.this, "授权失败", Toast.LENGTH_SHORT).show();

                    }
                    break;
                default:
                    break;
            }
        }

        ;
    };


    /**
     * Last step of the Alipay login. It stores the session cookie, parses the result, and sends
     * the user to phone binding, profile entry or the main menu. A network failure is ignored, so
     * the user stays on this screen with no message.
     */
    private void alipayLogin(String userId, String openId, String appversion, String sysversion, String IPAddr) {
        mHttpMethod.aliPayLogin(userId, openId, appversion, sysversion, IPAddr, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {


                // Only the first Set-Cookie header is kept, cut at the first semicolon. For
                // example "SESSION=abc; Path=/" is stored as "SESSION=abc".
                List<String> cookieList = response.headers().values("Set-Cookie");

                if (cookieList.size()>0){ //避免cookieList为空时porcell_name不是默认值。
                    String porcell_name = cookieList.get(0);
                    String cookie = porcell_name.split(";")[0];
                    sp_manager.storeSession(LoginActivity.this, cookie);
                }

                String loginInfo = response.body().string();

                Logger.json(loginInfo);
                JSONObject obj;
                try {
                    // Invalid JSON ends the callback silently, and no screen change follows.
                    obj = JSON.parseObject(loginInfo);
                } catch (Exception e) {
                    return;
                }
                // Only result 0 counts as success; other codes end the callback with no feedback
                // to the user.
                if (obj.getInteger("result") == 0) {
                    // An account with an empty phoneNo must bind a phone first, so only
                    // appaccountId is passed on and none of the user data below is stored.
                    if (TextUtils.isEmpty(obj.getJSONObject("data").getString("phoneNo"))) {

                        Intent bindPhone = new Intent(LoginActivity.this, BindPhone.class);
                        appAccountId=obj.getJSONObject("data").getString("appaccountId");

                        bindPhone.putExtra("appaccountId",appAccountId );

                        startActivity(bindPhone);
                    } else {


                        Logger.i("已绑定手机号");
                        JSONObject dataObject = obj.getJSONObject("data");
                            //处理数据

                        CrashReport.setUserId(dataObject.getString("phoneNo")); //上传用户ID到bugly
                        Logger.i(obj.getString("appuserId"));

                        // Writes the same user id and phone keys as the password login, so
                        // displayLoginRecord and the recovery code read them the same way
                        // whichever login was used.
                        Utils.setStringSharedPreference(LoginActivity.this, "user_userid_login", dataObject.getString("appuserId"));
                        Utils.setStringSharedPreference(LoginActivity.this, "user_userphone_login", dataObject.getString("phoneNo"));
                        JPushInterface.setAlias(LoginActivity.this, 100, dataObject.getString("appuserId"));// 设置推送别名
                        // An empty name sends the user to the profile screen without writing the
                        // local user table; only a complete profile is copied into SQLite before
                        // the main menu opens.
                        if (TextUtils.isEmpty(obj.getJSONObject("data").getString("name"))) {
                            Intent intent = new Intent(LoginActivity.this, customer_paper.class);
                            startActivity(intent);
                        } else {
                            Logger.i("更新用户信息");

                            storeUserInfoToSqlite(obj.getJSONObject("data"));
                            Intent intent = new Intent(LoginActivity.this, main_menu.class);
                            startActivity(intent);
                        }
                    }
                }


            }
        });
    }

    @Override
    public void onClick(View v) {
        // One listener serves all five clickable views registered in viewInit. The three login
        // paths are throttled by Utils.isFastClick, while register and forgot-password are not.
        switch (v.getId()) {
            /*微信登录*/
            case R.id.weichat_Login:
                if (Utils.isFastClick())
                    return;

                // The authorization reply does not come back to this method; this branch only
                // sends the request, or shows a toast when WeChat is not installed.
                if (weiApi.isWXAppInstalled()) {
                    Logger.i("向微信开放平台请求授权码······ ");
                    // send oauth request
                    final SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";// 用户授权信息
                    req.state = "MagitorCare"; // 用于保持请求和回调的状态，授权请求后原样带回给第三方。该参数可用于防止csrf 攻击（跨站请求伪造攻击）
                    weiApi.sendReq(req);// 授权信息发送至微信终端，用户同意后返回“code”，后台根据code 获取微信的access_token， 通过异步回调返回
                } else {
                    showToast("未检测到微信");
                }
                break;
            /*支付宝登录*/
            case R.id.alipay_Login:
                if (Utils.isFastClick())
                    return;
                Logger.i("向支付宝开放平台请求授权码······ ");
                alipayLoginAuthRequest();    //每次支付宝登陆请去支付宝获取auth获取串，再调第三方后台
                break;

            /*新用户注册*/
            case R.id.text_newregister:
                Intent register = new Intent(this, fast_register.class);
                startActivity(register);
                break;
            /*忘记密码*/
            case R.id.text_forgetpsw:
                Intent psw = new Intent(this, getback_psw.class);
                startActivity(psw);
                break;

            case R.id.button_login: {
                if (Utils.isFastClick())
                    return;
                //收起键盘
                hintKeyBoard();
                // The fields are read again on every click, so edits made after onResume filled
                // them are used.
                mStrPhone = mEditPhone.getText().toString();
                mStrPsw = mEditPsw.getText().toString();

                //存储账户信息
                Utils.setStringSharedPreference(LoginActivity.this,
                        "account", mStrPhone);
                Utils.setStringSharedPreference(LoginActivity.this,
                        "psw", AESUtils.getInstance().encrypt(mStrPsw));

                // The account and encrypted password are stored before this check, so even an
                // empty entry overwrites the saved "account" and "psw" values.
                if (TextUtils.isEmpty(mStrPhone)) {
                    Toast.makeText(this, "输入手机号码!", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (TextUtils.isEmpty(mStrPsw)) {
                    Toast.makeText(this, "输入手机密码!", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The dialog stays up until ClientReturnMap or ClientReturnMsg dismisses it. Those
                // callbacks are the only place the login result is handled.
                mProgressDialog = new ProgressDialog(this);
                mProgressDialog.setMessage("正在登录中。。。");
                mProgressDialog.show();

                Logger.i("Login request");

                /*构建APP的版本和当前APP所在的手机 的入参*/
                String appversion = "MagitorCare-Version:" + APKVersionUtil.getVerName(LoginActivity.this);
                String sysversion = SystemUtil.getSystemModel() + "-Android-" + SystemUtil.getSystemVersion();

                // The password is encrypted before sending. On success ClientReturnMap stores it
                // encrypted again under different keys from the ones written above.
                mHttpMethod.UserLogin(mStrPhone, AESUtils.getInstance().encrypt(mStrPsw), appversion, sysversion);
                break;
            }

            default:
                break;
        }
    }

    /**
     * First Alipay step: the app's own server supplies the signed auth string, and only result 0
     * with a "data" string moves on to the Alipay SDK. Other results and non-2xx responses are
     * only logged.
     */
    private void alipayLoginAuthRequest() {

        mHttpMethod.aliPayLoginAuth(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.i("onFailure" + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String infoBack = response.body().string();
                    Logger.json(infoBack);
                    JSONObject obj;
                    try {
                        obj = JSON.parseObject(infoBack);

                    } catch (Exception e) {
                        return;
                    }
                    // The "data" field is passed unchanged as the auth info string for
                    // AuthTask.authV2.
                    if (obj.getInteger("result") == 0) {

                        getAuthResultFromAutoInfo(obj.getString("data"));
                    } else {
                        int result = obj.getInteger("result");
                    }

                } else {
                    Logger.i("ResponseCallback = " + "不成功" + response.body().string());
                }
            }
        });


    }

    /*根据拿到的auth 信息请求支付宝拿授权信息**/
    private void getAuthResultFromAutoInfo(final String infoBack) {
        // authV2 blocks while the Alipay UI runs, so it is called on a new thread, and the result
        // Map is handed back through mHandler.
        Runnable authRunnable = new Runnable() {
            @Override
            public void run() {
                // 构造AuthTask 对象
                AuthTask authTask = new AuthTask(LoginActivity.this);
                // 调用授权接口，获取授权结果
                Map<String, String> result = authTask.authV2(infoBack, true);

                Logger.d(result);

                // what is FLAG_ALIPAY_LOGIN, the only case mHandler acts on; obj carries the raw
                // result Map that AuthResult parses.
                Message msg = new Message();
                msg.what = FLAG_ALIPAY_LOGIN;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        // 必须异步调用,主线程发送message
        Thread authThread = new Thread(authRunnable);
        authThread.start();

    }


    /*收起键盘*/
    public void hintKeyBoard() {
        //拿到InputMethodManager
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        //如果window上view获取焦点 && view不为空
        if (imm.isActive() && getCurrentFocus() != null) {
            //拿到view的token 不为空
            if (getCurrentFocus().getWindowToken() != null) {
                //表示软键盘窗口总是隐藏，除非开始时以SHOW_FORCED显示。
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * Privacy state: the acceptance flag and the app version code it was given for are kept in
     * SPUtil under these two keys, so a new version code asks again.
     */
    private long currentVersionCode;
    private long versionCode;
    private String SP_PRIVACY = "sp_privacy";
    private String SP_VERSION_CODE = "sp_version_code";
    private boolean isCheckPrivacy = false;

    /**
     * Builds the privacy dialog. It turns two key phrases of the tips text into blue, 18dp,
     * clickable links that open the agreement and privacy pages, sizes the dialog, and wires the
     * exit and accept buttons.
     */
    private void showPrivacy() {
        final PrivacyDialog dialog = new PrivacyDialog(this);
        TextView tvPrivacyTips = (TextView) dialog.findViewById(R.id.tv_privacy_tips);
        TextView btn_exit = (TextView) dialog.findViewById(R.id.btn_exit);
        TextView btn_enter = (TextView) dialog.findViewById(R.id.btn_enter);
        dialog.show();

        String tips = getResources().getString(R.string.privacy_tips);
        String key1 = getResources().getString(R.string.privacy_tips_key1);
        String key2 = getResources().getString(R.string.privacy_tips_key2);
        // Both key strings must occur inside the tips string. indexOf returns -1 otherwise, and
        // setSpan would then get a negative start.
        int start1 = tips.indexOf(key1);
        int start2 = tips.indexOf(key2);
        SpannableString spannableString = new SpannableString(tips);
        // With SPAN_EXCLUSIVE_INCLUSIVE, text inserted at a span's end joins the span; the text is
        // fixed here, so in practice each span covers exactly its key phrase.
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorBlue)), start1, start1 + key1.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorBlue)), start2, start2 + key2.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(18, true), start1, start1 + key1.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(18, true), start2, start2 + key2.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(LoginActivity.this, user_agreement.class);

                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false); //去链接下划线
            }
        };
        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(LoginActivity.this, privacy_item.class);

                startActivity(intent);

            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false); //去链接下划线
            }
        };

        spannableString.setSpan(clickableSpan1, start1, start1 + key1.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(clickableSpan2, start2, start2 + key2.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        //设置隐私声明点击事件，setMovementMethod一定要设置
        tvPrivacyTips.setHighlightColor(0x00000000);
        tvPrivacyTips.setMovementMethod(LinkMovementMethod.getInstance());
        tvPrivacyTips.setText(spannableString);

        //弹窗宽高
        Display d = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // Width is 80% of the display width, cut to an int; for example a 1080 px wide display
        // gives 864 px. The height keeps the dialog's own setting.
        lp.width = (int) (d.getWidth() * 0.8);//宽度为屏幕80%
        dialog.getWindow().setAttributes(lp);

        // Declining still records the current version code, with the flag set to false; check
        // treats false as not accepted, so the dialog returns next time and this screen closes.
        btn_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                SPUtil.put(LoginActivity.this, SP_VERSION_CODE, currentVersionCode);
                SPUtil.put(LoginActivity.this, SP_PRIVACY, false);
                LoginActivity.this.finish();
            }
        });
        // Accepting stores true for this version code and then starts the permission request, so
        // permissions are only asked for after the dialog is accepted.
        btn_enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                SPUtil.put(LoginActivity.this, SP_VERSION_CODE, currentVersionCode);
                SPUtil.put(LoginActivity.this, SP_PRIVACY, true);
                getPermission();
                Toast.makeText(LoginActivity.this, getString(R.string.confirmed), Toast.LENGTH_SHORT).show();

            }
        });

    }

    /**
     * Reads the current version code and the stored pair. Defaults of 0L and false mean a first
     * run always shows the dialog.
     */
    private void check() {
        currentVersionCode = AppUtil.getAppVersionCode(this);
        versionCode = (long) SPUtil.get(this, SP_VERSION_CODE, 0L);
        isCheckPrivacy = (boolean) SPUtil.get(this, SP_PRIVACY, false);

        // Either condition alone reopens the dialog. For example, accepted earlier under version
        // code 5 but now running version code 6 shows it again.
        if (!isCheckPrivacy || versionCode != currentVersionCode) {

            showPrivacy();
        } else {

            Toast.makeText(this, getString(R.string.confirmed), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The views and the WeChat API are set up before recovery starts. mHttpMethod is assigned
     * last, still inside onCreate and so before any click can reach it; the recovery thread does
     * not use it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_page);
        viewInit();
        weiXinInit();
        restoreMeasureInfo();
        mHttpMethod = HttpMethod.getHttpInstance(this, this);


    }

    /*查看异常测量数据是否修复*/
    private boolean restoreMeasureInfo() {
        // The recovery thread is started only when a start timestamp is stored. The method returns
        // right after starting it, without waiting.
        if (checkHasUnExceptionFinish()) {
            //启动线程,恢复原始数据或托管数据(.dat)
            new Thread(new Runnable() {
                @Override
                public void run() {

                    // The recording's base path is CR_PATH, then the login phone, then the start
                    // timestamp. The .dat, .xml and .hea files all share this base, with different
                    // extensions.
                    mMeasureStartTime = Utils.getStringSharedPreference(getApplicationContext(), "measureStartTime");
                    filePath = appConfigure.CR_PATH + File.separator + sp_manager.getLoginPhone(getApplicationContext()) +
                            File.separator + mMeasureStartTime;

                    // Recovery needs the raw .dat file without its .xml, since the xml is what a
                    // finished recording leaves behind.
                    File flDat = new File(filePath + ".dat");
                    File flXml = new File(filePath + ".xml");

                    //异常数据修复条件:有数据文件,无xml
                    if (!flDat.exists()) {
                        // These early returns skip the timestamp reset at the end, so the same
                        // check runs again on the next launch.
                        return;
                    }
                    if (flXml.exists()) {
                        return;
                    }
                    //获取到原始数据字节长度
                    mMeasureLength = (int) flDat.length() / 2;

                    //计算测量结束时间
                    long lStartTime = Long.parseLong(TimeUtils.dataOne(mMeasureStartTime));
                    // The byte count is halved, and each 250 units of the result are counted as
                    // 1000 ms, with whole-number division. For example a 300000-byte file gives
                    // 150000, then 600 × 1000 = 600000 ms added to the start.
                    lStartTime = lStartTime + (mMeasureLength / 250) * 1000;
                    mMeasureEndTime = TimeUtils.getString(lStartTime, "yyyy-MM-dd-HH-mm-ss");

                    // The span is measured again from the formatted end string, so any part below
                    // one second is dropped. A recording must last more than MIN (60000 ms) to be
                    // recovered; the example above gives 600000 ms.
                    long lTimeLen = Long.valueOf(TimeUtils.dataOne(mMeasureEndTime)) -
                            Long.valueOf(TimeUtils.dataOne(mMeasureStartTime));
                    if (lTimeLen > MIN) {
                        Logger.i(mMeasureStartTime + " " + mMeasureEndTime);
                        // The .hea file comes first and the database row last. Once restoreXml
                        // saves the .xml, the check above will skip this recording on later
                        // launches.
                        restoreHeaFile();
                        restoreXml();
                        restoreEcgData();
                    }
                    Utils.setStringSharedPreference(getApplicationContext(),
                            "measureStartTime", "");// 恢复过一次后删除起始时间戳 可防止死循环
                }
            }).start();
        }
        // Always returns false, whether or not recovery is started; the result says nothing about
        // the outcome.
        return false;
    }

    /**
     * 恢复完整xml文件及重新保存测量相关信息
     */
    private void restoreXml() {

        // Rebuilds the measurement xml: data timing, patient details from the local user table,
        // and device info. It does nothing if creatxml does not return 1.
        mMgcMeasure = MgcMeasure.getInstance();
        if (mMgcMeasure != null) {
            // Only a return of 1 from creatxml counts as success; any other value skips all xml
            // writes, including the save.
            int ret = mMgcMeasure.creatxml(filePath);
            if (ret == 1) {
                mMgcMeasure.mgcxml_InitEdit(filePath);
                mMgcMeasure.mgcxml_AddDataInfo(DataParser.toUtf8(
                        TimeUtils.getXMLModuleDate(mMeasureStartTime)),
                        DataParser.toUtf8(
                                TimeUtils.getXMLModuleDate(mMeasureEndTime)), "81.24", "250");

                UserSQLiteOperate userDb = UserSQLiteOperate.getInstance(getApplicationContext());
                String user_id = Utils.getStringSharedPreference(getApplicationContext(), "user_userid_login");
                UserInfoBean userInfo = userDb.selectById(user_id);
                // Patient info is written only when the logged-in user id is found locally. Any
                // exception inside the block, such as a null smoke or gender value, skips all
                // patient fields, but device info and the save still run.
                if (userInfo != null) {
                    try {
                        String strsmoke = "";
                        // Codes "1" and "2" become the UTF-8 yes/no labels, and any other value
                        // leaves the field empty; gender below follows the same pattern.
                        if (userInfo.getSmoke().equals("1")) {
                            strsmoke = DataParser.toUtf8("是");
                        } else if (userInfo.getSmoke().equals("2")) {
                            strsmoke = DataParser.toUtf8("否");
                        }

                        String strsex = "";
                        if (userInfo.getGender().equals("1")) {
                            strsex = DataParser.toUtf8("男");
                        } else if (userInfo.getGender().equals("2")) {
                            strsex = DataParser.toUtf8("女");
                        }

                        // A unit suffix is added only to non-empty values, so "170" becomes
                        // "170cm" while an empty height stays empty.
                        String strtall = userInfo.getHeight();
                        if (!"".equals(strtall)) {
                            strtall += "cm";
                        }

                        String strweight = userInfo.getWeight();
                        if (!"".equals(strweight)) {
                            strweight += "kg";
                        }

                        // Null values become empty strings so mgcxml_AddPatientInfo always gets
                        // ten non-null arguments.
                        String strname = DataParser.toUtf8(userInfo.getName());
                        if (strname == null) {
                            strname = "";
                        }
                        String strSerial = userInfo.getSerialNumber();
                        if (strSerial == null) {
                            strSerial = "";
                        }
                        String strBirthday = userInfo.getBirthday();
                        if (strBirthday == null) {
                            strBirthday = "";
                        }

                        String strAccount = sp_manager.getLoginPhone(this);
                        if (strAccount == null) {
                            strAccount = "";
                        }
                        String strIllness = userInfo.getIllness();
                        if (strIllness == null) {
                            strIllness = "";
                        }

                        String strType = userInfo.getType();
                        if (strType == null) {
                            strType = "";
                        }

                        mMgcMeasure.mgcxml_AddPatientInfo(strname, strsex, strweight, strtall, strBirthday,
                                strsmoke, strAccount, strSerial, strType, strIllness);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Runs whether or not patient info was added. mgcxml_OnSave is what writes the
                // .xml that marks the recording as recovered.
                mMgcMeasure.mgcxml_AddDeviceInfo("MagitorCare_B0", sp_manager.getDeviceMAC(getApplicationContext()));
                mMgcMeasure.mgcxml_OnSave();
            }
        }
    }

    /**
     * 恢复.hea文件
     */
    private void restoreHeaFile() {

        // Writes a two-line header next to the .dat. With a start timestamp T and 150000 units,
        // the first line reads "T 1  250 150000". The second names T.dat together with the fixed
        // fields. If the file cannot be opened, only the stack trace is printed.
        File flHea = new File(filePath + ".hea");
        FileOutputStream foutHea;
        try {
            foutHea = new FileOutputStream(flHea);
            PrintStream ps = new PrintStream(foutHea);
            ps.println(mMeasureStartTime + " " + 1 + "  250 " + mMeasureLength);
            ps.println(mMeasureStartTime + ".dat" + " 16" + " 81.239998" + " 16 0 0 0 0 " + "ECG_II");
            ps.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 恢复测量时存储的测量信息
     */
    private void restoreEcgData() {
        // Adds a new database row for the recovered recording, keyed by the login phone. Its
        // address is the base path without an extension, and its time is the length in whole
        // seconds, for example 150000 / 250 = 600.
        ecgData = new ECGData();
        ecgData.setECGDATA_id(sp_manager.getLoginPhone(getApplicationContext()));
        ecgData.setECGDIAG_date(mMeasureStartTime);
        ecgData.setECGDATA_address(filePath);
        ecgData.setECGDATA_mark(mlist);
        ecgData.setECGDATA_time((mMeasureLength / 250));
        mEcgsqLiteOperate = new ECGSQLiteOperate(getApplicationContext());
        mEcgsqLiteOperate.insertAccount(ecgData);
    }

    /**
     * 检查测量是否异常中止并保存了原始数据开始时间戳
     */
    private boolean checkHasUnExceptionFinish() {
        // An empty stored value counts as no interrupted measurement; any other string counts as
        // one, and it is also kept in mMeasureStartTime.
        mMeasureStartTime = Utils.getStringSharedPreference(this, "measureStartTime");
        if (!"".equals(mMeasureStartTime)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Creates the WeChat API object and registers the app id; weiApi must exist before the WeChat
     * login click uses it.
     */
    private void weiXinInit() {
        // 通过WXAPIFactory 工厂，获取IWXAPI 的实例
        weiApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");

        // 将该app注册到微信
        weiApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    /**
     * Looks up the views and points every clickable view at this activity's onClick.
     */
    private void viewInit() {
        mEditPhone = (EditText) findViewById(R.id.edit_phone);
        mEditPsw = (EditText) findViewById(R.id.edit_psw);
        mBtnLogin = (Button) findViewById(R.id.button_login);
        mTvRegister = (TextView) findViewById(R.id.text_newregister);
        mTvForgetPsw = (TextView) findViewById(R.id.text_forgetpsw);

        weichatLogin = (LinearLayout) findViewById(R.id.weichat_Login);
        alipayLogin = (LinearLayout) findViewById(R.id.alipay_Login);
        weichatLogin.setOnClickListener(this);
        alipayLogin.setOnClickListener(this);
        mBtnLogin.setOnClickListener(this);
        mTvRegister.setOnClickListener(this);
        mTvForgetPsw.setOnClickListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the saved credentials fill the fields again after returning
        // from another screen.
        displayLoginRecord();
    }

    /**
     * 显示上次登录记录
     */
    private void displayLoginRecord() {
        // These keys are written only by a successful password login in ClientReturnMap; the
        // fields stay as they are unless both the phone and the decrypted password are non-empty.
        mStrPhone = Utils.getStringSharedPreference(LoginActivity.this,
                "user_userphone_login");
        mStrPsw = AESUtils.getInstance().decrypt(Utils.getStringSharedPreference(LoginActivity.this,
                "user_userpsw_login"));
        if (!TextUtils.isEmpty(mStrPhone) && !TextUtils.isEmpty(mStrPsw)) {
            mEditPhone.setText(mStrPhone);
            mEditPsw.setText(mStrPsw);
        }
    }

    @Override
    protected void onDestroy() {
        // Dropping these references ends this screen's use of the helpers.
        mMgcMeasure = null;
        mEcgsqLiteOperate = null;
        mHttpMethod = null;
        super.onDestroy();
    }

    public LoginActivity() {
        // The same eight permissions are checked and requested together by getPermission.
        permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE,

                Manifest.permission.CAMERA,
                Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_ADMIN
        };
    }

    /**
     * 请求结果返回的Json数据
     */
    @Override
    public void ClientReturnMap(JSONObject map) {
        // Receives the parsed password-login reply from HttpMethod. Result 0 stores the session
        // data, configures MQTT and push, and opens the main menu; any other result shows the
        // server's msg.
        Logger.i("ClintReturnMap" + map);

        if (map != null) {

            // The dialog is dismissed on both the success and error branches, with a null check.
            if (map.getInteger("result") == 0) {   //登录成功  先在此处理私有数据，再显示界面
                if (mProgressDialog != null)
                    mProgressDialog.dismiss();

                CrashReport.setUserId(mStrPhone);   //上传用户ID到bugly

                JSONObject dataObject = map.getJSONObject("data");
                //处理数据
                //存储到本地
                //将返回的json 数据插入数据库里

                Utils.setBooleanSharedPreference(LoginActivity.this, "mqtt_transmit_flag", dataObject.getBoolean("isRtm"));
                // Writes the login state other screens read. The password is encrypted and saved
                // under two keys, and user_userpsw_login is the one displayLoginRecord reads back.
                Utils.setStringSharedPreference(LoginActivity.this, "user_userid_login", dataObject.getString("appuserId"));
                Utils.setStringSharedPreference(LoginActivity.this, "user_userphone_login", mStrPhone);
                Utils.setStringSharedPreference(LoginActivity.this, "user_userpsw_login", AESUtils.getInstance().encrypt(mStrPsw));
                Utils.setStringSharedPreference(LoginActivity.this, "appaccountId", dataObject.getString("appaccountId"));
                Utils.setStringSharedPreference(LoginActivity.this, "app_create_data", dataObject.getString("createTime"));
                Utils.setStringSharedPreference(LoginActivity.this, "communityId", dataObject.getString("communityId"));
                Utils.setStringSharedPreference(LoginActivity.this, "serial_num", dataObject.getString("serialNumber"));
                Utils.setStringSharedPreference(LoginActivity.this, "login_user_password", AESUtils.getInstance().encrypt(mStrPsw)); //存加密后的密码
                // The MQTT client id and topic are set from the returned phone number and user id
                // before the main menu starts.
                MQTTService.setClientIdAndTopic(dataObject.getString("phoneNo"),dataObject.getString("appuserId"));
                JPushInterface.setAlias(this, 100, dataObject.getString("appuserId"));// 设置推送别名
                storeUserInfoToSqlite(dataObject);

                Intent intent = new Intent(LoginActivity.this, main_menu.class);

                // The main menu gets Flag "0" on this path; the Alipay path starts it with no
                // extra.
                intent.putExtra("Flag", "0");
                startActivity(intent);

            } else {
                if (mProgressDialog != null)
                    mProgressDialog.dismiss();
                // A failed login shows the server-supplied msg through the handler-based toast.
                showToast(map.getString("msg"));
            }

        } else {
            // A null map means the reply could not be used, so a generic server-error toast is
            // shown.
            mProgressDialog.dismiss();
            showToast("服务器相应错误，请联系技术人员！");
        }

    }

    /**
     * 请求结果返回消息类型
     */
    @Override
    public void ClientReturnMsg(String str) {
        // Non-JSON outcomes of the request. The dialog is dismissed first, and only these three
        // codes show a toast; any other string closes the dialog silently.
        mProgressDialog.dismiss();
        if (str.equals("FEEDBACK_MESSAGE_NET_ERROR")) {
            showToast("连接服务器超时，请检查网络连接！");
        } else if (str.equals("FEEDBACK_MESSAGE_SEND_FAIL")) {
            showToast("信息发送失败，请重新发送！");
        } else if (str.equals("FEEDBACK_MESSAGE_FEEDBACK_ERROE")) {
            showToast("数据返回出现问题，请联系技术人员！");
        }
    }


    /**
     * 存储用户信息表
     * @param jsonObject
     */
    private void storeUserInfoToSqlite(JSONObject jsonObject) {
        // Upserts the user row keyed by appuserId, so logging in again refreshes the stored
        // profile rather than adding a duplicate.
        UserSQLiteOperate userDb = UserSQLiteOperate.getInstance(this);

        UserInfoBean newUser = new UserInfoBean();
        // If a getter throws partway, the bean keeps the fields set before that point and is still
        // written below.
        try {
            newUser.setId(jsonObject.getString("appuserId"));
            newUser.setName(jsonObject.getString("name"));
            newUser.setBirthday(jsonObject.getString("birthday"));
            newUser.setHeight(jsonObject.getString("height"));
            newUser.setWeight(jsonObject.getString("weight"));
            newUser.setGender(jsonObject.getString("gender"));
            newUser.setSmoke(jsonObject.getString("smoke"));
            newUser.setEmergencyName(jsonObject.getString("emergencyName"));
            newUser.setEmergencyPhone(jsonObject.getString("emergencyPhone"));
            newUser.setIllness(jsonObject.getString("illness"));

            newUser.setSerialNumber(jsonObject.getString("serialNumber"));
            newUser.setType(jsonObject.getString("type"));
            newUser.setCreateTime(jsonObject.getString("createTime"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The row is matched by the same appuserId set on the bean, which decides between update
        // and insert.
        if (userDb.isExisteById(jsonObject.getString("appuserId"))) {
            userDb.updateAccount(newUser);
        } else {
            userDb.insertAccount(newUser);
        }
    }

    private void showToast(String msg) {
        // The message text goes through a field rather than the Message. If two calls come before
        // delivery, both toasts show the later text.
        mToastMessage = msg;
        Message message = new Message();
        message.what = 1;
        ToastShow.sendMessage(message);
    }

    /**
     * 动态权限申请
     */
    private void getPermission() {
        // Below API 23 nothing is requested, since permissions are granted at install time. From
        // API 23 on, the request is skipped only when all permissions are already granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean isAllGranted = check_permission(permissions);

            if (isAllGranted) {
                return;        //如果权限都允许则好了，不在重新获取权限

            }

            // Requests the whole array, including ones already granted; the reply arrives in
            // onRequestPermissionsResult under this request code.
            ActivityCompat.requestPermissions(this, permissions, PERMISSION_RESPONSE_INDEX);
        }
    }

    private boolean check_permission(String[] permissions) {
        // Stops at the first permission not granted; an empty array returns true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        switch (requestCode) {
            case PERMISSION_RESPONSE_INDEX:
                // The first denied entry opens the dialog; the rest of the results are not
                // checked.
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        new AlertDialog.Builder(this)
                                .setTitle("权限未受理提示！")
                                .setMessage("部分权限未受理，软件将无法使用！是否前往“授权管理”进行设置？")
                                .setPositiveButton("前往", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent();
                                        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                                        intent.setData(Uri.fromParts("package", getPackageName(), null));
                                        // Opens this app's system settings page with the same
                                        // request code, so onActivityResult checks the permissions
                                        // again when the user comes back.
                                        startActivityForResult(intent, PERMISSION_RESPONSE_INDEX);
                                        dialog.dismiss();

                                    }
                                })
                                .setNegativeButton("返回", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).create().show();
                        // Returns without calling super, so only a fully granted result or another
                        // request code reaches the superclass.
                        return;
                    }
                }
                break;
            default:
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Coming back from the settings page re-runs getPermission. If something is still denied,
        // the request and the dialog appear again, until every permission is granted or the user
        // picks the return button.
        if (requestCode == PERMISSION_RESPONSE_INDEX) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getPermission();
            }
        }
    }
}
