/*
 * Runs a live ECG measurement screen. A start tap asks the shared MagitorMonitorControl to scan,
 * connect and measure, and its status callbacks drive a progress dialog and the start and stop
 * views. Each ECG frame arrives as a broadcast. The receiver stores it in fields and posts a
 * message, and the main-thread handler then draws the trace and updates heart rate, elapsed time,
 * signal and battery; when enabled, it also packs the frame for MQTT. A stop, confirmed by the
 * user or caused by a reconnect timeout, stops the monitor, and saveEcgData then keeps or discards
 * the recording based on a seconds counter and a beat count. Receivers are registered in onResume
 * and removed in onPause.
 */
package com.example.hp.xinmimagicmed.Activity;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.example.hp.xinmimagicmed.Common.Constant;
import com.example.hp.xinmimagicmed.CommonUtils.Utils;
import com.example.hp.xinmimagicmed.Dialog.mark_dialog;
import com.example.hp.xinmimagicmed.R;
import com.example.hp.xinmimagicmed.Service.BluetoothLeService;
import com.example.hp.xinmimagicmed.View.ECGDrawSurface;
import com.example.hp.xinmimagicmed.View.MapBackgroundView;
import com.example.hp.xinmimagicmed.bluetoothle.ProfileScanning;
import com.example.hp.xinmimagicmed.mgcmonitor.MagitorMonitorControl;
import com.example.hp.xinmimagicmed.mqtt.MQTTService;
import com.example.hp.xinmimagicmed.receiver.ScreenReceiverUtil;
import com.zenletro.protocol.EcgAlgorithm;
import com.zenletro.utils.TimeUtils;
import com.zenletro.utils.sp_manager;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;

/**
 * Receivers registered here without a handler, the Handler created on the main thread, the dialogs
 * and the click listeners all run on the main thread, so the plain fields below are read and
 * written from that one thread.
 */
public class current_ecg extends BaseActivity implements View.OnClickListener {

    private ImageView mImageStart;
    private ImageView mImageBattery;
    private ImageView mImageSignal;
    private RelativeLayout linear_hint;
    private RelativeLayout relative_realheart;
    private TextView mTvHeartRate;
    private MapBackgroundView mMapBGView;
    private ECGDrawSurface mDrawView;
    private TextView realTime;
    private TextView mTvPageTitle;
    private LinearLayout linear_mark;

    private Context mContext;

    private ImageView iv_addhistory;
    private RecyclerView tag_view;
    private LinearLayout ll_taglaout;
    private TagAdapter mAdapter;
    private final String TAG = "current_ecg.TAG";

    /**
     * Loaded from shared preferences in onCreate; it decides whether the MQTT service is started
     * and whether each frame goes through prepareData.
     */
    private static boolean mMqttTransmitFlag;
    private final static int mMsg_DrawEcg = 0x00;

    private MagitorMonitorControl mMagitorMonitorControl;

    /**
     * Both thresholds are checked in saveEcgData: at least 60 counted seconds and at least 10
     * beats reported by EcgAlgorithm, or the measurement is discarded.
     */
    private final int MIN_MEASURE_TIME_S = 60;
    private final int MIN_HEART_COUNT = 10;

    /**
     * True while the user has asked for a measurement. readyForWorking starts measuring only when
     * it is set. It is cleared on a confirmed stop, on a reconnect or scan timeout, and by a key
     * press in the progress dialog.
     */
    private boolean startBtnStatus = false;

    public ProgressDialog mProgressDialog;
    private boolean startFlag = false;
    /**
     * Set when a reconnect times out while another activity is on top, so that onResume can run
     * the deferred save through timeOutEvent.
     */
    private boolean timeOutFlag = false;

    /**
     * Holds the latest frame from the receiver. The handler reads this field when the message is
     * handled, not a copy taken when the message was sent.
     */
    private double[] ecg;

    /**
     * isStartCount is armed by the start tap, so the first ECG broadcast starts the seconds timer
     * exactly once. isStopCount makes the timer stop rescheduling itself.
     */
    private boolean isStartCount = false;
    private boolean isStopCount = false;

