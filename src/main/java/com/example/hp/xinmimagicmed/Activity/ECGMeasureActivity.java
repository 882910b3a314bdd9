/*
 * Runs one ECG measuring screen: it finds and connects the bound ECG device, starts and stops
 * measuring, draws incoming samples, and opens the result screen when a measurement ends. The
 * start button drives a state machine in startMeasure, which either starts measuring, asks to
 * stop, or goes through scanAndConnectDevice and connectDevice, which then call startMeasure
 * again. Device callbacks (onDataChanged, onResultData, onStateChange) reach this activity only
 * after it is bound as listener, which happens on connect, on start and again in onResume. When
 * the stored MQTT flag is set, each data packet is also batched by prepareData and published as
 * raw bytes.
 */
package com.example.hp.xinmimagicmed.Activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.hp.xinmimagicmed.Adapter.TagAdapter;
import com.example.hp.xinmimagicmed.CommonUtils.Utils;
import com.example.hp.xinmimagicmed.Dialog.mark_dialog;
import com.example.hp.xinmimagicmed.R;
import com.example.hp.xinmimagicmed.View.ECGDrawSurface;
import com.example.hp.xinmimagicmed.View.MapBackgroundView;
import com.example.hp.xinmimagicmed.device.DeviceManager;
import com.example.hp.xinmimagicmed.mqtt.MQTTService;
import com.zenletro.MagicSdkManager;
import com.zenletro.device.ECGDevice;
import com.zenletro.dispatch.MedCallBack;
import com.zenletro.dispatch.MedResult;
import com.zenletro.listener.ECGDeviceDataListener;
import com.zenletro.listener.MedDeviceStateListener;
import com.zenletro.model.ECGData;
import com.zenletro.model.EcgDataTransmitted;
import com.zenletro.utils.TimeUtils;
import com.zenletro.utils.sp_manager;

import java.util.ArrayList;

/**
 * Registered as data and state listener with DeviceManager and the device, so it must unbind in
 * onDestroy to stop receiving callbacks after the screen is gone.
 */
public class ECGMeasureActivity extends BaseActivity implements View.OnClickListener, ECGDeviceDataListener, MedDeviceStateListener {

    private MapBackgroundView mMapBGView;
    private ECGDrawSurface mDrawView;

    private TextView mTvHeartRate;
    private TextView mTvPageTitle;
    private ImageView mImageStart;
    private ImageView mImageBattery;
    private ImageView mImageSignal;
    private RelativeLayout linear_hint;
    private RelativeLayout relative_realheart;
    private LinearLayout linear_mark;
    private LinearLayout ll_taglaout;
    private RecyclerView tag_view;
    private ImageView iv_addhistory;
    private TextView realTime;

    /**
     * Shared by scanning, connecting and reconnecting, so every failure path must dismiss it or it
     * stays on screen.
     */
    public ProgressDialog mProgressDialog;//进度对话框
    private TagAdapter mAdapter;//标签

    //data send
    private static boolean mMqttTransmitFlag;
    /**
     * Counts the packets gathered into the current MQTT batch, from 1 to 5, and goes back to 0
     * after each publish.
     */
    private int batchIndex = 0;
    /**
     * Frame layout: slot 0 holds the heart rate, slot 1 the battery level, and slots 2 to 251 hold
     * five packets of 50 scaled samples each, so 2 + 250 = 252 = 42 * 6.
     */
    private short[] shortData = new short[ 42 * 6];

    /**
     * Called for every data packet, so each packet refreshes the waveform, heart rate, signal and
     * battery icons together.
     */
    private void upDateDrawSurface(double[] data, short heartData, int Rssi, int batteryLevel) { //更新数据和界面
        drawEcgView(data);
        upDataHeartRate(heartData);
        upDateMonitorRssi(Rssi);
        upDateMonitorBatteryLevel(batteryLevel);
    }

