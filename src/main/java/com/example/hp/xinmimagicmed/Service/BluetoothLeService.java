/*
 * Keeps the process alive as a foreground service and passes every BLE operation to the
 * BluetoothConnectManager singleton through static methods. onCreate initialises the manager and
 * registers a receiver. The first non-null start command posts a foreground notification, starts a
 * thread that reposts it every 5 seconds, and acquires a partial wake lock. The receiver remembers
 * the last stopped activity and reopens it when the notification's broadcast arrives, and
 * onDestroy disconnects the device and undoes each of these steps.
 */
package com.example.hp.xinmimagicmed.Service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.example.hp.xinmimagicmed.Activity.guide_page;
import com.example.hp.xinmimagicmed.Common.Constant;
import com.example.hp.xinmimagicmed.Bluetooth.BluetoothConnectManager;
import com.example.hp.xinmimagicmed.R;

import java.util.List;

public class BluetoothLeService extends Service {
    /**
     * Intent action names shared with other components; the shown code broadcasts none of them
     * itself.
     */
    public final static String ACTION_GATT_CONNECT_OTA =
            "com.example.bluetooth.le.ACTION_GATT_CONNECT_OTA";
    public static final String ACTION_GATT_CONNECTING =
            "com.example.bluetooth.le.ACTION_GATT_CONNECTING";
    public final static String ACTION_GATT_CONNECTED =
            "com.example.bluetooth.le.ACTION_GATT_CONNECTED";
    public final static String ACTION_GATT_DISCONNECTED =
            "com.example.bluetooth.le.ACTION_GATT_DISCONNECTED";
    public final static String ACTION_GATT_DISCONNECTED_UNEXPECTED =
            "com.example.bluetooth.le.ACTION_GATT_DISCONNECTED_UNEXPECTED";
    public final static String ACTION_GATT_DISCONNECTED_CAROUSEL =
            "com.example.bluetooth.le.ACTION_GATT_DISCONNECTED_CAROUSEL";
    public final static String ACTION_GATT_DISCONNECTED_OTA =
            "com.example.bluetooth.le.ACTION_GATT_DISCONNECTED_OTA";
    private static final String ACTION_GATT_DISCONNECTING =
            "com.example.bluetooth.le.ACTION_GATT_DISCONNECTING";
    public final static String ACTION_GATT_SERVICE_DISCOVERY_UNSUCCESSFUL =
            "com.example.bluetooth.le.ACTION_GATT_SERVICE_DISCOVERY_UNSUCCESSFUL";
    public final static String ACTION_GATT_SERVICES_DISCOVERED =
            "com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";
    public final static String ACTION_GATT_SERVICES_DISCOVERED_OTA =
            "com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED_OTA";
    public final static String ACTION_DATA_AVAILABLE =
            "com.example.bluetooth.le.ACTION_DATA_AVAILABLE";
    /**
     * These three use the android.bluetooth.device.action prefix rather than
     * com.example.bluetooth.le, so filters must match the full string exactly.
     */
    public static final String ACTION_WRITE_SUCCESS = "android.bluetooth.device.action.ACTION_WRITE_SUCCESS";
    public static final String ACTION_WRITE_COMPLETED = "android.bluetooth.device.action.ACTION_WRITE_COMPLETED";
    public static final String ACTION_WRITE_FAILED = "android.bluetooth.device.action.ACTION_WRITE_FAILED";
    public final static String ACTION_GATT_CHARACTERISTIC_ERROR =
            "com.example.bluetooth.le.ACTION_GATT_CHARACTERISTIC_ERROR";
    public final static String ACTION_OTA_DATA_AVAILABLE =
            "com.example.bluetooth.le.ACTION_OTA_DATA_AVAILABLE";
    /**
     * The string value is spelled ACTION_SERVICE_DETORY, and receivers must match that value, not
     * the constant's name.
     */
    public static final String ACTION_SERVICE_DESTROY = "com.example.bluetooth.le.ACTION_SERVICE_DETORY";
    private static final String ACTION_PAIRING_REQUEST = "com.example.bluetooth.le.PAIRING_REQUEST";

    /**
     * State codes skip 3, so compare against these constants rather than assuming a contiguous
     * range.
     */
    public static final int STATE_DISCONNECTED = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_CONNECTED = 2;
    public static final int STATE_DISCONNECTING = 4;

