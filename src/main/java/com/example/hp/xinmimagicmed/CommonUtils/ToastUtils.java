/*
 * Holds one Toast built on the application context and reuses it for every message, so a new call
 * replaces the text on screen instead of queuing another toast. destroy cancels that toast and
 * clears the singleton, so the next getInstanc builds a fresh one.
 */
package com.example.hp.xinmimagicmed.CommonUtils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast统一管理类
 */

public class ToastUtils {

    private ToastUtils(Context context) {
        // The application context is used so the toast does not keep the calling activity alive.
        this.mToast = Toast.makeText(context.getApplicationContext(), "", Toast.LENGTH_SHORT);


    }

    private static ToastUtils mToastUtils;
    private Toast mToast;

    /**
     * 获取单例对象
     */
    public synchronized static ToastUtils getInstanc(Context context) {
        if (mToastUtils == null) {
            mToastUtils = new ToastUtils(context);
        }
        return mToastUtils;
    }

    /**
     * 展示toast
     */
    public void showToast(int resid) {
        mToast.setText(resid);
        mToast.show();

    }

    /**
     * 复用同一个Toast，防止连续点击时排队显示
     * 展示toast
     */
    public void showToast(String text) {
        mToast.setText(text);
        mToast.show();
    }

    public void destroy() {
        if (mToast != null) {
            mToast.cancel();
            mToast = null;
        }
        mToastUtils = null;
    }
}
