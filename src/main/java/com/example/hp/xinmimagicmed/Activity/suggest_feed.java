/*
 * Collects a text suggestion and submits it in two network steps. On confirm, non-blank text
 * triggers ExtendSession, an OkHttp request that saves the first Set-Cookie value and, on result
 * 0, calls MsgFeedBack. The feedback outcome then arrives through ClientReturnMap or
 * ClientReturnMsg. Because the OkHttp callbacks run off the UI thread, every message goes through
 * showToast, which stores the text in a shared field and signals a Handler on the main thread.
 */
package com.example.hp.xinmimagicmed.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.hp.xinmimagicmed.CommonUtils.Utils;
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

public class suggest_feed extends BaseActivity implements ClientFeedback {

    private ImageView image_back;

    private Button button_confirm;
    private TextView tv_count;
    private EditText etSuggestion;

    private Context mContext;
    private HttpMethod mHttpMethod;

    private String mToastMessage = "";
    /**
     * Created on the main thread during construction. The text comes from mToastMessage rather
     * than the Message, so it shows whatever was stored last when the message is handled.
     */
    Handler ToastShow = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Toast.makeText(suggest_feed.this,mToastMessage,Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggest_feed);

        viewInit();
        dataInit();
        // Assigned after the listeners are installed; it is only read inside click and network
        // callbacks, which run later.
        mContext = this;
    }

    private void viewInit(){
        image_back =  (ImageView)findViewById(R.id.image_back);
        image_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        tv_count = (TextView)findViewById(R.id.tv_count);
        etSuggestion = (EditText)findViewById(R.id.et_suggestfeed);
        etSuggestion.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the current length over 120: for example, 35 characters display as
                // "35/120".
                tv_count.setText(s.length()+"/120");
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        button_confirm =  (Button)findViewById(R.id.button_confirm);
        button_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Utils.isFastClick filters repeated taps so one press sends one request.
                if(!Utils.isFastClick()) {
                    // trim() makes whitespace-only input count as empty.
                    if (TextUtils.isEmpty(etSuggestion.getText().toString().trim())) {
                        Toast.makeText(suggest_feed.this, "请输入要反馈的内容", Toast.LENGTH_SHORT).show();
                    } else {
                        sp_manager.getSpString("user_userid_login",suggest_feed.this);
                        Logger.i("意见反馈");
                        ExtendSession();
                    }
                }

            }
        });
    }

    /**
     * 意见反馈前的Seesion延时判断
     */
    private void ExtendSession(){
        // The account id is read from preferences and sent to extend the server session before the
        // feedback is posted.
        String account = Utils.getStringSharedPreference(mContext, "appaccountId");
        HttpMethod.getHttpInstance(this,this).ExtendSession(account, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                showToast("连接服务器超时，请检查网络连接！");
                Logger.i("session 延时失败，请检查网络");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // Only the first Set-Cookie header is kept, cut at the first ';': "SID=abc;
                // Path=/" becomes "SID=abc". It is stored even when the response is not
                // successful.
                List<String> lSet_Cookie = response.headers().values("Set-Cookie");
                if(lSet_Cookie.size() > 0 ){
                    String set_Cookie = lSet_Cookie.get(0);
                    set_Cookie = set_Cookie.split(";")[0];
                    sp_manager.storeSession(mContext, set_Cookie);
                }

                if(response.isSuccessful()) {
                    // The body can be read only once, so it is kept in a local string.
                    String body = response.body().string();
                    Logger.json(body);
                    JSONObject object;
                    try{
                        // An unparsable body returns without a toast, so the user gets no message
                        // in that case.
                        object = JSON.parseObject(body);
                    }catch(Exception e){
                        return;
                    }

                    // A result of 0 sends the feedback text through MsgFeedBack; its outcome comes
                    // back through ClientReturnMap or ClientReturnMsg.
                    if (object.getInteger("result")==0) {
                        //提交意见反馈
                        mHttpMethod.MsgFeedBack(etSuggestion.getText().toString());
                        Logger.i("延时成功返回 msg =  " + object.getString("msg"));
                    }else{
                        showToast(object.getString("msg"));
                    }
                }
                else{
                    showToast("网络请求失败，请重新登录！");
                    Logger.i("网络请求失败"+ response.body().string());

                }
            }
        });
    }

    private void dataInit(){
        mHttpMethod = HttpMethod.getHttpInstance(this,this);
    }

    private void showToast(String sshowMessage){
        mToastMessage = sshowMessage;
        Message show = new Message();
        // The what value is not inspected by the handler; any message shows the stored text.
        show.what = 1;
        ToastShow.sendMessage(show);
    }

    @Override
    public void ClientReturnMap(com.alibaba.fastjson.JSONObject result) {
        if(result != null){
            // On success, a toast is shown, main_menu opens, and this screen finishes. Any other
            // result only shows the server's msg.
            if(result.getInteger("result")==0) {
                showToast(result.getString("msg"));
                startActivity(new Intent(suggest_feed.this,main_menu.class));
                finish();
            }else {
                showToast(result.getString("msg"));
            }
        }else {
            showToast("服务器相应错误，请联系技术人员！");
        }
    }

    @Override
    public void ClientReturnMsg(String result) {
        // Strings that match none of the three codes are ignored.
        if(result.equals("FEEDBACK_MESSAGE_NET_ERROR")){
            showToast("连接服务器超时，请检查网络连接！");
        }else if(result.equals("FEEDBACK_MESSAGE_SEND_FAIL")){
            showToast("信息发送失败，请重新发送！");
        }else if(result.equals("FEEDBACK_MESSAGE_FEEDBACK_ERROE")){
            showToast("数据返回出现问题，请联系技术人员！");
        }

    }
}
