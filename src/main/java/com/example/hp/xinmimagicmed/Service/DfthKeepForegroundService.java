/*
 * Keeps the app in the foreground while it is in use. The first non-null start command posts a
 * notification showing the measuring device's heart rate, acquires a partial wake lock and hands a
 * polling loop to DispatchUtils on the RxJava io scheduler. The loop refreshes the notification
 * every 5 seconds and, every twelfth pass, sends an HTTP GET whose result it ignores. A receiver
 * registered in onCreate records the last stopped activity and reopens it when the notification's
 * broadcast fires, and onDestroy undoes each step.
 */
package com.example.hp.xinmimagicmed.Service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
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

import com.example.hp.xinmimagicmed.Activity.guide_page;
import com.example.hp.xinmimagicmed.Common.Constant;
import com.example.hp.xinmimagicmed.R;
import com.example.hp.xinmimagicmed.device.DeviceManager;
import com.zenletro.bluetooth.action.Action;
import com.zenletro.device.ECGDevice;
import com.zenletro.dispatch.DispatchUtils;

import io.reactivex.schedulers.Schedulers;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DfthKeepForegroundService extends Service {
    /**
     * Differs from BluetoothLeService's channel id, so each service posts under its own channel,
     * though both use notification id 101.
     */
    private static final String CHANNEL_ID = "Med_Keep_Service";
    private boolean isServiceStarted;
    private PowerManager.WakeLock mWakeLock;
    private String mActivityName;
    private ServiceReceiver mServiceReceiver;
    private FakeServer mFakeServer;

    public DfthKeepForegroundService() {
        super();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A START_STICKY restart arrives with a null intent; setup is skipped then and runs only
        // on explicit start commands.
        if (intent != null) {
            startService();
        }
        return START_STICKY;
    }

    private void startService() {
        // Makes repeated start commands no-ops until onDestroy resets the flag.
        if (isServiceStarted) {
            return;
        }
        startNotify();
        mFakeServer = new FakeServer();
        isServiceStarted = true;
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Med::lock");
        mWakeLock.acquire();
        // The loop is dispatched last, after the notification and wake lock exist, on RxJava's
        // io() scheduler.
        DispatchUtils.performAsyncAction(mFakeServer, Schedulers.io());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver();
    }

    @Override
    public void onDestroy() {
        // Tears down in reverse of setup and calls super.onDestroy last.
        stopForeground(true);
        unregisterReceiver();
        // The lock is released but the field keeps it; a later startService assigns a new one.
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
        if (mFakeServer != null) {
            mFakeServer.cancel();
        }
        isServiceStarted = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void registerReceiver() {
        if (mServiceReceiver == null) {
            mServiceReceiver = new ServiceReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(getPackageName() + Constant.Action.KEEP_SERVICE_ACTION);
            filter.addAction(Constant.Action.ACTIVITY_STOP);
            filter.addAction(Constant.Action.ACTIVITY_RESUME);
            // Only senders holding this permission reach the receiver, and it runs on the main
            // thread.
            registerReceiver(mServiceReceiver, filter, "com.example.hp.xinmimagicmed.permission.INNER_BROADCAST", null);
        }
    }

    private void unregisterReceiver() {
        if (mServiceReceiver != null) {
            unregisterReceiver(mServiceReceiver);
            mServiceReceiver = null;
        }
    }

    private String getChannelId() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            NotificationChannel channel = notificationManager.getNotificationChannel(CHANNEL_ID);
            if (channel == null) {
                channel = new NotificationChannel(CHANNEL_ID, "bluetooth_lasting_connect", NotificationManager.IMPORTANCE_LOW);
                channel.setDescription("keep_bluetooth_connect");
                notificationManager.createNotificationChannel(channel);
            }
        }
        return CHANNEL_ID;
    }

    private void startNotify() {
        // With no measuring device the text is i_using; with one at 72 bpm it is the
        // i_notification text followed by "72 bpm".
        ECGDevice device = DeviceManager.getInstance().getHaveMeasuringDevice();
        String message;
        if (device != null) {
            message = getResources().getString(R.string.i_notification) + device.getHeartRate() + " bpm";
        } else {
            message = getResources().getString(R.string.i_using);
        }
        String id = getChannelId();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification.Builder builder = new Notification.Builder(this, id);
            builder.setContentTitle(getApplicationName());
            builder.setContentText(message);
            builder.setSmallIcon(R.drawable.icon);
            builder.setShowWhen(true);
            // Tapping sends the package-prefixed KEEP_SERVICE_ACTION broadcast; request code 101
            // with FLAG_UPDATE_CURRENT keeps one PendingIntent.
            builder.setContentIntent(PendingIntent.getBroadcast(this, 101, new Intent(getPackageName() + Constant.Action.KEEP_SERVICE_ACTION), PendingIntent.FLAG_UPDATE_CURRENT));
            Notification notification = builder.build();
            // The same id 101 replaces the earlier notification, so each refresh updates it in
            // place.
            startForeground(101, notification);
        } else {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
            builder.setContentTitle(getApplicationName());
            builder.setContentText(message);
            builder.setSmallIcon(R.drawable.icon);
            builder.setShowWhen(true);
            builder.setContentIntent(PendingIntent.getBroadcast(this, 101, new Intent(getPackageName() + Constant.Action.KEEP_SERVICE_ACTION), PendingIntent.FLAG_UPDATE_CURRENT));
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
            name = getString(R.string.app_name);
        }
        return name;
    }

    private final class ServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String strAction = intent.getAction();
            if (strAction.equals(Intent.ACTION_SCREEN_OFF) || strAction.equals(Constant.Action.ACTIVITY_STOP)) {
                startNotify();
                // The activity name is updated only when the extra is present; otherwise the last
                // one is kept.
                if (intent.hasExtra("activity"))
                    mActivityName = intent.getStringExtra("activity");
            } else if (strAction.equals(Constant.Action.ACTIVITY_RESUME)) {
                // nothing to do when an activity resumes
            } else if (strAction.equals(getPackageName() + Constant.Action.KEEP_SERVICE_ACTION)) {
                Intent startIntent = new Intent();
                // A null or empty name falls back to the guide page; NEW_TASK is needed to start
                // an activity from a service.
                if (TextUtils.isEmpty(mActivityName)) {
                    startIntent.setClass(DfthKeepForegroundService.this, guide_page.class);
                    startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                } else {
                    startIntent.setClassName(getPackageName(), mActivityName);
                    startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                }
                startActivity(startIntent);
            }
        }
    }

    private class FakeServer extends Action {
        /**
         * Set true on entering perform and false by cancel; the loop checks it once per pass.
         */
        private boolean mRunner;
        /**
         * Counts passes and is reset to 0 each time it reaches a multiple of 12.
         */
        private int mCount;
        private final OkHttpClient mClient = new OkHttpClient();

        @Override
        protected void perform() {
            mRunner = true;
            while (mRunner) {
                try {
                    Thread.sleep(5000L);
                } catch (InterruptedException e) {
                    // An interrupt is only logged: updateHR still runs, and the loop continues
                    // while mRunner is true.
                    e.printStackTrace();
                }
                updateHR();
                mCount = mCount + 1;
                // Passes 1 to 11 leave result non-zero; on pass 12, 12 % 12 == 0, so the request
                // is sent and the count resets, about once every 60 s with 5 s sleeps.
                int result = mCount % 12;
                if (result == 0) {
                    getBaidu();
                    mCount = 0;
                }
            }
        }

        private void getBaidu() {
            Request request = new Request.Builder().url("http://www.baidu.com").
                    get().build();
            // enqueue runs the call asynchronously on OkHttp's dispatcher; both callbacks are
            // empty, so failures and responses are ignored.
            mClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                }
            });
        }

        public FakeServer() {
            super(0L);
        }

        private void updateHR() {
            // Reposts the notification from the worker thread with the current heart rate.
            startNotify();
        }

        @Override
        public void cancel() {
            super.cancel();
            // Clearing the flag ends the loop only after the current sleep and one more updateHR,
            // so up to 5 s may pass.
            mRunner = false;
        }
    }
}
