/*
 * Drives one BLE ECG monitor from scanning through measurement, and also runs a row-by-row
 * firmware upgrade, all from one singleton with mostly static state. mGattUpdateReceiver turns
 * connection events and characteristic reads into a fixed setup chain: services discovered,
 * firmware read, command-state read, notification enabled, then ready. Each step is posted through
 * mHandler. While measuring, the same receiver parses incoming ECG packets, feeds them to
 * EcgAlgorithm and rebroadcasts the results. mMonitorStatus is the shared state machine that
 * monitorStart, monitorStop, both receivers and the reconnect timer read and move, and only a
 * disconnect while measuring starts automatic reconnection. mGattOTAStatusReceiver steps through
 * the bootloader exchange, keeping its step, row number and byte offset in shared preferences so
 * each response resumes where the last command stopped.
 */
package com.example.hp.xinmimagicmed.mgcmonitor;

import android.app.NotificationManager;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;

import com.example.hp.xinmimagicmed.CommonUtils.Utils;
import com.example.hp.xinmimagicmed.Service.BluetoothLeService;
import com.example.hp.xinmimagicmed.bluetoothle.BlueUUIDS;
import com.example.hp.xinmimagicmed.bluetoothle.ProfileScanning;
import com.example.hp.xinmimagicmed.otafirmwareupdate.BootLoaderUtils;
import com.example.hp.xinmimagicmed.otafirmwareupdate.CustomFileReader;
import com.example.hp.xinmimagicmed.otafirmwareupdate.FileReadStatusUpdater;
import com.example.hp.xinmimagicmed.otafirmwareupdate.OTAFirmwareWrite;
import com.example.hp.xinmimagicmed.otafirmwareupdate.OTAFlashRowModel;
import com.zenletro.model.ECGBlock;
import com.zenletro.protocol.EcgAlgorithm;
import com.zenletro.protocol.parser.MagitorMonitorDataParser;
import com.zenletro.utils.appConfigure;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * Implements FileReadStatusUpdater so CustomFileReader can report read progress through
 * onFileReadProgressUpdate, which starts the bootloader exchange once the last line has been read.
 */
public class MagitorMonitorControl implements FileReadStatusUpdater{

    private static int heartCount = 0;
    /**
     * Static and set only by the first getInstance call; every receiver registration, preference
     * access and broadcast in this class goes through it.
     */
    private static Context mContext;
    private static MagitorMonitorControl magitorMonitorControl;

    /**
     * Each action is the class's full name with the suffix appended directly, with no separator,
     * e.g. com.example.hp.xinmimagicmed.mgcmonitor.MagitorMonitorControlACTION_DEVICE_NOFOUND.
     */
    public static final String ACTION_DEVICE_NOFOUND = MagitorMonitorControl.class.getName() + "ACTION_DEVICE_NOFOUND";
    public static final String ACTION_ECGDATA_CHANGE = MagitorMonitorControl.class.getName() + "ACTION_ECGDATA_CHANGE";
    public static final String ACTION_INTENT_ACTIVITY = MagitorMonitorControl.class.getName()+ "ACTION_INTENT_ACTIVITY";
    public static final String ACTION_DEVICE_DISCONNECTED_UNEXPECTED = MagitorMonitorControl.class.getName() + "ACTION_DEVICE_DISCONNECTED_UNEXPECTED";

    public static final String ACTION_MONITOR_READY = MagitorMonitorControl.class.getName() + "ACTION_MONITOR_READY";

    public static final String ACTION_OTA_UPGRADE = MagitorMonitorControl.class.getName() + "ACTION_OTA_UPGRADE";
    public static final String ACTION_DEVICE_DISCONNECTED = MagitorMonitorControl.class.getName() + "ACTION_DEVICE_DISCONNECTED";
    public static final String ACTION_DEVICE_CONNECTING = MagitorMonitorControl.class.getName() + "ACTION_DEVICE_CONNECTING";

    /**
     * Set from the firmware-version read and saved to preferences; the disconnect branch compares
     * it as text against "2.0.3" to choose the reconnect window.
     */
    public static String mOldFirmwareVersion = "";

    /**
     * These handles are static and are assigned only in prepareGattServices; SendCommandToMonitor
     * returns false while mCommandCharacteristic is still null, so commands sent before service
     * discovery fail on every retry.
     */
    public static BluetoothGattCharacteristic mTransferCharacteristic;
    public static BluetoothGattCharacteristic mCommandCharacteristic;


    public static BluetoothGattCharacteristic mBatteryLevelCharacteristic;
    public static BluetoothGattCharacteristic mFirmwareVersionCharacteristic;//固件版本
    public static BluetoothGattCharacteristic mOTACharacteristic;//OTA升级

    private static ArrayList<HashMap<String, BluetoothGattService>> mGattServiceData = new ArrayList<HashMap<String, BluetoothGattService>>();
    private static ArrayList<HashMap<String, BluetoothGattService>> mGattServiceFindMeData = new ArrayList<HashMap<String, BluetoothGattService>>();
    private static ArrayList<HashMap<String, BluetoothGattService>> mGattServiceProximityData = new ArrayList<HashMap<String, BluetoothGattService>>();
    private static ArrayList<HashMap<String, BluetoothGattService>> mGattServiceSensorHubData = new ArrayList<HashMap<String, BluetoothGattService>>();
    private static ArrayList<HashMap<String, BluetoothGattService>> mGattdbServiceData = new ArrayList<HashMap<String, BluetoothGattService>>();
    private static ArrayList<HashMap<String, BluetoothGattService>> mGattServiceMasterData = new ArrayList<HashMap<String, BluetoothGattService>>();


    /**
     * mFileupgradeStarted becomes true when the enter-bootloader command is sent and false again
     * after the exit-bootloader response, at which point mFileupgradeFinished is set.
     */
    private static boolean mFileupgradeStarted = false;
    private static boolean mFileupgradeFinished = false;
    private static boolean mMonitorInOtaMode = false;
    private static boolean mReconnectFailed = false;

    /**
     * Holds one of the MONITOR_STATUS_* values; being static, the receivers, mHandler and the
     * timer callbacks all see the same value.
     */
    private static int mMonitorStatus = 0;  //蓝牙工作状态
    private static int mMonitorMode = 0;  //模式
    private static boolean mMonitorIsWorking = false;

