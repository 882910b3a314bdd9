/*
 * Manages Android wake locks through the application context from SdkApp. A single partial wake
 * lock lives in a static field shared by acquireRealWakeLock and releaseRealWakeLock. One monitor
 * guards that field, so acquiring again before a release does nothing. Screen-dim locks with
 * ACQUIRE_CAUSES_WAKEUP are made fresh on each call, acquired with a timeout and returned to the
 * caller, who can release them through releaseWakeLock(WakeLock).
 */
package com.zenletro.utils;

import android.app.KeyguardManager;
import android.app.KeyguardManager.KeyguardLock;
import android.content.Context;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;

import com.zenletro.SdkApp;

public class WakeLockUtils {
    /**
     * Monitor shared by every method that reads or writes sWakeLock or creates a lock.
     */
    private static final Object sObject = new Object();
    /**
     * Null means no partial lock is held; it is set only in acquireRealWakeLock and cleared only
     * in releaseRealWakeLock.
     */
    private static WakeLock sWakeLock;

    public static void acquireWakeLock() {
    	
    }

    public static void acquireRealWakeLock() {
        synchronized (sObject) {
            // The null check turns repeat calls into no-ops, so the lock is acquired once however
            // often this runs before a release.
            if (sWakeLock == null) {
                sWakeLock = ((PowerManager) SdkApp.getContext().getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, SdkApp.getContext().getPackageName());
                if (sWakeLock != null) {
                    sWakeLock.acquire();
                }
            }
        }
    }

    public static void releaseWakeLock() {

    }

    public static void releaseRealWakeLock() {
        synchronized (sObject) {
            if (sWakeLock != null) {
                releaseWakeLock(sWakeLock);
                // Clearing the field after release lets the next acquireRealWakeLock create and
                // acquire a new lock.
                sWakeLock = null;
            }
        }
    }

    public static void releaseWakeLock(WakeLock wakeLock) {
        if (wakeLock != null) {
            try {
                wakeLock.release();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    public static WakeLock acquireScreenWakeLock(long timeout) {
        synchronized (sObject) {
            WakeLock lock = ((PowerManager) SdkApp.getContext().getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, SdkApp.getContext().getPackageName());
            if (lock != null) {
                // The timeout is in milliseconds and the lock frees itself afterwards, so 5000
                // keeps the screen awake for five seconds.
                lock.acquire(timeout);
                lock.setReferenceCounted(true);
            }
            return lock;
        }
    }

    /**
     * The lock wakes the screen for timeout milliseconds and the keyguard is disabled for as long;
     * only the wake lock is returned.
     */
    public static WakeLock acquireScreenAndGuardWakeLock(long timeout) {
        synchronized (sObject) {
            WakeLock lock = ((PowerManager) SdkApp.getContext().getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, SdkApp.getContext().getPackageName());
            KeyguardLock localKeyguardLock = ((KeyguardManager) SdkApp.getContext().getSystemService(Context.KEYGUARD_SERVICE)).newKeyguardLock("unLock");

            if (lock != null) {
                lock.acquire(timeout);
            }
            if (localKeyguardLock != null) {
                localKeyguardLock.disableKeyguard();
                final KeyguardLock guard = localKeyguardLock;
                // Posting to the main looper means the calling thread needs no Looper of its own
                // for the delayed re-enable to run.
                new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        guard.reenableKeyguard();
                    }
                }, timeout);
            }
            return lock;
        }
    }

}
