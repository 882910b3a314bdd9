/*
 * Shows the web page whose address comes in the "urlhtml5" intent extra inside an embedded
 * WebView, with a back button and a share button. Pressing share builds a share board on first
 * use, with one entry per platform that the JShare SDK reports, each made by createSnsPlatform.
 * Picking an entry sends the same address, with a fixed title, through JShareInterface.share. The
 * SDK's success, error or cancel callback then posts a text message to the handler, which shows it
 * as a toast. The address held in urlreport is the state that the WebView load and every share
 * request have in common.
 */
package com.example.hp.xinmimagicmed.Activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import cn.jiguang.share.android.api.JShareInterface;
import cn.jiguang.share.android.api.PlatActionListener;
import cn.jiguang.share.android.api.Platform;
import cn.jiguang.share.android.api.ShareParams;
import cn.jiguang.share.qqmodel.QQ;
import cn.jiguang.share.qqmodel.QZone;
import cn.jiguang.share.wechat.Wechat;
import cn.jiguang.share.wechat.WechatFavorite;
import cn.jiguang.share.wechat.WechatMoments;

import com.example.hp.xinmimagicmed.R;
import com.example.hp.xinmimagicmed.uitool.ShareBoard;
import com.example.hp.xinmimagicmed.uitool.ShareBoardlistener;
import com.example.hp.xinmimagicmed.uitool.SnsPlatform;
import com.orhanobut.logger.Logger;

import java.util.HashMap;
import java.util.List;

public class purchase_service extends BaseActivity {

