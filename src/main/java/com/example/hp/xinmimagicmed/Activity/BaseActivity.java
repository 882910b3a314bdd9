/*
 * Base for screens that registers each instance with ActivityCollector from onCreate until
 * onDestroy and forwards resume and stop events to it, while mStop tracks whether the screen is
 * currently stopped.
 */
package com.example.hp.xinmimagicmed.Activity;

import android.app.Activity;
import android.os.Bundle;

import com.example.hp.xinmimagicmed.utils.ActivityCollector;

/**
 * 所有界面的基类：在 ActivityCollector 中登记自己，并记录是否处于停止状态
 */
public class BaseActivity extends Activity {
    /**
     * True from onStop until the next onResume; public so other code can check it.
     */
    public boolean mStop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCollector.addActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mStop = false;
        ActivityCollector.onResume(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mStop = true;
        ActivityCollector.onStop();
    }

    @Override
    protected void onDestroy() {
        ActivityCollector.removeActivity(this);
        super.onDestroy();
    }
}
