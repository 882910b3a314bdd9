/*
 * Runs the launch screen: it asks for privacy consent once per app version code, requests runtime
 * permissions, then after a one-second delay picks the next screen. check() either shows the
 * privacy dialog, whose accept button leads to getPermission(), or posts mRunnable directly.
 * Permission results reach mRunnable through onRequestPermissionsResult. When a network is
 * available, mRunnable asks the version-check library for the latest app version and either
 * returns dialog data or routes to login or guide. Offline, it routes by the stored user id. A
 * separate firmware path sends the firmware version through HttpMethod and receives the reply in
 * ClientReturnMap, which may start a download.
 */
package com.example.hp.xinmimagicmed.Activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.allenliu.versionchecklib.v2.AllenVersionChecker;
import com.allenliu.versionchecklib.v2.builder.DownloadBuilder;
import com.allenliu.versionchecklib.v2.builder.UIData;
import com.allenliu.versionchecklib.v2.callback.ForceUpdateListener;
import com.allenliu.versionchecklib.v2.callback.RequestVersionListener;
import com.example.hp.xinmimagicmed.BroadReceiver.NetWorkStateReceiver;
import com.example.hp.xinmimagicmed.CommonUtils.Utils;
import com.example.hp.xinmimagicmed.Http.HttpMethod;
import com.example.hp.xinmimagicmed.Interface.ClientFeedback;
import com.example.hp.xinmimagicmed.Interface.DownloadListener;
import com.example.hp.xinmimagicmed.R;
import com.zenletro.utils.appConfigure;
import com.orhanobut.logger.Logger;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ClientFeedback so HttpMethod instances created with this activity report firmware
 * query results back through ClientReturnMap and ClientReturnMsg.
 */
public class start_page extends BaseActivity implements ClientFeedback {