    private WebView reportView;
    private ImageView image_back;
    private ImageView image_share;
    private ProgressDialog progressDialog;
    private String filePath;//文件的路径
    private String urlreport;//网页的路径


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_service);
        // Read before any view is set up, and both the page load and every later share use this
        // value; getStringExtra returns null when the extra is absent.
        urlreport = getIntent().getStringExtra("urlhtml5");
        image_back = (ImageView)findViewById(R.id.image_back);//返回按钮
        image_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        image_share = (ImageView)findViewById(R.id.img_share);//分享按钮
        image_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set to 9 before the board opens because the board listener sends a share only
                // when mAction equals 9; no other value is ever written in this class.
                mAction = 9;
                showBroadView();
            }
        });
        //网页加载
        reportView = (WebView)findViewById(R.id.wv_html5);
        reportView.loadUrl(urlreport);
        //在WebView内部打开链接
        reportView.setWebViewClient(new WebViewClient());
        //WebView加载web资源
        reportView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        reportView.getSettings().setJavaScriptEnabled(true);
        reportView.getSettings().setSupportZoom(true);
        //满屏
        reportView.getSettings().setUseWideViewPort(true);
        reportView.getSettings().setLoadWithOverviewMode(true);
        reportView.getSettings().setAppCacheEnabled(true);
        reportView.getSettings().setDomStorageEnabled(true);

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the WebView after the superclass teardown, then clears the field so the destroyed
        // view cannot be reached through it again.
        reportView.destroy();
        reportView = null;
        finish();
    }


    /********************************
     * 分享面板的设置
     ***********************************/
    private ShareBoard mShareBoard = null;
    /**
     * Chooses which request the board listener sends; 9 is the only value it acts on.
     */
    private int mAction = 9;
    /**
     * Receives the board tap together with the chosen platform's name, which is passed unchanged
     * to JShareInterface.share.
     */
    private ShareBoardlistener mShareBoardlistener = new ShareBoardlistener() {

        /**
         * 社交按钮的点击响应，以网页形式分享当前页面
         */
        @Override
        public void onclick(SnsPlatform snsPlatform, String platform_name) {
            if (mAction == 9) {
                ShareParams sp = new ShareParams();
                sp.setShareType(3);
                sp.setTitle("心蜜 心电记录仪");
                sp.setShareType(3);
                // Shares the address taken from the intent, not the WebView's current page, so
                // links the user followed inside the view are not what gets shared.
                sp.setUrl(urlreport);
                JShareInterface.share(platform_name, sp, mShareListener);
            }
        }
    };

    /**
     * 分享结果回调
     */

    private PlatActionListener mShareListener = new PlatActionListener() {

        // Each of the three callbacks puts the text to show in msg.obj and sends it to handler, so
        // the toast appears in handleMessage rather than in these callbacks.
        @Override
        public void onComplete(Platform platForm, int action, HashMap<String, Object> arg2) {
            if (handler != null) {
                Message msg = handler.obtainMessage();
                msg.obj = "分享成功";
                handler.sendMessage(msg);
                Logger.i("分享成功");
            }
        }

        @Override
        public void onError(Platform platForm, int action, int errCode, Throwable error) {
            if (handler != null) {
                Message msg = handler.obtainMessage();
                // Joins the throwable's message and the SDK code; for example, the message
                // "timeout" and code 40009 give "分享失败:timeout---40009".
                msg.obj = "分享失败:" + error.getMessage() + "---" + errCode;
                handler.sendMessage(msg);
            }
        }

        @Override
        public void onCancel(Platform platForm, int action) {
            if (handler != null) {
                Message msg = handler.obtainMessage();
                msg.obj = "分享取消";
                handler.sendMessage(msg);
            }
        }
    };


    /**
     * Field initialisers run while the activity is constructed on the main thread, so this
     * Handler, which is given no looper, is bound to the main looper and the toast shows there
     * whichever thread the share callbacks run on.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            String Result = (String)msg.obj;
            Toast.makeText(purchase_service.this, Result, Toast.LENGTH_SHORT).show();
            // Checked for null and for being on screen, so a result that arrives with no dialog
            // open only shows the toast.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    };


    /**
     * Builds the board and reads the platform list only on the first call, and later calls just
     * show the same board again; a null list leaves the board with no platform entries.
     */
    private void showBroadView() {
        if (mShareBoard == null) {
            mShareBoard = new ShareBoard(this);
            List<String> platForms = JShareInterface.getPlatformList();
            //根据集成的平台来添加要显示的社交平台
            if (platForms != null) {
                for (String p : platForms) {
                    SnsPlatform sns = createSnsPlatform(p);
                    mShareBoard.addPlatform(sns);
                }
            }
            mShareBoard.setShareboardclickCallback(mShareBoardlistener);
        }
        mShareBoard.show();
    }

    /**
     * 根据平台名称创建分享面板上的平台项：keyWord 为显示文字的资源名，
     * bigImageResName、smallImageResName 为图标资源名；未知平台用平台名作文字且无图标
     */
    public static SnsPlatform createSnsPlatform(String p) {
        // Example: for Wechat.Name the first branch sets the text key to
        // jiguang_socialize_text_weixin_key and both icon names to jiguang_socialize_wechat, while
        // index stays 0 for every platform.
        String platName = p;
        int index = 0;
        String keyWord = p;
        String bigImageResName = "";
        String smallImageResName = "";
        if (Wechat.Name.equals(p)) {
            keyWord = "jiguang_socialize_text_weixin_key";
            bigImageResName = "jiguang_socialize_wechat";
            smallImageResName = "jiguang_socialize_wechat";
        } else if (WechatMoments.Name.equals(p)) {
            keyWord = "jiguang_socialize_text_weixin_circle_key";
            bigImageResName = "jiguang_socialize_wxcircle";
            smallImageResName = "jiguang_socialize_wxcircle";
        } else if (WechatFavorite.Name.equals(p)) {
            keyWord = "jiguang_socialize_text_weixin_favorite_key";
            bigImageResName = "jiguang_socialize_wxfavorite";
            smallImageResName = "jiguang_socialize_wxfavorite";
        } else if (QQ.Name.equals(p)) {
            keyWord = "jiguang_socialize_text_qq_key";
            bigImageResName = "jiguang_socialize_qq";
            smallImageResName = "jiguang_socialize_qq";
        } else if (QZone.Name.equals(p)) {
            keyWord = "jiguang_socialize_text_qq_zone_key";
            bigImageResName = "jiguang_socialize_qzone";
            smallImageResName = "jiguang_socialize_qzone";
        }
        return ShareBoard.createSnsPlatform(keyWord, platName, bigImageResName, smallImageResName, index);
    }

}
