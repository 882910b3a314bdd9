/*
 * Holds the process-wide Context given by init and answers two questions from it: whether the
 * screen is interactive, and the reconnect time from shared preferences, which becomes 30 when the
 * stored value is 0.
 */
package com.zenletro;

import android.content.Context;
import android.os.PowerManager;

import com.zenletro.utils.Utils;

public class SdkApp {

    private static Context sContext;

    public static boolean SCREEN_TRANSFORM_DATA = false;

    public static Context getContext() {
        return sContext;
    }

    public static void init(Context context) {
        sContext = context;
    }

    public static boolean isScreenOn() {
        // Needs init to have been called, as it reads through sContext.
        final PowerManager powerManager = (PowerManager) sContext.getSystemService(Context.POWER_SERVICE);
        return powerManager.isInteractive();
    }

    public static int getReconnectTime() {
        int time = Utils.getIntSharedPreference(sContext, "reconnect_time");
        return (0 == time) ? 30 : time;
    }
}
