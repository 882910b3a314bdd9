/* Stand-in for CheckVersionLib 2.0.x (not served here): does the real GET of the version URL, hands the answer to the listener and shows the update dialog when UIData comes back. */
package com.allenliu.versionchecklib.v2.builder;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.allenliu.versionchecklib.v2.callback.ForceUpdateListener;
import com.allenliu.versionchecklib.v2.callback.RequestVersionListener;
import com.allenliu.versionchecklib.v2.ui.VersionDialogActivity;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadBuilder {
    /** the mission whose update dialog is showing */
    public static DownloadBuilder current;

    private final String mRequestUrl;
    private final RequestVersionListener mListener;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private boolean mForceRedownload;
    private ForceUpdateListener mForceUpdateListener;
    private UIData mUIData;

    DownloadBuilder(String requestUrl, RequestVersionListener listener) {
        mRequestUrl = requestUrl;
        mListener = listener;
    }

    /**
     * Only stored; the dialog here always downloads the package again.
     */
    public DownloadBuilder setForceRedownload(boolean force) {
        mForceRedownload = force;
        return this;
    }

    public DownloadBuilder setForceUpdateListener(ForceUpdateListener listener) {
        mForceUpdateListener = listener;
        return this;
    }

    public ForceUpdateListener getForceUpdateListener() {
        return mForceUpdateListener;
    }

    public UIData getUIData() {
        return mUIData;
    }

    public boolean isForceRedownload() {
        return mForceRedownload;
    }

    public void excuteMission(final Context context) {
        new OkHttpClient().newCall(new Request.Builder().url(mRequestUrl).get().build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onRequestVersionFailure(String.valueOf(e.getMessage()));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final boolean ok = response.isSuccessful();
                final String body = response.body().string();
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!ok) {
                            mListener.onRequestVersionFailure(body);
                            return;
                        }
                        mUIData = mListener.onRequestVersionSuccess(body);
                        if (mUIData != null) {
                            current = DownloadBuilder.this;
                            context.startActivity(new Intent(context, VersionDialogActivity.class)
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        }
                    }
                });
            }
        });
    }
}
