/*
 * Keeps one process-wide instance that starts the single-pixel activity from the application
 * context and can later finish whichever activity was handed to setSingleActivity. The activity is
 * held only through a weak reference. finishActivity therefore does nothing if no activity was
 * registered or if the registered one has already been collected, so callers must register the
 * activity before expecting it to close.
 */
package com.example.hp.xinmimagicmed.CommonUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.example.hp.xinmimagicmed.Activity.SinglePixelActivity;

import java.lang.ref.WeakReference;

/**
 * 管理类，用来启动和关闭一像素Activity
 */
public class ScreenManager {
    private Context mContext;
    private static ScreenManager mSreenManager;
    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static ScreenManager getScreenManagerInstance(){
        if(mSreenManager==null){
            mSreenManager=new ScreenManager();
        }
        return mSreenManager;
    }
   private ScreenManager(){//单实例模式
        //获得context对象
       mContext=com.example.hp.xinmimagicmed.Application.MedApplication.getGlobalContext();
   }
    /**
     * Replaced on each setSingleActivity call, so only the most recently registered activity can
     * be finished.
     */
    private WeakReference<Activity> mActivityRef;//弱引用，防止内存泄漏
    public void setSingleActivity(Activity mActivity){
        mActivityRef=new WeakReference<>(mActivity);
    }
    /**
     * 启动一像素Activity
     */
    public void startActivity(){
        Intent intent=new Intent(mContext,SinglePixelActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//从非Activity的context启动需要新任务栈
        mContext.startActivity(intent);
    }

    /**
     * 关闭单一像素Activity
     */
    public void finishActivity(){
        if(mActivityRef!=null){
            Activity mActivity=mActivityRef.get();
            if(mActivity!=null){
                mActivity.finish();
            }
        }
    }

}