    /**
     * Counts handled frames so that the elapsed-time label is rewritten only on every fifth frame.
     */
    private int refreshCount = 0;
    private int batchIndex = 0;

    /**
     * 252 shorts: index 0 is heart rate, index 1 is battery, then five blocks of 50 samples.
     */
    private short[] shortData = new short[252];
    private int mPktId = 0;
    private int mPktIdLast = 0;
    private short heartRate = 0;
    /**
     * Seconds of measurement, counted by runnable. It is reset to 0 on each start tap, and it is
     * static, so it outlives this activity instance.
     */
    private static int ECGCountLen = 0;
    private int batteryLevel = 0;
    private int rssiLevel = 0;
    private boolean reStartFlag = false;
    /**
     * Set true in onResume and false in onPause; isEcgActivityFront reports it.
     */
    private boolean isFront = true;

    public boolean isEcgActivityFront() {
        return isFront;
    }

    /**
     * Callbacks from MagitorMonitorControl, installed in onCreate. Scanning and reconnecting show
     * the progress dialog, and the timeout and ready callbacks change the measurement state.
     */
    MagitorMonitorControl.MonitorStatusListener mMonitorStatusListener = new MagitorMonitorControl.MonitorStatusListener() {
        @Override
        public void scanning() {
            Logger.i("scanning");
            showMonitorisConnecting("正在扫描设备");
        }

        @Override
        public void stopScanning() {
            Logger.i("stopScanning");
        }

        @Override
        public void scanTimeout() {
            Logger.i("scanTimeout");
            showMonitorIsNotFound();
        }

        @Override
        public void connecting() {

        }

        @Override
        public void connected() {
            Logger.i("conntected");
        }

        @Override
        public void disconnected() {
            Logger.i("disconnected");
        }

        @Override
        public void reconnecting() {
            Logger.i("reconnecting");
            showMonitorisConnecting("正在重连设备");
        }

        // If this activity is on top, the monitor is stopped and the data saved or discarded now.
        // Otherwise the save waits for onResume through timeOutFlag. In both cases the dialog is
        // dismissed, the request is cleared and the seconds timer stops.
        @Override
        public void reconnectTimeout() {
            Logger.i("reconnectTimeout");
            if (isActivityTop(current_ecg.class, mContext)) {
                mMagitorMonitorControl.monitorStop();
                saveEcgData();
                mDrawView.cleanScreen();
                showHintView();
            } else {
                timeOutFlag = true;
            }
            mProgressDialog.dismiss();
            startBtnStatus = false;
            isStopCount = true;
        }

        // A ready event starts the measurement only when the user has pressed start. Otherwise it
        // only closes the dialog.
        @Override
        public void readyForWorking() {
            Logger.i("readyForWorking");
            dismissProgressDialog();
            if (startBtnStatus) {
                startMeasure();
            }
        }

        public void dataIntervalException() {
            Logger.i("dataIntervalException");
        }

    };

    /**
     * Created on the main thread, so it runs there. mReceive fills the fields and sends
     * mMsg_DrawEcg, and this handler then draws, and forwards the frame to MQTT when that is
     * enabled.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == mMsg_DrawEcg) {
                upDateDrawSurface(ecg, heartRate, rssiLevel, (short) batteryLevel);
                if (mMqttTransmitFlag) {
                    prepareData(ecg, heartRate, (short) batteryLevel);
                }
            }
        }
    };

    ScreenReceiverUtil.SreenStateListener mScreenStateListener = new ScreenReceiverUtil.SreenStateListener() {
        @Override
        public void onSreenOn() {
            Logger.i("onScreenON");
        }

        @Override
        public void onSreenOff() {
            Logger.i("onScreenOff");
        }

        @Override
        public void onUserPresent() {
        }
    };

    /**
     * Each handled frame refreshes the trace, heart rate, time label (throttled), signal icon and
     * battery icon, in that order.
     */
    private void upDateDrawSurface(double[] ecg, short heartRateInMessage, int rssi, int batteryStatus) {
        drawEcgView(ecg);
        upDataHeartRate(heartRateInMessage);
        upDataMeasureTime();
        upDateMonitorRssi(rssi);
        upDateMonitorBatteryLevel(batteryStatus);
    }

