/*
 * A ProgressBar that draws a text label near its right edge on top of the normal bar; the label
 * starts as "0%". Every constructor calls initializeProgressBar, which picks a text size by screen
 * density and sets the colour. onDraw measures the current label and places it at a
 * density-dependent offset from the right edge. setProgressText swaps the label used by later
 * draws.
 */
package com.example.hp.xinmimagicmed.CommonUtils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ProgressBar;

import com.example.hp.xinmimagicmed.R;

//自定义ProgressBar，目的是在默认的情况下加一个文字，默认值是0%
    //Progressbar正常运行时显示进度如50%
//再自定义Progerssbar前要考虑xml是否需要也设置
    //如果你只是简单的在Java建立，大多构造器只会有1个单一的上下文参数。
    //如果创建这个视图是从XML，则构造器会传进去一个上下文和一个XML里的属性。
public class TextProgressBar extends ProgressBar {
    private Paint mProgressPaint;//画笔
    private String mProgressText;//就是内部带的文字
    public TextProgressBar(Context context) {//如果你创建只是简单的ProgressBar作为上下文参数的对象
        super(context);
        initializeProgressBar();
    }

    public TextProgressBar(Context context, AttributeSet attributeSet) {//如果这个视图是从XML
        super(context, attributeSet);
        initializeProgressBar();
    }

    public TextProgressBar(Context context, AttributeSet attributeSet,int defStyle) {
        super(context, attributeSet, defStyle);
        initializeProgressBar();
    }

    /**
     * Sizes are raw pixel values chosen by an exact densityDpi match; any density not listed, such
     * as 160dpi, gets the default of 50.
     */
    public void initializeProgressBar() {
        mProgressText = "0%";
        mProgressPaint = new Paint();
        switch (getResources().getDisplayMetrics().densityDpi) //按屏幕密度选择字号
        {
            case DisplayMetrics.DENSITY_TV://213dpi
                mProgressPaint.setTextSize(14);
                break;
            case DisplayMetrics.DENSITY_HIGH://240dpi
                mProgressPaint.setTextSize(16);
                break;
            case DisplayMetrics.DENSITY_XHIGH://320dpi
                mProgressPaint.setTextSize(30);
                break;
            case DisplayMetrics.DENSITY_XXHIGH://480dpi
                mProgressPaint.setTextSize(40);
                break;
            case DisplayMetrics.DENSITY_XXXHIGH://640dpi
                mProgressPaint.setTextSize(50);
                break;
            default:
                mProgressPaint.setTextSize(50);
        }
        // Colour comes from the main_bg_color resource.
        mProgressPaint.setColor(getResources().getColor(R.color.main_bg_color));
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {//在进度条右侧绘制进度文字
        super.onDraw(canvas);
        Rect  bounds = new Rect();
        mProgressPaint.getTextBounds(mProgressText, 0, mProgressText.length(), bounds);//测量文字边界
        int x = 0; //x轴
        // x is where the text starts, a fixed distance back from the right edge whatever the
        // measured text width; for example, a 600px-wide bar at 320dpi gives x = 500.
        switch (getResources().getDisplayMetrics().densityDpi) //按屏幕密度选择文字位置
        {
            case DisplayMetrics.DENSITY_TV:
                x = getWidth() - 70;
                break;
            case DisplayMetrics.DENSITY_HIGH:
                x = getWidth() - 80;
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                x = getWidth() - 100;
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                x = getWidth() - 120;
                break;
            case DisplayMetrics.DENSITY_XXXHIGH:
                x = getWidth() - 140;
            default:
                // Any density not listed also uses width minus 140, the same as 640dpi.
                x = getWidth() - 140;
        }
        //文字垂直居中
        int y = getHeight() / 2 - bounds.centerY();//y轴
        //绘制
        canvas.drawText(mProgressText, x, y, mProgressPaint);
    }
    /**
     * 设置文本
     * @param text
     */
    public synchronized void setProgressText(String text) {
        // Shares the view's lock with onDraw, so the label is never replaced while a draw is in
        // progress.
        mProgressText = text;
        drawableStateChanged();
    }
}
