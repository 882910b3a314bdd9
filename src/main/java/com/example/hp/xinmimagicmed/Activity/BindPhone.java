/*
 * Lets a user who signed in through Alipay link a phone number to the account. Typing an
 * 11-character number triggers a registration lookup, which shows or hides the password section
 * and records whether the number already has an Alipay binding. The verification-code button
 * requests an SMS code and starts a countdown. The confirm button validates the form and sends the
 * binding request; on success it saves session data and opens either the profile form or the main
 * menu. Network callbacks hand UI changes to mHandler through message codes, and they share the
 * isAliPay and TIME_COUNT state with the click handlers.
 */
package com.example.hp.xinmimagicmed.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 支付宝用户绑定手机号
 */

public class BindPhone extends BaseActivity implements ClientFeedback,View.OnClickListener{

    private ImageView image_back;
    private Button button_getveri,button_confirm;
    private TextView text_agreement,text_personal;
    private CheckBox check_box;
    private EditText edit_phone,edit_verifienum,edit_setpsw,edit_confirmpsw;
    private LinearLayout ll_bindpsw;
    //定义判断微信登陆标记
    private String weichat_code,appAccountId;
    /**
     * PHONE_NUMBER_LENGTH is the minimum length the code button accepts; the text watcher
     * separately uses the literal 11 as the exact length that triggers a lookup.
     */
    private final int REQUEST_TIME_OUT_S=60,PHONE_NUMBER_LENGTH=11;
    private ToastUtils mToastUtils;
    /**
     * Set only by the registration lookup when the number is already registered; in the shown code
     * it only decides which toast is shown.
     */
    private Boolean isWeChat=false;
    //定义验证码
    private String versionCode;
    /**
     * Seconds still shown on the code button; runnable counts it down once per second and resets
     * it to 60 when it goes below zero.
     */
    private int TIME_COUNT=60;
    /**
     * Holds the Alipay-binding status from the last registration lookup; while it is true, the
     * code button refuses to request a code.
     */
    private boolean isAliPay=false;
    //定义微信
    private IWXAPI weiApi;
    //定义微信进度dialog
    private ProgressDialog mProgressDialog;