    /**
     * Levels 1 to 4 pick a signal image. Any other value, including the default of 100 used when
     * the extra is missing, leaves the current icon as it is.
     */
    private void upDateMonitorRssi(int rssi) {
        switch (rssi) {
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
            default:
                break;
        }
    }

    /**
     * Bands of ten percent: for example 45 falls in the below-50 band and shows battery_6, and 95
     * shows battery_1. Any value below 10, negatives included, shows battery_10, and a value above
     * 100 leaves the icon unchanged.
     */
    private void upDateMonitorBatteryLevel(int batteryStatus) {
        if (batteryStatus < 10) {
            mImageBattery.setImageResource(R.drawable.battery_10);
        } else if (batteryStatus < 20) {
            mImageBattery.setImageResource(R.drawable.battery_9);
        } else if (batteryStatus < 30) {
            mImageBattery.setImageResource(R.drawable.battery_8);
        } else if (batteryStatus < 40) {
            mImageBattery.setImageResource(R.drawable.battery_7);
        } else if (batteryStatus < 50) {
            mImageBattery.setImageResource(R.drawable.battery_6);
        } else if (batteryStatus < 60) {
            mImageBattery.setImageResource(R.drawable.battery_5);
        } else if (batteryStatus < 70) {
            mImageBattery.setImageResource(R.drawable.battery_4);
        } else if (batteryStatus < 80) {
            mImageBattery.setImageResource(R.drawable.battery_3);
        } else if (batteryStatus < 90) {
            mImageBattery.setImageResource(R.drawable.battery_2);
        } else if (batteryStatus <= 100) {
            mImageBattery.setImageResource(R.drawable.battery_1);
        }
    }

    /**
     * Returns false for any input without looking at the running services.
     */
    public boolean isServiceRunning(final String service, Context context) {
        return false;
    }

