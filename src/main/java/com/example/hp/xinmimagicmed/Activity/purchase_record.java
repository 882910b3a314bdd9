/*
 * Shows a web page in a WebView after loading it with the stored session cookie, and exposes this
 * activity to page JavaScript under the name "webkit". ScanAction opens the zxing scanner, and the
 * scanned text is passed back into the page by calling setScanCode. SessionException logs in again
 * with the stored account and password. When that login returns result 0, ClientReturnMap stores
 * the account fields, updates MQTT and JPush, and posts MSG_SESSION_EXCEPTION so the handler syncs
 * the refreshed session cookie.
 */
package com.example.hp.xinmimagicmed.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.hp.xinmimagicmed.CommonUtils.APKVersionUtil;
import com.example.hp.xinmimagicmed.CommonUtils.SystemUtil;
import com.example.hp.xinmimagicmed.CommonUtils.Utils;
import com.example.hp.xinmimagicmed.Http.AESUtils;
import com.example.hp.xinmimagicmed.Http.HttpMethod;
import com.example.hp.xinmimagicmed.Interface.ClientFeedback;
import com.example.hp.xinmimagicmed.R;
import com.example.hp.xinmimagicmed.mqtt.MQTTService;
import com.zenletro.utils.sp_manager;
import com.orhanobut.logger.Logger;
import com.yzq.zxinglibrary.android.CaptureActivity;
import com.yzq.zxinglibrary.bean.ZxingConfig;

