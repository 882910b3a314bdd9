/*
 * Shows a profile form for the logged-in user (name, birthday, height, weight, gender, smoking and
 * illness tags), prefills it from the local database row for the stored user id, and lets
 * birthday, height and weight be chosen through picker overlays. Each field click opens one
 * overlay and closes the other two, and each confirm button copies the picked value back and
 * closes its overlay. Saving checks the name, builds a UserInfoBean and hands it to HttpMethod,
 * whose replies come back through the ClientFeedback methods ClientReturnMap and ClientReturnMsg.
 * Result 0 writes the bean to the local database and opens the main menu, and result 2 extends the
 * session once and resends. Every other outcome re-enables the save button through mHandler and
 * reports through the ToastShow handler.
 */
package com.example.hp.xinmimagicmed.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.hp.xinmimagicmed.Adapter.TagAdapter;
import com.example.hp.xinmimagicmed.CommonUtils.Utils;
import com.example.hp.xinmimagicmed.Dialog.medical_history;
import com.example.hp.xinmimagicmed.Http.HttpMethod;
import com.example.hp.xinmimagicmed.Interface.ClientFeedback;
import com.example.hp.xinmimagicmed.R;
import com.zenletro.database.UserSQLiteOperate;
import com.zenletro.model.UserInfoBean;
import com.zenletro.utils.sp_manager;
import com.orhanobut.logger.Logger;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/*
* 完善用户基本信息
* 需要连接网络，保证信息同步
* 保存成功之后可以进入系统
*/

public class customer_paper extends BaseActivity implements View.OnClickListener,NumberPicker.OnScrollListener, ClientFeedback {

    private static final String TAG = customer_paper.class.getSimpleName();

    private TextView et_birthday,et_heigh,et_weight,tv_phonenum,tv_date_confirm,tv_heigh_confirm,tv_num_confirm;
    private EditText et_name;
    private DatePicker date_picker;
    private RelativeLayout rl_datepicker,rl_num_picker,rl_heigh_picker;
    private NumberPicker heigh_picker,num_picker;
    private Button button_confirm,btn_upload;
    private ImageView image_back,iv_addhistory;
    private RadioGroup rg_sex_check,rg_smoke_check;
    /**
     * Static, so setTagdata can reach it without an instance; viewinit replaces it each time the
     * screen is built, so it always refers to the latest screen's adapter.
     */
    private static TagAdapter mAdapter;

    private RecyclerView tag_view;
    /**
     * Current illness tags, in the order they are joined for saving; null means no tags, and
     * SaveUserInfo then sends an empty illness string.
     */
    private static ArrayList<String> mlist;
    /**
     * Message code that mHandler treats as "restore the save button"; the failure paths send it.
     */
    private static final int msg_savefailed = 0x01;


    /**
     * Built by SaveUserInfo and read again in ClientReturnMap and in the session-extension resend,
     * so it must stay set until the reply is handled.
     */
    private UserInfoBean bean = null;//定义用户信息类，用于提交个人信息
    private UserInfoBean infobean = null;//用于从本地获取个人信息，在初始化页面的时候使用
    private HttpMethod mHttpMethod;//请求服务器方法类
    private UserSQLiteOperate mUserOperate;//操作本地数据库类

