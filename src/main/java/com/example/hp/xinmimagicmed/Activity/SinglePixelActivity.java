/*
 * Activity whose window is shrunk to one pixel in the top-left corner and which passes itself to
 * the ScreenManager singleton when created.
 */
package com.example.hp.xinmimagicmed.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.example.hp.xinmimagicmed.CommonUtils.ScreenManager;

/**
 * 锁屏时保活用的 1 像素界面，由 ScreenManager 启动和结束
 */
public class SinglePixelActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // Start-top gravity makes x and y count from the top-left, so 0,0 puts the 1×1 window in
        // that corner.
        window.setGravity(Gravity.START | Gravity.TOP);
        WindowManager.LayoutParams params = window.getAttributes();
        params.x = 0;
        params.y = 0;
        params.width = 1;
        params.height = 1;
        window.setAttributes(params);
        ScreenManager.getScreenManagerInstance().setSingleActivity(this);
    }
}
