/*
 * Keeps a static, ordered list of live activities and uses it to finish them in bulk and to
 * broadcast app-wide resume and stop signals. Callers add and remove entries themselves, and the
 * last entry counts as the most recent. onResume broadcasts at once. onStop waits 1.5 s on the
 * main thread and then sends a stop only if every BaseActivity still in the list reports mStop, so
 * a single BaseActivity with mStop false by then suppresses it.
 */
package com.example.hp.xinmimagicmed.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.example.hp.xinmimagicmed.Activity.BaseActivity;
import com.example.hp.xinmimagicmed.Common.Constant;

import java.util.ArrayList;
import java.util.List;

public class ActivityCollector {
    /**
     * 集合
     */
    public static List<Activity> sActivities = new ArrayList<>();


    /**
     * 添加一个 Activity
     *
     * @param activity
     */
    public static void addActivity(Activity activity) {
        sActivities.add(activity);
    }

    /**
     * remove the Activity
     *
     * @param activity
     */
    public static void removeActivity(Activity activity) {
        sActivities.remove(activity);
    }

    /**
     * @return 最后加入的 Activity, 集合为空时返回 null
     */
    public static Activity getActivity() {
        if (null != sActivities && sActivities.size() > 0) {
            return sActivities.get(sActivities.size() - 1);
        }
        return null;
    }

    /**
     * 结束除第一个以外的所有 Activity
     */
    public static void finishOthers() {
        for (int i = 0; i < sActivities.size(); i++) {
            if (i == 0) {
                // 第一个 Activity 不结束
                continue;
            }
            // Entries are finished but not removed here; the list shrinks only through
            // removeActivity.
            sActivities.get(i).finish();
        }
    }

    /**
     * 销毁集合中所有的activity
     */
    public static void finishAll() {
        for (Activity activity : sActivities) {
            // Activities already finishing are skipped so finish is not requested twice.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    public static void onStop() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // 延时1.5 S执行
                innerStop();
            }
        }, 1500L);
    }

    public static void onResume(Activity activity) {
        Intent it = new Intent();
        it.setAction(Constant.Action.ACTIVITY_RESUME);
        activity.sendBroadcast(it);
    }

    private static void innerStop() {
        Activity activity = null;
        // When the loop completes, activity holds the last entry. Entries that are not
        // BaseActivity never block the broadcast.
        for (Activity act : sActivities) {
            activity = act;
            if (act instanceof BaseActivity) {
                if (!((BaseActivity) act).mStop) {
                    return;
                }
            }
        }
        // An empty list sends nothing; for a list [Main, Detail] the extra carries Detail's class
        // name.
        if (null != activity) {
            Intent it = new Intent();
            it.setAction(Constant.Action.ACTIVITY_STOP);
            it.putExtra("activity", activity.getClass().getName());
            activity.sendBroadcast(it);
        }
    }
}
