/*
 * Holds a broadcast receiver that only logs a message, plus a context given to the constructor.
 */
package com.example.hp.xinmimagicmed.bluetoothle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.orhanobut.logger.Logger;

public class ServiceDiscovery {

    private static Context mContext;

    private final BroadcastReceiver mServiceDiscoveryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Logger.i("搜索到服务");

        }
    };

    public ServiceDiscovery(Context context){
        // The field is static, so each new instance replaces the context for all instances.
        mContext = context;

    }

}
