/*
 * Process-wide setup that runs once when the application starts. It keeps the application context
 * in a static field, then starts MagicSdkManager, then Bugly, and finally registers the network
 * receiver on the application, where it stays for the life of the process and is never
 * unregistered.
 */
package com.example.hp.xinmimagicmed.Application;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.example.hp.xinmimagicmed.BroadReceiver.NetWorkStateReceiver;
import com.example.hp.xinmimagicmed.R;
import com.tencent.bugly.Bugly;
import com.zenletro.MagicSdkManager;

public class MedApplication extends Application {
    private static Context mContext;

    /**
     * Null until onCreate has run.
     */
    public static Context getGlobalContext() {
        return mContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
        MagicSdkManager.getManager().onInit(this);
        // main_menu 的 Beta.checkUpgrade() 与登录后的 CrashReport.setUserId() 需要先初始化 Bugly
        Bugly.init(this, getString(R.string.bugly_app_id), false);
        // 清单中声明的 CONNECTIVITY_ACTION 接收者从 Android 7.0 起收不到广播，需动态注册
        registerReceiver(new NetWorkStateReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