    /**
     * Setup moves INITIAL → SCANNING (monitorScan) → CONNECTED (GATT connected) → READY
     * (msg_MeasureStart) → MEASURING (monitorStart). If CONNECTED has not become READY after 2 s,
     * the connect branch disconnects and marks MEASURING so the reconnect path runs. Any
     * disconnect outside MEASURING returns to INITIAL.
     */
    private static final int MONITOR_STATUS_INITIAL = 0;
    private static final int MONITOR_STATUS_SCANNING = 1;
    private static final int MONITOR_STATUS_CONNECTING = 2;
    private static final int MONITOR_STATUS_CONNECTED = 3;
    private static final int MONITOR_STATUS_DISCONNECTED = 4;
    private static final int MONITOR_STATUS_MEASURING = 5;
    private static final int MONITOR_STATUS_READY = 6;
    private static final int MONITOR_STATUS_OTA = 7;

    /**
     * Passed in milliseconds to ProfileScanning.scanLeDevice by monitorScan, so one scan lasts 60
     * s.
     */
    private static final int SCAN_PERIOD_TIMEOUT_1_MIN = 60000;
    private static final int SCAN_PERIOD_TIMEOUT_7_MIN = 420000;
    private static final int SCAN_PERIOD_TIMEOUT_30_MIN = 1800000;

    private static final int HANDLER_DELAY_S = 10000;

    /**
     * Bytes 0–1 (0x23, 0x01) are the pair the receiver looks for in a Command read to decide the
     * monitor is already measuring; mStopCMD keeps 0x23 and puts 0x00 in byte 1.
     */
    private static byte[] mStartCMD = {0x23,0x01,30,0,0,0,0,0,0,0,0,0}; // 开始测量命令，[2] 为重连时间（分钟）
    private static byte[] mStopCMD = {0x23,0x00};
    private static byte[] mOtaCMD = {0x0a};
    private static byte[] adv_name = {0,0,0,0,0,0};

    /**
     * Filled from the firmware file header in prepareFileWriting. The first OTA step only
     * continues when the device reports the same silicon ID and revision, and mCheckSumType is
     * passed to every bootloader command.
     */
    private static String mSiliconID;
    private static String mSiliconRev;
    private static String mCheckSumType;

    private static OTAFirmwareWrite mOtaFirmwareWrite;

    /**
     * Rows parsed from the firmware file; the PREF_PROGRAM_ROW_NO preference indexes into this
     * list, so it must be loaded before any OTA status broadcast is handled.
     */
    private ArrayList<OTAFlashRowModel> mFlashRowList;

    /**
     * Total line count from the file reader; onFileReadProgressUpdate compares against it, and the
     * row-verify step divides by it to get a percentage.
     */
    private int mTotalLines = 0;
    /**
     * Row range reported by the bootloader for the current array; writeProgrammableData sends
     * nothing for rows whose number falls outside it.
     */
    private int mStartRow;
    private int mEndRow;
    /**
     * Checked by the delayed file read in prepareFileWriting, which only loads the rows while this
     * is true.
     */
    private boolean mHandlerFlag = true;

    private static byte[] ecgDataArray ;// 多包心电数据

    /**
     * Firmware image path read by prepareFileWriting.
     */
    private String mCurrentFilePath = appConfigure.FW_FILE_PATH;

    private static EcgAlgorithm mEcgAlgorithm;
    /**
     * One parser instance turns every ECG packet, single or batched, into an ECGBlock.
     */
    private static MagitorMonitorDataParser mMagitorMonitorDataParser = new MagitorMonitorDataParser();

    private CountDownTimer mCountDownTimer;
    /**
     * Reconnect window in seconds, handed to startCountDownTimer, which converts it to
     * milliseconds.
     */
    private int timeoutLen = 0;

    /**
     * Little-endian sequence number of the last single ECG packet, rebuilt from its first two
     * bytes.
     */
    private int seqId = 0;//当前手环发过来的包的编号
    private int oldSeqId = 0;//上次接受到的包的编号
    private MonitorStatusListener mMonitorStatusListener;
    /**
     * Prevents double registration and unregistering when not registered;
     * Context.unregisterReceiver throws IllegalArgumentException for a receiver that is not
     * registered.
     */
    private boolean mReceiversRegistered;

    /**
     * Message codes for mHandler, each posted when the previous setup step's broadcast arrives:
     * services found → read firmware → read command state → enable notification → ready.
     */
    private final int msg_AllServiceFound = 0;
    private final int msg_ReadCmdStatus = 1;
    private final int msg_SetNotification = 2;
    private final int msg_MeasureStart = 3;

    public interface MonitorStatusListener {
        void scanning();// 扫描中

        void readyForWorking();// 就绪模式

        void connecting();

        void connected();// 连接上

        void disconnected();// 连接断开

        void dataIntervalException();// 数据出现问题

        void stopScanning();

        void reconnecting();// 重新连接中

        void reconnectTimeout();// 重连超时

        void scanTimeout();// 扫描超时
    }

    /**
     * The receivers, mHandler and the reconnect timer call the listener without a null check, so
     * set it before scanning or connecting.
     */
    public void setMonitorStatusListener(MonitorStatusListener monitorStatusListener) {
        this.mMonitorStatusListener = monitorStatusListener;
    }