    /**
     * Handles two actions. An ECG frame starts the timer on the first frame only, copies the
     * extras into fields with defaults (heart rate 0, battery 0, rssi 100, packet id 0) and queues
     * a draw. The result action opens the result screen.
     */
    private BroadcastReceiver mReceive = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action.equals(MagitorMonitorControl.ACTION_ECGDATA_CHANGE)) {
                startCount();
                ecg = intent.getDoubleArrayExtra("ECGDATA");
                heartRate = intent.getShortExtra("HEATRATE", (short) 0);
                batteryLevel = intent.getIntExtra("DEVICEBAT", 0);
                rssiLevel = intent.getIntExtra("DEVICERSSI", 100);
                mPktId = intent.getIntExtra("PKTID", 0);
                Message m = new Message();
                m.what = mMsg_DrawEcg;
                mHandler.sendMessage(m);
            } else if (action.equals(MagitorMonitorControl.ACTION_INTENT_ACTIVITY)) {
                Logger.i("测量结束，跳转到测量结果页面");
                startMeasureResultActivity(intent);
            }
        }
    };

    /**
     * Passes the serialized ecgdata extra through to measure_result. FLAG_ACTIVITY_CLEAR_TOP
     * clears any activities above an existing instance of it.
     */
    private void startMeasureResultActivity(Intent intent) {
        Intent resultintent = new Intent(this, measure_result.class);
        resultintent.putExtra("ecgdata", intent.getSerializableExtra("ecgdata"));
        resultintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(resultintent);
    }

    /**
     * Only logs the new adapter state; it does not change the measurement.
     */
    private BroadcastReceiver mBluetoothStateChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            switch (action) {
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    Logger.i("BluetoothAdapter State = " + state);
                    break;
            }
        }
    };


    private void alterDialogShow() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("固件升级提示：");
        builder.setMessage("发现新版本");
        builder.setCancelable(false);
        builder.setPositiveButton("升级", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Logger.i("固件下载完成，跳转到设备管理界面");
            }
        });
        builder.show();
    }

    /**
     * Ticks once per second and reschedules itself until isStopCount is set. For example, 60 ticks
     * give ECGCountLen = 60, which meets MIN_MEASURE_TIME_S.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            //计时器
            if (!isStopCount) {
                ECGCountLen = ECGCountLen + 1;
                mHandler.postDelayed(runnable, 1000);
            }
        }
    };

    /**
     * Called on every ECG broadcast, but isStartCount is cleared on the first call, so only one
     * timer chain runs per start tap. Because the timer starts at the first frame, time spent
     * connecting is not counted.
     */
    private void startCount() {
        if (isStartCount) {
            isStartCount = false;
            mHandler.postDelayed(runnable, 1000);
        }
    }

    /**
     * Android 8 and later require startForegroundService for starting a service that way. The
     * thread that runs this is blocked for 200 ms after the start request before connectDevice is
     * called.
     */
    Runnable reStartService = new Runnable() {
        @Override
        public void run() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(new Intent(getApplicationContext(), BluetoothLeService.class));
            } else {
                startService(new Intent(getApplicationContext(), BluetoothLeService.class));
            }
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            ProfileScanning.connectDevice();
        }
    };

    /**
     * Posted 100 ms after onResume when a reconnect timed out in the background. It clears the
     * flag, restores the start view and runs the save or discard that was put off.
     */
    Runnable timeOutEvent = new Runnable() {
        @Override
        public void run() {
            timeOutFlag = false;
            showHintView();
            saveEcgData();
            return;
        }
    };

    /**
     * Reads the MQTT flag before anything uses it. The monitor control is taken from getInstance,
     * registers its own receivers and gets this screen's listener. The MQTT service is started
     * only when the flag is set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_current_ecg);
        mContext = getApplicationContext();
        mMqttTransmitFlag = Utils.getBooleanSharedPreference(current_ecg.this, "mqtt_transmit_flag");
        mScreenListener = new ScreenReceiverUtil(this);
        mScreenListener.setScreenReceiverListener(mScreenStateListener);
        isServiceRunning("com.example.hp.xinmimagicmed.Service.BluetoothLeService", this);
        viewInit();
        mMagitorMonitorControl = MagitorMonitorControl.getInstance(getApplicationContext());
        mMagitorMonitorControl.registerReceiver();
        mMagitorMonitorControl.setMonitorStatusListener(mMonitorStatusListener);
        if (mMqttTransmitFlag) {
            startService(new Intent(current_ecg.this, MQTTService.class));
        }
    }

    /**
     * Looks up the views, sets up a horizontal tag list, routes taps to onClick and hides the mark
     * area when the screen was opened from the friend flow.
     */
    private void viewInit() {
        mTvPageTitle = findViewById(R.id.tv_title);
        setPageTitle();
        mImageStart = findViewById(R.id.image_start);
        mImageBattery = findViewById(R.id.image_battery);
        mImageSignal = findViewById(R.id.image_singnal);
        linear_hint = findViewById(R.id.relative_hint);
        relative_realheart = findViewById(R.id.relative_realheart);
        relative_realheart.setVisibility(View.INVISIBLE);
        mTvHeartRate = findViewById(R.id.heart_rate);
        mMapBGView = findViewById(R.id.mapmin);
        mDrawView = findViewById(R.id.cardiograph3);
        linear_mark = findViewById(R.id.linear_mark);
        ll_taglaout = findViewById(R.id.ll_tag);
        tag_view = findViewById(R.id.tag_view);
        iv_addhistory = findViewById(R.id.iv_addhistory);
        realTime = findViewById(R.id.tv_realtime);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        tag_view.setLayoutManager(layoutManager);
        mAdapter = new TagAdapter(this, new ArrayList<>());
        tag_view.setAdapter(mAdapter);
        findViewById(R.id.image_back).setOnClickListener(this);
        findViewById(R.id.text_fastoper).setOnClickListener(this);
        mImageStart.setOnClickListener(this);
        linear_mark.setOnClickListener(this);
        iv_addhistory.setOnClickListener(this);
        if (sp_manager.getFriendTag(this) == 1) {//jumped from friend
            linear_mark.setVisibility(View.INVISIBLE);
        }

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                Logger.i("正在扫描设备时点击返回");
                if (startBtnStatus) {
                    startBtnStatus = false;
                    mMagitorMonitorControl.monitorStopScan();
                    showHintView();
                }
                return false;
            }
        });
    }

    private void setPageTitle() {
        if (sp_manager.getFriendTag(this) == 0) {
            mTvPageTitle.setText("心电监测");
        } else {
            mTvPageTitle.setText("好友体验");
        }
    }

    /**
     * The start button toggles. When measuring, a tap asks for confirmation to stop. Otherwise it
     * resets the trace, the time label and the counter, arms the timer and starts.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.image_back:
                onBackPressed();
                break;
            case R.id.image_start:
                if (startBtnStatus) {
                    stopMeasure();
                } else {
                    startBtnStatus = true;
                    isStartCount = true;
                    isStopCount = false;
                    mDrawView.DataInit();
                    resetMeasureTime();
                    ECGCountLen = 0;
                    startMeasure();
                }
                break;
            case R.id.text_fastoper:
                Intent intent = new Intent(current_ecg.this, fast_operate.class);
                startActivity(intent);
                break;
            case R.id.iv_addhistory:
                mark_dialog mark_dialog = new mark_dialog(current_ecg.this, 0, "");
                mark_dialog.show();
                break;
            case R.id.linear_mark:
                mark_dialog mark_dialog1 = new mark_dialog(current_ecg.this, 0, "");
                mark_dialog1.show();
                break;
            default:
                break;
        }
    }

    /**
     * Called from onResume and paired with unregisterReceiver in onPause, so frames are only
     * handled while the screen is in front.
     */
    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(MagitorMonitorControl.ACTION_ECGDATA_CHANGE);
        intentFilter.addAction(MagitorMonitorControl.ACTION_INTENT_ACTIVITY);
        // From API 33 the receiver is registered not exported, so only this app's broadcasts reach
        // it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            current_ecg.this.registerReceiver(mReceive, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            current_ecg.this.registerReceiver(mReceive, intentFilter);
        }

        IntentFilter intentFilter2 = new IntentFilter();
        intentFilter2.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        current_ecg.this.registerReceiver(mBluetoothStateChangeReceiver, intentFilter2);
    }

    /**
     * Called from both onPause and onDestroy. Unregistering a receiver that is not registered
     * throws IllegalArgumentException, which the catch absorbs.
     */
    private void unregisterReceiver() {
        try {
            current_ecg.this.unregisterReceiver(mReceive);
            current_ecg.this.unregisterReceiver(mBluetoothStateChangeReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void drawEcgView(double[] ecg) {
        mDrawView.ECGDataUpdate(ecg);
    }

    /**
     * For example, frames 1 to 4 only count up, and frame 5 resets the counter and shows
     * ECGCountLen formatted by TimeUtils.
     */
    private void upDataMeasureTime() {
        refreshCount++;
        if (refreshCount >= 5) {
            refreshCount = 0;
            realTime.setText(TimeUtils.getRealTime(ECGCountLen));
        }
    }

    /**
     * A rate of zero or below, including the default of 0 used when the extra is missing, keeps
     * the previous text.
     */
    private void upDataHeartRate(short heartRate) {
        if (heartRate > 0) {
            mTvHeartRate.setText(String.valueOf(heartRate));
        }
    }

    private void resetMeasureTime() {
        realTime.setText("00:00:00");
    }

    /**
     * Called on a scan timeout: it resets the button image, clears the request, shows a toast and
     * closes the dialog.
     */
    private void showMonitorIsNotFound() {
        mImageStart.setImageResource(R.drawable.start_button);
        startBtnStatus = false;
        Toast.makeText(this, "附近未搜索到设备！", Toast.LENGTH_LONG).show();
        mProgressDialog.dismiss();
    }

    /**
     * One ProgressDialog is reused for both scanning and reconnecting; only the message changes.
     */
    private void showMonitorisConnecting(String message) {
        mProgressDialog.setTitle("蓝牙连接提示：");
        mProgressDialog.setMessage(message);
        mProgressDialog.show();
    }

    private void dismissProgressDialog() {
        mProgressDialog.dismiss();
    }

    private void showMeasureView() {
        mImageStart.setImageResource(R.drawable.stop_button);
        linear_hint.setVisibility(View.INVISIBLE);
        relative_realheart.setVisibility(View.VISIBLE);

    }

    private void showHintView() {
        mImageStart.setImageResource(R.drawable.start_button);
        linear_hint.setVisibility(View.VISIBLE);
        relative_realheart.setVisibility(View.INVISIBLE);
    }

    /**
     * When the monitor is not ready yet, the view stays on the hint. readyForWorking calls this
     * again once the device is ready, and then the measuring view appears.
     */
    private void startMeasure() {
        if (mMagitorMonitorControl.isMonitorReady() == true) {
            showMeasureView();
        }
        mMagitorMonitorControl.monitorStart();
    }

    /**
     * Cancel does nothing. Confirm clears the request, stops the timer, resets the heart-rate
     * label, stops the monitor and saves or discards the data.
     */
    private void stopMeasure() {
        new AlertDialog.Builder(current_ecg.this).setTitle("")
                .setMessage("确认结束本次测量吗")
                .setCancelable(false)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        startBtnStatus = false;
                        isStopCount = true;
                        mTvHeartRate.setText("--");
                        mMagitorMonitorControl.monitorStop();
                        saveEcgData();
                    }
                })
                .create().show();
    }

    /**
     * Clears the trace, then saves only if both thresholds hold. For example, 75 s with 8 beats
     * fails the beat check, so the data is discarded and the invalid-data message is shown.
     */
    private void saveEcgData() {
        mDrawView.cleanScreen();
        if (ECGCountLen >= MIN_MEASURE_TIME_S && EcgAlgorithm.getInstance(this).getEcgHeartCount() >= MIN_HEART_COUNT) {
            mMagitorMonitorControl.monitorSaveEcgDataAndXML();
        } else {
            EcgAlgorithm.getInstance(this).ecgMeasureDiscard();
            showHintView();
            showAlterDialog();
        }
    }

    /**
     * The message depends only on time. A short run always gets the too-short message, even when
     * its beat count is also low.
     */
    private void showAlterDialog() {
        AlertDialog alert = new AlertDialog.Builder(current_ecg.this).create();
        if (ECGCountLen < MIN_MEASURE_TIME_S) {
            alert.setMessage("您的有效测量时间过短，不会生成测量记录！");
        } else {
            alert.setMessage("无效的心电数据，请检查您的设备是否正确佩戴！");
        }
        alert.setButton(AlertDialog.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                alert.dismiss();
            }
        });
        alert.show();
    }

    /**
     * Fills shortData across five frames. The header keeps the previous heart rate when the new
     * one is 0. Each sample is scaled by 81.24 and cast to short, so 1.5 becomes 121.86 and then
     * 121. Only the first 50 samples of each frame are used.
     */
    private void prepareData(double[] ecg, short heartRate, short batt) {
        if (heartRate > 0) {
            shortData[0] = heartRate;
        }
        shortData[1] = batt;
        // batchIndex counts frames from 1 to 5 and is reset to 0 after the fifth, so every fifth
        // call publishes. The count is kept across measurements; a run that stops mid-batch leaves
        // its partial frames to be combined with the next run's first ones.
        batchIndex++;
        if (batchIndex <= 5) {
            for (int i = 0; i < 50; i++) {
                if (batchIndex == 1) {
                    shortData[i + 2] = (short) (81.24 * ecg[i]);
                } else {
                    // Block offset for frame batchIndex is 2 + (batchIndex - 1) * 50, e.g. the
                    // third frame writes indices 102..151. For batchIndex == 1 this formula gives
                    // the same result as the branch above.
                    shortData[i + 2 + (batchIndex - 1) * 50] = (short) (81.24 * ecg[i]);
                }
            }
            if (batchIndex == 5) {
                batchIndex = 0;
                // Each short is written low byte first: for example 300 (0x012C) becomes 0x2C,
                // 0x01. 252 shorts give 504 bytes per publish.
                byte[] sourceData = new byte[504];
                for (int i = 0; i < 252; i++) {
                    sourceData[2 * i] = (byte) shortData[i];
                    sourceData[2 * i + 1] = (byte) (shortData[i] >> 8);
                }
                MQTTService.publishBytes(sourceData);
            }
        }
    }

    /**
     * While a measurement runs, leaving is blocked by a dialog. Otherwise main_menu is opened with
     * Flag "1" and this activity finishes.
     */
    @Override
    public void onBackPressed() {
        if (MagitorMonitorControl.isMonitorInMeasuring()) {
            AlertDialog alert = new AlertDialog.Builder(current_ecg.this).create();
            alert.setMessage("请结束测量后再次退出！");
            alert.setButton(AlertDialog.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    alert.dismiss();
                }
            });
            alert.show();
        } else {
            Intent intent = new Intent(current_ecg.this, main_menu.class);
            intent.putExtra("Flag", "1");
            startActivity(intent);
            super.onBackPressed();
        }
    }

    private void showMonitorInLowPower() {
    }

    /**
     * Announces the resume and registers receivers. A pending timeout runs the deferred save;
     * otherwise the view is matched to whether the monitor is measuring. The trace is then
     * re-gridded to the background spacing and reset.
     */
    @Override
    protected void onResume() {
        Intent intent = new Intent();
        intent.setAction(Constant.Action.ACTIVITY_RESUME);
        sendBroadcast(intent);
        super.onResume();
        isFront = true;
        registerReceiver();
        if (timeOutFlag) {
            mHandler.postDelayed(timeOutEvent, 100);
        } else {
            if (MagitorMonitorControl.isMonitorInMeasuring()) {
                showMeasureView();
            } else {
                showHintView();
            }
        }
        mDrawView.setGridPixel(mMapBGView.getMapSpace());
        mDrawView.DataInit();
    }

    /**
     * Frames are not received while paused, but the seconds timer keeps running because its
     * callbacks stay on the handler.
     */
    @Override
    protected void onPause() {
        unregisterReceiver();
        super.onPause();
        isFront = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Clears the friend tag. Removing all handler callbacks stops the timer and any pending
     * timeout or draw. It also stops the screen listener and unregisters the receivers.
     */
    @Override
    protected void onDestroy() {
        storeResource();
        releaseResource();
        super.onDestroy();
    }

    private void storeResource() {
        if (sp_manager.getFriendTag(this) == 1) {
            sp_manager.saveFriendTag(this, 0);
        }
    }

    private void releaseResource() {
        mHandler.removeCallbacksAndMessages(null);
        mScreenListener.stopScreenReceiverListener();
        unregisterReceiver();
    }

    @Override
    public void onTrimMemory(int i) {
        Logger.i("onTrimMemory" + i);
        super.onTrimMemory(i);
    }

    /**
     * Created in onCreate with mScreenStateListener and stopped in releaseResource.
     */
    private ScreenReceiverUtil mScreenListener;

    /**
     * Compares the class name of the top activity of the first task returned by getRunningTasks(1)
     * with the given class.
     */
    private boolean isActivityTop(Class cls, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        ComponentName name = manager.getRunningTasks(1).get(0).topActivity;
        if (name.getClassName().equals(cls.getName())) {
            return true;
        }
        return false;
    }
}
