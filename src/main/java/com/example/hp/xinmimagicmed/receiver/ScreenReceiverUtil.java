/*
 * Registers a runtime broadcast receiver on the given context for screen-on, screen-off and
 * user-present events, and forwards each event to a SreenStateListener. setScreenReceiverListener
 * both stores the listener and registers the receiver, and stopScreenReceiverListener unregisters
 * it. Both calls must be made on the same instance.
 */
package com.example.hp.xinmimagicmed.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 监听亮屏、熄屏与解锁
 */
public class ScreenReceiverUtil {
    private final Context mContext;
    private SreenStateListener mStateListener;
    private BroadcastReceiver mScreenReceiver;

    public interface SreenStateListener {
        void onSreenOn();

        void onSreenOff();

        void onUserPresent();
    }

    public ScreenReceiverUtil(Context context) {
        mContext = context;
    }

    public void setScreenReceiverListener(SreenStateListener listener) {
        mStateListener = listener;
        // Each call builds and registers a fresh receiver and overwrites the field, and stop
        // unregisters only the receiver currently held.
        mScreenReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (mStateListener == null) {
                    return;
                }
                String action = intent.getAction();
                if (Intent.ACTION_SCREEN_ON.equals(action)) {
                    mStateListener.onSreenOn();
                } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                    mStateListener.onSreenOff();
                } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                    mStateListener.onUserPresent();
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        mContext.registerReceiver(mScreenReceiver, filter);
    }

    public void stopScreenReceiverListener() {
        if (mScreenReceiver != null) {
            mContext.unregisterReceiver(mScreenReceiver);
            // Clearing the field makes a second stop call a no-op instead of an
            // IllegalArgumentException from unregisterReceiver.
            mScreenReceiver = null;
        }
    }
}
