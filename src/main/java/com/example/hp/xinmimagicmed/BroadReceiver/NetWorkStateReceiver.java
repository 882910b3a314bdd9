/*
 * Tracks whether Wi-Fi and mobile data are connected by recomputing two static flags on every
 * connectivity broadcast; other code reads them through the static getters. Below API 21 it asks
 * for the two network types directly. From API 21 on it walks every network the system reports.
 */
package com.example.hp.xinmimagicmed.BroadReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;

import com.orhanobut.logger.Logger;

/**
 * Records whether Wi-Fi or mobile data is connected, in static flags other classes read.
 */
public class NetWorkStateReceiver extends BroadcastReceiver{

    /**
     * The flags are set anew on each connectivity change, for the networks connected then.
     */
    private static boolean wifiNetWorkState;
    private static boolean dataNetWorkState; //移动数据是否已连接

    /**
     * Gives the value from the most recent broadcast, or false before any broadcast has arrived,
     * since static booleans start false.
     */
    public static boolean isWifiNetWorkState() {
        return wifiNetWorkState;
    }

    public static boolean isDataNetWorkState() {
        return dataNetWorkState;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // each change reports the networks connected now; the ones that went are cleared
        wifiNetWorkState = false;
        dataNetWorkState = false;

        // 获取网络状态变化的的通知
        if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP){
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);     //获取WIFI连接状态
            NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if(wifiInfo.isConnected()) {
                wifiNetWorkState = true;
                Logger.i("WIFI数据已连接");
            }else if(mobileInfo != null && mobileInfo.isConnected()) {
                dataNetWorkState = true;
                Logger.i("移动数据已连接");
            }
        }else {
            Logger.i("API level 大于21");
            // 获得ConnectivityManager对象
            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // 获取所有网络连接的信息
            Network[] networks = connMgr.getAllNetworks();
            // 通过循环将网络信息逐个取出来
            for (int i = 0; i < networks.length; i++) {
                // 获取ConnectivityManager对象对应的NetworkInfo对象
                NetworkInfo networkInfo = connMgr.getNetworkInfo(networks[i]);
                Logger.i(networkInfo.getTypeName());
                // Networks are matched by type name; a network must be both connected and
                // available to set a flag, and any other type name sets nothing.
                if(networkInfo.getTypeName().equals("MOBILE")) {
                    if(networkInfo.isConnected()){
                        if(networkInfo.isAvailable()) {
                            dataNetWorkState = true;
                            Logger.i("移动数据已连接");
                        }
                    }

                }
                if(networkInfo.getTypeName().equals("WIFI")) {
                    if(networkInfo.isConnected()){
                        if(networkInfo.isAvailable()) {
                            wifiNetWorkState = true;
                            Logger.i("WIFI数据已连接");
                        }
                    }

                }
            }
        }
    }
}
