/*
 * Shows a notes web page inside a WebView. The stored session cookie is put on the page's URL, and
 * JavaScript, DOM storage, zoom and wide-viewport fitting are enabled. The back image returns the
 * same way the system back key does.
 */
package com.example.hp.xinmimagicmed.Activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.example.hp.xinmimagicmed.R;
import com.zenletro.utils.sp_manager;

public class user_notes extends BaseActivity {
    private ImageView image_back;
    private WebView webView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_notes);
        image_back = (ImageView)findViewById(R.id.image_back);
        image_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        showVipPurchaseRecords("https://mobile.clinic.example/notice.html");
    }

    private void showVipPurchaseRecords(String url){
        webView = (WebView)findViewById(R.id.wv_user_notes);
        webView.loadUrl(url);
        CookieSyncManager.createInstance(this);;
        CookieManager cookieManager = CookieManager.getInstance();
        // The cookie is set for the same URL that is loaded, with its value taken from
        // sp_manager.getSession.
        cookieManager.setCookie(url,sp_manager.getSession(this));
        CookieSyncManager.getInstance().sync();
        // A plain WebViewClient keeps link navigation inside this view instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);//允许JS
        settings.setSupportZoom(true);//允许缩放
        settings.setUseWideViewPort(true);//使用网页的viewport宽度
        settings.setLoadWithOverviewMode(true);//当加载的网页大于当前WebView显示范围，适应WebView
        settings.setAppCacheEnabled(false);//关闭应用缓存
        //开启DOM存储
        settings.setDomStorageEnabled(true);
        // Scales page text to the largest WebSettings size.
        settings.setTextSize(WebSettings.TextSize.LARGEST);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears every view from the window's decor view after super.onDestroy, which drops the
        // WebView from the hierarchy.
        ViewGroup view = (ViewGroup)getWindow().getDecorView();
        view.removeAllViews();
        finish();
    }
    
}