    /**
     * Each call needs at least 50 samples in data. The fifth call completes the frame, encodes it
     * and publishes it. Heart rate is written only when positive, so a packet without a rate keeps
     * the last known value.
     */
    private  void  prepareData(double[] data, short heartData, short batteryLevel){
        if (heartData > 0){
            shortData[0] = heartData;
        }
        shortData[1] = batteryLevel;
        if (++batchIndex <= 5){
            for (int i = 0; i < 50 ; i ++){
                double ecgTemp = data[i];
                if (batchIndex == 1){
                   // For batch 1 this is the same as the general formula below, since 50 * (1 - 1)
                   // is 0; for example, sample 0 goes to slot 2.
                   shortData[2 + i] = (short) (ecgTemp *81.24);
                }else {
                    // Batch 5 fills slots 202 to 251; for example, i = 49 gives 2 + 49 + 200 =
                    // 251, the last slot.
                    shortData[2 + i + 50 * (batchIndex -1)] = (short) (ecgTemp *81.24);
                }
            }
            if (batchIndex == 5){
                // Reset before encoding so that the next packet starts a new frame at slot 2.
                batchIndex = 0;
                byte[] bs = new byte[6 * 42 * 2] ;
                // Little-endian encoding, low byte first: a value of 300 (0x012C) is written as
                // 0x2C, 0x01. This gives 504 bytes per frame.
                for (int j = 0; j < 42 * 6; j++){
                    bs[j * 2] = (byte) shortData[j];
                    bs[j*2 +1] = (byte) (shortData[j] >> 8);
                }
                MQTTService.publishBytes( bs);
            }
        }
    }