    /**
     * On API 26+ the channel is created once under this id and then looked up again on later
     * calls.
     */
    private static final String CHANNEL_ID = "Magic_Keep_Service";
    private static final int STATE_BONDED = 5;
    private FakeServer mFakeServer;
    /**
     * Guards startService, so repeated start commands create no second thread or wake lock;
     * onDestroy resets it.
     */
    private boolean isServiceStarted;
    public final static String ACTION_PAIR_REQUEST = "android.bluetooth.device.action.PAIRING_REQUEST";
    /**
     * Static, so the null check in registerReceiver holds across service instances;
     * unregisterReceiver clears it so a later onCreate registers again.
     */
    private static ServiceReceiver mServiceReceiver;
    /**
     * Class name of the last activity reported as stopped; static, so it outlives a recreated
     * service within the same process.
     */
    private static String mActivityName;
    /**
     * Set in startService, then released and cleared in onDestroy.
     */
    public static PowerManager.WakeLock mWakeLock;

    public BluetoothLeService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is refused, so clients start the service and use the static methods instead.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Initialises the manager with this service as context before anything reaches it through
        // getManager.
        BluetoothConnectManager.init(this);
        registerReceiver();
    }

    private void registerReceiver() {
        if (mServiceReceiver == null) {
            mServiceReceiver = new ServiceReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(getPackageName() + Constant.Action.KEEP_SERVICE_ACTION);
            intentFilter.addAction(Constant.Action.ACTIVITY_STOP);
            intentFilter.addAction(Constant.Action.ACTIVITY_RESUME);
            intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
            intentFilter.addAction(Intent.ACTION_SCREEN_ON);
            // Registered with a permission, so only senders holding it reach the receiver; the
            // null handler means onReceive runs on the main thread.
            registerReceiver(mServiceReceiver, intentFilter, "com.example.hp.xinmimagicmed.permission.INNER_BROADCAST", null);
        }
    }

    private void unregisterReceiver() {
        if (mServiceReceiver != null) {
            unregisterReceiver(mServiceReceiver);
            mServiceReceiver = null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // After killing a START_STICKY service, the system restarts it with a null intent; this
        // check then skips setup, so the notification, thread and lock start only on explicit
        // start commands.
        if (intent != null) {
            startService();
        }
        return START_STICKY;
    }

    private void startService() {
        if (isServiceStarted) return;
        // Posts the notification first so startForeground runs at once on the start path.
        startNotify();
        mFakeServer = new FakeServer();
        mFakeServer.start();
        isServiceStarted = true;
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // A partial wake lock keeps the CPU running with the screen off; it is acquired with no
        // timeout and is held until onDestroy releases it.
        mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "magic::lock");
        mWakeLock.acquire();
    }

    private String getChannelId() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            NotificationChannel channel = notificationManager.getNotificationChannel(CHANNEL_ID);
            // Looks the channel up first so it is created only once; IMPORTANCE_LOW shows it
            // without sound.
            if (channel == null) {
                channel = new NotificationChannel(CHANNEL_ID, "bluetooth_lasting_connect", NotificationManager.IMPORTANCE_LOW);
                channel.setDescription("keep_bluetooth_connect");
                notificationManager.createNotificationChannel(channel);
            }
        }
        return CHANNEL_ID;
    }

    private void startNotify() {
        // The text is formatted from the fixed value 123, so every refresh shows the same number.
        int nHeartRate = 123;
        String message = String.format("正在测量,心率:%d", nHeartRate);
        String id = getChannelId();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification.Builder builder = new Notification.Builder(this, id);
            builder.setContentTitle(getApplicationName());
            builder.setContentText(message);
            builder.setSmallIcon(R.drawable.icon);
            builder.setShowWhen(true);
            // Tapping the notification sends the package-prefixed KEEP_SERVICE_ACTION broadcast
            // that ServiceReceiver handles; request code 101 with FLAG_UPDATE_CURRENT reuses a
            // single PendingIntent.
            builder.setContentIntent(PendingIntent.getBroadcast(this, 101, new Intent(getPackageName() + Constant.Action.KEEP_SERVICE_ACTION),PendingIntent.FLAG_UPDATE_CURRENT));
            Notification notification = builder.build();
            // Reusing id 101 replaces the shown notification instead of adding another, which is
            // how FakeServer refreshes it.
            startForeground(101, notification);
        } else {
            // Below Android O there are no channels, so the compat builder is used without an id.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
            builder.setContentTitle(getApplicationName());
            builder.setContentText(message);
            builder.setSmallIcon(R.drawable.icon);
            builder.setShowWhen(true);
            builder.setContentIntent(PendingIntent.getBroadcast(this, 101, new Intent(getPackageName() + Constant.Action.KEEP_SERVICE_ACTION),PendingIntent.FLAG_UPDATE_CURRENT));
            Notification notification = builder.build();
            startForeground(101, notification);
        }
    }

    private String getApplicationName() {
        String name;
        try {
            PackageManager packageManager = getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(getPackageName(), 0);
            name = (String) packageManager.getApplicationLabel(applicationInfo);
        } catch (PackageManager.NameNotFoundException e) {
            // Falls back to the app_name resource if the package lookup throws.
            name = getString(R.string.app_name);
        }
        return name;
    }

    public static boolean connect(final String address, String oadFile, final Context context) {
        // Passes the address and oadFile to the manager and returns the manager's result.
        return getManager().connectDevice(address, oadFile);
    }


    public static boolean disconect() {
        return getManager().disconnect();
    }

    public static void reconnect() {
        getManager().reconnect();
    }

    /**
     * Both aliases route to disconect, which calls the manager's disconnect and drops its boolean
     * result.
     */
    public static void disconnectDevice() {
        disconect();
    }

    public static void disconnect() {
        disconect();
    }

    public static List<BluetoothGattService> getSupportedGattServices() {
        return getManager().getSupportedGattServices();
    }

    public static boolean setCharacteristicNotification(BluetoothGattCharacteristic characteristic,
                                                        boolean enabled) {
        return getManager().setCharacteristicNotification(characteristic, enabled);
    }

    public static boolean readCharacteristic(BluetoothGattCharacteristic characteristic) {
        return getManager().readCharacteristic(characteristic);
    }

    public static final boolean writeCharacteristic(final BluetoothGattCharacteristic characteristic) {
        return getManager().writeCharacteristic(characteristic);
    }

    public static void readDescriptor(BluetoothGattDescriptor descriptor) {
        getManager().readDescriptor(descriptor);
    }

    /**
     * Returns the manager's code, to be compared with the STATE_ constants above.
     */
    public static int getConnectionState() {
        return getManager().getConnectionState();
    }

    /**
     * This overload also passes a write-type flag; the two-argument form below leaves the choice
     * to the manager.
     */
    public static void writeOTABootLoaderCommand(BluetoothGattCharacteristic mOTADataCharac, byte[] enable, boolean writetype) {
        getManager().writeOTABootLoaderCommand(mOTADataCharac, enable, writetype);
    }

    public static void writeOTABootLoaderCommand(BluetoothGattCharacteristic mOTADataWatchCharac, byte[] bytes) {
        getManager().writeOTABootLoaderCommand(mOTADataWatchCharac, bytes);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disconnects before the receiver, notification and lock are torn down.
        disconnectDevice();
        unregisterReceiver();
        stopForeground(true);
        // Releases only a held lock, then clears the static field so it never points at a released
        // lock.
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
            mWakeLock = null;
        }
        if (mFakeServer != null) {
            // Stops the refresh thread so it cannot repost the notification after destruction.
            mFakeServer.cancel();
        }
        isServiceStarted = false;
    }

    private static BluetoothConnectManager getManager() {
        return BluetoothConnectManager.getManager();
    }

    private final class ServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String strAction = intent.getAction();
            if (strAction.equals(Constant.Action.ACTIVITY_STOP)) {
                // A stop report reposts the notification and records the activity name; without
                // the extra, the previous name is kept.
                startNotify();
                if (intent.hasExtra("activity"))
                    mActivityName = intent.getStringExtra("activity");
            } else if (strAction.equals(Constant.Action.ACTIVITY_RESUME)) {
                // nothing to do when an activity resumes
            } else if (strAction.equals(getPackageName() + Constant.Action.KEEP_SERVICE_ACTION)) {
                Intent startIntent = new Intent();
                // isEmpty covers both null and "", so with nothing recorded the guide page opens
                // instead.
                if (TextUtils.isEmpty(mActivityName)) {
                    startIntent.setClass(BluetoothLeService.this, guide_page.class);
                    startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                } else {
                    startIntent.setClassName(getPackageName(), mActivityName);
                    // NEW_TASK is required when starting an activity from a service context;
                    // SINGLE_TOP reuses the instance if it is already on top.
                    startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                }
                startActivity(startIntent);
            }
            // Logs every received action at error level together with the remembered name.
            Log.e(BluetoothLeService.class.getSimpleName(), String.format("action-->%s, mActivityName-->%s", strAction, mActivityName));
        }
    }

    /**
     * 测量期间每 5 秒刷新一次前台通知，保持服务存活
     */
    private class FakeServer extends Thread {
        /**
         * Volatile, so the write in cancel is seen by the loop's thread.
         */
        private volatile boolean mRunner = true;

        @Override
        public void run() {
            while (mRunner) {
                try {
                    Thread.sleep(5000L);
                } catch (InterruptedException e) {
                    // An interrupt during sleep ends the thread at once instead of waiting out the
                    // rest of the 5 seconds.
                    return;
                }
                // Re-checks after waking, so a cancel during sleep causes no final refresh.
                if (mRunner) {
                    startNotify();
                }
            }
        }

        /**
         * If cancel arrives 2 s into a sleep, interrupt cuts the remaining 3 s short and run
         * returns.
         */
        public void cancel() {
            mRunner = false;
            interrupt();
        }
    }
}
