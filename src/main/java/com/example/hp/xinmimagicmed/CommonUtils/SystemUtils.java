/*
 * Reports whether a process whose name exactly equals the given string appears in the
 * ActivityManager's list of running app processes.
 */
package com.example.hp.xinmimagicmed.CommonUtils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * 系统工具类
 */
public class SystemUtils
{
    /**
     * 检测进程是否存活
     * @param cxt     上下文
     * @param pkgName 进程名
     * @return true为存活,false为未存活
     */
    public static boolean isAPPALive(Context cxt, String pkgName){
        boolean isAppRunning = false;//用于记录进程是否存活
        ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> services = am.getRunningAppProcesses();
        // Stops at the first entry whose processName is equal; a name with a suffix such as
        // "pkg:remote" does not match a bare "pkg".
        for (ActivityManager.RunningAppProcessInfo info : services) {
            if (pkgName.equals(info.processName)) {
                isAppRunning = true;
                break;
            }
        }
        return isAppRunning;
    }
}
