/*
 * Handles broadcasts from the push service by branching on the intent action, reading each value
 * from the extras under the push service's key names. Registration, custom message, notification
 * opened, rich-push callback and connection change are only logged. An arriving notification is
 * logged and also shows a short toast. A private helper formats every extra in a bundle as text
 * and expands the JSON extra key by key.
 */
package com.example.hp.xinmimagicmed.BroadReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.orhanobut.logger.Logger;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class MyReceiver extends BroadcastReceiver {
    private static final String TAG = "JIGUANG-Example";

    @Override
    public void onReceive(Context context, Intent intent) {

        try {
            // Any exception thrown while reading the extras lands in the empty catch below, so
            // onReceive still returns normally, just without a log line.
            Bundle bundle = intent.getExtras();

            if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
                String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
                Logger.i("[MyReceiver] 接收Registration Id : " + regId);

            } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
                Logger.i("[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));
            } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
                Logger.i("[MyReceiver] 接收到推送下来的通知, id = " + bundle.getInt("cn.jpush.android.NOTIFICATION_ID"));

                // This branch is the only one with visible feedback; every other action only
                // writes a log entry.
                Toast.makeText(context,"诊断信息更新，请查看！",Toast.LENGTH_SHORT).show();

            } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
                Logger.i("[MyReceiver] 用户点击打开了通知");
            } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
                Logger.i("[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));

            } else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
                // The connection flag is read straight from the intent, not from the bundle, and
                // is false when the extra is absent.
                boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
                Logger.i("[MyReceiver]" + intent.getAction() + " connected state change to "+connected);
            } else {
                Logger.i("[MyReceiver] Unhandled intent - " + intent.getAction());
            }
        } catch (Exception e){

        }

    }

    // 打印所有的 intent extra 数据
    private static String printBundle(Bundle bundle) {
        // Each extra adds one "\nkey:..., value:..." line, so the result begins with a newline, or
        // is empty for an empty bundle. The notification id and connection flag are read with
        // their typed getters, and other keys except the JSON extra are read as strings.
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            }else if(key.equals("cn.jpush.android.CONNECTION_CHANGE")){
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            }
            else if (key.equals("cn.jpush.android.EXTRA")) {
                // An empty or absent extra string is logged and skipped without adding a line.
                if (TextUtils.isEmpty(bundle.getString("cn.jpush.android.EXTRA"))) {
                    Logger.i(TAG, "This message has no Extra data");
                    continue;
                }
                try {
                    // Each top-level JSON key gets its own line, e.g. {"a":1,"b":"x"} gives "[a -
                    // 1]" and "[b - x]"; on a parse error it logs and moves on to the next bundle
                    // key.
                    JSONObject json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
                    Iterator<String> it = json.keys();
                    while (it.hasNext()) {
                        String myKey = it.next();
                        sb.append("\nkey:" + key + ", value: [" +
                                myKey + " - " + json.optString(myKey) + "]");
                    }
                } catch (JSONException e) {
                    Logger.e(TAG, "Get message extra JSON error!");
                }
            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }
}
