/*
 * Exposes a method that page JavaScript can call to open the system camera, which saves the photo
 * to one fixed file. The WebView and activity are handed in at construction, and the result
 * returns through the activity's onActivityResult with TAKE_PHOTO as the request code.
 */
package com.example.hp.xinmimagicmed.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.orhanobut.logger.Logger;

import java.io.File;

public class JavaScriptMethods {
    private Activity mActivity;
    private WebView mWebView;
    private Context mContext;
    public static String JSINTERFACE = "jsInterface";
    public static final int TAKE_PHOTO = 1000;
    /**
     * Every photo goes to this same path, so each capture replaces the one before.
     */
    public String filePath = Environment.getExternalStorageDirectory() +File.separator
            +"myH5camera" + File.separator + "aaa.jpg";

    public JavaScriptMethods(Activity mActivity, Context mContext, WebView mWebView){
        this.mActivity = mActivity;
        this.mWebView = mWebView;
        this.mContext = mContext;
    }

    /**
     * 拍照
     */
    @JavascriptInterface
    public void takePhoto(){
        Logger.d("调用前置摄像头：","");
        startCamera(TAKE_PHOTO, filePath);
    }

    private void startCamera(int requestCode, String path){
        // 创建File对象用于存储拍照的图片
        File fileImage = new File(path);
        try {
            // If the file does not exist, its parent directories are created first, so the camera
            // has a folder to write into.
            if(!fileImage.exists()){
                fileImage.getParentFile().mkdirs();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        Uri imageUri;
        //7.0以上版本获取的uri不一样
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            imageUri = FileProvider.getUriForFile(mContext, mActivity.getPackageName()
                    +".provider", fileImage);
        }else{
            imageUri = Uri.fromFile(fileImage);
        }
        //启动相机程序
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        mActivity.startActivityForResult(intent, requestCode);
    }
}
