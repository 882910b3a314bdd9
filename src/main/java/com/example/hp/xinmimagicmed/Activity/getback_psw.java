/*
 * Runs a password-reset screen: the user enters a phone number, asks for a verification code, then
 * enters a new password twice. The code request goes through HttpMethod.GetVericode with an inline
 * OkHttp callback that parses the JSON reply and reports through showToast. The reset request goes
 * through ResetPassword, and the ClientFeedback methods ClientReturnMap and ClientReturnMsg handle
 * a JSON result or a status string. While the code countdown runs, the code button is disabled;
 * the countdown is a Runnable reposted on mHandler every second that shares the TIME_COUNT field.
 * On a reply whose result is 0, the phone and encrypted password are saved in SharedPreferences
 * and LoginActivity is started.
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
import android.widget.EditText;
import android.widget.ImageView;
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
import okhttp3.Response;

public class getback_psw extends BaseActivity implements View.OnClickListener, ClientFeedback {
    private static final String TAG ="getback_psw";

    private ImageView image_back;
    private Button button_getveri;
    private Button button_confirm;
    private EditText edit_phone;
    private EditText edit_verifienum;
    private EditText edit_setpsw;
    private EditText edit_confirmpsw;


    /**
     * The countdown runnable shows this value, then decrements it, and resets it to 60 once it
     * drops below zero. From 60 the button shows "60s" down to "0s", which is 61 ticks, and is
     * re-enabled on the 62nd tick, about 62 seconds after the click.
     */
    private int TIME_COUNT = 60;   //获取验证码设置倒计时60s

    /**
     * This store is the private preferences file "mgicmed_xinmi_app_system"; editor is used only
     * in ClientReturnMap to save login values after a successful reset.
     */
    SharedPreferences sp;
    SharedPreferences.Editor editor;
    private HttpMethod mHttpMethod;
    private Intent intent;
    private String mToastMessage = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_getback_psw);

        // data_Init runs before view_Init, so mHttpMethod and editor already exist before any
        // listener registered in view_Init can fire.
        data_Init();
        view_Init();
    }

    private void view_Init() {
        image_back = findViewById(R.id.image_back);
        button_getveri = findViewById(R.id.button_getveri);
        button_confirm = findViewById(R.id.button_confirm);
        edit_phone = findViewById(R.id.edit_phone);
        edit_verifienum = findViewById(R.id.edit_verifienum);
        edit_setpsw = findViewById(R.id.edit_setpsw);
        edit_confirmpsw = findViewById(R.id.edit_confirmpsw);

        image_back.setOnClickListener(this);
        button_getveri.setOnClickListener(this);
        button_confirm.setOnClickListener(this);

        edit_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.w(TAG,"onTextChanged = "+s+"  "+ start+"  "+before+"  "+count);
                // Only a length of exactly 11 changes the button here; any other length leaves its
                // current state unchanged.
                if(s.length()==11){
                    button_getveri.setEnabled(true);
                    button_getveri.setTextColor(getResources().getColor(R.color.white));
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void data_Init() {
        //初始化HttpMethod
        mHttpMethod = HttpMethod.getHttpInstance(this, this);

        //获取存储
        sp = this.getSharedPreferences("mgicmed_xinmi_app_system", Context.MODE_PRIVATE);
        editor = sp.edit();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.image_back://返回
                onBackPressed();
                break;
            case R.id.button_getveri://获取验证码
                // The code request needs at least 11 characters, while the confirm branch below
                // requires exactly 11.
                if (!TextUtils.isEmpty(edit_phone.getText())&& edit_phone.getText().toString().length()>=11 ) {//phone输入正常
                // When Utils.isFastClick returns true, no request is sent and the else-branch
                // toast is shown.
                if(!TextUtils.isEmpty(edit_phone.getText())&!Utils.isFastClick()){
                    Logger.i("\u5f00\u59cb\u91cd\u7f6e\u5bc6\u7801\uff0c\u83b7\u53d6\u9a8c\u8bc1\u7801\u00b7\u00b7\u00b7");
                    // The OkHttp callback may run off the UI thread, which is why it reports only
                    // through showToast and never calls Toast directly.
                    mHttpMethod.GetVericode(String.valueOf(edit_phone.getText()),new okhttp3.Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            showToast("\u8fde\u63a5\u670d\u52a1\u5668\u8d85\u65f6\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u8fde\u63a5\uff01");
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            if (response.isSuccessful()) {
                                // string() consumes the response body, so the rest of this branch
                                // works only on ClientReturnMap.
                                String ClientReturnMap = response.body().string();

                                Log.w(TAG, "ClientReturnMap = " + ClientReturnMap);
                                Logger.json(ClientReturnMap);

                                // If parsing throws, the method returns after the toast, so
                                // jsonMsg is never used while still null from that path.
                                JSONObject jsonMsg = null;
                                try {
                                    jsonMsg = JSON.parseObject(ClientReturnMap);
                                } catch (Exception e) {
                                    showToast("\u8fd4\u56de\u6570\u636e\u683c\u5f0f\u9519\u8bef\uff0c\u8bf7\u8054\u7cfb\u5ba2\u670d\uff01");
                                    return;
                                }

                                // A result of 0 counts as success; any other value shows the
                                // server's "msg" text.
                                if (jsonMsg.getInteger("result") == 0) {
                                    showToast("\u83b7\u53d6\u9a8c\u8bc1\u7801\u6210\u529f\uff01");
                                } else {
                                    showToast(jsonMsg.getString("msg"));
                                }
                            } else {

                                Log.d(TAG, "ResponseCallback = \u4e0d\u6210\u529f" + response.body().string());
                                showToast("\u83b7\u53d6\u9a8c\u8bc1\u7801\u5931\u8d25\uff01");
                            }

                        }
                    });

                    //开始 倒计时
                    button_getveri.setEnabled(false);
                    button_getveri.setTextColor(getResources().getColor(R.color.gray_item));

                    // The first tick runs after one second and shows the initial TIME_COUNT of 60.
                    mHandler.postDelayed(runnable, 1000);
                }
                else {
                    Toast.makeText(this,"\u9a8c\u8bc1\u7801\u4ee5\u83b7\u53d6\uff0c\u8bf7\u7a0d\u540e\uff01",Toast.LENGTH_SHORT).show();
                }
                }else{
                    Toast.makeText(this,"\u8bf7\u8f93\u5165\u6b63\u786e\u624b\u673a\u53f7\uff01",Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.button_confirm://确认
                // The checks run in order, and only the first failing one shows its toast.
                // Example: an empty code field with mismatched passwords reports only the empty
                // code.
                if(!Utils.isFastClick()){
                    if (TextUtils.isEmpty(edit_phone.getText())){
                        Toast.makeText(this,"\u8bf7\u8f93\u5165\u624b\u673a\u53f7\uff01",Toast.LENGTH_SHORT).show();
                    }else if(edit_phone.getText().toString().length()!=11){
                        Toast.makeText(this,"\u624b\u673a\u53f7\u7801\u683c\u5f0f\u9519\u8bef\uff01",Toast.LENGTH_SHORT).show();
                    }else if (TextUtils.isEmpty(edit_verifienum.getText())){
                        Toast.makeText(this,"\u8bf7\u8f93\u5165\u9a8c\u8bc1\u7801\uff01",Toast.LENGTH_SHORT).show();
                    }else if (TextUtils.isEmpty(edit_setpsw.getText())){
                        Toast.makeText(this,"\u5bc6\u7801\u4e3a\u7a7a\uff01",Toast.LENGTH_SHORT).show();
                    }else if (TextUtils.isEmpty(edit_confirmpsw.getText())){
                        Toast.makeText(this,"\u8bf7\u786e\u8ba4\u5bc6\u7801\uff01",Toast.LENGTH_SHORT).show();
                    }else if (!(edit_setpsw.getText().toString().equals(edit_confirmpsw.getText().toString()))){
                        Toast.makeText(this,"\u4e24\u6b21\u8f93\u5165\u5bc6\u7801\u4e0d\u4e00\u81f4\uff01",Toast.LENGTH_SHORT).show();
                    }else if(!Utils.isPassWord(edit_setpsw.getText().toString())){
                        Toast.makeText(this,"\u8bf7\u786e\u8ba4\u5bc6\u7801\u683c\u5f0f\uff01",Toast.LENGTH_SHORT).show();
                    }else{
                        Logger.i("\u8bf7\u6c42\u670d\u52a1\u5668\uff0c\u4fee\u6539\u5bc6\u7801");
                    // The phone number is sent as typed, while the new password and the
                    // verification code are each encrypted with AESUtils. The outcome arrives
                    // later through the ClientFeedback methods, so the toast that follows only
                    // reports that the request was sent.
                    mHttpMethod.ResetPassword(edit_phone.getText().toString(),AESUtils.getInstance().encrypt(edit_setpsw.getText().toString()),AESUtils.getInstance().encrypt(edit_verifienum.getText().toString()));
                    Toast.makeText(this,"\u6b63\u5728\u4fee\u6539\u5bc6\u7801",Toast.LENGTH_SHORT).show();
                }}
                break;
        }
    }
    /**
     * Posts the toast to the UI thread so that network callbacks on other threads can call it.
     */
    private void showToast(final String message){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getback_psw.this,message,Toast.LENGTH_SHORT).show();
            }
        });
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void ClientReturnMap(JSONObject json) {
        // A null result is ignored without any message.
        if(json!=null){
            if(json.getInteger("result")==0){
                // The stored password is the AES-encrypted form, the same encryption used for the
                // reset request. commit() writes synchronously, so the values are on disk before
                // LoginActivity starts.
                editor.putString("user_userphone_login",edit_phone.getText().toString());
                editor.putString("user_userpsw_login",AESUtils.getInstance().encrypt(edit_setpsw.getText().toString()));
                editor.commit();

                intent = new Intent(this,LoginActivity.class);
                startActivity(intent);
                showToast("\u5bc6\u7801\u4fee\u6539\u6210\u529f");
                finish();
            }else{
                showToast(json.getString("msg"));
            }
        }
    }

    @Override
    public void ClientReturnMsg(String status) {

        // Statuses are compared as exact strings; a status matching none of these three shows
        // nothing.
        if(status.equals("FEEDBACK_MESSAGE_NET_ERROR")){
            showToast("\u8fde\u63a5\u670d\u52a1\u5668\u8d85\u65f6\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u8fde\u63a5\uff01");
        }else if(status.equals("FEEDBACK_MESSAGE_SEND_FAIL")){
            showToast("\u4fe1\u606f\u53d1\u9001\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u53d1\u9001\uff01");
        }else if(status.equals("FEEDBACK_MESSAGE_FEEDBACK_ERROE")){
            showToast("\u6570\u636e\u8fd4\u56de\u51fa\u73b0\u95ee\u9898\uff0c\u8bf7\u8054\u7cfb\u6280\u672f\u4eba\u5458\uff01");
        }
    }

    @Override
    protected void onDestroy() {
        // Drops any pending countdown runnable so that it cannot touch the button after the
        // activity is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * The Handler is built during field initialisation on the main thread, so the posted countdown
     * runs on the UI thread. A message with what 0 re-enables the code button.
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
                default:
                    break;
            }
        }
    };

    /**
     * Each run either shows the current count and reposts itself one second later, or, once the
     * count is below zero, restores the count, the colour and the label and stops reposting.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (TIME_COUNT < 0) {
                TIME_COUNT = 60;
                button_getveri.setEnabled(true);
                button_getveri.setTextColor(getResources().getColor(R.color.white));
                button_getveri.setText("\u83b7\u53d6\u9a8c\u8bc1\u7801");
            } else {
                button_getveri.setText(String.valueOf(TIME_COUNT) + "s");
                TIME_COUNT--;
                mHandler.postDelayed(this, 1000);
            }
        }
    };
}
