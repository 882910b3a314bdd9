/*
 * Shows the bound device's MAC address and firmware version, lets the user unbind it, and lets
 * them pick a reconnect duration from a number picker. onCreate reads the bound address from
 * shared preferences before building the views, and that address decides which controls are shown.
 * The chosen reconnect time is saved to preferences and passed to MagitorMonitorControl. As a
 * ClientFeedback, the activity takes a server reply holding a firmware version and URL, then
 * starts a download whose progress is only logged.
 */
package com.example.hp.xinmimagicmed.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.example.hp.xinmimagicmed.CommonUtils.Utils;
import com.example.hp.xinmimagicmed.Http.HttpMethod;
import com.example.hp.xinmimagicmed.Interface.ClientFeedback;
import com.example.hp.xinmimagicmed.Interface.DownloadListener;
import com.example.hp.xinmimagicmed.R;
import com.example.hp.xinmimagicmed.device.DeviceManager;
import com.example.hp.xinmimagicmed.mgcmonitor.MagitorMonitorControl;
import com.orhanobut.logger.Logger;

public class device_manage extends BaseActivity implements View.OnClickListener,NumberPicker.OnScrollListener,ClientFeedback {

    /**
     * The action string is current_ecg's fully qualified class name with "ACTION_UNBOND_DEVICE"
     * appended directly, with no separator.
     */
    public static final String ACTION_UNBOND_DEVICE = current_ecg.class.getName() + "ACTION_UNBOND_DEVICE";
    private ImageView image_back;
    private Button button_freebind, button_upgrade;
    private String DEVICE_NUM = "";
    private TextView textview_hint, textview_devicenum, tv_firmware, tv_reconnect_time, tv_time_confirm;
    private NumberPicker num_picker;
    private RelativeLayout rl_time_picker;
    SharedPreferences sp;
    SharedPreferences.Editor editor;
    /**
     * A public static flag that other classes can read or set; nothing in this class changes it.
     */
    public static boolean MonitorInOtaMode = false;