public class purchase_record extends BaseActivity implements ClientFeedback{
    private WebView wvPurchaseRecords;
    /**
     * Matched in onActivityResult to recognise results coming back from CaptureActivity.
     */
    private static final  int REQUEST_CODE_SCAN = 1010;
    /**
     * The only message the handler acts on; it is sent after a successful re-login.
     */
    private final static int MSG_SESSION_EXCEPTION = 0;
    /**网页标题*/
    private TextView tv_title;
    private ImageView img_back, img_scan;
    private ProgressDialog progressDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_record);
        // showVipPurchaseRecords must run before the two client-init methods, because it is where
        // wvPurchaseRecords is assigned and both of them dereference it.
        viewInit();
        showVipPurchaseRecords("https://portal.example");
        WebViewClientInit();
        webChromeClientInit();
    }

    private void viewInit() {
        progressDialog = new ProgressDialog(purchase_record.this);
        tv_title = findViewById(R.id.tv_title);

        img_back = findViewById(R.id.img_back);
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Walks back through the page history first and closes the activity only when
                // there is no earlier page.
                if (wvPurchaseRecords.canGoBack()){
                    wvPurchaseRecords.goBack();
                }else {
                    finish();
                }
            }
        });
        img_scan = findViewById(R.id.img_scan);
        img_scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This button opens doctor_manger; the scanner is reached only through the
                // ScanAction bridge call.
                Intent intent = new Intent(purchase_record.this, doctor_manger.class);
                startActivity(intent);
            }
        });
    }

    private void showVipPurchaseRecords(String url){
        wvPurchaseRecords = findViewById(R.id.wv_purchase_records);
        wvPurchaseRecords.clearCache(true);
        CookieManager cookieManager = CookieManager.getInstance();
        // Session cookies are cleared so that the one set next from sp_manager is the session the
        // page receives.
        cookieManager.removeSessionCookie();
        syncCookie(url, sp_manager.getSession(this));
        wvPurchaseRecords.loadUrl(url);
        // This plain client is replaced when WebViewClientInit runs in onCreate.
        wvPurchaseRecords.setWebViewClient(new WebViewClient());
        /**是否支持JS调用*/
        wvPurchaseRecords.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        wvPurchaseRecords.getSettings().setJavaScriptEnabled(true);
        wvPurchaseRecords.getSettings().setSupportZoom(true);
        wvPurchaseRecords.getSettings().setUseWideViewPort(true);
        wvPurchaseRecords.getSettings().setLoadWithOverviewMode(true);
        wvPurchaseRecords.getSettings().setAppCacheEnabled(false);
        wvPurchaseRecords.getSettings().setDomStorageEnabled(true);
        // Page scripts call the @JavascriptInterface methods of this activity through the "webkit"
        // object.
        wvPurchaseRecords.addJavascriptInterface(this, "webkit");
    }

    /**
     * Sets the given cookie string for the URL and asks CookieSyncManager to sync it; the re-login
     * handler calls it again with the new session.
     */
    public void syncCookie(String url, String cookie) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(purchase_record.this);
        }
        CookieSyncManager.createInstance(purchase_record.this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setCookie(url, cookie);
        CookieSyncManager.getInstance().sync();
    }

    @JavascriptInterface
    public void ScanAction(){//web 调用
        Logger.i("***********scan");
        scan_isbn();
    }

    @JavascriptInterface
    public void SessionException(){
        Logger.i("Session 异常");
        reload();
    }

    /**
     * 重新登录，获取新的Session
     */
    private void reload(){
        // Logs in again with the account and password kept in shared preferences, sending app
        // version and device info; the reply returns to this activity's ClientReturnMap.
        String strphone = Utils.getStringSharedPreference(purchase_record.this,"account");
        String strpsw = Utils.getStringSharedPreference(purchase_record.this, "psw");
        String strversion = "MagitorCare-Version:"+ APKVersionUtil.getVerName(purchase_record.this);
        String strphoneiInfo = SystemUtil.getSystemModel()+"-Android-"+SystemUtil.getSystemVersion();//记录手机型号和Android 版本号
        HttpMethod mHttpMethod = HttpMethod.getHttpInstance(purchase_record.this, this);
        mHttpMethod.UserLogin(strphone, strpsw,strversion, strphoneiInfo);
    }

    private void scan_isbn(){
        // The ZxingConfig travels as the "zxingConfig" extra and controls beep, vibration, barcode
        // decoding and colors in the scanner screen.
        Intent intent = new Intent(this, CaptureActivity.class);
        ZxingConfig config = new ZxingConfig();
        //是否播放提示音
        config.setPlayBeep(true);
        //是否震动
        config.setShake(true);
        //是否扫描条形码
        config.setDecodeBarCode(true);
        //按钮字体颜色
        config.setReactColor(R.color.blue);
        config.setFrameLineColor(R.color.blue);
        //扫描线颜色
        config.setScanLineColor(R.color.blue);
        //全屏扫码
        config.setFullScreenScan(false);
        //传递配置属性
        intent.putExtra("zxingConfig", config);
        startActivityForResult(intent, REQUEST_CODE_SCAN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //扫描二维码/条码回传
        if (requestCode == REQUEST_CODE_SCAN && resultCode == RESULT_OK) {
            if (data != null) {
                String content = data.getStringExtra("codedContent");
                Logger.i("条形码信息"+content);
                // 扫码内容作为JS字符串字面量转义后传入
                String url = "javascript:setScanCode(" + JSON.toJSONString(content) + ")";
                wvPurchaseRecords.loadUrl(url);

            }
        }
    }

    private void WebViewClientInit(){
        wvPurchaseRecords.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.i("****************"+url);
                return super.shouldOverrideUrlLoading(view, url);

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {//页面开始加载
                super.onPageStarted(view, url, favicon);

                // The dialog is shown at every page start and closed on finish or on error, so
                // failed loads do not leave it on screen.
                progressDialog.setMessage("Loading...");
                progressDialog.show();
            }

            @Override
            public void onPageFinished(WebView view, String url) {//页面停止加载
                super.onPageFinished(view, url);
                progressDialog.dismiss();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                progressDialog.dismiss();
            }
        });
    }

    private void webChromeClientInit(){
        wvPurchaseRecords.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onReceivedTitle(WebView view, String title) {//获取标题
                Logger.i("Title = "+ title);
                purchase_record.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Updates the header TextView with the page's current title.
                        tv_title.setText(title);
                    }
                });
                super.onReceivedTitle(view, title);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                Logger.i("onJsAlert");
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                Logger.i("onJsConfirm");
                return super.onJsConfirm(view, url, message, result);
            }
        });
    }
    /**
     * Runs on the main thread, the thread that created it, so the cookie sync after re-login
     * happens there even though the login reply may arrive elsewhere.
     */
    Handler handler = new Handler(){//重新登录成功后同步Cookie
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case MSG_SESSION_EXCEPTION://session异常
                    Logger.i("relogin success");
                    syncCookie("https://portal.example", sp_manager.getSession(purchase_record.this));
                    break;
                default:
                    break;
            }
        }
    };
    @Override
    protected void onResume() {

        super.onResume();


    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the activity has begun closing through super.onBackPressed, and loads the
        // page again with a fresh cookie setup.
        showVipPurchaseRecords("https://portal.example");

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        ((ViewGroup) getWindow().getDecorView()).removeAllViews();//浏览器占内存大，关闭浏览器WebView
        this.finish();//直接关闭
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back moves through web history and consumes the key; only with no history does the key
        // reach the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && wvPurchaseRecords.canGoBack()) {
            wvPurchaseRecords.goBack();//返回上一页面
            return true;

        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void ClientReturnMap(JSONObject recvRs) {
        if (recvRs != null){//json 数据不为空
            // Only result 0 is handled; any other result, or a null reply, is dropped without a
            // message.
            if (recvRs.getInteger("result") == 0){
                JSONObject resultInfo = recvRs.getJSONObject("data");
                Logger.i("更新账户信息"+resultInfo.getString("communityId"));
                Utils.setBooleanSharedPreference(purchase_record.this, "mqtt_transmit_flag", resultInfo.getBoolean("isRtm"));
                Utils.setStringSharedPreference(purchase_record.this, "user_userid_login", resultInfo.getString("appuserId"));
                Utils.setStringSharedPreference(purchase_record.this, "appaccountId", resultInfo.getString("appaccountId"));
                Utils.setStringSharedPreference(purchase_record.this, "app_create_data", resultInfo.getString("createTime"));
                Utils.setStringSharedPreference(purchase_record.this, "communityId", resultInfo.getString("communityId"));
                Utils.setStringSharedPreference(purchase_record.this, "serial_num", resultInfo.getString("serialNumber"));
                // Moves the MQTT client id and topic and the JPush alias to the user returned by
                // the new login.
                MQTTService.setClientIdAndTopic(resultInfo.getString("phoneNo"), resultInfo.getString("appuserId"));//更新主题
                JPushInterface.setAlias(this, 100, resultInfo.getString("appuserId"));//更新jpush 别名信息
                // Last step: triggers the handler to push the new session from sp_manager into the
                // WebView's cookies.
                handler.sendEmptyMessage(MSG_SESSION_EXCEPTION);
            }
        }
    }

    /**
     * Errors from the re-login request are ignored on this screen.
     */
    @Override
    public void ClientReturnMsg(String error) {

    }
}