    //进入app启动界面动态获取权限
    private static final int PERMISSION_RESPONSE_INDEX = 1000;
    /**
     * All eight are requested in one batch; check_permission fails if any single one is not
     * granted, and onRequestPermissionsResult treats any single denial as failure.
     */
    private String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
            Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN};
    //启动页延迟1s
    private final int START_PAGE_DISPLAY_LENGTH = 1000;

    /**
     * Filled from data.url of the version response and handed to the update dialog; it keeps its
     * previous value if parsing throws.
     */
    private String downloadUrl = "";
    public String localVersionName = "";
    /**
     * Latest app version name from the server; if it stays empty, localVersionName.compareTo("")
     * equals the local name's length, which is never negative, so the no-update branch runs.
     */
    private String getVersionName = "";
    /**
     * Firmware version sent with the firmware query and compared against the server's version in
     * ClientReturnMap.
     */
    public String mOldFirmwareVersion = "2.0.2";
    private String mNewFirmwareVersion = "";
    /**
     * Becomes true only when ClientReturnMap starts a firmware download.
     */
    public boolean upgradeFlag = false;

    /**
     * Read with default 0L in check(); it must equal currentVersionCode for consent to be skipped,
     * so a new version code brings the dialog back.
     */
    private long versionCode;//得到sp中存储的版本号
    private long currentVersionCode;//获取当前版本号
    //存储key值
    private String SP_PRIVACY = "sp_privacy";
    private String SP_VERSION_CODE = "sp_version_code";

    /**
     * Consent flag read from preferences in check(); only true together with a matching stored
     * version code skips the dialog.
     */
    private boolean isCheckPrivacy = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_ACTIVITY_BROUGHT_TO_FRONT is set when an existing task is brought forward by
        // relaunching, so this instance closes at once and the launch flow does not run a second
        // time.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        setContentView(R.layout.activity_start_page);
        // If the lookup throws, localVersionName stays empty, and "".compareTo(x) is negative for
        // any non-empty server version, so the update dialog path would be taken.
        try {
            localVersionName = getVersionName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Consent is checked first; permissions are only requested after the user accepts, or
        // directly via the delayed runnable when consent is already stored.
        check();

    }


    /**
     * 获取权限
     */
    private void getPermission() {
        // Below API 23, permissions are granted at install time, so the request is skipped and
        // navigation is scheduled at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!check_permission(permissions)) {
                // Returns without posting mRunnable; onRequestPermissionsResult posts it once
                // every permission comes back granted.
                ActivityCompat.requestPermissions(this, permissions, PERMISSION_RESPONSE_INDEX);
                return;
            }
        }
        //权限已全部授予，延迟跳转
        mHandler.postDelayed(mRunnable, START_PAGE_DISPLAY_LENGTH);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // On the first non-granted entry, a dialog is shown and the method returns without posting
        // mRunnable. An empty grantResults array skips the loop and posts it.
        if (requestCode == PERMISSION_RESPONSE_INDEX) {
            for (int i = 0; i < grantResults.length; i++) {
                int result = grantResults[i];
                if (result != PackageManager.PERMISSION_GRANTED) {
                    new AlertDialog.Builder(this)
                            .setTitle("权限未受理提示！")
                            .setMessage("部分权限未受理，软件将无法使用！是否前往“授权管理”进行设置？")
                            .setPositiveButton("前往", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent();
                                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    // Builds a package: URI for this app so the system settings
                                    // screen opens on this app's permission details.
                                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                                    intent.setData(uri);
                                    startActivityForResult(intent, PERMISSION_RESPONSE_INDEX);
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton("返回", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Going back leads to the guide page; this activity is not
                                    // finished here.
                                    Intent mainIntent = new Intent(getApplicationContext(), guide_page.class);
                                    start_page.this.startActivity(mainIntent);
                                }
                            })
                            .create()
                            .show();
                    return;
                }
            }
            //延迟跳转到主界面
            mHandler.postDelayed(mRunnable, START_PAGE_DISPLAY_LENGTH);

        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 检查是否拥有该权限
     *
     * @param permissions
     */
    private boolean check_permission(String[] permissions) {
        // Returns false at the first permission not granted; an empty array returns true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) !=
                    PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Created during construction on the main thread, so mRunnable runs on the UI thread after the
     * delay.
     */
    Handler mHandler = new Handler();
    //延迟1s 进入主页面
    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // Reads static connectivity state from NetWorkStateReceiver; either Wi-Fi or mobile
            // data counts as online.
            if (NetWorkStateReceiver.isWifiNetWorkState() || NetWorkStateReceiver.isDataNetWorkState()) {
                DownloadBuilder builder = AllenVersionChecker
                        .getInstance()
                        .requestVersion()
                        .setRequestUrl("https://data03.heartapp.example/EcgService/appuser_person/getAndroidNewVersion")
                        .request(new RequestVersionListener() {
                            @Nullable
                            @Override
                            public UIData onRequestVersionSuccess(String result) {
                                Logger.i(result);

                                try {
                                    // Both fields are read from the nested data object; a
                                    // JSONException is only printed, leaving the earlier values in
                                    // place.
                                    JSONObject object = new JSONObject(result);
                                    downloadUrl = object.getJSONObject("data").getString("url");
                                    getVersionName = object.getJSONObject("data").getString("version");

                                } catch (JSONException e) {
                                    e.printStackTrace();

                                }

                                //非自动更新
                                if (localVersionName.compareTo(getVersionName) < 0) {
                                    Logger.i("App 需更新" + localVersionName);
                                    // Returning UIData makes the library show its update dialog;
                                    // this activity is not finished on this branch.
                                    return UIData.create().setDownloadUrl(downloadUrl).setTitle("更新心蜜").setContent("升级到最新版本");

                                } else {
                                    Logger.i("App 不需要更新" + localVersionName);
                                    //程序不需要更新
                                if(Utils.getBooleanSharedPreference(start_page.this.getApplicationContext(),"app_first_start")){
                                    Intent mainIntent = new Intent(start_page.this.getApplicationContext(), LoginActivity.class);
                                    start_page.this.startActivity(mainIntent);
                                }
                                else {
                                    Intent mainIntent = new Intent(start_page.this.getApplicationContext(), guide_page.class);
                                    start_page.this.startActivity(mainIntent);
                                }
                                    start_page.this.finish();
                                }
                                // Returning null tells the library to show no dialog.
                                return null;
                            }

                            // On a failed request, the same app_first_start routing runs as in the
                            // no-update case, then the activity finishes.
                            @Override
                            public void onRequestVersionFailure(String message) {
                                //如果检查更新失败，那么需要判断是否是第一次启动软件，若是第一次启动则要开启guid_page向导引入界面，否则直接开启Login界面

                                if(Utils.getBooleanSharedPreference(start_page.this.getApplicationContext(),"app_first_start")){
                                    Intent mainIntent = new Intent(start_page.this.getApplicationContext(), LoginActivity.class);
                                    start_page.this.startActivity(mainIntent);
                                }
                                else {
                                    Intent mainIntent = new Intent(start_page.this.getApplicationContext(), guide_page.class);
                                    start_page.this.startActivity(mainIntent);
                                }

                                start_page.this.finish();
                            }
                        });
                // Makes the library download the package again even if a copy is already present.
                builder.setForceRedownload(true);//强制重新下载
                builder.setForceUpdateListener(new ForceUpdateListener() {
                    @Override
                    public void onShouldForceUpdate() {
                        //强制更新
                        start_page.this.finish();
                    }
                });
                // Nothing is sent until this call; the callbacks above fire afterwards.
                builder.excuteMission(getApplicationContext());
            } else {
                //无网络连接时根据登录状态跳转，已登录则直接进入MainMenu界面
                if(TextUtils.isEmpty(Utils.getStringSharedPreference(start_page.this,"user_userid_login"))){
                            if(Utils.getBooleanSharedPreference(start_page.this.getApplicationContext(),"app_first_start")){
                                Intent mainIntent = new Intent(start_page.this.getApplicationContext(), LoginActivity.class);
                                start_page.this.startActivity(mainIntent);
                            }
                            else {
                                Intent mainIntent = new Intent(start_page.this.getApplicationContext(), guide_page.class);
                                start_page.this.startActivity(mainIntent);
                            }
                }
                else {
                    Intent mainIntent = new Intent(start_page.this.getApplicationContext(), main_menu.class);
                    start_page.this.startActivity(mainIntent);
                }
            // Reached by both offline branches, so the launch screen always closes after routing
            // offline.
            start_page.this.finish();
            }
        }
    };


    //显示弹窗
    private void showPrivacy() {
        // The views are looked up before show(); the window size can only be changed after show(),
        // as the comment below notes.
        PrivacyDialog dialog = new PrivacyDialog(this);
        //根据dialog布局拿到相应的view组件
        TextView tvMessage = (TextView) dialog.findViewById(R.id.tv_privacy_tips);
        TextView btExit = (TextView) dialog.findViewById(R.id.btn_exit);
        TextView btEnter = (TextView) dialog.findViewById(R.id.btn_enter);
        dialog.show();

        String tips = getResources().getString(R.string.privacy_tips);
        String key1 = getResources().getString(R.string.privacy_tips_key1);
        String key2 = getResources().getString(R.string.privacy_tips_key2);


        // Both key strings must occur in privacy_tips; indexOf returns -1 otherwise, and setSpan
        // does not accept a negative start.
        int indexBegin = tips.indexOf(key1);
        int indexBeginForPrivacy = tips.indexOf(key2);

        SpannableString spannableString = new SpannableString(tips);
        // Each key range gets three spans over the same indices: blue colour, an 18 dp size, and a
        // click handler.
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorBlue)),
                indexBegin, indexBegin + key1.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorBlue)),
                indexBeginForPrivacy, indexBeginForPrivacy + key2.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        // The true argument makes 18 a density-independent size in dip rather than pixels.
        spannableString.setSpan(new AbsoluteSizeSpan(18, true), indexBegin, indexBegin + key1.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(18, true), indexBeginForPrivacy, indexBeginForPrivacy + key2.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        // The first key opens user_agreement and the second opens privacy_item; updateDrawState
        // removes the default link underline.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(start_page.this, user_agreement.class);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, indexBegin, indexBegin + key1.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(start_page.this, privacy_item.class);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, indexBeginForPrivacy, indexBeginForPrivacy + key2.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        // A transparent highlight hides the press colour. LinkMovementMethod is required for the
        // ClickableSpans to receive taps.
        tvMessage.setHighlightColor(Color.TRANSPARENT);
        tvMessage.setMovementMethod(LinkMovementMethod.getInstance());
        tvMessage.setText(spannableString);

        //重要！这部分代码一定要写在show之后，要不然window还没有生成，去操作window是会报错的
        Display d = this.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();  //获取对话框当前的参数值
        // Uses 80% of the display width: on a display 1080 px wide, the dialog becomes 864 px
        // wide.
        p.width = (int) (d.getWidth() * 0.8);    //宽度设置为屏幕的0.8
        dialog.getWindow().setAttributes(p);     //设置生效
        //点击监听
        btExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Both buttons store the current version code; exit stores SP_PRIVACY false, so
                // check() shows the dialog again on the next launch.
                SPUtil.put(start_page.this, SP_VERSION_CODE, currentVersionCode);
                SPUtil.put(start_page.this, SP_PRIVACY, false);
                finish();
            }
        });
        btEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                SPUtil.put(start_page.this, SP_VERSION_CODE, currentVersionCode);
                SPUtil.put(start_page.this, SP_PRIVACY, true);
                // Accepting continues straight into the permission step, which leads to mRunnable.
                getPermission();
                Toast.makeText(start_page.this, getString(R.string.confirmed), Toast.LENGTH_SHORT).show();
            }
        });

    }

    //判断当前版本是否已同意隐私协议
    private void check() {
        //获取当前版本号
        currentVersionCode = AppUtil.getAppVersionCode(this);
        //获取sp中存储的版本号
        versionCode = (long) SPUtil.get(this, SP_VERSION_CODE, 0L);
        //判断存储的版本号中是否是当前版本号
        isCheckPrivacy = (boolean) SPUtil.get(this, SP_PRIVACY, false);
        // Consent counts only if it was given for this exact version code; a true flag saved under
        // another version still shows the dialog.
        if (isCheckPrivacy == true && versionCode == currentVersionCode) {
            mHandler.postDelayed(mRunnable, START_PAGE_DISPLAY_LENGTH);
            Toast.makeText(this, getString(R.string.confirmed), Toast.LENGTH_SHORT).show();
        } else {
            showPrivacy();
        }
    }

    /**
     * 启动网络连接的HttpMethod并检查可用固件版本信息
     */
    private void getNewFirmwareVersion() {
        // Passing this as the ClientFeedback routes the server's firmware reply to
        // ClientReturnMap.
        HttpMethod mHttpMethod = HttpMethod.getHttpInstance(getApplicationContext(), this);
        mHttpMethod.getFirmwareVersion(mOldFirmwareVersion);
    }


    /**
     * Returns the manifest versionName; a NameNotFoundException propagates to the caller, which
     * catches it in onCreate.
     */
    private String getVersionName() throws Exception {
        //获取包的信息
        PackageInfo packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(),0);
        //返回版本号
        return packageInfo.versionName;
    }

    @Override
    protected void onDestroy() {
        //释放View图像资源
        try {
            // If the background is not a BitmapDrawable or the view is absent, the exception is
            // caught and printed, and the rest of the cleanup still runs.
            BitmapDrawable bd = (BitmapDrawable) findViewById(R.id.start_page).getBackground();
            // The background is detached and its callback cleared before recycling, so the view
            // never draws a recycled bitmap.
            findViewById(R.id.start_page).setBackground(null);
            bd.setCallback(null);
            Bitmap bitmap = bd.getBitmap();
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Replaces the content with an empty layout so the old view tree is no longer attached to
        // this window.
        setContentView(R.layout.empty_layout);
        super.onDestroy();
    }

    @Override
    public void ClientReturnMap(com.alibaba.fastjson.JSONObject result) {
        if (result != null) {
            // A result of 0 means the server has a firmware version; 1 means it has none; other
            // values are ignored.
            if (result.getInteger("result") == 0) {
                //有新版本固件，若本地没有该版本固件则开启线程下载；若已经有该版本固件则无需下载
                com.alibaba.fastjson.JSONObject data = result.getJSONObject("data");
                mNewFirmwareVersion = data.getString("version");
                String firmwareURL = data.getString("url");

                Logger.i("固件版本 = " + mNewFirmwareVersion + "  固件地址 = " + firmwareURL);
                //判断文件夹中是否存在该版本的文件
                File file = new File(appConfigure.CR_PATH + File.separator + mNewFirmwareVersion + ".cyacd");
                // Compares the versions as strings: "2.0.3" against "2.0.2" differs at the last
                // character, '3' > '2', so a newer version is assumed and downloaded if the file
                // is absent.
                if (mNewFirmwareVersion.compareTo(mOldFirmwareVersion) > 0) {
                    //文件不存在
                    if (!file.exists()) {
                        //开启下载线程
                        downloadFirmware(firmwareURL, "XinMi");
                        //设置固件更新标记位
                        upgradeFlag = true;
                    }

                }

            } else if (result.getInteger("result") == 1) {
                //暂无新版本固件
                Logger.i("服务器端暂无固件版本");
            }
        }

    }

    /**
     * 开启HttpMethod下载线程的函数
     *
     * @param url  固件下载地址
     * @param name 下载固件的命名
     */
    private void downloadFirmware(String url, String name) {
        // Uses a separate HttpMethod instance obtained with this activity as the feedback target;
        // progress and outcome arrive through the DownloadListener below.
        HttpMethod mHttpMethod = HttpMethod.getHttpInstance(getApplicationContext(), this);
        //下载固件，完成回调接口
        mHttpMethod.download(url, name, new DownloadListener() {
            @Override
            public void DownloadSuccess() {
                //版本固件存储到对应路径已经完成
                Logger.i("下载完成");
                //将新增固件版本存储到SharedPreferences中
                Utils.setStringSharedPreference(start_page.this, "", mNewFirmwareVersion);
            }

            @Override
            public void Downloading(int progress) {
                //下载进度回调
            }

            @Override
            public void DownloadFailed() {
                // A failed download is only logged, and upgradeFlag keeps the true value set
                // before the download.
                Logger.i("下载失败");
            }
        });
    }

    /**
     * String messages from HttpMethod are not acted on by this screen.
     */
    @Override
    public void ClientReturnMsg(String result) {

    }
}
