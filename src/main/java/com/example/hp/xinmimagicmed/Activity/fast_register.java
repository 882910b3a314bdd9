/*
 * A phone-number registration screen. When the phone field reaches 11 characters, HttpMethod
 * checks whether the number is already registered and reports back through ClientReturnMap. The
 * verification-code button requests an SMS code and starts a 60-second countdown. The confirm
 * button checks the inputs, encrypts the password and code with AESUtils, and submits them. OkHttp
 * callbacks run on a background thread, so all UI work goes through two main-thread Handlers:
 * mHandler takes codes 0 to 4, which toggle the buttons or finish registration, and ToastShow
 * shows the text last stored in mToastMessage.
 */
package com.example.hp.xinmimagicmed.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.hp.xinmimagicmed.CommonUtils.Utils;
import com.example.hp.xinmimagicmed.Http.AESUtils;
import com.example.hp.xinmimagicmed.Http.HttpMethod;
import com.example.hp.xinmimagicmed.Interface.ClientFeedback;
import com.example.hp.xinmimagicmed.R;
import com.orhanobut.logger.Logger;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class fast_register extends BaseActivity implements View.OnClickListener, ClientFeedback {

    private static final String  TAG = "fast_register";
    private HttpMethod mHttpMethod;
    private Intent intent;
    private ImageView image_back;

    private Button button_getveri,button_confirm;
    private EditText edit_phone,edit_verifienum,edit_setpsw,edit_confirmpsw;
    private CheckBox check_box;
    private TextView text_agreement,text_personal;

    /**
     * Countdown for the code button, in seconds. The runnable shows 60s down to 0s, then resets
     * this back to 60.
     */
    private int TIME_COUNT = 60;
    /**
     * This single field is shared between showToast and ToastShow. If two showToast calls land
     * before the handler runs, both toasts show the later text.
     */
    private String mToastMessage = "";

    SharedPreferences sp;
    SharedPreferences.Editor editor;
    @Override
        protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fast_register);
        view_Init();
        date_Init();
    }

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


        image_back.setOnClickListener(this);
        button_getveri.setOnClickListener(this);
        button_confirm.setOnClickListener(this);

        text_agreement.setOnClickListener(this);
        text_personal.setOnClickListener(this);

        edit_phone.addTextChangedListener(mWatcher);

    }

    private void date_Init() {
        mHttpMethod = HttpMethod.getHttpInstance(fast_register.this,this);

        sp = getSharedPreferences("mgicmed_xinmi_app_system", Context.MODE_PRIVATE);
        editor= sp.edit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.image_back:
                onBackPressed();
                break;

            case R.id.button_confirm:
                // A rapid second tap is dropped without any message.
                if (Utils.isFastClick()) {
                    break;
                }
                // Confirm needs exactly 11 characters, while requesting a code needs at least 11.
                // A 12-digit entry can therefore get a code but cannot register. The checks run in
                // order and stop at the first failure, so the password-format check only runs once
                // the agreement box is ticked.
                if (TextUtils.isEmpty(edit_phone.getText())|| edit_phone.getText().toString().length() != 11) {
                    Toast.makeText(this, "请输入手机号！", Toast.LENGTH_SHORT).show();
                    break;
                }
                if (TextUtils.isEmpty(edit_setpsw.getText())){
                    Toast.makeText(this, "密码为空！", Toast.LENGTH_SHORT).show();
                    break;
                }
                if (TextUtils.isEmpty(edit_confirmpsw.getText())){
                    Toast.makeText(this, "请确认密码！", Toast.LENGTH_SHORT).show();
                    break;
                }
                if (!String.valueOf(edit_setpsw.getText()).equals(String.valueOf(edit_confirmpsw.getText()))){
                    Toast.makeText(this, "两次密码输入不一致！", Toast.LENGTH_SHORT).show();
                    break;
                }
                if (TextUtils.isEmpty(edit_verifienum.getText())){
                    Toast.makeText(this, "请输入验证码！", Toast.LENGTH_SHORT).show();
                    break;
                }
                if (!check_box.isChecked()){
                    Toast.makeText(this, "请阅读并同意用户协议与隐私条款！", Toast.LENGTH_SHORT).show();
                    break;
                }
                if (!Utils.isPassWord(edit_setpsw.getText().toString())){
                    Toast.makeText(this, "密码格式不正确！", Toast.LENGTH_SHORT).show();
                    break;
                }
                // The button stays disabled so a request cannot be sent twice. Only mHandler codes
                // 2 or 3 restore it.
                button_confirm.setText("注册中。。。");
                button_confirm.setEnabled(false);
                // The phone number is sent as plain text; the password and verification code are
                // both AES-encrypted first.
                mHttpMethod.UserRegister(edit_phone.getText().toString(), AESUtils.getInstance().encrypt(edit_setpsw.getText().toString()), AESUtils.getInstance().encrypt(edit_verifienum.getText().toString()), new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        showToast("连接服务器超时，请检查网络连接！");
                        mHandler.sendEmptyMessage(2);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body is read whatever the HTTP status is. A non-JSON body makes the
                        // catch restore the confirm button.
                        String result = response.body().string();
                        Message message = new Message();
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = JSON.parseObject(result);
                        }catch (Exception e){
                            showToast("返回数据格式错误，请联系客服！");
                            mHandler.sendEmptyMessage(2);
                            return;
                        }
                        // Every result but 0 restores the confirm button (code 2), so the user can
                        // register again.
                        if (jsonObject.getInteger("result") != 0){
                            mHandler.sendEmptyMessage(2);
                        }
                        // Code 4 shows the success toast, stores the phone number and opens
                        // LoginActivity.
                        if (jsonObject.getInteger("result") == 0){
                            message.what = 4;
                            mHandler.sendMessage(message);
                        }
                        else if (jsonObject.getInteger("result") == 4){
                            // Code 0 here re-enables the verification-code button so a new code
                            // can be requested.
                            showToast("验证码已过期");
                            message.what = 0;
                            mHandler.sendMessage(message);
                        }
                    }
                });
                break;

            case R.id.button_getveri:
                if (!TextUtils.isEmpty(edit_phone.getText()) && edit_phone.getText().length() >= 11){

                    if (Utils.isFastClick()) {
                        Toast.makeText(this, "验证码已获取，请稍后", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    if (TextUtils.isEmpty(edit_phone.getText()) || edit_phone.getText().length() < 11) {
                        Toast.makeText(this, "请输入手机号码！", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    // A code can be requested only after the password field already holds a valid
                    // format.
                    if (!Utils.isPassWord(edit_setpsw.getText().toString())) {
                        Toast.makeText(this, "密码格式不正确！", Toast.LENGTH_SHORT).show();
                        break;
                    }

                    // This callback only shows toasts. Whether the request fails or succeeds, the
                    // button stays disabled until the countdown ends or code 0 arrives.
                    mHttpMethod.GetVericode(String.valueOf(edit_phone.getText()), new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            showToast("连接服务器超时，请检查网络连接！");
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            if (response.isSuccessful()){
                                String result = response.body().string();
                                Log.w(TAG,"ClientReturnMap = "+result);

                                JSONObject jsonObject = null;
                                try {
                                    jsonObject = JSON.parseObject(result);
                                }catch (Exception e){
                                    showToast("返回数据格式错误，请联系客服！");
                                    return;
                                }

                                // A result of 0 means the code was sent. Any other result shows
                                // the server's msg text.
                                if (jsonObject.getInteger("result") == 0){
                                    showToast("获取验证码成功！");
                                }
                                else {
                                    showToast(jsonObject.getString("msg"));
                                }

                            }
                            else {
                                Log.d(TAG,"ResponseCallback = 不成功"+response.body().string());
                                showToast("获取验证码失败！");
                            }

                        }
                    });

                    // The button is disabled at once, before the response arrives, and greyed out
                    // for the countdown.
                    button_getveri.setEnabled(false);
                    button_getveri.setTextColor(getResources().getColor(R.color.gray_item));

                    // start the resend countdown
                    mHandler.postDelayed(runnable,1000);

                }else {
                    Toast.makeText(this, "请输入正确的手机号码！", Toast.LENGTH_SHORT).show();
                }

                break;

            case R.id.text_agreement:
                startActivity(new Intent(fast_register.this, user_agreement.class));
                break;

            case R.id.text_personal:
                startActivity(new Intent(fast_register.this,privacy_item.class));
                break;

            default:
                break;

        }
    }

    /**
     * Routes the text through ToastShow so it can be called from OkHttp background threads. The
     * Toast is created when the main thread handles the message.
     */
    private void showToast(String s){
        mToastMessage = s;
        Message message = new Message();
        message.what = 1;
        ToastShow.sendMessage(message);
    }

    /**
     * Fires a registration check each time the field length becomes exactly 11. Typing a 12th
     * digit and then deleting it fires the check again.
     */
    private TextWatcher mWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int a, int b, int c) {

        }

        @Override
        public void onTextChanged(CharSequence s, int a, int b, int c) {
            Log.w(TAG,"onTextChanged = "+s+"  "+a+"  "+b+"  "+c);
            if (s.length() == 11){

                mHttpMethod.RegisterDetection(s.toString());

            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
    @Override
    public void onBackPressed() {
        // Besides the default back handling, LoginActivity is started explicitly and this screen
        // is finished.
        super.onBackPressed();
        intent = new Intent(fast_register.this,LoginActivity.class);
        startActivity(intent);
        finish();
    }


    /**
     * The no-argument Handler binds to the thread that builds the activity, which is the main
     * thread. Its codes are: 0 enables the code button, 1 disables it, 2 and 3 restore confirm,
     * and 4 completes registration.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    button_getveri.setEnabled(true);
                    button_getveri.setTextColor(getResources().getColor(R.color.white));
                    break;

                case 1:
                    button_getveri.setEnabled(false);
                    button_getveri.setTextColor(getResources().getColor(R.color.gray));
                    break;

                case 2:
                case 3:
                    button_confirm.setText("确认");
                    button_confirm.setEnabled(true);
                    break;

                case 4:
                    showToast("注册成功");
                    Utils.setStringSharedPreference(fast_register.this,"user_userphone_login",edit_phone.getText().toString());
                    // Unlike onBackPressed, this path does not call finish(), so this screen stays
                    // on the back stack under LoginActivity.
                    intent = new Intent(fast_register.this,LoginActivity.class);
                    startActivity(intent);
                    break;

            }
        }
    };


    /**
     * Runs once a second on mHandler. Starting from 60, it shows 60s, 59s, down to 0s, which takes
     * 61 ticks. On the next tick TIME_COUNT is -1, so it resets to 60 and re-enables the button.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (TIME_COUNT >= 0) {
                button_getveri.setText(String.valueOf(TIME_COUNT)+"s");
                TIME_COUNT--;
                mHandler.postDelayed(this, 1000);
            }
            else {
                TIME_COUNT = 60;
                button_getveri.setEnabled(true);
                button_getveri.setTextColor(getResources().getColor(R.color.white));
                button_getveri.setText("获取验证码");
            }


        }
    };

    /**
     * Ignores msg.what and always shows the current mToastMessage.
     */
    Handler ToastShow = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Toast.makeText(fast_register.this, mToastMessage, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Handles the RegisterDetection reply. On result 0, an unregistered number enables the code
     * button (code 0), while a registered one disables it and shows a toast (code 1). Any other
     * result restores confirm (code 3) and shows the server msg.
     */
    @Override
    public void ClientReturnMap(JSONObject map) {
        if (map != null){

            try {
                // This is read before the result check. A missing data object on result 0 throws
                // inside the try, which is only printed and leaves both buttons unchanged.
                JSONObject Data = map.getJSONObject("data");
                if (map.getInteger("result") == 0){
                    Logger.json(map.toString());
                    Message message = new Message();
                    if (!Data.getBoolean("isRegistered")){
                        message.what = 0;
                    }
                    else {
                        showToast("手机号已注册");
                        message.what = 1;
                    }
                    mHandler.sendMessage(message);
                }
                else {
                    Message message = new Message();
                    message.what = 3;
                    mHandler.sendMessage(message);
                    showToast(map.getString("msg"));

                }
                Log.w(TAG,"ClientReturnMap = "+map.get("result")+"  "+map.get("msg"));
            }catch (Exception e){
                e.printStackTrace();
            }


        }
        else{
            // A null map restores the confirm button (code 2) and shows an error.
            Message message = new Message();
            message.what = 2;
            mHandler.sendMessage(message);

            showToast("服务器相应错误，请联系技术人员！");
        }
    }

    @Override
    public void ClientReturnMsg(String Msg) {
        // The confirm button is restored for every message. Strings other than the three listed
        // produce no toast.
        Message message = new Message();
        message.what = 2;
        mHandler.sendMessage(message);
        if (Msg.equals("FEEDBACK_MESSAGE_NET_ERROR")){
            showToast("连接服务器超时，请检查网络");
        }
        else if (Msg.equals("FEEDBACK_MESSAGE_SEND_FAIL")){
            showToast("信息发送失败，请重新发送！");
        }
        else if (Msg.equals("FEEDBACK_MESSAGE_FEEDBACK_ERROE")){
            showToast("数据返回出现问题，请联系技术人员！");
        }

    }

    @Override
    protected void onDestroy() {
        // Drops any pending countdown ticks and button messages so they do not touch views after
        // destruction.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
