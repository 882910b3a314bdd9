/*
 * Named accessors for login, session, bound-device and friend-mode values, each delegating to
 * Utils under a fixed key. Two further lookups combine the stored user id with the local user
 * table. Because Utils removes a key when given null, saving null here clears that value, and the
 * getter then returns "".
 */
package com.zenletro.utils;

import android.content.Context;

import com.zenletro.database.UserSQLiteOperate;
import com.zenletro.model.UserInfoBean;

/**
 * 登录信息与会话的存取，与 Utils 同一个存储文件
 */
public class sp_manager {
    private static final String KEY_SESSION = "session_cookie";
    private static final String KEY_PHONE = "user_userphone_login";
    private static final String KEY_USER_ID = "user_userid_login";
    private static final String KEY_PASSWORD = "user_userpsw_login";
    private static final String KEY_DEVICE = "app_bind_device";
    private static final String KEY_FRIEND = "friend_tag";

    public static void storeSession(Context context, String session) {
        Utils.setStringSharedPreference(context, KEY_SESSION, session);
    }

    /**
     * @return 会话 cookie，未登录时为 ""
     */
    public static String getSession(Context context) {
        return Utils.getStringSharedPreference(context, KEY_SESSION);
    }

    public static String getLoginPhone(Context context) {
        return Utils.getStringSharedPreference(context, KEY_PHONE);
    }

    public static void saveLoginPhone(Context context, String phone) {
        Utils.setStringSharedPreference(context, KEY_PHONE, phone);
    }

    public static String getLoginUserID(Context context) {
        return Utils.getStringSharedPreference(context, KEY_USER_ID);
    }

    public static void saveLoginUserPsw(Context context, String password) {
        // Stores whatever value the caller passes; AccountsTest checks after login that this key
        // does not contain the typed password.
        Utils.setStringSharedPreference(context, KEY_PASSWORD, password);
    }

    public static String getDeviceMAC(Context context) {
        return Utils.getStringSharedPreference(context, KEY_DEVICE);
    }

    /**
     * @return 0 为本人测量，1 为好友体验
     */
    public static int getFriendTag(Context context) {
        // An unset key reads as 0 through the Utils default.
        return Utils.getIntSharedPreference(context, KEY_FRIEND);
    }

    public static void saveFriendTag(Context context, int tag) {
        Utils.setIntSharedPreference(context, KEY_FRIEND, tag);
    }

    /**
     * Argument order is key then context, unlike the Utils methods it calls.
     */
    public static String getSpString(String key, Context context) {
        return Utils.getStringSharedPreference(context, key);
    }

    /**
     * 当前用户的签约起止日期（yyyy-MM-dd），取自本地用户表，没有时为 ""
     */
    public static String getUserSignStartDate(Context context) {
        // Runs a table lookup on every call; if selectById returns null, the result is "".
        UserInfoBean user = UserSQLiteOperate.getInstance(context).selectById(getLoginUserID(context));
        return user == null || user.getSignStartDate() == null ? "" : user.getSignStartDate();
    }

    public static String getUserSignEndDate(Context context) {
        // Same lookup as above, repeated rather than shared, so asking for both dates queries the
        // table twice.
        UserInfoBean user = UserSQLiteOperate.getInstance(context).selectById(getLoginUserID(context));
        return user == null || user.getSignEndDate() == null ? "" : user.getSignEndDate();
    }
}
