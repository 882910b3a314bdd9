/*
 * Reads the installed version code of this app's own package through PackageManager; if the lookup
 * throws NameNotFoundException the trace is printed and 0 is returned, which callers cannot tell
 * apart from a real code of 0.
 */
package com.example.hp.xinmimagicmed.Activity;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppUtil {
    /**
     * @return 当前应用的版本号，取不到时为 0
     */
    public static long getAppVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
