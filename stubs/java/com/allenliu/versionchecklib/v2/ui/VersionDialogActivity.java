/* Stand-in for CheckVersionLib 2.0.x (not served here): does the real GET of the version URL, hands the answer to the listener and shows the update dialog when UIData comes back. */
package com.allenliu.versionchecklib.v2.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Toast;

import com.allenliu.versionchecklib.v2.builder.DownloadBuilder;
import com.allenliu.versionchecklib.v2.builder.UIData;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;

/** Shows the update dialog; "立即升级" downloads the package into the cache folder, "取消" ends a forced update. */
public class VersionDialogActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final DownloadBuilder builder = DownloadBuilder.current;
        final UIData data = builder.getUIData();
        new AlertDialog.Builder(this)
                .setTitle(data.getTitle())
                .setMessage(data.getContent())
                .setCancelable(false)
                .setPositiveButton("立即升级", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        download(data.getDownloadUrl());
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (builder.getForceUpdateListener() != null) {
                            builder.getForceUpdateListener().onShouldForceUpdate();
                        }
                        finish();
                    }
                })
                .show();
    }

    /**
     * This only saves the package to the cache folder and shows a toast; CheckVersionLib itself
     * goes on to install the downloaded package.
     */
    private void download(String url) {
        final File target = new File(getCacheDir(), "update.apk");
        new OkHttpClient().newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                done("下载失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try (BufferedSink sink = Okio.buffer(Okio.sink(target))) {
                    sink.writeAll(response.body().source());
                }
                done("下载完成");
            }
        });
    }

    private void done(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(VersionDialogActivity.this, message, Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }
}
