/*
 * Highlights rhythm events over the heart-rate trend and moves the result screen to each event.
 * DrawHRMark takes an event list from a RhyBlockBean and a heart-rate series. For each event it
 * strokes a red segment of that series with the same x and y scaling the trend view uses, so the
 * segment overlays the trend line. It then pushes the event's position into static members of
 * measure_result: the dot view, the heart-rate text, the ECG history view, the time label and the
 * seek bar. Because this runs once per event, the screen ends on the last event's values.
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
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.example.hp.xinmimagicmed.Activity.measure_result;
import com.example.hp.xinmimagicmed.Bean.RhyBlockBean;
import com.example.hp.xinmimagicmed.Common.DensityUtil;
import com.zenletro.utils.TimeUtils;
import com.orhanobut.logger.Logger;

import java.util.List;

public class HeartRateMark extends SurfaceView implements SurfaceHolder.Callback {
    private final String TAG = HeartRateBack.class.getSimpleName() + "TAG";
    private int mWidth;
    private int mHeight;		//画布的高宽
    private SurfaceHolder mHolder = null;
    private Paint mPaint;		//画笔
    private Path mPath;			//路径
    private Canvas mCanvas;     //画布
    private float mXCoefficient;	//x的系数
    private float mYCoefficient;	//y的系数
    private float mBaseLine = 0;
    private float mGridPixel;		//每一毫米的像素
    private Context mContext;
    /**
     * Set through setMeanHeat. The y formula matches the trend view's, so when both views have the
     * same mean and height, the red segments sit on the trend line.
     */
    private int meanHeatRate = 0;//平均心跳数据

    public HeartRateMark(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        mHolder = getHolder();
        mHolder.addCallback(this);
        /**增加如下代码，实现背景透明**/
        setZOrderOnTop(true);// 设置画布 背景透明
        mHolder.setFormat(PixelFormat.TRANSLUCENT);//设置画布  背景透明

        mPaint = new Paint();
        mPaint.setColor(Color.RED);	// 画笔颜色
        mPaint.setStyle(Paint.Style.STROKE);// 画笔样式
        mPaint.setStrokeWidth(DensityUtil.dip2px(mContext,2f));// 画笔宽度
        mPaint.setAlpha(255);//画笔透明度
        mPaint.setAntiAlias(true);//抗锯齿
        mPaint.setStrokeJoin(Paint.Join.ROUND);//连接处圆角

        mPath = new Path();

        mCanvas = new Canvas();

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int height = measureHeight(heightMeasureSpec);
        int width = measureWidth(widthMeasureSpec);

        this.mWidth = width;
        this.mHeight = height;

        setMeasuredDimension(width, height);
        // Integer half-height, the same centre the trend view computes from mHeight / 2.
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

    public void setMeanHeat(int meanHeat){
        this.meanHeatRate = meanHeat;
    }

    /**
     * mPointCount and mHeartRateInterval are used only for the dot and the heart-rate text. The
     * event start time divided by mHeartRateInterval picks the index, and mPointCount is passed to
     * HeartRatePoint as its point count.
     */
    public void DrawHRMark(RhyBlockBean mhrData, int[] hrData, int mPointCount, int mHeartRateInterval){

        if(null == mhrData || null == hrData || hrData.length == 0){
            return;
        }
        List<RhyBlockBean.Event> mEvents = mhrData.getEVENT();

        Log.w(TAG, "DrawHRMark: "+ mEvents.size() );

        // With no events nothing is locked, so the previous drawing stays on screen.
        if(mEvents.size() == 0){
            return;
        }
        mXCoefficient = (float)mWidth / (float)(hrData.length - 1);
        mYCoefficient = (float)mHeight / 300f;
        try {
            mCanvas = mHolder.lockCanvas(new Rect(0, 0, mWidth, mHeight));
            // 清屏操作。
            mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

            for(int i = 0; i < mEvents.size(); i++) {
                // Reset for each event so that segments from different events are not joined.
                mPath.reset();
                RhyBlockBean.Event mEvent = mEvents.get(i);

                double mStartAt = Double.valueOf(mEvent.getTime());
                double mEndAt = Double.valueOf(mEvent.getDuration());
                Logger.i(mEvent.getTime() + " " + mEvent.getDuration());
                // The int cast applies before the division. A time of 125.7 becomes 125, giving
                // index 12. The end uses start plus duration, so 125.7 + 30.0 = 155.7 gives 15.
                int mStartIndex = (int) mStartAt / 10;
                int mEndIndex = (int) (mStartAt + mEndAt) / 10;
                // Indices past the data are clamped to the last value, so an event running beyond
                // the series still draws up to the edge.
                if (mStartIndex >= hrData.length) mStartIndex = hrData.length - 1;
                if (mEndIndex >= hrData.length) mEndIndex = hrData.length - 1;
                for(int k = mStartIndex; k <= mEndIndex; k++) {
                    // Each segment starts with moveTo and then a lineTo to the same point, so an
                    // event spanning one index yields a zero-length path.
                    if(k == mStartIndex) mPath.moveTo(k * mXCoefficient, mBaseLine - (hrData[k] - meanHeatRate) * mYCoefficient);
                    // The last value is placed at mWidth, matching how the trend line ends at the
                    // right edge.
                    if(k == hrData.length-1) mPath.lineTo(mWidth, mBaseLine - (hrData[k] - meanHeatRate) * mYCoefficient);
                    else mPath.lineTo(k * mXCoefficient, mBaseLine - (hrData[k] - meanHeatRate) * mYCoefficient);
                }
                mCanvas.drawPath(mPath, mPaint);

                // Index into hrData for the event start. If it falls outside the array, the
                // exception ends the loop and later events are skipped, but finally still posts
                // the frame.
                int mIndex = (int) Float.parseFloat(mEvent.getTime()) / mHeartRateInterval;
                // Draws on the dot view's own surface, separate from the canvas locked here.
                measure_result.mHeartRatePoint.DrawHRPoint(mPointCount,mIndex,hrData[mIndex]);
                measure_result.heart_rate.setText("" + hrData[mIndex]);


                float mEventTime = Float.valueOf(mEvent.getTime() );
                float mTotalTime = Float.valueOf(measure_result.mMeasureTime);
                // Gives the percentage of the whole measurement at which the event starts. For
                // example, 30 s of 120 s gives 25. The value is only logged.
                float mPosition = mEventTime / mTotalTime * 100 ;
                Logger.i("总测量时间 = " + measure_result.mMeasureTime + " 事件开始时间 =" + mEventTime + "比例 = " + mPosition);

                //事件开始的整秒数
                int mEventSecond = (int) mEventTime;
                // The whole second times 250 is used as one shared offset for reading values and
                // QRS data, for the history view and for the seek bar, which keeps them aligned.
                short[] mArrayEcgValue = measure_result.mMgcMeasure.rcdReadData(mEventSecond*250, measure_result.LimitCount);
                byte[] mArrayEcgRR = measure_result.mMgcMeasure.rcdGetQRS(mEventSecond*250, measure_result.LimitCount);

                measure_result.mHistoryView.DrawData(mArrayEcgValue, mEventSecond*250, mArrayEcgRR);
                measure_result.text_realtime.setText(TimeUtils.getRealTime(mEventSecond, measure_result.secondsNow, measure_result.mECGData.getECGDIAG_date()));
                measure_result.mSeekBar.setProgress(mEventSecond*250);

            }

        } catch (Exception e) {
        }finally {
            // Posting in finally returns the surface even when an earlier step throws.
            if(null != mCanvas)
                mHolder.unlockCanvasAndPost(mCanvas);
        }
    }

}
