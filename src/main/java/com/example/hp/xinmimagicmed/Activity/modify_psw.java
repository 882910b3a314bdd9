/*
 * Lets a logged-in user change their password by checking three input fields on this screen, then
 * sending the AES-encrypted old and new passwords through HttpMethod. The server's reply comes
 * back asynchronously through the ClientFeedback callbacks. On success the new password is saved
 * and the user is sent to main_menu. A result of 2 triggers one session extension followed by a
 * single retry of the request. Every user message passes through showToast, so callbacks running
 * on network threads can still post a Toast on the main thread.
 */
package com.example.hp.xinmimagicmed.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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
import com.zenletro.utils.sp_manager;
import com.orhanobut.logger.Logger;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 *  修改密码的页面
 */
public class modify_psw extends BaseActivity implements ClientFeedback{
    private EditText etOriginPsw, etNewpsw, etConfirmPsw;//原始密码，新密码，确认的密码
    private HttpMethod mHttpMethod;
    private ImageView image_back;
    private Button confirmButton;
    private static final String TAG = modify_psw.class.getSimpleName();
    /**
     * Set to true before the first session extension and never reset, so a second result of 2
     * during this activity's life just ends with no message.
     */
    private boolean session_extend_state = false;

    /**
     * Holds only the latest text; if showToast is called twice before the Handler runs, both
     * Toasts show the second message.
     */
    private String mToastMessage = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_psw);
        dataInit();
        viewinit();
    }

    private void dataInit() {
        // Registers this activity as the ClientFeedback receiver, so replies from ModifyPassword
        // arrive in ClientReturnMap or ClientReturnMsg.
        mHttpMethod = HttpMethod.getHttpInstance(modify_psw.this, modify_psw.this);
    }
    private void viewinit() {
        image_back = findViewById(R.id.image_back);
        image_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        etOriginPsw = findViewById(R.id.et_origin_psw);
        etNewpsw = findViewById(R.id.et_new_psw);
        etConfirmPsw = findViewById(R.id.et_confirm_newpsw);
        confirmButton = findViewById(R.id.button_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in a fixed order and stop at the first failure: the three emptiness
                // checks, then new equals confirm, then the format of the old password, then the
                // new one.
                if (TextUtils.isEmpty(etOriginPsw.getText().toString())){
                    Toast.makeText(modify_psw.this,"请输入原始密码",Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(etNewpsw.getText().toString())){
                    Toast.makeText(modify_psw.this,"请输入新密码",Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(etConfirmPsw.getText().toString())){
                    Toast.makeText(modify_psw.this,"请确认密码",Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!etNewpsw.getText().toString().equals(etConfirmPsw.getText().toString())){
                    Toast.makeText(modify_psw.this,"确认密码与新密码不一样，请重新确认！",Toast.LENGTH_SHORT).show();
                    return;
                }
                // The format rule lives in Utils.isPassWord; the confirm field needs no separate
                // check because it already equals the new password.
                if (!Utils.isPassWord(etOriginPsw.getText().toString())){
                    Toast.makeText(modify_psw.this,"原始密码格式不正确！",Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!Utils.isPassWord(etNewpsw.getText().toString())){
                    Toast.makeText(modify_psw.this,"新密码格式不正确！",Toast.LENGTH_SHORT).show();
                    return;
                }

                // The phone number is read from the value stored at login; both passwords are
                // AES-encrypted before sending, and the result comes back later through
                // ClientReturnMap.
                String strphone = sp_manager.getSpString("user_userphone_login",modify_psw.this);
                Logger.i("修改密码");
                mHttpMethod.ModifyPassword(strphone,AESUtils.getInstance().encrypt(etOriginPsw.getText().toString()),AESUtils.getInstance().encrypt(etNewpsw.getText().toString()));
            }
        });
    }

    /*
    *显示Message
    * @param message
    * */
    private void showToast(String message){
        // Stores the text and posts message 1 to ToastShow, so the Toast is shown on the thread
        // that owns the Handler rather than the calling network thread.
        mToastMessage = message;
        Message msg = new Message();
        msg.what =  1;
        ToastShow.sendMessage(msg);
    }

    /**
     * Created while the activity is being constructed on the main thread, so it is bound to the
     * main looper and handleMessage ignores msg.what.
     */
    Handler ToastShow = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Toast.makeText(modify_psw.this, mToastMessage, Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    public void ClientReturnMap(JSONObject recvRs) {
        if (recvRs != null){//json 数据不为空
            // A result of 0 means the change succeeded; any result other than 0 or 2 shows the
            // server's own msg text.
            if (recvRs.getInteger("result") == 0){
                // Saves the plain text from the field, not the encrypted value that was sent.
                sp_manager.saveLoginUserPsw(modify_psw.this,etNewpsw.getText().toString());
                showToast("密码修改成功！");
                    /*
                    跳转到主界面
                    * */
                startActivity(new Intent(modify_psw.this,main_menu.class));
                finish();
            }else if (recvRs.getInteger("result") == 2){
                // A result of 2 starts the session-expired path: extend the session once, store
                // the new cookie, then resend the same request.
                if (!session_extend_state){
                    session_extend_state = true;
                    mHttpMethod.ExtendSession(sp_manager.getLoginUserID(modify_psw.this), new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            showToast("连接服务器超时，请检查网络连接！");
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            List<String> values = response.headers().values("Set-Cookie");//读取响应Cookie信息
                            if (values.size() > 0){
                                String temper = values.get(0);
                                // Keeps only the part before the first ";" of the first Set-Cookie
                                // header, for example "sid=abc; Path=/" becomes "sid=abc".
                                String session = temper.split(";")[0];
                                sp_manager.storeSession(modify_psw.this,session);
                            }
                            if (response.isSuccessful()){
                                String resultResponse = response.body().string();//获取返回的数据
                                Log.w(TAG, "ClientReturnMap = " + resultResponse);
                                JSONObject resultInfo = null;
                                try {
                                    resultInfo = JSON.parseObject(resultResponse);
                                }catch (Exception e){
                                    showToast("返回数据格式错误，请联系客服！");
                                    return;
                                }
                                // The retry reads the phone through sp_manager.getLoginPhone
                                // rather than the "user_userphone_login" key used by the first
                                // request, and re-encrypts both fields as they are now.
                                if (resultInfo.getInteger("result") == 0) {//成功，重新修改密码
                                    mHttpMethod.ModifyPassword(sp_manager.getLoginPhone(modify_psw.this), AESUtils.getInstance().encrypt(etOriginPsw.getText().toString()), AESUtils.getInstance().encrypt(etNewpsw.getText().toString()));
                                }else {
                                    showToast("修改密码失败，请重新登录后再次修改！");
                                }
                            }else {
                                Log.d(TAG, "ResponseCallback = " + "不成功" + response.body().string());
                                showToast("获取验证码失败！");
                            }
                        }
                    });
                }
            }else {
                showToast(recvRs.getString("msg"));
            }
        }else {
            showToast("服务器相应错误，请联系技术人员！");
        }
    }

    @Override
    public void ClientReturnMsg(String error) {
        // Any error code other than these three produces no message.
        if (error.equals("FEEDBACK_MESSAGE_NET_ERROR")){
            showToast("连接服务器超时，请检查网络连接！");
        }else if (error.equals("FEEDBACK_MESSAGE_SEND_FAIL")){
            showToast("信息发送失败，请重新发送！");
        }else if (error.equals("FEEDBACK_MESSAGE_FEEDBACK_ERROE")){
            showToast("数据返回出现问题，请联系技术人员！");
        }
    }

}