    private String firmwareVersion = "";
    private String mLocalFirmwareVersion = "";
    private static MagitorMonitorControl mMagitorMonitorControl;
    private HttpMethod mHttpMethod;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_manage);
        // data_init must run first, because view_init branches on the DEVICE_NUM value it loads.
        data_init();
        view_init();
    }

    private void view_init() {
        // These display labels line up with picker indexes 0 to 11, so label = (index + 1) * 10,
        // matching the calculation in onClick.
        String[] time = new String[]{"10", "20", "30", "40", "50", "60", "70", "80", "90", "100", "110", "120"};
        image_back = ( ImageView ) findViewById(R.id.image_back);
        button_freebind = ( Button ) findViewById(R.id.button_freebind);
        textview_hint = ( TextView ) findViewById(R.id.textview_hint);
        textview_devicenum = ( TextView ) findViewById(R.id.textview_devicenum);
        tv_firmware = ( TextView ) findViewById(R.id.tv_firmware);

        tv_reconnect_time = (TextView)findViewById(R.id.tv_reconnect_time);
        int intSharedPreference = Utils.getIntSharedPreference(this, "reconnect_time");
        // A stored value of 0 is treated as unset and shown as 30 minutes. For example, a stored 0
        // displays 30, while a stored 60 displays 60.
        int reconnect_time = (intSharedPreference==0)?30:intSharedPreference;
        tv_reconnect_time.setText("重连时长："+reconnect_time+"分钟");
        rl_time_picker = (RelativeLayout)findViewById(R.id.rl_time_picker);
        num_picker = (NumberPicker) findViewById(R.id.num_picker);
            num_picker.setOnScrollListener(this);
        num_picker.setMinValue(0);
        num_picker.setMaxValue(11);
        // The picker starts at index 2, which shows "30", whatever value is stored.
        num_picker.setValue(2);
        num_picker.setDisplayedValues(time);
        tv_reconnect_time.setOnClickListener(this);

        tv_time_confirm = (TextView)findViewById(R.id.tv_time_confirm);
        tv_time_confirm.setOnClickListener(this);

        image_back.setOnClickListener(this);
        button_freebind.setOnClickListener(this);

        // An empty address means no device is bound, so the unbind button, firmware line and
        // reconnect line are hidden.
        if (DEVICE_NUM.equals("")) {
            textview_hint.setText("");
            button_freebind.setVisibility(View.INVISIBLE);
            textview_devicenum.setText("无设备信息");
            tv_firmware.setVisibility(View.INVISIBLE);
            tv_reconnect_time.setVisibility(View.INVISIBLE);

        } else {
            textview_hint.setText("设备绑定后，将仅连接此心蜜设备");
            button_freebind.setVisibility(View.VISIBLE);
            textview_devicenum.setText("MAC地址：" + DEVICE_NUM);
            // The firmware text comes from the "firmware_version" key, read through Utils, not
            // from the firmwareVersion field.
            tv_firmware.setText("固件版本：" + Utils.getStringSharedPreference(this,"firmware_version"));

        }
    }

    private void data_init() {
        // The same preferences file and "app_bind_device" key are written back when the device is
        // unbound.
        sp = getSharedPreferences("mgicmed_xinmi_app_system", Context.MODE_PRIVATE);
        editor = sp.edit();
        DEVICE_NUM = sp.getString("app_bind_device", "");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.image_back:

                startActivity(new Intent(this, main_menu.class));
                break;
            case R.id.tv_reconnect_time:
                // The device info panel and the time picker swap visibility, so only one is shown
                // at a time.
                findViewById(R.id.rl_device_info).setVisibility(View.GONE);
                rl_time_picker.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_time_confirm:
                // picker index 0..11 maps to 10..120 minutes
                int value = (num_picker.getValue()+1)*10;
                Utils.setIntSharedPreference(this,"reconnect_time",value);
                // The cast to byte keeps every value exactly, since the largest is 120 and a byte
                // holds up to 127.
                MagitorMonitorControl.setReconnectLength((byte) value);
                tv_reconnect_time.setText("重连时长："+value+"分钟");
                rl_time_picker.setVisibility(View.GONE);
                findViewById(R.id.rl_device_info).setVisibility(View.VISIBLE);
                break;

            case R.id.button_freebind:
                textview_hint.setText("");
                button_freebind.setVisibility(View.INVISIBLE);
                textview_devicenum.setText("无设备信息");
                // Clearing the key with commit() writes it at once, so the next data_init in this
                // activity sees no bound device.
                editor.putString("app_bind_device", "");
                editor.commit();
                tv_firmware.setVisibility(View.INVISIBLE);
                DeviceManager.getInstance().unBindDevice();
                break;

        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // hideSoftInputFromWindow is only called when the input method service is available.
        if (imm != null)
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
    }



    @Override
    public void ClientReturnMsg(String msg) {

    }


    @Override
    public void ClientReturnMap(final JSONObject msg) {
        // A result of 0 counts as success; any other result, or a null message, is ignored.
        if ((msg != null) && msg.getInteger("result")==0) {
            JSONObject data = msg.getJSONObject("data");
            // The server's version is kept in firmwareVersion. Nothing in this class reads it
            // again.
            firmwareVersion = data.getString("version");
            String url = data.getString("url");
            Logger.i("固件版本 = "+firmwareVersion+"  固件地址 = "+url);
            // The file name passed to the download is always "XinMi".
            downloadFirmware(url,"XinMi");
        }
    }

    private void downloadFirmware(String url, String name){
        // The activity is passed as both arguments to getHttpInstance.
        mHttpMethod = HttpMethod.getHttpInstance(this,this);
        mHttpMethod.download(url, name, new DownloadListener() {
            @Override
            public void DownloadSuccess() {
                Logger.i("下载完成");
            }

            @Override
            public void Downloading(int progress) {
                Logger.i("正在下载"+progress);

            }

            @Override
            public void DownloadFailed() {
                Logger.i("下载失败");
            }
        });

    }


    @Override
    public void onScrollStateChange(NumberPicker view, int scrollState) {
        // This only logs the picker's current index, not the minute label; the minute value is
        // read when the confirm button is clicked.
        Logger.i(" 时间 "+view.getValue());

    }
}
