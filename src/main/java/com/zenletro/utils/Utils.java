/*
 * Thin wrappers over one private SharedPreferences file that every key reader and writer here
 * shares. Getters supply fixed defaults ("", 0, false) for missing keys. Setters use apply, which
 * updates memory at once and writes to disk in the background.
 */
package com.zenletro.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK 与应用共用的配置存储（同一个 SharedPreferences 文件）
 */
public class Utils {
    public static final String PREF_FILE = "mgicmed_xinmi_app_system";

    /**
     * Protected so subclasses can reach the same file.
     */
    protected static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
    }

    /**
     * @return 未设置时为 ""
     */
    public static String getStringSharedPreference(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    /**
     * value 为 null 时删除该项
     */
    public static void setStringSharedPreference(Context context, String key, String value) {
        if (value == null) {
            // Removing the key instead of storing null means a later getString returns the ""
            // default.
            prefs(context).edit().remove(key).apply();
        } else {
            prefs(context).edit().putString(key, value).apply();
        }
    }

    /**
     * @return 未设置时为 0
     */
    public static int getIntSharedPreference(Context context, String key) {
        return prefs(context).getInt(key, 0);
    }

    public static void setIntSharedPreference(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static boolean getBooleanSharedPreference(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    public static void setBooleanSharedPreference(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }
}
