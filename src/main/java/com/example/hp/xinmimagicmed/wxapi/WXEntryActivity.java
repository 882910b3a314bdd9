/*
 * Drives the WeChat sign-in flow and, when needed, the screen for binding a phone number to the
 * WeChat account. The SDK result arrives in onResp, and its auth code is exchanged through
 * weichat_callback for an openid and unionid. WeichatLogin then either signs in an account that
 * already has a phone or records weichat_userId and leaves the phone, verification-code and
 * password form open for WeichatBindPhone. mWatcher checks each completed phone number with the
 * server and sets isWebChat and the password row's visibility, which the click handlers and
 * inputCheck then read. Response callbacks mostly change the UI by sending message codes to
 * mHandler, and the verification-code countdown runs on that same handler.
 */
package com.example.hp.xinmimagicmed.wxapi;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.hp.xinmimagicmed.Activity.BaseActivity;
import com.example.hp.xinmimagicmed.Activity.LoginActivity;
import com.example.hp.xinmimagicmed.Activity.customer_paper;
import com.example.hp.xinmimagicmed.Activity.main_menu;
import com.example.hp.xinmimagicmed.Activity.privacy_item;
import com.example.hp.xinmimagicmed.Activity.user_agreement;
import com.example.hp.xinmimagicmed.CommonUtils.APKVersionUtil;
import com.example.hp.xinmimagicmed.CommonUtils.SystemUtil;
import com.example.hp.xinmimagicmed.CommonUtils.ToastUtils;
import com.example.hp.xinmimagicmed.CommonUtils.Utils;
import com.example.hp.xinmimagicmed.Http.AESUtils;
import com.example.hp.xinmimagicmed.Http.HttpMethod;
import com.example.hp.xinmimagicmed.Interface.ClientFeedback;
import com.example.hp.xinmimagicmed.R;
import com.example.hp.xinmimagicmed.mqtt.MQTTService;
import com.zenletro.database.UserSQLiteOperate;
import com.zenletro.model.UserInfoBean;
import com.zenletro.utils.sp_manager;
import com.orhanobut.logger.Logger;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 微信登陆界面
 */

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler, ClientFeedback, View.OnClickListener {
    /**
     * The class's simple name with "TAG" appended, used only for the android.util.Log calls.
     */
    private final static String TAG = WXEntryActivity.class.getSimpleName() + "TAG";
    /**
     * Codes 1 to 6 are the what values that mHandler.handleMessage switches on, so they only have
     * to differ from each other; the two RETURN_MSG_TYPE values are compared with resp.getType()
     * and may overlap them.
     */
    private final static int msg_showprogressdialog = 1;
    private final static int msg_dismissprogressdialog = 2;
    private final static int msg_dismissspdandexit = 3;
    private final static int msg_setpsweditgone = 4;             //密码框不可见
    private final static int msg_setpswviseble = 5;              //密码框可见
    private final static int msg_inputerror = 6;
    /**
     * Matched against BaseResp.getType() inside the ERR_OK branch of onResp; any other type
     * reaching that branch matches neither case and does nothing.
     */
    private final static int RETURN_MSG_TYPE_LOGIN = 1;         //登陆
    private final static int RETURN_MSG_TYPE_SHARE = 2;         //分享
    /**
     * TIME_COUNT is reset to this value once the countdown has run past zero.
     */
    private final int REQUEST_TIME_OUT_S = 60;
    /**
     * mWatcher sends the registration check only when the phone field's length equals this value
     * exactly.
     */
    private final int PHONE_NUMBER_LENGTH = 11;                 //手机号码长度
    private ProgressDialog mProgressDialog;
    /**
     * Created in onCreate before handleIntent, because handleIntent routes the launching intent's
     * result to onResp and onReq.
     */
    private IWXAPI weiApi;
    private EditText edit_phone, edit_verifienum, edit_setpsw, edit_confirmpsw;
    private Button button_getveri, button_confirm;
    /**
     * The authorization code taken from SendAuth.Resp and passed on to GetWeiChatToken.
     */
    private String weichat_code;
    /**
     * Set from appaccountId only when the WeChat login returns no phone number; it is the user_id
     * sent to BindPhone and stays null if that branch never ran.
     */
    private String weichat_userId;
    /**
     * Receives the decrypted data field of a verification-code response whose result is 0.
     */
    private String versionCode;
    private TextView text_agreement, text_personal;
    private ToastUtils mToastUtils;
    private ImageView image_back;
    /**
     * Seconds left on the get-code button; runnable shows it, counts it down and sets it back to
     * REQUEST_TIME_OUT_S.
     */
    private int TIME_COUNT = 60;
    /**
     * The container for both password fields; inputCheck validates the passwords only while it is
     * VISIBLE.
     */
    private LinearLayout ll_bindpsw;
    private CheckBox check_box;
    /**
     * Set by mWatcher from the server's isWeChat flag; while it is true, the get-code button
     * refuses to request a code.
     */
    private boolean isWebChat = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wxentry_page);
        weiApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        // The SDK result carried by the launching intent is delivered to onResp here.
        weiApi.handleIntent(this.getIntent(), this);
        view_Init();
        // Callbacks and handler cases later show messages through this instance.
        mToastUtils = ToastUtils.getInstanc(this);
        Logger.i("微信登陆");
    }

    /**
     * Binds the views and their listeners; the check box gets no listener because inputCheck reads
     * its state only when confirm is pressed.
     */
    private void view_Init() {
        image_back = (ImageView) findViewById(R.id.image_back);
        button_getveri = (Button) findViewById(R.id.button_getveri);
        button_confirm = (Button) findViewById(R.id.button_confirm);
        text_agreement = (TextView) findViewById(R.id.text_agreement);
        text_personal = (TextView) findViewById(R.id.text_personal);
        check_box = (CheckBox) findViewById(R.id.check_box);
        edit_phone = (EditText) findViewById(R.id.edit_phone);
        edit_verifienum = (EditText) findViewById(R.id.edit_verifienum);
        edit_setpsw = (EditText) findViewById(R.id.edit_setpsw);
        edit_confirmpsw = (EditText) findViewById(R.id.edit_confirmpsw);
        ll_bindpsw = (LinearLayout) findViewById(R.id.ll_bindpsw);
        image_back.setOnClickListener(this);
        button_getveri.setOnClickListener(this);
        button_confirm.setOnClickListener(this);
        text_agreement.setOnClickListener(this);
        text_personal.setOnClickListener(this);
        // The watcher triggers the server registration check as soon as a full 11-character number
        // has been typed.
        edit_phone.addTextChangedListener(mWatcher);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Confirm is disabled and relabelled so the bind request can't be sent twice; only
            // msg_inputerror restores it, after a failed bind.
            case R.id.button_confirm:
                if (inputCheck()) {
                    button_confirm.setText("账号关联中。。。");
                    button_confirm.setEnabled(false);
                    String psw_entry = null;
                    // The password is encrypted and sent only when the set-password field has
                    // text; otherwise null is passed, as for a registered number whose password
                    // row is hidden.
                    if (!TextUtils.isEmpty(edit_setpsw.getText())) {
                        psw_entry = AESUtils.getInstance().encrypt(edit_setpsw.getText().toString());
                    }
                    Logger.i("请求服务器，将手机号和微信进行绑定");
                    WeichatBindPhone(weichat_userId, edit_phone.getText().toString(),
                            psw_entry,AESUtils.getInstance().encrypt(edit_verifienum.getText().toString()));
                }
                break;

            case R.id.button_getveri:
                // Rejects an empty field or one shorter than 11 characters; a 7-digit entry, for
                // example, gets the prompt and no request is sent.
                if (TextUtils.isEmpty(edit_phone.getText()) || edit_phone.getText().length() < 11) {
                    mToastUtils.showToast("请输入手机号码");
                    break;
                }
                if (isWebChat) {
                    mToastUtils.showToast("该手机号已绑定其他微信");
                    break;
                }
                // On a successful response with result 0 it stores the decrypted data field; any
                // other result value shows nothing, and a body that can't be parsed shows a
                // format-error toast.
                Callback allbackVeri = new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        mToastUtils.showToast("连接服务器超时，请检查网络连接！");
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.isSuccessful()) {
                            String entry = response.body().string();
                            Log.w(TAG, "ClientReturnMap = " + entry);
                            Logger.json(entry);
                            JSONObject returnJson = null;
                            try {
                                returnJson = JSON.parseObject(entry);
                            } catch (Exception e) {
                                mToastUtils.showToast("返回数据格式错误，请联系客服！");
                                return;
                            }
                            if (returnJson.getInteger("result") == 0) {
                                versionCode = AESUtils.getInstance().decrypt(returnJson.getString("data"));
                                Logger.i("验证码获取成功");
                            }
                        } else {
                            Log.d(TAG, "ResponseCallback = 不成功" + response.body().string());
                            mToastUtils.showToast("获取验证码失败！");
                        }
                    }
                };
                HttpMethod.getHttpInstance(this, this).
                        GetVericode(String.valueOf(edit_phone.getText()), allbackVeri);
                // The button is disabled and greyed out straight after the request is sent; the
                // first countdown tick comes one second later.
                button_getveri.setEnabled(false);
                button_getveri.setTextColor(getResources().getColor(R.color.gray_item));
                mHandler.postDelayed(runnable, 1000);
                break;

            case R.id.image_back:
                // onBackPressed is overridden to open LoginActivity and finish.
                this.onBackPressed();
                this.finish();
                break;

            case R.id.text_agreement:
                startActivity(new Intent(WXEntryActivity.this, user_agreement.class));
                break;

            case R.id.text_personal:
                startActivity(new Intent(WXEntryActivity.this, privacy_item.class));
                break;
        }
    }

    /**
     * Checks run in a fixed order and the first failure shows its toast and returns false:
     * agreement box, then phone and code, then the passwords only if the password row is visible;
     * for example, "abc" and "abd" fail as a mismatch.
     */
    private boolean inputCheck() {
        if (!check_box.isChecked()) {
            Toast.makeText(WXEntryActivity.this, "请阅读并同意用户协议与隐私条款！", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (TextUtils.isEmpty(edit_phone.getText()) || TextUtils.isEmpty(edit_verifienum.getText())) {
            Toast.makeText(WXEntryActivity.this, "请输入手机号和验证码！", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (ll_bindpsw.getVisibility() == View.VISIBLE) {
            if (TextUtils.isEmpty(edit_setpsw.getText())) {
                Toast.makeText(WXEntryActivity.this, "密码为空！", Toast.LENGTH_SHORT).show();
                return false;
            }
            if (TextUtils.isEmpty(edit_confirmpsw.getText())) {
                Toast.makeText(WXEntryActivity.this, "请确认密码！", Toast.LENGTH_SHORT).show();
                return false;
            }
            if (!String.valueOf(edit_setpsw.getText()).equals(String.valueOf(edit_confirmpsw.getText()))) {
                Toast.makeText(WXEntryActivity.this, "两次密码输入不一致！", Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }

    @Override
    public void onResp(BaseResp resp) {
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_USER_CANCEL:              //用户取消授权
                Logger.i("取消分享");
                this.finish();
                break;
            case BaseResp.ErrCode.ERR_OK:                       //成功
                switch (resp.getType()) {
                    case RETURN_MSG_TYPE_LOGIN:                     //获取到微信回传的CODE
                        // The progress dialog is created by this message, and the later dismiss
                        // messages in this flow act on that dialog.
                        mHandler.sendEmptyMessage(msg_showprogressdialog);
                        weichat_code = ((SendAuth.Resp) resp).code;
                        // The code is exchanged with the app id and secret, and the reply goes to
                        // weichat_callback.
                        HttpMethod.getHttpInstance(this,this).
                                GetWeiChatToken("YOUR_WECHAT_APP_ID",
                                        "YOUR_WECHAT_APP_SECRET",
                                        weichat_code, weichat_callback);
                        break;
                    case RETURN_MSG_TYPE_SHARE:
                        Logger.i("分享完成，返回App");
                        this.finish();
                        break;
                }
                break;
            default:
                Logger.i("onRespMessage = errcode_unknown");
                Toast.makeText(this, "微信授权失败！", Toast.LENGTH_SHORT).show();
                this.onBackPressed();
                this.finish();
                break;
        }
    }

    /**
     * Handles the code-exchange reply; a network failure, an unsuccessful status or an unparsable
     * body each send msg_dismissspdandexit, which shows a toast, dismisses the dialog and goes
     * back to the login screen.
     */
    Callback weichat_callback = new Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
            mToastUtils.showToast("服务器连接超时，请检查网络！");
            mHandler.sendEmptyMessage(msg_dismissspdandexit);
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            if (response.isSuccessful()) {
                JSONObject returnJson = null;
                String entry = response.body().string();
                try {
                    returnJson = JSON.parseObject(entry);
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(msg_dismissspdandexit);
                    return;
                }
                // A reply with fewer than six top-level keys is treated as a failed authorization,
                // so a five-key error object goes back to the login screen; otherwise openid and
                // unionid are encrypted and passed to WeichatLogin.
                if (returnJson.size() < 6) {
                    mHandler.sendEmptyMessage(msg_dismissspdandexit);
                    mToastUtils.showToast("微信授权失败，请重新登录！");
                } else {
                    Logger.i("请求到授权码，立刻去请求access token");
                    WeichatLogin(AESUtils.getInstance().encrypt(returnJson.getString("openid")),
                            AESUtils.getInstance().encrypt(returnJson.getString("unionid")));
                }
            } else {
                mHandler.sendEmptyMessage(msg_dismissspdandexit);
            }
        }
    };

    //向服务器发送微信信息，登录、检测
    private void WeichatLogin(String open_id, String union_id) {
        String MagitorCareVersion="MagitorCare-Version" + ":" + APKVersionUtil.getVerName(WXEntryActivity.this);
        // Built as model, "-Android-", OS version; for example, model X on OS 10 gives
        // "X-Android-10".
        String MagitorCareFactory=SystemUtil.getSystemModel() + "-Android-" + SystemUtil.getSystemVersion();
        HttpMethod.getHttpInstance(this, this).
                WeichatLogin(open_id, union_id, MagitorCareVersion, MagitorCareFactory, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        mToastUtils.showToast("服务器连接超时，请检查网络！");
                        mHandler.sendEmptyMessage(msg_dismissspdandexit);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The session cookie is saved before the status is checked, so even an
                        // unsuccessful reply that sets a cookie updates it; only the part before
                        // the first ';' is kept, so "SID=abc; Path=/" stores "SID=abc".
                        List<String> cookies = response.headers().values("Set-Cookie");
                        if (cookies.size() > 0) {
                            String sessionID = cookies.get(0);
                            String SSID = sessionID.split(";")[0];
                            sp_manager.storeSession(WXEntryActivity.this, SSID);
                        }

                        if (response.isSuccessful()) {
                            String entry = response.body().string();
                            Logger.json(entry);
                            JSONObject returnJson = null;
                            try {
                                returnJson = JSON.parseObject(entry);
                            } catch (Exception e) {
                                e.printStackTrace();
                                mHandler.sendEmptyMessage(msg_dismissspdandexit);
                                return;
                            }
                            // With result 0, an empty phoneNo means the account still needs a
                            // phone: the account id is kept for WeichatBindPhone, the dialog is
                            // dismissed and the form stays on screen.
                            if (returnJson.getInteger("result") == 0) {
                                Logger.i("微信登录成功");
                                JSONObject loginJson = returnJson.getJSONObject("data");
                                //如果返回手机号为空，则跳转到绑定手机页面进行手机绑定
                                if (TextUtils.isEmpty(loginJson.getString("phoneNo"))) {
                                    weichat_userId = loginJson.getString("appaccountId");
                                    mHandler.sendEmptyMessage(msg_dismissprogressdialog);
                                    mToastUtils.showToast("微信授权成功，请绑定手机");
                                } else {                    //如果手机号不为空，则直接登录
                                    Logger.i("已绑定手机号");
                                    // For an account with a phone, the phone and user id configure
                                    // MQTT, the crash report user, the stored preferences and the
                                    // push alias before the next screen is opened.
                                    MQTTService.setClientIdAndTopic(loginJson.getString("phoneNo"),
                                                                    loginJson.getString("appuserId"));
                                    CrashReport.setUserId(loginJson.getString("phoneNo"));
                                    Logger.i(loginJson.getString("appuserId"));
                                    //存储用户信息
                                    Utils.setBooleanSharedPreference(WXEntryActivity.this,"mqtt_transmit_flag",loginJson.getBoolean("isRtm"));
                                    Utils.setStringSharedPreference(WXEntryActivity.this, "user_userid_login", loginJson.getString("appuserId"));
                                    Utils.setStringSharedPreference(WXEntryActivity.this, "user_userphone_login", loginJson.getString("phoneNo"));
                                    Utils.setStringSharedPreference(WXEntryActivity.this, "appaccountId", loginJson.getString("appaccountId"));
                                    Utils.setStringSharedPreference(WXEntryActivity.this,"communityId",loginJson.getString("communityId"));
                                    Utils.setStringSharedPreference(WXEntryActivity.this,"app_create_data",loginJson.getString("createTime"));
                                    Utils.setStringSharedPreference(WXEntryActivity.this,"serial_num",loginJson.getString("serialNumber"));
                                    JPushInterface.setAlias(WXEntryActivity.this, 100, loginJson.getString("appuserId"));
                                    Intent intent;
                                    // An empty name opens the customer_paper screen without
                                    // caching the profile; otherwise the profile is written to
                                    // SQLite first and main_menu opens.
                                    if(TextUtils.isEmpty(loginJson.getString("name"))){     //直接进入建档页面
                                        intent = new Intent(WXEntryActivity.this, customer_paper.class);
                                        startActivity(intent);
                                    }else{
                                        Logger.i("更新用户信息");
                                        storeUserInfoToSqlite(loginJson);
                                        intent = new Intent(WXEntryActivity.this, main_menu.class);
                                        startActivity(intent);
                                    }
                                }

                            } else {
                                // A non-zero result keeps the user on this screen, dismisses the
                                // progress dialog and shows the server's msg.
                                mHandler.sendEmptyMessage(msg_dismissprogressdialog);

                                mProgressDialog.dismiss();
                                mToastUtils.showToast(returnJson.getString("msg"));

                            }
                        } else {
                            // An unsuccessful HTTP status takes the dismiss-and-exit path back to
                            // the login screen.
                            mHandler.sendEmptyMessage(msg_dismissspdandexit);
                        }
                    }
                });
    }

    //手机和微信绑定，并且登录成功
    private void WeichatBindPhone(String user_id, String phone, String pswDigest,String appsms_verifyCode) {
        HttpMethod.getHttpInstance(this, this).
                BindPhone(user_id, phone, pswDigest, appsms_verifyCode,0, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        mToastUtils.showToast("服务器连接超时，请检查网络！");
                        mHandler.sendEmptyMessage(msg_inputerror);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.isSuccessful()) {
                            String entry = response.body().string();
                            Logger.json(entry);
                            JSONObject returnJson = null;
                            try {
                                returnJson = JSON.parseObject(entry);
                            } catch (Exception e) {
                                e.printStackTrace();
                                mToastUtils.showToast("手机绑定失败！");
                                mHandler.sendEmptyMessage(msg_inputerror);
                                return;
                            }
                            // Result 0 is a successful bind; it records the phone for crash
                            // reports and as the saved login phone, but stores only appuserId and
                            // appaccountId in preferences, fewer keys than the direct-login path.
                            if (returnJson.getInteger("result") == 0) {                    //0:成功
                                CrashReport.setUserId(phone);
                                sp_manager.saveLoginPhone(WXEntryActivity.this, phone);
                                JSONObject dataJson = returnJson.getJSONObject("data");
                                Logger.i(dataJson.getString("appuserId"));
                                Utils.setStringSharedPreference(WXEntryActivity.this, "user_userid_login", dataJson.getString("appuserId"));
                                Utils.setStringSharedPreference(WXEntryActivity.this, "appaccountId", dataJson.getString("appaccountId"));
                                JPushInterface.setAlias(WXEntryActivity.this, 100, dataJson.getString("appuserId"));
                                Intent intent;
                                // The routing rule matches WeichatLogin: an empty name opens
                                // customer_paper, and any other name is cached to SQLite before
                                // main_menu opens.
                                if(TextUtils.isEmpty(dataJson.getString("name"))){     //直接进入建档页面
                                    intent = new Intent(WXEntryActivity.this, customer_paper.class);
                                    startActivity(intent);
                                }else {
                                    storeUserInfoToSqlite(dataJson);
                                    intent = new Intent(WXEntryActivity.this, main_menu.class);
                                    startActivity(intent);
                                }
                            } else if (returnJson.getInteger("result") == 1) {
                                mToastUtils.showToast(returnJson.getString("msg"));
                                mHandler.sendEmptyMessage(msg_inputerror);
                            } else if (returnJson.getInteger("result") == 2) {
                                mToastUtils.showToast("登录时间过长，请重新微信授权！");
                                mHandler.sendEmptyMessage(msg_inputerror);
                            } else if (returnJson.getInteger("result") == 11) {
                                mHandler.sendEmptyMessage(msg_inputerror);
                                mToastUtils.showToast(returnJson.getString("msg"));
                            }
                        } else {
                            mToastUtils.showToast("手机绑定失败！");
                            mHandler.sendEmptyMessage(msg_inputerror);
                        }
                    }
                });
    }

    //将本次登录信息存储在sqlite中
    private void storeUserInfoToSqlite(JSONObject dataJson){
        UserSQLiteOperate sqlite = UserSQLiteOperate.getInstance(WXEntryActivity.this);
        UserInfoBean account = new UserInfoBean();
        account.setId(dataJson.getString("appuserId"));
        account.setName(dataJson.getString("name"));
        account.setBirthday(dataJson.getString("birthday"));
        account.setHeight(dataJson.getString("height"));
        account.setWeight(dataJson.getString("weight"));
        account.setGender(dataJson.getString("gender"));
        account.setSmoke(dataJson.getString("smoke"));
        account.setEmergencyName(dataJson.getString("emergencyName"));
        account.setEmergencyPhone(dataJson.getString("emergencyPhone"));
        account.setIllness(dataJson.getString("illness"));
        account.setSerialNumber(dataJson.getString("serialNumber"));
        account.setType(dataJson.getString("type"));
        account.setCreateTime(dataJson.getString("createTime"));
        // A user id already in the table goes through updateAccount, so a repeat login for the
        // same id is not inserted again.
        if (sqlite.isExisteById(dataJson.getString("appuserId"))) {           //如果id存在,则更新
            Logger.i("更新账户");
            sqlite.updateAccount(account);
        } else {                                                           //如果id不存在，则将账户插入到数据库中
            Logger.i("添加账户");
            sqlite.insertAccount(account);
        }

    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(WXEntryActivity.this, LoginActivity.class));
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.i("WX onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.i("WX onStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.finish();
    }

    @Override
    public void ClientReturnMap(JSONObject backJson) {
    }

    @Override
    public void ClientReturnMsg(String msg) {
    }

    /**
     * Fires a registration check each time the phone text reaches exactly 11 characters, so
     * deleting and retyping the last digit sends another request.
     */
    private TextWatcher mWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.length() == PHONE_NUMBER_LENGTH) {
                Callback watcher_Callback = new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        mToastUtils.showToast("服务器连接超时，请检查网络！");
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.isSuccessful()) {
                            String entity = response.body().string();
                            Logger.json(entity);
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = JSON.parseObject(entity);
                            } catch (Exception e) {
                                e.printStackTrace();
                                mToastUtils.showToast("返回数据格式错误，请联系客服！");
                                return;
                            }

                            JSONObject subJSON = jsonObject.getJSONObject("data");
                            // An unregistered number shows the password row, because a new account
                            // needs a password, and clears isWebChat.
                            if (!subJSON.getBoolean("isRegistered")) {
                                Logger.i("WX 手机号未注册");
                                mHandler.sendEmptyMessage(msg_setpswviseble);
                                isWebChat = false;
                            } else if (subJSON.getBoolean("isRegistered")) {
                                Logger.i("WX 手机号已注册");
                                mHandler.sendEmptyMessage(msg_setpsweditgone);
                                mToastUtils.showToast(jsonObject.getString("msg"));
                                // Assigning inside the condition both stores isWeChat in isWebChat
                                // and tests it, so a number already tied to another WeChat shows
                                // this toast and blocks get-code.
                                if(isWebChat = subJSON.getBoolean("isWeChat")){
                                    mToastUtils.showToast("该手机号已绑定其他微信");
                                }
                            } else {
                                mToastUtils.showToast(jsonObject.getString("msg"));
                            }
                        } else {
                            mToastUtils.showToast("请求失败，请重新请求！");
                        }
                    }
                };
                HttpMethod.getHttpInstance(WXEntryActivity.this, WXEntryActivity.this).RegisterDetection(s.toString(), watcher_Callback);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Created as a field, so it is bound to the looper of the thread that builds the activity, and
     * handleMessage runs there.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case msg_showprogressdialog:
                    mProgressDialog = new ProgressDialog(WXEntryActivity.this);
                    mProgressDialog.setCanceledOnTouchOutside(false);
                    mProgressDialog.setMessage("正在获取微信权限。。。");
                    mProgressDialog.show();
                    break;

                case msg_dismissprogressdialog:
                    // Dismisses the dialog built by msg_showprogressdialog.
                    mProgressDialog.dismiss();
                    break;

                case msg_dismissspdandexit:
                    // Used for every fatal authorization failure: it shows a toast, closes the
                    // dialog and returns to the login screen through onBackPressed.
                    mToastUtils.showToast("微信授权请求失败，请重新请求！");
                    mProgressDialog.dismiss();
                    WXEntryActivity.this.onBackPressed();
                    break;

                case msg_setpsweditgone:
                    ll_bindpsw.setVisibility(View.GONE);
                    break;

                case msg_setpswviseble:
                    ll_bindpsw.setVisibility(View.VISIBLE);
                    break;
                case msg_inputerror:
                    // Removes any pending countdown tick first, so the "获取验证码" label set next is
                    // not overwritten by a later tick; then both buttons are restored.
                    mHandler.removeCallbacks(runnable);
                    button_getveri.setEnabled(true);
                    button_getveri.setTextColor(getResources().getColor(R.color.white));
                    button_getveri.setText("获取验证码");
                    button_confirm.setText("确认");
                    button_confirm.setEnabled(true);
                    break;
            }
        }
    };

    /**
     * Each tick shows TIME_COUNT, decrements it and reschedules itself one second later. Starting
     * at 60 after a click at t=0, the labels run from 60s at t=1 to 0s at t=61, and at t=62 the
     * count is -1, so it resets to 60 and re-enables the button.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (TIME_COUNT >= 0) {
                button_getveri.setText(String.valueOf(TIME_COUNT) + "s");
                TIME_COUNT--;
                mHandler.postDelayed(this, 1000);
            } else {
                TIME_COUNT = REQUEST_TIME_OUT_S;
                button_getveri.setEnabled(true);
                button_getveri.setTextColor(getResources().getColor(R.color.white));
                button_getveri.setText("获取验证码");
            }
        }
    };
}
