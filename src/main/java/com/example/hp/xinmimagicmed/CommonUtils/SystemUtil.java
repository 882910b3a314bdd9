/*
 * Exposes the device model name and the Android release string from Build.
 */
package com.example.hp.xinmimagicmed.CommonUtils;

import android.os.Build;

public class SystemUtil {
    public static String getSystemModel() {
        return Build.MODEL;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }
}
