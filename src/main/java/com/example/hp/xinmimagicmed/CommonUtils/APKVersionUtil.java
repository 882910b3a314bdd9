/*
 * Reads this app's versionName from the package manager; on NameNotFoundException the trace is
 * printed and an empty string is returned.
 */
package com.example.hp.xinmimagicmed.CommonUtils;

import android.content.Context;
import android.content.pm.PackageManager;

public class APKVersionUtil {
    /**
     * @return 应用的 versionName，取不到时为 ""
     */
    public static String getVerName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }
}