    /**
     * Written by showToast just before posting to ToastShow, which reads it only when the message
     * is handled, so the toast shows whatever text is current at that moment.
     */
    private String mToastMessage = "";//显示toast信息

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_paper);

        // Views are bound before dataInit runs, because dataInit writes loaded values into them;
        // HttpMethod gets this activity as its ClientFeedback.
        viewinit();
        mHttpMethod = HttpMethod.getHttpInstance(this,this);
        mUserOperate = UserSQLiteOperate.getInstance(this);
        dataInit();
    }


    private void viewinit(){

        tv_phonenum = (TextView)findViewById(R.id.tv_phonenum);

        image_back = (ImageView)findViewById(R.id.image_back);
        image_back.setOnClickListener(this);

        et_name = (EditText)findViewById(R.id.et_name);
        et_name.setOnClickListener(this);
        et_heigh = (TextView)findViewById(R.id.et_heigh);
        et_heigh.setOnClickListener(this);
        et_birthday = (TextView)findViewById(R.id.et_birthday);
        et_birthday.clearFocus();
        et_birthday.setOnClickListener(this);

        button_confirm = (Button)findViewById(R.id.button_confirm);
        button_confirm.setOnClickListener(this);

        //生日选择
        date_picker = (DatePicker)findViewById(R.id.date_picker);
        // DatePicker months are zero-based, so (2000, 0, 1) starts the picker at 1 January 2000;
        // the change listener does nothing, and the value is read only on confirm.
        date_picker.init(2000, 0, 1, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

            }
        });
        // Upper date limit is now, so a birthday in the future cannot be picked.
        date_picker.setMaxDate(System.currentTimeMillis());
        rl_datepicker = (RelativeLayout)findViewById(R.id.rl_datepicker);
        tv_date_confirm = (TextView)findViewById(R.id.tv_date_confirm);
        tv_date_confirm.setOnClickListener(this);


        //身高和体重选择
        heigh_picker = (NumberPicker)findViewById(R.id.heigh_picker);
        heigh_picker.setOnScrollListener(this);
        // Height picker covers 120 to 240 and starts at 165; tv_heigh_confirm shows the value with
        // a "cm" suffix.
        heigh_picker.setMinValue(120);
        heigh_picker.setMaxValue(240);
        heigh_picker.setValue(165);

        num_picker = (NumberPicker)findViewById(R.id.num_picker);
        num_picker.setOnScrollListener(this);
        // Weight picker covers 35 to 140 and starts at 70; tv_num_confirm shows the value with a
        // "kg" suffix.
        num_picker.setMinValue(35);
        num_picker.setMaxValue(140);
        num_picker.setValue(70);

        tv_heigh_confirm = (TextView)findViewById(R.id.tv_heigh_confirm);
        tv_heigh_confirm.setOnClickListener(this);
        tv_num_confirm = (TextView)findViewById(R.id.tv_num_confirm);
        tv_num_confirm.setOnClickListener(this);

        et_weight = (TextView)findViewById(R.id.et_weight);
        et_weight.setOnClickListener(this);
        rl_num_picker = (RelativeLayout)findViewById(R.id.rl_num_picker);
        rl_heigh_picker = (RelativeLayout)findViewById(R.id.rl_heigh_picker);

        iv_addhistory = (ImageView)findViewById(R.id.iv_addhistory);
        iv_addhistory.setOnClickListener(this);

        rg_sex_check = (RadioGroup)findViewById(R.id.rg_sex_check);
        rg_smoke_check = (RadioGroup)findViewById(R.id.rg_smoke_check);

        //疾病史
        tag_view = (RecyclerView)findViewById(R.id.tag_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // Horizontal layout puts the illness tags in a single scrolling row.
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        tag_view.setLayoutManager(linearLayoutManager);
        // mlist is static and can still hold a previous screen's tags, so it is reset here; only
        // dataInit or setTagdata set it again.
        mlist = null;
        mAdapter = new TagAdapter(this, new ArrayList<String>());
        tag_view.setAdapter(mAdapter);
    }

    //初始化页面数据
    private void dataInit(){
        Logger.i(Utils.getStringSharedPreference(this,"user_userid_login"));
        // Looks up the local row by the id saved under "user_userid_login"; if none is found,
        // infobean stays null and the form keeps its defaults.
        infobean = mUserOperate.selectById(Utils.getStringSharedPreference(this,"user_userid_login"));

        tv_phonenum.setText(Utils.getStringSharedPreference(this,"user_userphone_login"));

        if(infobean != null) {
            Logger.i("从本地获取用户档案");

            try {
                et_name.setText(infobean.getName());

                et_birthday.setText(infobean.getBirthday());

                if(!TextUtils.isEmpty(infobean.getBirthday())) {
                    // Expects "year-month-day", the format tv_date_confirm writes; for example
                    // "1990-05-07" becomes init(1990, 4, 7), because the picker's month is
                    // zero-based.
                    String[] array = infobean.getBirthday().trim().split("-");
                    if (array.length >= 3) {
                        date_picker.init(Integer.valueOf(array[0]), Integer.valueOf(array[1]) - 1, Integer.valueOf(array[2]), null);
                    }
                }

                et_heigh.setText(infobean.getHeight());
                if(!TextUtils.isEmpty(infobean.getHeight())) {
                    // Height is stored without "cm" (SaveUserInfo strips it), so "172" parses
                    // directly; a value that does not parse throws into the catch and the
                    // remaining fields stay unfilled.
                    heigh_picker.setValue(Integer.valueOf(infobean.getHeight()));
                }

                et_weight.setText(infobean.getWeight());
                if(!TextUtils.isEmpty(infobean.getWeight())) {
                    num_picker.setValue(Integer.valueOf(infobean.getWeight()));
                }


                // Gender codes "1" (man) and "2" (woman) match what SaveUserInfo writes; any other
                // code, including "0", leaves both buttons unchecked.
                if(infobean.getGender().equals("1")){
                    rg_sex_check.check(R.id.rb_man);
                }else if(infobean.getGender().equals("2")){
                    rg_sex_check.check(R.id.rb_woman);
                }

                // Smoking uses the same coding: "1" smokes, "2" does not, anything else leaves the
                // group unchecked.
                if(infobean.getSmoke().equals("1")){
                    rg_smoke_check.check(R.id.rb_smoke);
                }else if(infobean.getSmoke().equals("2")){
                    rg_smoke_check.check(R.id.rb_nosmoke);
                }

                //疾病史
                if(!TextUtils.isEmpty(infobean.getIllness().trim())){
                    ArrayList<String> list = new ArrayList<>();
                    // Splits on the full-width comma that SaveUserInfo joins with, so "A，B" gives
                    // the tags A and B.
                    String[] array = infobean.getIllness().trim().split("，");

                    if(array != null){
                        for(int i = 0; i < array.length; i ++){
                            list.add(array[i]);
                        }
                        // mlist was cleared when the screen was made, so an empty stored illness
                        // leaves no tags.
                        if(list.size() > 0){
                            mlist = list;
                            mAdapter.setData(list);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }

            }catch (Exception e){
                // Any failure while filling ends the prefill; the fields already set keep their
                // values and the rest keep their defaults.
                e.printStackTrace();
            }
        }
    }

    //更新疾病史标签
    public static void setTagdata(ArrayList<String> list){
        // Replaces the shared tag list and redraws the row. The list passed here is the one
        // SaveUserInfo later joins and sends.
        mlist = list;
        mAdapter.setData(list);
        mAdapter.notifyDataSetChanged();
    }

    //隐藏手机软键盘
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // With no focused view there is no window token to hide the keyboard from, so nothing is
        // done.
        if (imm != null && getCurrentFocus() != null){
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),0);
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // Opening cases show one overlay and hide the other two, so at most one is visible at a
        // time; onBackPressed relies on this to close it.
        switch (v.getId()){
            case R.id.image_back:
                this.onBackPressed();
                break;
            case R.id.et_birthday:
                hideKeyboard();//隐藏输入法

                try {
                    // Pauses the calling thread for 200 ms after asking the keyboard to hide,
                    // before the overlay is shown.
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                et_birthday.setFocusable(true);
                et_birthday.requestFocus();//获取焦点

                rl_datepicker.setVisibility(View.VISIBLE);
                rl_num_picker.setVisibility(View.GONE);
                rl_heigh_picker.setVisibility(View.GONE);
                break;
            case R.id.tv_date_confirm:
                //生日选择完成之后,将日期填写到档案中
                DecimalFormat df = new DecimalFormat("00");
                int y = date_picker.getYear();
                int m = date_picker.getMonth()+1;
                int d = date_picker.getDayOfMonth();
                // DecimalFormat("00") pads month and day; for example year 1990, month index 4 and
                // day 7 give "1990-05-07", the format dataInit parses.
                String time = y+"-"+df.format(m)+"-"+df.format(d);
                et_birthday.setText(time);

                rl_datepicker.setVisibility(View.GONE);
                break;

            case R.id.et_heigh:
                hideKeyboard();//隐藏输入法

                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                rl_heigh_picker.setVisibility(View.VISIBLE);
                rl_datepicker.setVisibility(View.GONE);
                rl_num_picker.setVisibility(View.GONE);
                break;
            case R.id.tv_heigh_confirm:
                int heigh_num = heigh_picker.getValue();
                // The "cm" suffix is for display only; SaveUserInfo removes it before sending.
                et_heigh.setText(heigh_num+"cm");
                rl_heigh_picker.setVisibility(View.GONE);
                break;
            case R.id.et_weight:
                hideKeyboard();//隐藏输入法

                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                et_weight.requestFocus();
                rl_num_picker.setVisibility(View.VISIBLE);
                rl_datepicker.setVisibility(View.GONE);
                rl_heigh_picker.setVisibility(View.GONE);
                break;
            case R.id.tv_num_confirm:
                int weight_num = num_picker.getValue();
                et_weight.setText(weight_num+"kg");
                rl_num_picker.setVisibility(View.GONE);

                break;
            case R.id.button_confirm:
                SaveUserInfo();
                break;
            case R.id.iv_addhistory:
                // The dialog receives the current tag list, which may be null when no tags are
                // set.
                new medical_history(this,mlist).show();
                break;
            default:
                // Of the views given this listener, only the name field reaches this default, so
                // clicking it closes any open picker overlay.
                rl_datepicker.setVisibility(View.GONE);
                rl_num_picker.setVisibility(View.GONE);
                rl_heigh_picker.setVisibility(View.GONE);
                break;
        }

    }

    /**
     * Routes the toast through the ToastShow handler, which is created with the main thread's
     * looper, so this can also be called from the network callbacks below.
     */
    private void showToast(String message){
        mToastMessage = message;
        Message msg = new Message();
        msg.what = 1;
        ToastShow.sendMessage(msg);
    }

    //提交用户个人信息
    private void SaveUserInfo(){

        // The name, after Utils.replaceBlank, must have at least 2 characters and pass
        // Utils.isLegalName; any upper limit is left to isLegalName.
        int length = Utils.replaceBlank(et_name.getText().toString()).length();
        String name = Utils.replaceBlank(et_name.getText().toString());

        if(length >= 2 && Utils.isLegalName(name)){

        }else{
            Toast.makeText(this,"请填写正确的名字（2-12个汉字或字母）",Toast.LENGTH_SHORT).show();
            return;
        }


        bean = new UserInfoBean();
        //当前登录用户的ID
        bean.setId(sp_manager.getLoginUserID(this));
        // The raw field text is stored, not the replaceBlank result used in the check above.
        bean.setName(et_name.getText().toString());
        bean.setBirthday(et_birthday.getText().toString());
        // Removing the suffixes turns "172cm" into "172"; a value loaded from the database has no
        // suffix and an untouched empty field stays "".
        bean.setHeight(et_heigh.getText().toString().replace("cm",""));
        bean.setWeight(et_weight.getText().toString().replace("kg",""));

        // No checked button gives code "0", which dataInit later leaves unchecked.
        if (rg_sex_check.getCheckedRadioButtonId() == R.id.rb_man) {
            bean.setGender("1");
        }else if(rg_sex_check.getCheckedRadioButtonId() == R.id.rb_woman){
            bean.setGender("2");
        }else{
            bean.setGender("0");
        }


        if (rg_smoke_check.getCheckedRadioButtonId() == R.id.rb_smoke) {
            bean.setSmoke("1");
        }else if(rg_smoke_check.getCheckedRadioButtonId() == R.id.rb_nosmoke){
            bean.setSmoke("2");
        }else{
            bean.setSmoke("0");
        }


        // Joins tags with a full-width comma and no trailing separator; for example [A, B, C]
        // gives "A，B，C", and an empty list gives "".
        String illness = "";

        if(mlist != null) {

            for (int i = 0; i < mlist.size(); i++) {
                if ((i + 1) == mlist.size()) {
                    illness += mlist.get(i);
                } else {
                    illness += mlist.get(i) + "，";
                }
            }
            bean.setIllness(illness);//设置疾病史
        }else{
            bean.setIllness("");//设置疾病史
        }

        // Disables the button so no second request starts before a reply; mHandler re-enables it
        // on every failure path.
        button_confirm.setTextColor(getResources().getColor(R.color.gray));
        button_confirm.setText("正在保存");
        button_confirm.setEnabled(false);

        Logger.i("请求服务器，设置用户信息");
        // The outcome is handled by ClientReturnMap or ClientReturnMsg below.
        mHttpMethod.SetUserInfo(bean);

        Logger.i("SaveUserInfoLoger = " +bean.getId()+"\n"+bean.getName()+"\n"+bean.getBirthday()
                +"\n"+bean.getHeight()+"\n"+bean.getWeight()+"\n"+bean.getGender()+"\n"+bean.getSmoke()+"\n"
                +bean.getEmergencyName()+"\n"+bean.getEmergencyPhone()+"\n"+bean.getIllness());

    }

    @Override
    public void onBackPressed() {
        // The first back press only closes an open picker overlay; the activity closes only when
        // none is visible.
        if(rl_datepicker.getVisibility() == View.VISIBLE
                || rl_num_picker.getVisibility() == View.VISIBLE
                || rl_heigh_picker.getVisibility() == View.VISIBLE){

            rl_datepicker.setVisibility(View.GONE);
            rl_num_picker.setVisibility(View.GONE);
            rl_heigh_picker.setVisibility(View.GONE);
        }else {
            super.onBackPressed();
        }
    }

    @Override
    public void onScrollStateChange(NumberPicker view, int scrollState) {

    }




    /**
     * Restores the save button. It runs on the main thread, so the callbacks can trigger it
     * without touching views themselves.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            //保存失败后恢复保存按钮
            if(msg.what == msg_savefailed){
                button_confirm.setTextColor(getResources().getColor(R.color.white));
                button_confirm.setText("保存");
                button_confirm.setEnabled(true);
            }
        }

    };

    Handler ToastShow = new Handler(){
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            Toast.makeText(customer_paper.this,mToastMessage,Toast.LENGTH_SHORT).show();
        }
    };


    /**
     * Set when a session extension starts and never cleared in this class, so each screen tries at
     * most one extension; a later result 2 only restores the button.
     */
    private boolean session_extend_state = false;

    @Override
    public void ClientReturnMap(JSONObject map) {

        if(map == null){
            // A null reply counts as a failure: the button comes back and an error toast is shown.
            mHandler.sendEmptyMessage(msg_savefailed);
            showToast("服务器相应错误，请联系技术人员！");
            return;
        }else if(map.getInteger("result") == 0){
            // Runs only on result 0, with bean set by SaveUserInfo; the local row is updated or
            // inserted with what was sent to the server.
            if(mUserOperate.isExisteById(bean.getId())){
                // The form does not edit the account's own columns; keep them in the local row.
                UserInfoBean stored = mUserOperate.selectById(bean.getId());
                bean.setSerialNumber(stored.getSerialNumber());
                bean.setType(stored.getType());
                bean.setCreateTime(stored.getCreateTime());
                bean.setEditTime(stored.getEditTime());
                bean.setSignEndDate(stored.getSignEndDate());
                bean.setSignStartData(stored.getSignStartDate());
                mUserOperate.updateAccount(bean);
                Logger.i("信息上传成功，更新本地账户信息");
            }else{
                mUserOperate.insertAccount(bean);
                Logger.i("信息上传成功，创建新的账户");
            }
            showToast("信息保存成功！");
            //进入主界面
            Intent intent_main = new Intent(customer_paper.this,main_menu.class);
            startActivity(intent_main);
            // Finishing removes the form, so going back from the main menu does not return here.
            finish();
        }else if(map.getInteger("result") == 2){
            // The button is restored before the extension starts; a successful extension resends
            // the same bean with SetUserInfo.
            mHandler.sendEmptyMessage(msg_savefailed);
            if(!session_extend_state){
                session_extend_state = true;

                mHttpMethod.ExtendSession(sp_manager.getLoginUserID(this), new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        showToast("连接服务器超时，请检查网络连接！");
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {

                        // The new session cookie is stored before the response status is checked.
                        List<String> headers = response.headers().values("Set-Cookie");

                        if(headers.size() > 0){
                            String session = headers.get(0);
                            // Keeps only the part before the first ";" of the first Set-Cookie
                            // header, e.g. "JSESSIONID=ab12; Path=/" stores "JSESSIONID=ab12"; a
                            // header without ";" is stored whole.
                            sp_manager.storeSession(customer_paper.this, session.split(";")[0]);
                        }
                        if(response.isSuccessful()) {
                            // The body is read once here and parsed below; a parse failure only
                            // shows a toast.
                            String result = response.body().string();
                            Log.w(TAG, "ClientReturnMap = " + result);

                            JSONObject json_map;
                            try {
                                json_map = JSON.parseObject(result);
                            }catch (Exception e){
                                showToast("返回数据格式错误，请联系客服！");
                                return;
                            }

                            // Result 0 from the extension resends the saved bean, and its reply
                            // goes through ClientReturnMap again.
                            if(json_map.getInteger("result") == 0){
                                mHttpMethod.SetUserInfo(bean);
                            }else{
                                showToast("设置信息失败，请重新登录后再次设置！");
                            }


                        }else{
                            Log.d(TAG,"ResponseCallback = "+"不成功"+response.body().string());
                            showToast("设置信息失败，请重新登录后再次设置！");
                        }
                    }
                });
            }
        }else{
            // Any other result code shows the server's own "msg" text.
            mHandler.sendEmptyMessage(msg_savefailed);
            showToast(map.getString("msg"));

        }

        // Logs every non-null reply, including the successful one after finish; the null case
        // returned earlier.
        Log.w(TAG, "ClientReturnMap = "+map.get("result")+"  "+map.get("msg"));

    }

    @Override
    public void ClientReturnMsg(String message) {

        // Every message restores the button first; a message string not listed below shows no
        // toast.
        mHandler.sendEmptyMessage(msg_savefailed);
        if (message.equals("FEEDBACK_MESSAGE_NET_ERROR")) {
            showToast("连接服务器超时，请检查网络连接！");
        } else if (message.equals("FEEDBACK_MESSAGE_SEND_FAIL")) {
            showToast("信息发送失败，请重新发送！");
        }else if(message.equals("FEEDBACK_MESSAGE_FEEDBACK_ERROE")){
            showToast("数据返回出现问题，请联系技术人员！");
        }

    }

}
