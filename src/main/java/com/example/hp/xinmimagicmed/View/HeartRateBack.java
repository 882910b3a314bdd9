/*
 * Draws a heart-rate trend line on a transparent surface placed above the window. The host sets
 * the average with setMeanHeat and then calls DrawHRData with the whole series. onMeasure must
 * have run first, because DrawHRData scales x and y from the width and height it stores. Each call
 * locks the surface, clears it, rebuilds one Path across the full width and posts it, so only the
 * latest series is shown. The surface callbacks are empty, so drawing happens only through these
 * calls.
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
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.example.hp.xinmimagicmed.Common.DensityUtil;

public class HeartRateBack extends SurfaceView implements SurfaceHolder.Callback{

    private final String TAG = HeartRateBack.class.getSimpleName() + "TAG";
    private int mWidth;
    private int mHeight;

    private SurfaceHolder mHolder = null;
    private Paint mPaint;
    private Path mPath;
    private Canvas mCanvas;
    private float mXCoefficient;
    private float mYCoefficient;
    private float mBaseLine = 0;
    private float mGridPixel;
    private Context mContext;
    /**
     * Value drawn on the vertical centre line. Higher values rise above it and lower values fall
     * below it.
     */
    private int meanHeat = 0;//平均心跳数据

    private int maxNum = 0;
    private int minNum = 0;

    public HeartRateBack(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        mHolder = getHolder();
        mHolder.addCallback(this);
        /**增加如下代码，实现背景透明**/
        setZOrderOnTop(true);// 设置画布 背景透明
        mHolder.setFormat(PixelFormat.TRANSLUCENT);//设置画布  背景透明

        mPaint = new Paint();
        mPaint.setColor(Color.parseColor("#4A708B"));//画笔颜色
        mPaint.setStyle(Paint.Style.STROKE);// 画笔样式
        mPaint.setStrokeWidth(DensityUtil.dip2px(mContext,1f));// 画笔宽度
        mPaint.setAlpha(255);//画笔透明度
        mPaint.setAntiAlias(true);//抗锯齿
        mPaint.setStrokeJoin(Paint.Join.ROUND);//连接处圆角

        mPath = new Path();

        mCanvas = new Canvas();

    }

    public void setMeanHeat(int meanHeat){
        this.meanHeat = meanHeat;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int height = measureHeight(heightMeasureSpec);
        int width = measureWidth(widthMeasureSpec);

        this.mWidth = width;
        this.mHeight = height;

        setMeasuredDimension(width, height);
        mBaseLine = (float)(height * 0.8);

    }

    /**
     * EXACTLY uses the spec size. Any other mode uses the current width, which is 0 before the
     * first layout. Under AT_MOST the result is the larger of that width and the spec size.
     */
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

    /**
     * Works like measureWidth, except that under AT_MOST it takes the smaller of the current
     * height and the spec size.
     */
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

    public void DrawHRData(int[] data){

        if(null == data || data.length <= 0){
            return;
        }

        float y = 0;
        boolean first = true;
        // Spreads the points so the first sits at x 0 and the last spans to the right edge. For
        // example, a width of 600 px with 61 values gives 10 px per step.
        mXCoefficient = (float)mWidth / (float)(data.length - 1);
        // The full view height covers 300 heart-rate units, centred on meanHeat.
        mYCoefficient = (float)mHeight / 300f;
        try {
            // If lockCanvas returns null, the next call throws and the exception is swallowed. The
            // null check in finally then skips posting.
            mCanvas = mHolder.lockCanvas(new Rect(0, 0, mWidth, mHeight));
            // 清屏操作。
            mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

            mPath.reset();
            first = true;

            //设置中间线 y 零点是正中间
            for (int j = 0; j < data.length; j++) {
                // Example: height 300 and mean 70 give a factor of 1. A value of 100 then lands at
                // 150 - 30 = y 120, which is 30 px above the centre.
                y = mHeight / 2 - (data[j] - meanHeat) * mYCoefficient;
                if (first) {
                    mPath.moveTo(0, y);
                    first = false;
                }
                // Every point but the last uses its computed step. The last is pinned to mWidth
                // plus the left padding, so the line always reaches the right edge.
                if(j < data.length - 1) {
                    mPath.lineTo(j * mXCoefficient + getPaddingLeft(), y);
                }else {
                    mPath.lineTo(mWidth + getPaddingLeft(), y);
                }
            }
            mCanvas.drawPath(mPath, mPaint);

        } catch (Exception e) {
        }finally {
            // Posting in finally releases the surface lock even when a drawing step throws.
            if(null != mCanvas)
                mHolder.unlockCanvasAndPost(mCanvas);
        }
  }

    /**
     * Scans once, seeding both bounds with the first value. For example, {80, 65, 92} leaves
     * maxNum 92 and minNum 65. Null or empty input leaves the earlier bounds unchanged.
     */
    private void getMaxAndMin(int[] data){
        if(null == data || data.length <= 0){
            return;
        }

        minNum = maxNum = data[0];

        for(int i=0; i<data.length; i++){
            if(data[i] > maxNum){
                maxNum = data[i];
            }
            if(data[i] < minNum){
                minNum = data[i];
            }
        }
    }

}