    /**
     * Message codes understood by mHandler; msg_inputerror is the one every failed binding path
     * sends, to stop the countdown and re-enable both buttons.
     */
    private static final int msg_showprogressdialog=1,
            msg_dismissprogressdialog=2,
            msg_dismissspdandexit=3,
            msg_setpsweditgone=4,
            msg_setpswviseble=5,
            msg_inputerror=6;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);
        //获取支付宝id
        appAccountId=getIntent().getStringExtra("appaccountId");
        Logger.i(appAccountId);
        view_Init();
        //初始化toast
        mToastUtils=ToastUtils.getInstanc(this);
    }

    /**
     * Binds the views and wires the listeners; the watcher on edit_phone is what drives the
     * registration lookup and, through it, the visibility of ll_bindpsw.
     */
    private void view_Init() {
        image_back=(ImageView)findViewById(R.id.image_back);
        button_getveri=(Button)findViewById(R.id.button_getveri);
        button_confirm=(Button)findViewById(R.id.button_confirm);
        text_agreement=(TextView)findViewById(R.id.text_agreement);
        text_personal=(TextView)findViewById(R.id.text_personal);
        check_box=(CheckBox)findViewById(R.id.check_box);
        edit_phone=(EditText)findViewById(R.id.edit_phone);
        edit_verifienum=(EditText)findViewById(R.id.edit_verifienum);
        edit_setpsw=(EditText)findViewById(R.id.edit_setpsw);
        edit_confirmpsw=(EditText)findViewById(R.id.edit_confirmpsw);
        ll_bindpsw=(LinearLayout)findViewById(R.id.ll_bindpsw);
        //监听事件
        image_back.setOnClickListener(this);
        button_getveri.setOnClickListener(this);
        button_confirm.setOnClickListener(this);
        text_agreement.setOnClickListener(this);
        text_personal.setOnClickListener(this);
        edit_phone.addTextChangedListener(mWatcher);
    }
    //设置点击事件监听
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case  R.id.image_back:
                onBackPressed();
                finish();
                break;
            case R.id.button_confirm:
                // Submission only goes ahead when inputCheck passes; the confirm button is then
                // disabled so repeated taps cannot send duplicate requests, and only
                // msg_inputerror re-enables it.
                if(inputCheck()){
                    button_confirm.setText("账号关联中。。。");
                    button_confirm.setEnabled(false);
                    // An empty password field sends null, which is the case for an already
                    // registered number whose password section was hidden; a non-empty one is
                    // AES-encrypted first.
                    String password= !TextUtils.isEmpty(edit_setpsw.getText())?AESUtils.getInstance().encrypt(edit_setpsw.getText().toString()):null;
                    Logger.i("请求服务器，将手机号和微信进行绑定");
                    //支付宝登录输入信息
                    alipayBindPhone(LoginActivity.appAccountId,edit_phone.getText().toString(),password,AESUtils.getInstance().encrypt(edit_verifienum.getText().toString()));
                }
                break;
            case R.id.button_getveri:
                //获取验证码
                if(!TextUtils.isEmpty(edit_phone.getText()) && edit_phone.getText().length()>=PHONE_NUMBER_LENGTH){
                    //已绑定其他支付宝时不再获取验证码
                    if(isAliPay){
                        mToastUtils.showToast("该手机号已绑定其他支付宝");
                        break;
                    }
                    // OkHttp calls Callback methods on its own threads, so these branches only
                    // show toasts and store values and do not touch the views directly.
                    HttpMethod.getHttpInstance(this,this).GetVericode(String.valueOf(edit_phone.getText()), new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            mToastUtils.showToast("连接服务器超时，请检查网络连接！");
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            if(response.isSuccessful()){
                                JSONObject jsonObject;
                                String result=response.body().string();
                                Logger.json(result);
                                //对返回结果进行解析
                                try {
                                    jsonObject=JSON.parseObject(result);
                                }catch (Exception e){
                                    mToastUtils.showToast("返回数据格式错误，请联系客服！");
                                    return;
                                }
                                // A result of 0 means success, and the encrypted data field is
                                // decrypted into versionCode; any other result value leaves it
                                // unchanged and shows nothing.
                                if(jsonObject.getInteger("result")==0){
                                    //获取当前验证码
                                    versionCode= AESUtils.getInstance().decrypt(jsonObject.getString("data"));
                                    Logger.i("验证码获取成功");
                                }
                            }else{
                                mToastUtils.showToast("获取验证码失败！");
                            }

                        }
                    });
                    //倒计时实现
                    button_getveri.setEnabled(false);
                    button_getveri.setTextColor(getResources().getColor(R.color.gray_item));
                    // The first tick runs one second after the tap, and each later tick reposts
                    // itself.
                    mHandler.postDelayed(runnable,1000);
                }else{
                    mToastUtils.showToast("请输入手机号码");
                }
                break;
            case R.id.text_agreement:
                startActivity(new Intent(this,user_agreement.class));
                break;
            case R.id.text_personal:
                startActivity(new Intent(this,privacy_item.class));
                break;
        }
    }
    //验证码发送部分,限制点击事件
    Runnable runnable=new Runnable() {
        @Override
        public void run() {
            // With TIME_COUNT at 60, ticks at 1 s through 61 s show 60s down to 0s; at 62 s the
            // count is -1, so this branch is skipped and the button is re-enabled.
            if(TIME_COUNT>=0){
                button_getveri.setText(String.valueOf(TIME_COUNT)+"s");
                TIME_COUNT--;
                mHandler.postDelayed(this,1000);
            }else{
                // The count is reset here so that the next request starts again from 60 seconds.
                TIME_COUNT=60;
                button_getveri.setEnabled(true);
                button_getveri.setTextColor(getResources().getColor(R.color.white));
                button_getveri.setText("获取验证码");
            }
        }
    };
    //处理进度条及界面状态变化
    Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case msg_showprogressdialog:
                    mProgressDialog=new ProgressDialog(BindPhone.this);
                    mProgressDialog.setCanceledOnTouchOutside(false);
                    mProgressDialog.setMessage("正在获取微信权限。。。");
                    mProgressDialog.show();
                    break;
                case msg_dismissprogressdialog:
                    // This dismiss relies on msg_showprogressdialog having been handled first,
                    // because mProgressDialog is created only in that case.
                    mProgressDialog.dismiss();
                    break;
                case msg_dismissspdandexit:
                    mToastUtils.showToast("微信授权请求失败，请重新请求！");
                    mProgressDialog.dismiss();
                    onBackPressed();
                    break;
                case msg_setpsweditgone:
                    ll_bindpsw.setVisibility(View.GONE);
                    break;
                case msg_setpswviseble:
                    ll_bindpsw.setVisibility(View.VISIBLE);
                    break;
                case msg_inputerror:
                    // Removing the pending runnable stops the countdown in the middle; both
                    // buttons then go back to their idle text and enabled state so the user can
                    // retry.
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
    //对应填写信息进行核查
    private boolean inputCheck() {
        if(!check_box.isChecked()){
            Toast.makeText(this,"请阅读并同意用户协议与隐私条款！",Toast.LENGTH_SHORT).show();
            return false;
        }
        if(TextUtils.isEmpty(edit_phone.getText()) || TextUtils.isEmpty(edit_verifienum.getText())){
            Toast.makeText(this,"请输入手机号和验证码！",Toast.LENGTH_SHORT).show();
            return false;
        }
        //检测密码合理性
        if(ll_bindpsw.getVisibility()==View.VISIBLE && TextUtils.isEmpty(edit_setpsw.getText())){
            Toast.makeText(this,"密码为空！",Toast.LENGTH_SHORT).show();
            return false;
        }
        if(ll_bindpsw.getVisibility()==View.VISIBLE && TextUtils.isEmpty(edit_confirmpsw.getText())){
            Toast.makeText(this,"请确认密码！",Toast.LENGTH_SHORT).show();
            return false;
        }
        // The two password fields are compared as exact strings, so a trailing space counts as a
        // mismatch.
        if(ll_bindpsw.getVisibility()==View.VISIBLE && !String.valueOf(edit_setpsw.getText()).equals(String.valueOf(edit_confirmpsw.getText()))){
            Toast.makeText(this,"两次密码输入不一致！",Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void alipayBindPhone(String appAccountId, String phone, String password, String code) {
        HttpMethod.getHttpInstance(this,this).BindPhone(appAccountId, phone, password, code, 1, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mToastUtils.showToast("服务器连接超时，请检查网络！");
                mHandler.sendEmptyMessage(msg_inputerror);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx response, a body that is not valid JSON, and result codes 1, 2 and 11
                // all send msg_inputerror, which unlocks the form for another attempt.
                if(response.isSuccessful()){
                    JSONObject jsonObject;
                    String result=response.body().string();
                    Logger.json(result);
                    //对返回结果进行解析
                    try {
                        jsonObject=JSON.parseObject(result);
                    }catch (Exception e){
                        e.printStackTrace();
                        mToastUtils.showToast("手机绑定失败！");
                        mHandler.sendEmptyMessage(msg_inputerror);
                        return;
                    }
                    // Result 0 is success: the phone becomes the crash-report user id and is saved
                    // as the login phone before the returned account data is used.
                    if(jsonObject.getInteger("result")==0){
                        //注册信息传值给bugly
                        CrashReport.setUserId(phone);
                        sp_manager.saveLoginPhone(BindPhone.this,phone);
                        JSONObject data=jsonObject.getJSONObject("data");
                        //指定clientID和租户条件
                        MQTTService.setClientIdAndTopic(data.getString("phoneNo"),data.getString("appuserId"));
                        //通过邦定手机号，将Mqtt数据推送标记传给全局
                        Utils.setBooleanSharedPreference(BindPhone.this,"mqtt_transmit_flag",data.getBoolean("isRtm"));
                        //进行本地数据存储
                        Utils.setStringSharedPreference(BindPhone.this,"user_userid_login",data.getString("appuserId"));
                        // These preference keys hold the session identity (user, account,
                        // community, creation time, serial number) that other screens read after
                        // login.
                        Utils.setStringSharedPreference(BindPhone.this,"appaccountId",data.getString("appaccountId"));
                        Utils.setStringSharedPreference(BindPhone.this,"communityId",data.getString("communityId"));
                        Utils.setStringSharedPreference(BindPhone.this,"app_create_data",data.getString("createTime"));
                        Utils.setStringSharedPreference(BindPhone.this,"serial_num",data.getString("serialNumber"));
                        //极光推送设置别名
                        JPushInterface.setAlias(BindPhone.this,100,data.getString("appuserId"));
                        //如果此时该用户没有填写个人信息进行指定操作
                        if(TextUtils.isEmpty(data.getString("name"))){
                            Intent intent=new Intent(BindPhone.this,customer_paper.class);
                            startActivity(intent);
                        }else{
                            //如果该用户已填写用户基本信息，将数据存储至数据库中
                            storeUserInfoToSqlite(data);
                            //将当前用户基本信息直接跳转到主界面
                            Intent intent=new Intent(BindPhone.this,main_menu.class);
                            startActivity(intent);
                        }
                    }else if(jsonObject.getInteger("result")==1){
                        // For result 1 the server's own msg text is shown to the user.
                        mToastUtils.showToast(jsonObject.getString("msg"));
                        mHandler.sendEmptyMessage(msg_inputerror);
                    }else if(jsonObject.getInteger("result")==2){
                        // Result 2 asks the user to authorize again; like the other failure codes,
                        // it also unlocks the buttons.
                        mToastUtils.showToast("登录时间过长，请重新微信授权！");
                        mHandler.sendEmptyMessage(msg_inputerror);
                    }else if(jsonObject.getInteger("result")==11){
                        mHandler.sendEmptyMessage(msg_inputerror);
                        mToastUtils.showToast(jsonObject.getString("msg"));
                    }
                }else{
                    mToastUtils.showToast("手机绑定失败！");
                    mHandler.sendEmptyMessage(msg_inputerror);
                }
            }
        });
    }
    //登陆成功后存储用户数据
    private void storeUserInfoToSqlite(JSONObject data) {
        // Copies the returned profile fields into a UserInfoBean and upserts it, keyed by
        // appuserId.
        UserSQLiteOperate mUserSQLOperate=UserSQLiteOperate.getInstance(this);
        UserInfoBean userInfoBean=new UserInfoBean();
        userInfoBean.setId(data.getString("appuserId"));
        userInfoBean.setName(data.getString("name"));
        userInfoBean.setBirthday(data.getString("birthday"));
        userInfoBean.setHeight(data.getString("height"));
        userInfoBean.setWeight(data.getString("weight"));
        userInfoBean.setGender(data.getString("gender"));
        userInfoBean.setSmoke(data.getString("smoke"));
        userInfoBean.setEmergencyName(data.getString("emergencyName"));
        userInfoBean.setEmergencyPhone(data.getString("emergencyPhone"));
        userInfoBean.setIllness(data.getString("illness"));
        userInfoBean.setSerialNumber(data.getString("serialNumber"));
        userInfoBean.setType(data.getString("type"));
        userInfoBean.setCreateTime(data.getString("createTime"));
        // An existing row with the same appuserId is updated instead of inserted, so binding the
        // same user again does not create a duplicate account row.
        if(mUserSQLOperate.isExisteById(data.getString("appuserId"))){
            //如果该用户已存在则进行数据更新
            Logger.i("更新账户");
            mUserSQLOperate.updateAccount(userInfoBean);
        }else{
            //若账户不存在则创建账户，将数据进行存入
            Logger.i("添加账户");
            mUserSQLOperate.insertAccount(userInfoBean);
        }
    }
    //返回键直接关闭当前界面
    @Override
    public void onBackPressed() {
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
        finish();
    }


    /**
     * The watcher only reacts in onTextChanged; it performs the registration lookup that sets up
     * the form for the number typed.
     */
    private TextWatcher mWatcher=new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The lookup fires every time the length becomes exactly 11. For example, deleting and
            // retyping the last digit sends a second request, and a 12th character sends none.
            if(s.length()==11){
                //检测网络注册
                HttpMethod.getHttpInstance(BindPhone.this,BindPhone.this).RegisterDetection(s.toString(), new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        mToastUtils.showToast("服务器连接超时，请检查网络！");
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if(response.isSuccessful()){
                            JSONObject res = null;
                            //服务器返回结果
                            String result=response.body().string();
                            Logger.json(result);
                            //对返回结果进行解析
                            try {
                                res=JSON.parseObject(result);
                            }catch (Exception e){
                                e.printStackTrace();
                                mToastUtils.showToast("返回数据格式错误，请联系客服！");
                                return;
                            }
                            //查找data中的信息
                            JSONObject data=res.getJSONObject("data");
                            //如果未被注册
                            if(!data.getBoolean("isRegistered")){
                                //显示填写密码输入框
                                mHandler.sendEmptyMessage(msg_setpswviseble);
                                isAliPay=false;
                                Logger.i("手机号未注册");
                            }else{
                                //不显示密码填写界面
                                mHandler.sendEmptyMessage(msg_setpsweditgone);
                                Logger.i("手机号已注册");
                                mToastUtils.showToast(res.getString("msg"));
                                //isAliPay保存支付宝绑定状态
                                isAliPay=data.getBoolean("isAliPay");
                                if(isAliPay){
                                    //绑定支付宝
                                    mToastUtils.showToast("该手机号已绑定其他支付宝");
                                    return;
                                }
                                isWeChat=data.getBoolean("isWchat");
                                if(isWeChat){
                                    //绑定了微信
                                    mToastUtils.showToast("该手机号已绑定其他微信");
                                    return;
                                }
                                //未绑定微信,并且注册，则可以绑定微信
                                mToastUtils.showToast("该手机号已注册");
                            }
                        }else{
                            mToastUtils.showToast("请求失败，请重新请求");
                        }
                    }
                });
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Both ClientFeedback methods are empty; in this screen, results arrive through the OkHttp
     * Callbacks instead.
     */
    @Override
    public void ClientReturnMsg(String result) {

    }

    @Override
    public void ClientReturnMap(JSONObject result) {

    }
}