    /**
     * Runs each setup step as its own message, so the next GATT operation starts from the message
     * loop after the broadcast that finished the previous step has returned. It is bound to the
     * looper of the thread that first calls getInstance.
     */
    Handler mHandler = new Handler() {

        private int retry = 5;
        boolean status = false;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what)
            {
                case msg_AllServiceFound:
                    monitorReadFirmware();
                    break;
                case msg_ReadCmdStatus:
                    monitorReadCommandCharacteristic();
                    break;
                case msg_SetNotification:
                    monitorSetTransferCharacteristicNotification(true);
                    break;
                case msg_MeasureStart:
                    // The last step of the setup chain. Setting READY here also makes the 2-second
                    // check in the connect branch skip its forced disconnect.
                    mMonitorStatus = MONITOR_STATUS_READY;
                    mMonitorStatusListener.readyForWorking();
                    break;
                default:
                    break;
            }


        }
    };

    /**
     * Reached only through getInstance. Copies the saved reconnect time into byte 2 of the start
     * command. A stored 0 means unset and becomes 30, giving a reconnect window of 60 × 30 = 1800
     * s.
     */
    private MagitorMonitorControl(Context context){
        mContext = context;
        mEcgAlgorithm = EcgAlgorithm.getInstance(mContext);

        // 重连时间，未设置时默认30分钟
        int reconnect_time = Utils.getIntSharedPreference(mContext,"reconnect_time");
        if (reconnect_time == 0){
            reconnect_time = 30;
        }
        mStartCMD[2] = (byte)reconnect_time;

    }
    /**
     * Both receivers get the same filter, so each sees every action in it: mGattUpdateReceiver
     * acts on connection and data events, mGattOTAStatusReceiver on OTA status and bonding.
     */
    public void registerReceiver(){
        if (mReceiversRegistered) {
            return;
        }
        mReceiversRegistered = true;
        mContext.registerReceiver(mGattUpdateReceiver, Utils.makeGattUpdateIntentFilter());
        mContext.registerReceiver(mGattOTAStatusReceiver, Utils.makeGattUpdateIntentFilter());
    }

    public void unRegisterReceiver() {
        if (!mReceiversRegistered) {
            return;
        }
        mReceiversRegistered = false;
        mContext.unregisterReceiver(mGattUpdateReceiver);
        mContext.unregisterReceiver(mGattOTAStatusReceiver);
    }


    /**
     * Creates the instance on the first call only; the context passed then is kept, and contexts
     * passed later are ignored.
     */
    public static MagitorMonitorControl getInstance(Context context) {
        if (magitorMonitorControl == null) {
            magitorMonitorControl = new MagitorMonitorControl(context);
        }
        return magitorMonitorControl;
    }

    /**
     * Handles connection-lifecycle and data broadcasts. Every branch updates mMonitorStatus or
     * posts the next setup message, so the order in which these broadcasts arrive drives the whole
     * connection flow.
     */
    private BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            Bundle localBundle = intent.getExtras();

            // One data broadcast may carry several keys; each is checked on its own, so a single
            // intent can run more than one of the blocks below.
            if (BluetoothLeService.ACTION_DATA_AVAILABLE.equals(action)) {
                // Single ECG packets are dropped unless the status is MEASURING; sendData checks
                // the same condition again.
                if (localBundle.containsKey("EcgData") && isMonitorInMeasuring()){
                    byte[] packet = localBundle.getByteArray("EcgData");
                    if (packet != null && packet.length >= 2) {
                        // Builds the sequence number low byte first, e.g. packet[0]=0x34 and
                        // packet[1]=0x12 give 0x1234 = 4660; the masks stop sign extension of
                        // negative bytes.
                        seqId = ((packet[1]<<8) & 0xff00) | (packet[0] & 0x00ff);
                        sendData(mMagitorMonitorDataParser.BlueDataParser(packet), localBundle.getInt("Rssi"),true);
                    }

                }
                // Batched packets arrive as consecutive 57-byte blocks and are parsed one block at
                // a time.
                if (localBundle.containsKey("EcgData1") && isMonitorInMeasuring()){ // 多个心电包
                    ecgDataArray = localBundle.getByteArray("EcgData1");
                    byte[] packet = new byte[57];

                    // At most 10 whole blocks are taken: 600 bytes give min(10, 10) = 10 blocks,
                    // 200 bytes give 3 blocks with the last 29 bytes ignored, and a null array
                    // gives none.
                    int packetCount = ecgDataArray == null ? 0 : Math.min(10, ecgDataArray.length / 57);
                    for (int k=0;k<packetCount;k++) {
                        // The same 57-byte buffer is reused; each pass overwrites all 57 bytes
                        // before it is parsed.
                        for (int t = 0; t < 57; t++) {
                            packet[t] = ecgDataArray[k * 57 + t];
                        }
                        sendData(mMagitorMonitorDataParser.BlueDataParser(packet), localBundle.getInt("Rssi"),true);
                    }

                }
                // Reply to monitorReadFirmware. The version is stored in memory and in
                // preferences, then the command-state read is queued as the next step.
                if (localBundle.containsKey("FirwareVersion")){
                    mOldFirmwareVersion = localBundle.getString("FirwareVersion");
                    Utils.setStringSharedPreference(mContext,"firmware_version",mOldFirmwareVersion);

                    mHandler.sendEmptyMessage(msg_ReadCmdStatus);
                }
                if (localBundle.containsKey("Command")){
                    byte[] cmd = localBundle.getByteArray("Command");
                    // Matches the first two bytes of mStartCMD. A command array that is null or
                    // shorter than 2 bytes also counts as not working, so monitorStart will send
                    // the start command.
                    if (cmd != null && cmd.length >= 2 && cmd[0] == 0x23 && cmd[1] ==1){// 手环正常工作
                        mMonitorIsWorking = true;
                        Logger.i("Monitor is in Working");
                    } else {//手环未正常工作
                        mMonitorIsWorking = false;
                        Logger.i("Monitor is not Working");
                    }
                    // Notification is enabled in both cases; mMonitorIsWorking only decides later
                    // whether monitorStart sends the start command.
                    mHandler.sendEmptyMessage(msg_SetNotification);
                }

            } else if (ACTION_DEVICE_NOFOUND.equals(action)) {// 扫描超时
                Logger.i("扫描超时");
                // Sent when a scan finds no device; returning to INITIAL lets the next
                // monitorStart begin a new scan.
                mMonitorStatus = MONITOR_STATUS_INITIAL;
                mMonitorStatusListener.scanTimeout();

            } else if (BluetoothLeService.ACTION_GATT_CONNECTED.equals(action)) {// 连接上设备
                Logger.i("设备已连接");
                // A successful reconnect cancels the pending reconnect timeout so its onFinish
                // cannot report a timeout.
                if (mCountDownTimer != null) {
                    stopCountDownTimer();
                }
                mMonitorStatus = MONITOR_STATUS_CONNECTED;
                mMonitorStatusListener.connected();

                // If setup has not reached READY within 2 s, the link is dropped and the status is
                // set to MEASURING. A disconnect handled after this therefore takes the reconnect
                // branch and starts a fresh attempt.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mMonitorStatus == MONITOR_STATUS_CONNECTED){// 2s 后仍处于已连接状态则直接断开，重新计时
                            BluetoothLeService.disconnectDevice();
                            mMonitorStatus = MONITOR_STATUS_MEASURING;
                        }
                    }
                },2000);

            } else if (BluetoothLeService.ACTION_GATT_DISCONNECTED.equals(action)) {//断开连接时
                mMonitorStatusListener.disconnected();
                // Only a drop during MEASURING (or after the forced drop above) reconnects; every
                // other disconnect resets the status to INITIAL.
                if (mMonitorStatus == MONITOR_STATUS_MEASURING){// 测量中断开则重连，其它时候断开应是用户主动断开
                    Logger.i("意外断开连接");
                    // Notification on the old transfer characteristic is turned off before
                    // reconnecting; setup enables it again after the next service discovery.
                    if (mTransferCharacteristic != null) {
                        BluetoothLeService.setCharacteristicNotification(mTransferCharacteristic,false);
                    }

                    // compareToIgnoreCase compares the strings character by character, not
                    // numerically: "2.1.0" is at least "2.0.3" and gets the configurable window,
                    // while "1.9.9" gets the fixed 7 minutes.
                    if (mOldFirmwareVersion.compareToIgnoreCase("2.0.3")>=0){
                        // 断开连接后在此时间内重连
                        Logger.i("持续扫描30Min");
                        // Byte 2 of the start command holds minutes, so the default 30 gives 60 ×
                        // 30 = 1800 s.
                        timeoutLen = 60 * mStartCMD[2];// 重连超时时间
                        ProfileScanning.connectDevice();
                        startCountDownTimer(timeoutLen);
                    } else {
                        Logger.i("持续扫描7Min");
                        ProfileScanning.connectDevice();
                        // Fixed window of 7 minutes, 420 s.
                        timeoutLen = 60 *7;
                        startCountDownTimer(timeoutLen);
                    }
                    mMonitorStatusListener.reconnecting();
                } else {
                    mMonitorStatus = MONITOR_STATUS_INITIAL;
                }

            } else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED_UNEXPECTED".equals(action)) {

            } else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {// 发现服务
                // The firmware read starts only after the service list has been captured;
                // prepareGattServices returns false only when that list is null.
                if (prepareGattServices(BluetoothLeService.getSupportedGattServices())){
                    mHandler.sendEmptyMessage(msg_AllServiceFound);
                }

            } else if (BluetoothLeService.ACTION_WRITE_SUCCESS.equals(action)) {
                // Any write-success broadcast posts msg_MeasureStart, which sets the status to
                // READY and notifies the listener.
                mHandler.sendEmptyMessage(msg_MeasureStart);
            }
        }
    };
    /**
     * Static so sendData and the receiver can gate ECG processing on it; only MEASURING lets
     * packets through.
     */
    public static boolean isMonitorInMeasuring() {
        return mMonitorStatus == MONITOR_STATUS_MEASURING;
    }

    /*
     * 读取固件信息
     */
    private boolean monitorReadFirmware() {
        // Starts the read up to 5 times back to back and stops at the first call that returns
        // true. This only retries a read that fails to start; the value itself arrives later as
        // the FirwareVersion extra.
        boolean status = false;
        int tryCnt = 5;

        while (!status && tryCnt > 0) {
            status = BluetoothLeService.readCharacteristic(mFirmwareVersionCharacteristic);
            tryCnt--;
        }
        if (!status) {
            Logger.i("固件版本读取失败");
        }
        return status;
    }
    /*
     * 读取当前特征命令状态
     */
    private boolean monitorReadCommandCharacteristic() {
        // Same 5-try pattern; the reply arrives as the Command extra, which sets mMonitorIsWorking
        // and queues the notification step.
        boolean status = false;
        int tryCnt = 5;

        while (!status && tryCnt > 0) {
            status = BluetoothLeService.readCharacteristic(mCommandCharacteristic);
            tryCnt--;
        }
        if (!status) {
            Logger.i("命令状态读取失败");
        }
        return status;
    }
    /*
     * 开启特征值
     */
    private boolean monitorSetTransferCharacteristicNotification(boolean isEnabled) {
        // Same 5-try pattern on the transfer characteristic; the write-success broadcast that
        // follows moves setup to READY.
        boolean status = false;
        int tryCnt = 5;

        while (!status && tryCnt > 0) {
            status = BluetoothLeService.setCharacteristicNotification(mTransferCharacteristic,isEnabled);
            tryCnt--;
        }
        if (!status) {
            Logger.i("命令状态读取失败");
        }
        return status;
    }

    /**
     * times is in seconds and is multiplied by 1000, e.g. 1800 becomes a 1,800,000 ms timer that
     * ticks once per second. Each call creates a new timer and overwrites the field.
     */
    private void startCountDownTimer(long times) {
        mCountDownTimer = new CountDownTimer(times * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                Logger.i("onTick  " + millisUntilFinished / 1000);
            }
            @Override
            public void onFinish() {
                Logger.i("onFinish -- 倒计时结束");
                // 2: 已连接
                if (BluetoothLeService.getConnectionState() != 2) {
                    BluetoothLeService.disconnect();
                    mMonitorStatus = MONITOR_STATUS_INITIAL;
                    mMonitorStatusListener.reconnectTimeout();
                }
            }
        }.start();
    }

    /**
     * Expects a running timer; the connect branch checks for null before calling this.
     */
    private void stopCountDownTimer() {
        mCountDownTimer.cancel();
        mCountDownTimer = null;
    }


    /**
     * Records the characteristics this class uses from the four services it recognises. Services
     * it does not match are skipped, and a handle whose service is absent keeps whatever value it
     * held before.
     */
    private boolean prepareGattServices(List<BluetoothGattService> gattServices) {
        if (gattServices == null)
            return false;
        // Only these three lists are cleared here.
        mGattServiceData.clear();
        mGattServiceFindMeData.clear();
        mGattServiceMasterData.clear();

        for (BluetoothGattService gattService : gattServices) {

            HashMap<String, BluetoothGattService> currentServiceData = new HashMap<String, BluetoothGattService>();
            UUID serviceUUID = gattService.getUuid();

            if (serviceUUID.equals(BlueUUIDS.BLUE_SERVICE_UUID)) {
                mTransferCharacteristic = gattService.getCharacteristic(BlueUUIDS.BLUE_CHARACTERISTIC_UUID);//获取传输特征
                mCommandCharacteristic = gattService.getCharacteristic(BlueUUIDS.BLUE_CMD_UUID);//命令特征
                Logger.i("发现自定义服务");

            } else if (serviceUUID.equals(BlueUUIDS.DEVICE_INFORMATION_SERVICE)) {// 设备信息服务
                mFirmwareVersionCharacteristic = gattService.getCharacteristic(BlueUUIDS.FIRMWARE_REVISION_UUID);
                Logger.i("设备信息服务");

            } else if (serviceUUID.equals(BlueUUIDS.BATTERY_SERVICE)) {// 电池服务
                mBatteryLevelCharacteristic = gattService.getCharacteristic(BlueUUIDS.BATTERY_LEVEL);
                Logger.i("发现电池服务");

            } else if (serviceUUID.equals(BlueUUIDS.UUID_OTA_UPDATE_SERVICE)) {// OTA升级服务
                mOTACharacteristic = gattService.getCharacteristic(BlueUUIDS.UUID_OTA_UPDATE_CHARACTERISTIC);
                Logger.i("发现固件升级服务");
                // Set when the OTA service is present; it is cleared only after the
                // exit-bootloader response.
                mMonitorInOtaMode = true;
            }

        }

        // True for any non-null list, even one without the expected services.
        return true;
    }

    /*************************************************************************************
     *
     * 以下为监视器操作
     *
     *************************************************************************************/
    public boolean isMonitorReady() {
        // True only after the setup chain has finished and before monitorStart has moved the
        // status to MEASURING.
        return mMonitorStatus == MONITOR_STATUS_READY;
    }
    public void monitorDisconnect() {
        // Leaves mMonitorStatus to the disconnect broadcast, so a disconnect while MEASURING is
        // handled like an unexpected drop and reconnects.
        BluetoothLeService.disconnect();
    }

    public void monitorScan() {
        // The status is set before scanning starts, so monitorStart called again during the scan
        // only re-reports scanning.
        mMonitorStatus = MONITOR_STATUS_SCANNING;
        ProfileScanning.scanLeDevice(SCAN_PERIOD_TIMEOUT_1_MIN);
    }
    public void monitorStopScan() {
        mMonitorStatus = MONITOR_STATUS_INITIAL;
        ProfileScanning.stopLeScan();
        mMonitorStatusListener.stopScanning();
    }
    /**
     * Acts only in INITIAL, SCANNING and READY; in any other status the call only logs.
     */
    public void monitorStart() {
        Logger.i("monitorStatus = " + mMonitorStatus);
        switch (mMonitorStatus) {
            case MONITOR_STATUS_INITIAL:
                monitorScan();
                mMonitorStatusListener.scanning();
                break;

            case MONITOR_STATUS_SCANNING:
                mMonitorStatusListener.scanning();
                break;

            case MONITOR_STATUS_READY:
                // Skips the start command when the command-state read showed the monitor already
                // measuring, e.g. after a reconnect.
                if(!mMonitorIsWorking){
                    monitorSendCommand(mStartCMD);//测量的指令
                }

                // The algorithm is set up before the status becomes MEASURING, so packets accepted
                // after this line reach an initialised algorithm.
                initMeasureAlgorithm();
                mMonitorStatus = MONITOR_STATUS_MEASURING;
                break;

        }

    }

    private void initMeasureAlgorithm() {
        // Initialises only when external storage is mounted, and only if the algorithm does not
        // already report itself initialised.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            if (!mEcgAlgorithm.getAlgorithmStatus()) {
                mEcgAlgorithm.ecgAlgorithmInit();
                mEcgAlgorithm.ecgMeasureXmlInit();
            }
        }
    }

    /**
     * Up to 5 attempts through SendCommandToMonitor, stopping at the first success. On success it
     * logs byte 1, which is 1 for the start command and 0 for the stop command.
     */
    private void monitorSendCommand(byte[] sendCommand) {
        boolean status = false;
        int tryCnt = 5;

        while (!status && tryCnt > 0) {
            status = SendCommandToMonitor(sendCommand);
            tryCnt--;
        }
        if (!status) {
            Logger.i("发送命令失败");
        }
        else {
            Logger.i("start command" + sendCommand[1]);
        }
    }


    /**
     * Acts only while MEASURING: it returns to READY, clears the working flag and sends the stop
     * command, so a later monitorStart sends the start command again.
     */
    public void monitorStop() {
        if (mMonitorStatus == MONITOR_STATUS_MEASURING) {
            mMonitorStatus = MONITOR_STATUS_READY;
            mMonitorIsWorking = false;
            monitorSendCommand(mStopCMD);
        }
    }

    /**
     * Broadcasts ACTION_INTENT_ACTIVITY with the collected ECG data only when the algorithm
     * reports that saving succeeded.
     */
    public void monitorSaveEcgDataAndXML(){
        if (mEcgAlgorithm.ecgMeasureXmlSave()) {
            Intent localIntent = new Intent(ACTION_INTENT_ACTIVITY);
            localIntent.putExtra("ecgdata", EcgAlgorithm.getInstance(mContext).getEcgdata());
            mContext.sendBroadcast(localIntent);
        }
    }


    /**
     * Single attempt with the one-byte mOtaCMD; the write result is not checked.
     */
    public static void SetMonitorIntoBootloaderMode() {
        SendCommandToMonitor(mOtaCMD);
    }

    //--------------------------------------------------------------------------------------------------------------------------
    // 向手环发送命令
    private static boolean SendCommandToMonitor(byte[] data) {
        // Puts the bytes into the command characteristic and asks BluetoothLeService to write it;
        // returns false without writing while the characteristic is null.
        boolean status = false;
        if (mCommandCharacteristic != null) {
            mCommandCharacteristic.setValue(data);
            status = BluetoothLeService.writeCharacteristic(mCommandCharacteristic);
        }
        return status;
    }

    /**
     * Static so both single and batched packets in the receiver use it. A null block or a status
     * other than MEASURING sends nothing.
     */
    public static void sendData(ECGBlock localECGBlock, int rssi, boolean rawDataFlag) {
        if(isMonitorInMeasuring()){
            // 向主程序传递心电数据
            if (localECGBlock != null){
                // The block is pushed into the algorithm first, so the output buffer and sample
                // count in the broadcast include this block; the heart rate is narrowed to short.
                int heartRate = mEcgAlgorithm.pushDataToAlgorithm(localECGBlock);
                Intent localIntent = new Intent(ACTION_ECGDATA_CHANGE);
                localIntent.putExtra("ECGDATA", mEcgAlgorithm.getOutDataPtr());
                localIntent.putExtra("HEATRATE", (short) heartRate);
                localIntent.putExtra("ECGCOUNT", mEcgAlgorithm.getCurSmpCounts());
                localIntent.putExtra("DEVICERSSI", rssi);
                localIntent.putExtra("DEVICEBAT", localECGBlock.getBatlevel());
                localIntent.putExtra("PKTID", localECGBlock.getSeqID());
                mContext.sendBroadcast(localIntent);
            }
        }

    }

    /**
     * Steps the bootloader exchange. The PREF_BOOTLOADER_STATE preference records which command
     * was sent last, and each branch checks that command's reply, sends the next command and
     * stores the matching state. Steps move 56 → 50 → (55 repeated) → 57 → 58, back to 50/55/57
     * for each further row, then 49 → 59.
     */
    private BroadcastReceiver mGattOTAStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Locks on the receiver instance so one status broadcast is fully handled before
            // another is processed.
            synchronized (this) {
                String mMonitorState = Utils.getStringSharedPreference(mContext, "PREF_BOOTLOADER_STATE");
                final String action = intent.getAction();

                Bundle localBundle = intent.getExtras();

                if ("com.example.bluetooth.le.ACTION_OTA_STATUS".equals(action)) {
                    // Reply to the enter-bootloader command sent by onFileReadProgressUpdate.
                    if(mMonitorState.equalsIgnoreCase("56")) {// 跳转bootloader
                        if (localBundle.containsKey("com.cypress.cysmart.backgroundservices.EXTRA_SILICON_ID") && localBundle.containsKey("com.cypress.cysmart.backgroundservices.EXTRA_SILICON_REV")) {
                            String lStringSiliconID = localBundle.getString("com.cypress.cysmart.backgroundservices.EXTRA_SILICON_ID");
                            String lStringSiliconREV = localBundle.getString("com.cypress.cysmart.backgroundservices.EXTRA_SILICON_REV");
                            // Continues only when the device's silicon ID and revision match the
                            // file header; on a mismatch the state stays unchanged.
                            if (lStringSiliconID.equalsIgnoreCase(mSiliconID) && lStringSiliconREV.equalsIgnoreCase(mSiliconRev)) {
                                byte[] arrayId = new byte[1];
                                // Asks the flash size for the array of the first row and remembers
                                // that array, so writeProgrammableData can tell when a later row
                                // belongs to another array.
                                arrayId[0] = (byte) (mFlashRowList.get(0).mArrayId);
                                Utils.setIntSharedPreference(mContext, "PREF_EXTRA_ARRAY_ID", Byte.valueOf(arrayId[0]));
                                mOtaFirmwareWrite.OTAGetFlashSizeCmd(arrayId, mCheckSumType, 1);
                                Utils.setStringSharedPreference(mContext, "PREF_BOOTLOADER_STATE", "50");
                            }
                        }
                    } else if(mMonitorState.equalsIgnoreCase("50")){// bootloader 响应
                        if (localBundle.containsKey("com.cypress.cysmart.backgroundservices.EXTRA_START_ROW") && localBundle.containsKey("com.cypress.cysmart.backgroundservices.EXTRA_END_ROW")) {
                            String starRow = localBundle.getString("com.cypress.cysmart.backgroundservices.EXTRA_START_ROW");
                            String endRow = localBundle.getString("com.cypress.cysmart.backgroundservices.EXTRA_END_ROW");

                            mStartRow = Integer.parseInt(starRow);
                            mEndRow = Integer.parseInt(endRow);
                        }
                        int rowNo = Utils.getIntSharedPreference(mContext, "PREF_PROGRAM_ROW_NO");
                        writeProgrammableData(rowNo);
                    } else if(mMonitorState.equalsIgnoreCase("55")){
                        if(localBundle.containsKey("com.cypress.cysmart.backgroundservices.EXTRA_SEND_DATA_ROW_STATUS")){
                            String status = localBundle.getString("com.cypress.cysmart.backgroundservices.EXTRA_SEND_DATA_ROW_STATUS");
                            if (status.equalsIgnoreCase("00")) {
                                int rowNo = Utils.getIntSharedPreference(mContext, "PREF_PROGRAM_ROW_NO");
                                writeProgrammableData(rowNo);
                            }
                        }
                    } else if(mMonitorState.equalsIgnoreCase("57")){
                        if(localBundle.containsKey("com.cypress.cysmart.backgroundservices.EXTRA_PROGRAM_ROW_STATUS")){
                            String status = localBundle.getString("com.cypress.cysmart.backgroundservices.EXTRA_PROGRAM_ROW_STATUS");
                            if (status.equalsIgnoreCase("00")) {
                                int rowNo = Utils.getIntSharedPreference(mContext, "PREF_PROGRAM_ROW_NO");
                                //calculate checksum

                                OTAFlashRowModel model = mFlashRowList.get(rowNo);

                                // The first four hex digits of mRowNo are split into two bytes,
                                // e.g. "01A2" gives 0x01 and 0xA2.
                                long upperByteArray = Long.parseLong(model.mRowNo.substring(0, 2), 16);
                                long lowerByteArray = Long.parseLong(model.mRowNo.substring(2, 4), 16);

                                mOtaFirmwareWrite.OTAVerifyRowCmd(upperByteArray, lowerByteArray, model, mCheckSumType);
                                Utils.setStringSharedPreference(mContext, "PREF_BOOTLOADER_STATE", "58");
                            }
                        }
                    } else if(mMonitorState.equalsIgnoreCase("58")){
                        if(localBundle.containsKey("com.cypress.cysmart.backgroundservices.EXTRA_VERIFY_ROW_STATUS") && localBundle.containsKey("com.cypress.cysmart.backgroundservices.EXTRA_VERIFY_ROW_CHECKSUM")){
                            String verify_row_status = localBundle.getString("com.cypress.cysmart.backgroundservices.EXTRA_VERIFY_ROW_STATUS");
                            String checkSumLSB = localBundle.getString("com.cypress.cysmart.backgroundservices.EXTRA_VERIFY_ROW_CHECKSUM");
                            if (verify_row_status.equalsIgnoreCase("00")) {
                                // calculate checksum
                                int rowNo = Utils.getIntSharedPreference(mContext, "PREF_PROGRAM_ROW_NO");
                                OTAFlashRowModel model = mFlashRowList.get(rowNo);
                                // request checksum
                                long byteArrayLSB = Long.parseLong(model.mRowNo.substring(0, 2), 16);
                                long byteArrayMSB = Long.parseLong(model.mRowNo.substring(2, 4), 16);


                                // Checksum input is row checksum, array id, the two row-number
                                // bytes, then the data length low byte first, e.g. length 288
                                // (0x0120) gives 0x20, 0x01.
                                byte[] checkSum = new byte[6];
                                checkSum[0] = (byte) model.mRowCheckSum;
                                checkSum[1] = (byte) model.mArrayId;
                                checkSum[2] = (byte) byteArrayLSB;
                                checkSum[3] = (byte) byteArrayMSB;
                                checkSum[4] = (byte) model.mDataLength;
                                checkSum[5] = (byte) (model.mDataLength >> 8);
                                int checkSumInt = BootLoaderUtils.calculateCheckSumVerifyRow(6, checkSum);
                                // Only the lowest byte is compared, as two lowercase hex digits:
                                // 0x1A5 becomes "a5" and 0x7 becomes "07".
                                String checkSumString = Integer.toHexString(checkSumInt);
                                int strLen = checkSumString.length();
                                if (strLen >= 2) {
                                    checkSumString = checkSumString.substring(strLen - 2, strLen);
                                } else {
                                    checkSumString = "0" + checkSumString;
                                }
                                // check if checkSumLSB is equal to the calculated checkSum
                                if (checkSumString.equalsIgnoreCase(checkSumLSB)) {
                                    rowNo = rowNo + 1;
                                    // Integer percentage of lines done, e.g. row 50 of 200 lines
                                    // gives 25.
                                    int progress = rowNo * 100 / mTotalLines;

                                    // More rows remain: save the next index, reset the offset to 0
                                    // and start writing it.
                                    if(rowNo < mFlashRowList.size()) {
                                        Utils.setIntSharedPreference(mContext, "PREF_PROGRAM_ROW_NO", rowNo);
                                        Utils.setIntSharedPreference(mContext, "PREF_PROGRAM_ROW_START_POS", 0);

                                        writeProgrammableData(rowNo);
                                    }

                                    // All rows written: reset the row and offset preferences for
                                    // the next upgrade and ask the bootloader to verify the whole
                                    // image.
                                    if(rowNo == mFlashRowList.size()){
                                        Utils.setIntSharedPreference(mContext, "PREF_PROGRAM_ROW_NO", 0);
                                        Utils.setIntSharedPreference(mContext, "PREF_PROGRAM_ROW_START_POS", 0);

                                        Utils.setStringSharedPreference(mContext, "PREF_BOOTLOADER_STATE", "49");
                                        mOtaFirmwareWrite.OTAVerifyCheckSumCmd(mCheckSumType);
                                    }

                                }
                            }
                        }
                    } else if(mMonitorState.equalsIgnoreCase("49")){
                        if (localBundle.containsKey("com.cypress.cysmart.backgroundservices.EXTRA_VERIFY_CHECKSUM_STATUS")) {
                            String status = localBundle.getString("com.cypress.cysmart.backgroundservices.EXTRA_VERIFY_CHECKSUM_STATUS");
                            if (status.equalsIgnoreCase("01")) {
                                mOtaFirmwareWrite.OTAExitBootloaderCmd(mCheckSumType);
                                Utils.setStringSharedPreference(mContext, "PREF_BOOTLOADER_STATE", "59");
                            }
                        }
                    } else if(mMonitorState.equalsIgnoreCase("59")){
                        if(localBundle.containsKey("com.cypress.cysmart.backgroundservices.EXTRA_VERIFY_EXIT_BOOTLOADER")){
                            String responseData = localBundle.getString("com.cypress.cysmart.backgroundservices.EXTRA_VERIFY_EXIT_BOOTLOADER");
                            Logger.i("Fragment Exit bootloader response>>" + responseData);
                        }
                        mFileupgradeStarted = false;
                        BluetoothLeService.disconnectDevice();

                        mFileupgradeFinished = true;
                        mMonitorInOtaMode = false;
                    }

                    if(localBundle.containsKey("com.cypress.cysmart.backgroundservices.EXTRA_ERROR_OTA")){
                        String error = localBundle.getString("com.cypress.cysmart.backgroundservices.EXTRA_ERROR_OTA");
                    }

                }
                // Checked for every broadcast this receiver gets; bonding in progress is only
                // logged.
                if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
                    int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
                    if (bondState == BluetoothDevice.BOND_BONDING) { // 配对中
                        Logger.i("Bonding is in process....");
                    }
                }
            }
        }
    };


    /**
     * Changes the reconnect minutes in memory only, affecting the next start command and the next
     * reconnect window; the constructor reloads the saved preference only when the singleton is
     * first created.
     */
    public static void setReconnectLength(byte length){
        mStartCMD[2] = length;
    }


    public static void unBindDevice() {
        ProfileScanning.unbindDevice();
    }

    public static void disconnectDevice() {
        BluetoothLeService.disconnectDevice();
    }

    /**
     * Updates the progress bar of an existing notification builder and reposts it under the same
     * id.
     */
    public void setProgress(NotificationManager NM, NotificationCompat.Builder NMBuilder, int totalSize, int completedSize, boolean showTextualProgress, int notificationId) {
        NMBuilder.setProgress(totalSize, completedSize, showTextualProgress);
        NM.notify(notificationId, NMBuilder.build());
    }

    /**
     * Sends the next piece of row rowNo, resuming at the PREF_PROGRAM_ROW_START_POS offset. A row
     * whose array differs from the last one first triggers a flash-size request (state 50) and
     * writes nothing.
     */
    private void writeProgrammableData(int rowNo) {

        int startPos = Utils.getIntSharedPreference(mContext, "PREF_PROGRAM_ROW_START_POS");

        OTAFlashRowModel model = mFlashRowList.get(rowNo);

        String rowNoArray = model.mRowNo;
        // The first four hex digits form the row number, which is passed through
        // BootLoaderUtils.swap before the range check against mStartRow and mEndRow.
        String rowNoString = rowNoArray.substring(0, 4);
        int rowNoHex = Integer.parseInt(rowNoString, 16);

        int rowNumber = BootLoaderUtils.swap(rowNoHex);

        Logger.i("Row: " + rowNo  + "Start Pos: " + startPos + "mStartRow: " + mStartRow + "mEndRow: " + mEndRow + "Row No:" + rowNumber);
        Logger.i("Array id: " + model.mArrayId + " Shared Array id: " + Utils.getIntSharedPreference(mContext, "PREF_EXTRA_ARRAY_ID"));

        if(model.mArrayId != Utils.getIntSharedPreference(mContext, "PREF_EXTRA_ARRAY_ID")){
            Utils.setIntSharedPreference(mContext, "PREF_EXTRA_ARRAY_ID", model.mArrayId);
            byte[] arrayId = new byte[1];
            arrayId[0] = (byte) model.mArrayId;
            mOtaFirmwareWrite.OTAGetFlashSizeCmd(arrayId, mCheckSumType, 1);
            Utils.setStringSharedPreference(mContext, "PREF_BOOTLOADER_STATE", "50");
        } else if(rowNumber >= mStartRow && rowNumber <= mEndRow) {
            //check if to send program row or program row send data
            if(checkProgramRowCommandToSend(model.mDataLength - startPos)){
                long upperByteArray = Long.parseLong(model.mRowNo.substring(0, 2), 16);
                long lowerByteArray = Long.parseLong(model.mRowNo.substring(2, 4), 16);

                // Sends the rest of the row in one program-row command once 133 bytes or fewer
                // remain. For a 288-byte row the chunk path runs at offsets 0 and 133, then this
                // path sends the last 22 bytes from offset 266 and resets the offset to 0.
                int length = model.mDataLength - startPos;
                byte[] data = new byte[length];

                int j = 0;
                while (j < length && startPos < model.mData.length) {
                    data[j] = model.mData[startPos];
                    startPos++;
                    j++;
                }

                mOtaFirmwareWrite.OTAProgramRowCmd(upperByteArray, lowerByteArray, model.mArrayId, data, mCheckSumType);
                Utils.setStringSharedPreference(mContext, "PREF_BOOTLOADER_STATE", "57");
                Utils.setIntSharedPreference(mContext, "PREF_PROGRAM_ROW_START_POS", 0);

            } else {

                // Sends one 133-byte chunk and stores the advanced offset for the next call; bytes
                // past the end of mData stay zero.
                int i = 0;
                byte[] data = new byte[133];
                while (i < 133 && startPos < model.mData.length) {
                    data[i] = model.mData[startPos];
                    startPos++;
                    i++;
                }
                mOtaFirmwareWrite.OTAProgramRowSendDataCmd(data, mCheckSumType);
                Utils.setStringSharedPreference(mContext, "PREF_BOOTLOADER_STATE", "55");
                Utils.setIntSharedPreference(mContext, "PREF_PROGRAM_ROW_START_POS", startPos);

            }

        }

    }

    /**
     * Prepares an upgrade: resets the row preferences, wraps the OTA characteristic in the writer
     * and reads silicon ID, revision and checksum type from the file header.
     */
    private void prepareFileWriting() {
        Utils.setIntSharedPreference(mContext, "PREF_PROGRAM_ROW_NO", 0);
        Utils.setIntSharedPreference(mContext, "PREF_PROGRAM_ROW_START_POS", 0);


        if (mOTACharacteristic != null) {
            mOtaFirmwareWrite = new OTAFirmwareWrite(mOTACharacteristic);
        }

        try {
            final CustomFileReader customFileReader = new CustomFileReader(mCurrentFilePath);
            customFileReader.setFileReadStatusUpdater(this);
            String[] headerValues = customFileReader.analyseFileHeader();
            mSiliconID = headerValues[0];
            mSiliconRev = headerValues[1];
            mCheckSumType = headerValues[2];
            //create handler for reading data
            Handler mHandler = new Handler();
            // About 1 s later, reads the line count before the data rows so that mTotalLines is
            // set when onFileReadProgressUpdate checks for the last line.
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if(mHandlerFlag) {
                        try {
                            mTotalLines = customFileReader.getTotalLines();
                            mFlashRowList = customFileReader.readDataLines();
                        } catch (IndexOutOfBoundsException | NullPointerException e) {
                        }
                    }
                }
            }, 1000);

        } catch (IndexOutOfBoundsException | NullPointerException e) {
        }
    }

    /**
     * Once the reported line count equals mTotalLines and the OTA characteristic exists, stores
     * state 56 and sends enter-bootloader, starting the exchange in mGattOTAStatusReceiver.
     */
    @Override
    public void onFileReadProgressUpdate(int lineRead) {
        if (mTotalLines  == lineRead) {
            if (mOTACharacteristic != null){
                Utils.setStringSharedPreference(mContext, "PREF_BOOTLOADER_STATE", "56");

                mFileupgradeStarted = true;
                mOtaFirmwareWrite.OTAEnterBootLoaderCmd(mCheckSumType);
            }
        }
    }

    /**
     * 133 bytes is both the chunk size and the limit for a final program-row command, so a row
     * with 133 bytes left is sent in a single program-row command.
     */
    private boolean checkProgramRowCommandToSend(int length) {
        return length <= 133;
    }
}