    /**
     * 停止
     */
    private void stopMeasure(final ECGDevice selecteddevice) {
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle("").setMessage("确认结束本次测量吗").setCancelable(false)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        return;
                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        stopDevice(selecteddevice);
                    }
                }).create();
        alertDialog.show();
    }

    /**
     * 开始测量
     *
     * @param deviceInit
     */

    private void innerStartMeasure(ECGDevice deviceInit) {
        // The data listener is bound before starting, so the first samples after startMeasure
        // succeeds are not missed.
        DeviceManager.getInstance().bindDataListener(this);
        deviceInit.bindStateListener(this);
        deviceInit.startMeasure().asyncExecute(new MedCallBack<Boolean>() {
            @Override
            public void onResponse(MedResult<Boolean> result) {
                // On success the drawing buffer is reset before the measuring view shows, so old
                // traces are not carried into the new run.
                if (result.getReturnData()) {
                    mDrawView.DataInit();
                    dismissProgressDialog();
                    showMeasureView();
                } else {
                    showHintView();
                }

            }
        });
    }


    /**
     * 扫描连接SDK
     */
    private void scanAndConnectDevice() {
        showMonitorisConnecting("正在扫描设备");
        try {
            // The stored address of the bound device is what the SDK looks up; if nothing is
            // found, the callback receives null.
            String address = Utils.getStringSharedPreference(this, "app_bind_device");
            MagicSdkManager.getManager().getDeviceFactory().getECGDevice(address).asyncExecute(new MedCallBack<ECGDevice>() {
                @Override
                public void onResponse(MedResult<ECGDevice> result) {
                    if (result.getReturnData() == null) {
                        showMonitorIsNotFound();
                    } else {
                        // The device is added to DeviceManager first, so that the startMeasure
                        // call inside connectDevice can find it through getDevice.
                        DeviceManager.getInstance().addDevice(result.getReturnData());//添加设备
                        connectDevice(result.getReturnData());
                    }
                }
            });
        } catch (Exception ex) {
            // Any exception thrown while starting the lookup only hides the progress dialog;
            // nothing else is shown.
            dismissProgressDialog();
        }
    }

    /**
     * 连接设备
     *
     * @param device
     */
    private void connectDevice(final ECGDevice device) {
        device.connect().asyncExecute(new MedCallBack<Boolean>() {
            @Override
            public void onResponse(MedResult<Boolean> result) {
                // After a successful connect, startMeasure runs again and picks its branch from
                // the device's state as it is now.
                if (result.getReturnData()) {
                    DeviceManager.getInstance().bindDataListener(ECGMeasureActivity.this);
                    startMeasure();
                    device.bindStateListener(ECGMeasureActivity.this);
                } else {
                    dismissProgressDialog();
                    showHintView();
                }
            }
        });
    }

    /**
     * 取消测量
     *
     * @param ecgDevice1
     */
    private void stopDevice(ECGDevice ecgDevice1) {
        ecgDevice1.stopMeasure().asyncExecute(new MedCallBack<Boolean>() {
            @Override
            public void onResponse(MedResult<Boolean> result) {
                // The screen is cleared only when the stop succeeds; the result itself arrives
                // later through onResultData.
                if (result.getReturnData()) {
                    mDrawView.cleanScreen();
                }
            }
        });
    }

    /**
     * 开始测量
     * 1.开始测量;
     * 2.结束测量;
     * 3.扫描SDK连接;
     */
    private void startMeasure() {
        // The device is null until a scan has found one and added it.
        ECGDevice selecteddevice = DeviceManager.getInstance().getDevice();
        // 设备状态: 10 已连接未测量, 11 未连接, 12 测量中
        if ((selecteddevice != null && selecteddevice.getDeviceState() != 11)
                || (selecteddevice != null && selecteddevice.isReconnect())) {
            // A connected device that is in neither state 10 nor 12 and is not reconnecting
            // matches neither branch, so the click does nothing.
            if (selecteddevice.getDeviceState() == 10) {
                innerStartMeasure(selecteddevice);
            } else if (selecteddevice.isReconnect() || selecteddevice.getDeviceState() == 12) {
                stopMeasure(selecteddevice);
            }
        } else {
            // Reached when no device is stored yet or when it is in state 11 and not reconnecting.
            scanAndConnectDevice();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                onBackPressed();
                break;
            case R.id.image_start:
                startMeasure();
                break;
            // The mark row and the add-history icon open the same dialog with the same arguments.
            case R.id.linear_mark:
                new mark_dialog(this, 0, "").show();
                break;
            case R.id.iv_addhistory:
                new mark_dialog(this, 0, "").show();
                break;
            case R.id.text_fastoper:
                startActivity(new Intent(this, fast_operate.class));
                break;

        }
    }


    /**
     * Forwards one packet of filtered samples to the drawing surface.
     */
    private void drawEcgView(double[] data) {
        mDrawView.ECGDataUpdate(data);
    }

    private void upDataHeartRate(short heartRate) {
        // A heart rate of zero or below leaves the last shown value in place.
        if (heartRate > 0) {
            mTvHeartRate.setText(String.valueOf(heartRate));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_current_ecg);
        // The static flag is read on each creation and decides whether packets are published and
        // whether the MQTT service is started.
        mMqttTransmitFlag = Utils.getBooleanSharedPreference(this, "mqtt_transmit_flag");
        viewInit();
        if( mMqttTransmitFlag)
            startService(new Intent(this, MQTTService.class));
    }

    private void viewInit() {

        mTvPageTitle = (TextView) findViewById(R.id.tv_title);
        setPageTitle();
        mImageStart = (ImageView) findViewById(R.id.image_start);
        mImageBattery = (ImageView) findViewById(R.id.image_battery);
        mImageSignal = (ImageView) findViewById(R.id.image_singnal);
        linear_hint = (RelativeLayout) findViewById(R.id.relative_hint);
        relative_realheart = (RelativeLayout) findViewById(R.id.relative_realheart);
        // The heart-rate panel starts hidden; showMeasureView reveals it once measuring begins.
        relative_realheart.setVisibility(View.INVISIBLE);
        mTvHeartRate = (TextView) findViewById(R.id.heart_rate);
        mMapBGView = (MapBackgroundView) findViewById(R.id.mapmin);
        mDrawView = (ECGDrawSurface) findViewById(R.id.cardiograph3);
        linear_mark = (LinearLayout) findViewById(R.id.linear_mark);
        ll_taglaout = (LinearLayout) findViewById(R.id.ll_tag);
        tag_view = (RecyclerView) findViewById(R.id.tag_view);
        iv_addhistory = (ImageView) findViewById(R.id.iv_addhistory);
        realTime = (TextView) findViewById(R.id.tv_realtime);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        tag_view.setLayoutManager(mLayoutManager);

        // The tag list starts empty and scrolls horizontally.
        mAdapter = new TagAdapter(this, new ArrayList<>());
        tag_view.setAdapter(mAdapter);

        findViewById(R.id.image_back).setOnClickListener(this);
        findViewById(R.id.text_fastoper).setOnClickListener(this);
        mImageStart.setOnClickListener(this);
        linear_mark.setOnClickListener(this);
        iv_addhistory.setOnClickListener(this);

        // In friend mode (tag 1) the mark entry is hidden, and setPageTitle switches the title.
        if ( sp_manager.getFriendTag(this) == 1){
            linear_mark.setVisibility(View.INVISIBLE);
        }

        //进度条
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setCanceledOnTouchOutside(false);
        // Returning false means key presses are not consumed, so the dialog keeps its default key
        // handling.
        mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return false;
            }
        });
    }

    private void setPageTitle() {
        if ( sp_manager.getFriendTag(this) ==  0) {
            mTvPageTitle.setText("心电监测");
        }else{
            mTvPageTitle.setText("好友体验");
        }
    }

    private void showMonitorisConnecting(String msg) {
        mProgressDialog.setTitle("蓝牙连接提示：");
        mProgressDialog.setMessage(msg);
        mProgressDialog.show();
    }

    private void dismissProgressDialog() {
        mProgressDialog.dismiss();
    }

    /**
     * An error code of 1 means the measurement was too short; any other code is treated as invalid
     * data.
     */
    private void showAlterDialog(int testErr) {
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        if (testErr == 1) {
            alertDialog.setMessage("您的有效测量时间过短，不会生成测量记录！");
        } else {
            alertDialog.setMessage("无效的心电数据，请检查您的设备是否正确佩戴！");
        }
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    // 设备未找到
    private void showMonitorIsNotFound() {
        // Puts the start icon back so the user can try scanning again.
        mImageStart.setImageResource(R.drawable.start_button);
        Toast.makeText(ECGMeasureActivity.this, "附近未搜索到设备！", Toast.LENGTH_LONG).show();
        mProgressDialog.dismiss();
    }

    //测量状态
    private void showMeasureView() {
        mImageStart.setImageResource(R.drawable.stop_button);
        linear_hint.setVisibility(View.INVISIBLE);
        relative_realheart.setVisibility(View.VISIBLE);
    }
    //停止状态
    private void showHintView() {
        mImageStart.setImageResource(R.drawable.start_button);
        linear_hint.setVisibility(View.VISIBLE);
        relative_realheart.setVisibility(View.INVISIBLE);

    }

    // 更新电量
    private void upDateMonitorBatteryLevel(int result) {
        // Each band of 10 chooses one icon, running from battery_10 for the lowest to battery_1
        // for the highest; for example, 45 is caught by result < 50 and shows battery_6. Values
        // above 100 leave the icon unchanged.
        if (result < 10) {
            mImageBattery.setImageResource(R.drawable.battery_10);
        } else if (result < 20) {
            mImageBattery.setImageResource(R.drawable.battery_9);
        } else if (result < 30) {
            mImageBattery.setImageResource(R.drawable.battery_8);
        } else if (result < 40) {
            mImageBattery.setImageResource(R.drawable.battery_7);
        } else if (result < 50) {
            mImageBattery.setImageResource(R.drawable.battery_6);
        } else if (result < 60) {
            mImageBattery.setImageResource(R.drawable.battery_5);
        } else if (result < 70) {
            mImageBattery.setImageResource(R.drawable.battery_4);
        } else if (result < 80) {
            mImageBattery.setImageResource(R.drawable.battery_3);
        } else if (result < 90) {
            mImageBattery.setImageResource(R.drawable.battery_2);
        } else if (result <= 100) {
            mImageBattery.setImageResource(R.drawable.battery_1);
        }

    }

    //更新信号强度
    private void upDateMonitorRssi(int result) {
        // Only levels 1 to 4 change the icon; any other value keeps the previous one.
        switch (result) {
            case 1:
                mImageSignal.setImageResource(R.drawable.signal_1);
                break;
            case 2:
                mImageSignal.setImageResource(R.drawable.signal_2);
                break;
            case 3:
                mImageSignal.setImageResource(R.drawable.signal_3);
                break;
            case 4:
                mImageSignal.setImageResource(R.drawable.single_4);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        //是否有设备正在进行测量
        boolean flag = DeviceManager.getInstance().isHaveMeasuringDevice();
        if (flag) {
            final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setMessage("请结束测量后再次退出！");
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    alertDialog.dismiss();
                }
            });
            alertDialog.show();
        } else {
            // Goes back to the main menu with a Flag of "1" and then finishes this screen.
            Intent intent = new Intent(this, main_menu.class);
            intent.putExtra("Flag", "1");
            startActivity(intent);
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Listeners are bound again here because the device may have changed state while the
        // screen was hidden.
        initHandle();
        // The grid spacing of the background map is passed to the drawing surface, so the waveform
        // scale matches the grid.
        mDrawView.setGridPixel(mMapBGView.getMapSpace());
        mDrawView.DataInit();
    }

    private void initHandle() {
        ECGDevice selectedD = DeviceManager.getInstance().getDevice();
        // State 10 binds the listeners only; the view still goes through the check below, which
        // shows the hint view.
        if (selectedD != null && selectedD.getDeviceState() == 10) {
            DeviceManager.getInstance().bindDataListener(this);
            selectedD.bindStateListener(this);
        }
        if (selectedD != null && (selectedD.getDeviceState() == 12 || selectedD.isReconnect())) {
            DeviceManager.getInstance().bindDataListener(this);
            selectedD.bindStateListener(this);
            showMeasureView();
        } else {
            showHintView();
        }
    }

    @Override
    protected void onDestroy() {
        // Friend mode lasts for one visit only: the tag is reset to 0 here, so the next visit
        // shows the normal title.
        storeResource();
        DeviceManager.getInstance().unBindDataListener(this);
        super.onDestroy();
    }
    private void storeResource(){
        if (sp_manager.getFriendTag(this) == 1){
            sp_manager.saveFriendTag(this, 0);
        }
    }
    @Override
    public void onDataChanged(EcgDataTransmitted ecgData) {
        // Drawing happens for every packet, whether or not MQTT publishing is on.
        upDateDrawSurface(ecgData.getFilterData(), (short)ecgData.getHeartRate(),ecgData.getRssi(), ecgData.getBatteryLevel());
        // send ecg data and heart data
        if (mMqttTransmitFlag){
           prepareData(ecgData.getFilterData(), (short) ecgData.getHeartRate(), (short)ecgData.getBatteryLevel());
        }
        // Elapsed whole seconds since the measurement started; for example, a start time 125,000
        // ms ago gives 125.
        long time = (System.currentTimeMillis() - ecgData.getStartTime()) / 1000;
        realTime.setText(TimeUtils.getRealTime((int) time));
    }

    @Override
    public void onBatteryChanged(int i) {

    }

    @Override
    public void onResultData(ECGData ecgData, int i) {
        // A finished measurement clears the screen and any dialog, whether or not a record was
        // produced.
        dismissProgressDialog();
        mDrawView.cleanScreen();
        if(ecgData != null){
            Intent test_result = new Intent(this,measure_result.class);
            test_result.putExtra("ecgdata",ecgData);
            // CLEAR_TOP is set so that if a result screen is already in the back stack, the
            // activities above it are cleared.
            test_result.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(test_result);
        }else{
            showHintView();
            showAlterDialog(i);
        }
    }

    @Override
    public void onStateChange(int i) {
        // Only the device that is currently measuring is checked for reconnection, which may
        // differ from the device that sent the event.
        ECGDevice selecteddevice = DeviceManager.getInstance().getHaveMeasuringDevice();
        // No dialogs or views are touched once the activity is finishing.
        if(!isFinishing()){
            // Apart from a reconnect of the measuring device, the measuring view shows only while
            // the device measures; any other state shows the hint view.
            if(selecteddevice != null && selecteddevice.isReconnect()){
                showMonitorisConnecting("正在重连设备");
            }else{
                dismissProgressDialog();
                if(i == ECGDevice.MEASURING){
                    showMeasureView();
                }else{
                    showHintView();
                }
            }
        }

    }
}
