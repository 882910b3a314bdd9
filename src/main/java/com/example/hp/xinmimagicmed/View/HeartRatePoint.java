/*
 * Marks one heart-rate value as a small red dot on a transparent surface, and lets the user drag
 * across the view to move a shared seek bar. DrawHRPoint places the dot with the same x and y
 * scaling the trend and marker views use. It clears the surface on each call, so only one dot
 * shows. On press, touch handling records the finger's x and the seek bar's progress. On each move
 * it sets progress from the horizontal distance scaled by mGridPixel. setSeekBar and a non-zero
 * setGridPixel must be called before the first drag.
 */
package com.example.hp.xinmimagicmed.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.SeekBar;

import com.example.hp.xinmimagicmed.Common.DensityUtil;

public class HeartRatePoint extends SurfaceView implements SurfaceHolder.Callback {

    private final String TAG = HeartRateBack.class.getSimpleName() + "TAG";
    private int mWidth;
    private int mHeight;		//画布的高宽

    private SurfaceHolder mHolder = null;
    private Paint mPaint;		//画笔
    private Path mPath;			//路径
    private Canvas mCanvas;     //画布

    private float mXCoefficient;	//x的系数
    private float mYCoefficient;	//y的系数
    private float mBaseLine = 0;    //画布中心 y 值
    /**
     * Pixels per grid unit, used to scale drag distance into progress.
     */
    private float mGridPixel;		//每一毫米的像素
    private int meanHeatRate = 0;//平均心跳数据

    private Context mContext;

    /**
     * Static, so every instance drives the same bar, and the most recent setSeekBar call decides
     * which bar that is.
     */
    private static SeekBar mSeekBar;  //进度条
    private int lastX = 0;            //按下时的 x 坐标
    private int base_pro = 0;         //按下时的进度

    public HeartRatePoint(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        mHolder = getHolder();
        mHolder.addCallback(this);
        /**增加如下代码，实现背景透明**/
        setZOrderOnTop(true);// 设置画布 背景透明
        mHolder.setFormat(PixelFormat.TRANSLUCENT);//设置画布  背景透明

        mPaint = new Paint();
        mPaint.setColor(Color.RED);//画笔颜色
        mPaint.setStyle(Paint.Style.STROKE);// 画笔样式
        mPaint.setStrokeWidth(DensityUtil.dip2px(mContext,3f));// 画笔宽度
        mPaint.setAlpha(255);//画笔透明度
        mPaint.setAntiAlias(true);//抗锯齿
        mPaint.setStrokeJoin(Paint.Join.ROUND);//连接处圆角

        mPath = new Path();

        mCanvas = new Canvas();

    }

    public void setGridPixel(float pixel){
        mGridPixel = pixel;
    }
    public void setMeanHeat(int meanHeat){
        this.meanHeatRate = meanHeat;
    }

    public void setSeekBar(SeekBar seekBar){
        HeartRatePoint.mSeekBar = seekBar;
    }

    //设置进度条进度
    public boolean setSeekBarProgress(int progress){
        // Returns false when no bar has been set, so the caller can tell whether the progress was
        // applied.
        if(mSeekBar != null){
            mSeekBar.setProgress(progress);
            return true;
        }else {
            return false;
        }
    }

    //拖动surfaceview 调整进度条
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int event_X = (int)event.getX();
        int event_Y = (int)event.getY();

        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                //滑动路径初始点
                lastX = event_X;
                //获取进度条 最初位置
                base_pro = mSeekBar.getProgress() ;
                break;
            // Example: with mGridPixel 10, a 25 px drag to the right gives base_pro + 250, and
            // dragging left lowers it. Progress is measured from the press point rather than the
            // last move, so rounding does not accumulate.
            case MotionEvent.ACTION_MOVE:
                //获取当前进度   (x-lastX)是滑动距离  /  mGridPixel
                int now_pro = (int) (base_pro + (event_X - lastX) / mGridPixel * 100);
                //设置当前进度
                setSeekBarProgress(now_pro);
                break;
            case MotionEvent.ACTION_UP:
                break;
        }
        // Returning true for every action consumes the press, which is what makes later MOVE
        // events reach this view.
        return true;
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int height = measureHeight(heightMeasureSpec);
        int width = measureWidth(widthMeasureSpec);

        this.mWidth = width;
        this.mHeight = height;

        setMeasuredDimension(width, height);
        // Integer half-height, the centre line the y offset is measured from.
        mBaseLine = height / 2;
    }

    private int measureWidth(int widthMeasureSpec) {
        int specMode = MeasureSpec.getMode(widthMeasureSpec);
        int specSize = MeasureSpec.getSize(widthMeasureSpec);
        int result = specSize;
        if(specMode != MeasureSpec.EXACTLY){
            result = getWidth(); //这里替换自己需要的默认宽度.
            if(specMode == MeasureSpec.AT_MOST){
                result = Math.max(result,specSize);
            }
        }
        return result;
    }

    private int measureHeight(int heightMeasureSpec) {
        int specMode = MeasureSpec.getMode(heightMeasureSpec);
        int specSize = MeasureSpec.getSize(heightMeasureSpec);
        int result = specSize;
        if(specMode != MeasureSpec.EXACTLY){
            result = getHeight();  //这里替换自己需要的默认高度.
            if(specMode == MeasureSpec.AT_MOST){
                result = Math.min(result,specSize);
            }
        }
        return result;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    /**
     * mCount must be the number of values the trend line was drawn from for the dot to land on
     * that line. An index at or past mCount returns before locking, so the previous dot stays.
     */
    public void DrawHRPoint(int mCount, int mIndex, int mHeartRateValue){

        if(mIndex >= mCount){
            return;
        }
        // For example, a width of 600 with mCount 61 gives a 10 px step.
        mXCoefficient = (float)mWidth / (float)(mCount - 1);
        mYCoefficient = (float)mHeight / 300f;
        try {
            mCanvas = mHolder.lockCanvas(new Rect(0, 0, mWidth, mHeight));
            // 清屏操作。
            mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

            // The first half is shifted right by 3 dp and the last index is pulled in from the
            // right edge by 3 dp, which keeps a dot at either end inside the view. For example,
            // index 10 draws at 100 px plus 3 dp, index 40 at 400 px, and index 60 at 600 px minus
            // 3 dp.
            if(mIndex < mCount / 2) {
                mCanvas.drawCircle(mIndex * mXCoefficient + DensityUtil.dip2px(mContext, 3f),
                        mBaseLine - (mHeartRateValue - meanHeatRate) * mYCoefficient,
                        DensityUtil.dip2px(mContext, 1.5f),
                        mPaint);

            }else if(mIndex >= mCount / 2 && mIndex < (mCount-1) ){
                mCanvas.drawCircle(mIndex * mXCoefficient,
                        mBaseLine - (mHeartRateValue - meanHeatRate) * mYCoefficient,
                        DensityUtil.dip2px(mContext, 1.5f),
                        mPaint);

            }else{
                mCanvas.drawCircle(mWidth - DensityUtil.dip2px(mContext, 3f),
                        mBaseLine - (mHeartRateValue - meanHeatRate) * mYCoefficient,
                        DensityUtil.dip2px(mContext, 1.5f),
                        mPaint);
            }


        } catch (Exception e) {
        }finally {
            // Posting in finally returns the surface even if drawing fails. A null canvas from
            // lockCanvas skips posting.
            if(null != mCanvas)
                mHolder.unlockCanvasAndPost(mCanvas);
        }
    }

}
