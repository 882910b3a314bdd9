/*
 * Streams an ECG trace onto a translucent SurfaceView drawn on top of other views. ECGDataUpdate
 * stores a batch of samples and raises a volatile flag. A background thread, started in
 * surfaceCreated, polls that flag and calls DrawECGRawdata while holding the holder's lock. That
 * method clears only the strip the new samples will cover, joins consecutive samples with line
 * segments from the pen position left by the previous batch, and wraps back to the left edge when
 * x reaches the view width. setGridPixel must be called before drawing, since it sets the pixel
 * scale. DataInit resets the pen so the next batch starts a fresh trace.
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

import com.orhanobut.logger.Logger;

public class ECGDrawSurface extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * The current batch of samples. It is replaced as a whole by ECGDataUpdate and read by the
     * draw thread under the holder's lock.
     */
    private double ECGdata[];

    private static final String TAG="ECGDrawSurface.TAG";

    private SurfaceHolder mHolder = null;//控制View的类

    private Canvas mCanvas = null; //画布 类 直接操作像素，绘制图形

    private Paint mPaint = new Paint(); //画笔 类

    private MyThread mThread = null;

    private Path mPath = new Path(); //路径 类

    /**
     * Volatile because the draw thread reads it in its loop without taking the lock.
     */
    private volatile boolean ecg_update_state = false; //数据更新标志


    private int mWidth;
    private int mHeight;

    /**
     * Vertical zero line for samples, set to half the measured height in onMeasure.
     */
    private int topBaseLine=0;

    private float mGridPixel;

    /**
     * Horizontal pixels per sample. It stays 0 until setGridPixel is called, and until then every
     * point lands on the same x.
     */
    private float mXCoefficient;

    /**
     * Vertical pixels per unit of the scaled sample value (sample × 280).
     */
    private float mYCoefficient;
    private float Y_index = 0;//所画的点的坐标
    private float X_index = 0;
    private float X_old = 0;//前一个点坐标
    private float Y_old = 0;
    /**
     * The first point of a trace only sets the starting y; no segment is drawn for it.
     */
    private boolean is_first_point = true;

    public ECGDrawSurface(Context context, AttributeSet attrs) {

        super(context, attrs);

        mHolder = getHolder();// 在新的类中调用surfaceview的getholder方法 获取对View控制类

        mHolder.addCallback(this); // 对mholder添加回调接口

        setZOrderOnTop(true);

        mHolder.setFormat(PixelFormat.TRANSLUCENT);

        setKeepScreenOn(true);
    }

    //每次数据刷新之前重新初始化
    public void DataInit()
    {
        // the holder's lock keeps the draw thread from seeing a half reset
        synchronized (mHolder) {
        Y_index = 0;//所画的点的坐标
        X_index = 0;
        X_old = 0;//前一个点坐标
        Y_old = 0;
        is_first_point = true;

        if (ECGdata != null){
            ECGdata = new double[0];}
        }
    }

    /**
     * With a grid of 20 px, each sample moves the trace 2 px right, one scaled unit is 0.8 px
     * high, and the line is 4 px thick.
     */
    public void setGridPixel(float gridPixel)
    {
        mGridPixel=gridPixel;
        mXCoefficient=0.1f*mGridPixel;
        Log.w(TAG,"setGridPixel: 间隔= "+mXCoefficient);
        mYCoefficient=0.04f*mGridPixel;
        mPaint.setStrokeWidth(mGridPixel/5);
    }
    // 更新待绘制的心电数据
    public void ECGDataUpdate(double EcgData[])
    {
        // The draw thread polls this flag. A second update before it runs replaces the array, and
        // the earlier batch is never drawn; the holder's lock keeps the array from changing while
        // a batch is drawn.
        synchronized (mHolder) {
            ECGdata=EcgData;
            ecg_update_state = true;
        }
    }

    //画原始心电数据
    protected void DrawECGRawdata(SurfaceHolder holder) throws InterruptedException{

        // Only the strip from the pen position to the end of this batch, plus a 20-sample margin,
        // is locked and cleared. For example, X_old 100, 250 samples and 2 px per sample lock x
        // 100–640, which leaves the rest of the trace on screen.
        mCanvas = holder.lockCanvas(new Rect((int) (getPaddingLeft() + X_old), 0,
                (int) (getPaddingLeft() + X_old+ ECGdata.length *mXCoefficient+20*mXCoefficient),
                mHeight
                ));//锁定需要重绘区域的Canvas，getPaddingLeft()为了增加负数块 surfaceview 位置的移动， X_old用于定位开始的位置

        mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR); //清除锁定的区域

        for (int i = 0; i < ECGdata.length; i++) {

            // Worked example: sample 0.5 gives 140. At 0.8 px per unit and baseline 200, that is y
            // = 200 − 112 = 88.
            int data_raw = (int) (ECGdata[i] * 280); //根据前数据计算增益
            X_index = X_old + 1 * mXCoefficient ;//已画的点不再重画，继续画剩下的点
            Y_index =(int) (topBaseLine - data_raw * mYCoefficient);//基准线为Canvas高度的一半
            // Points off the surface are pinned to the baseline. Sample 1.0 gives 200 − 224 = −24,
            // which is drawn at 200.
            if (Y_index > mHeight || 0 >= Y_index) //防越界
                Y_index = topBaseLine;

            if (is_first_point) {
                Y_old = Y_index;
                is_first_point = false;
            }else
            {
                // On reaching the right edge, the current strip is posted and the trace restarts
                // at the left edge. A new strip is locked for the samples still left; this time
                // the margin is a flat 20 px, not 20 samples.
                if (X_index >= mWidth){
                    X_index = mXCoefficient ;
                    X_old = 0;
                    holder.unlockCanvasAndPost(mCanvas);
                    mCanvas = holder.lockCanvas(new Rect(
                            (int) (getPaddingLeft() + X_old), 0,
                            (int) (getPaddingLeft() + X_old + (ECGdata.length - i - 1) *
                                    mXCoefficient +20),
                            mHeight
                            )); ;
                    mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                }

                mPath.lineTo(X_index,Y_index);//设置最终移动到的点 不用在意刻度回到原点 use line
                mCanvas.drawLine(X_old, Y_old, X_index, Y_index, mPaint);
                // The last sample of a batch leaves X_old and Y_old at the point before it, and
                // the next batch's locked strip and first segment start from there.
                if((i+1)< ECGdata.length)
                {
                    X_old = X_index;
                    Y_old = Y_index;
                }
            }
        }

        holder.unlockCanvasAndPost(mCanvas); //解锁

    }
    public void cleanScreen()
    {
        // mCanvas becomes non-null once the draw thread starts, so before that nothing is cleared.
        if(mCanvas != null&&mHolder!=null)
        {
            // Its own canvas, under the holder's lock, so the draw thread's canvas is left alone.
            synchronized (mHolder)
            {
            try
            {
                Canvas canvas = mHolder.lockCanvas(new Rect(getPaddingLeft(),0,
                        mWidth+getPaddingLeft(),mHeight
                ));
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                mHolder.unlockCanvasAndPost(canvas);
            }catch (Exception e)
            {
                e.printStackTrace();
            }
            }
        }
    }

    // 绘图线程，有新数据时绘制
    public class MyThread extends Thread {

        private SurfaceHolder holder;
        private volatile boolean isRun;
        private int wait = 5;//更新线程间隔

        public MyThread(SurfaceHolder holder) {
            this.holder = holder;
            this.isRun = true;
        }

        @Override
        public void run() {
            // A non-null placeholder, so cleanScreen's check passes once drawing can happen.
            // DrawECGRawdata later replaces it with the locked canvas.
            mCanvas = new Canvas();
            while(isRun){
                // The flag is cleared before drawing, so a batch that arrives during a draw raises
                // it again and is drawn on a later pass of the loop.
                if(ecg_update_state){
                    ecg_update_state = false;
                    if(mCanvas == null)
                        return;
                    try{
                        // Same lock that ECGDataUpdate, DataInit and cleanScreen use, so the
                        // samples and pen position cannot change partway through a batch.
                        synchronized(holder){
                            DrawECGRawdata(holder);
                        }
                    }
                    catch(Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }
        public void cancel(){
            isRun = false;
        }

        public void startRun(boolean run){
            isRun = run;
        }
    }

    //添加测量
    private int measureWidth(int measureSpec){

        int specSize=MeasureSpec.getSize(measureSpec);

        int specMode = MeasureSpec.getMode(measureSpec);

        int result;

        // EXACTLY uses the spec size. Otherwise it starts from the current width, and under
        // AT_MOST takes the larger of that and the spec size.
        if (specMode == MeasureSpec.EXACTLY) {

            result = specSize ;

        }else {

            result = getWidth();

            if (specMode == MeasureSpec.AT_MOST) {

                result = Math.max(result, specSize);

            }

        }

        return result;

    }

    private int measureHeight(int measureSpec){

        int specSize=MeasureSpec.getSize(measureSpec);

        int specMode = MeasureSpec.getMode(measureSpec);

        int result;

        if (specMode == MeasureSpec.EXACTLY) {

            result = specSize ;

        }else {

            result = getHeight();

            if (specMode == MeasureSpec.AT_MOST) {

                result = Math.min(result, specSize);

            }

        }

        return result;

    }

    @Override

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        mWidth=measureWidth(widthMeasureSpec);

        mHeight=measureHeight(heightMeasureSpec);

        setMeasuredDimension(mWidth,mHeight);

        // Samples of zero are drawn on this middle line; positive samples go upward.
        topBaseLine=(int)(0.5*mHeight);

    }

      @Override
    public void surfaceCreated(SurfaceHolder holder) {
        //启动绘图线程
        mThread = new MyThread(mHolder);
        Logger.i("surfaceCreated");
        if(!mThread.isAlive()){
            mThread.setName("drawThread");
            mThread.startRun(true);
            //运行绘图线程
            mThread.start();
        }
        mPaint.setColor(Color.BLACK);//ECG的颜色
        mPaint.setStyle(Paint.Style.STROKE);// Draw a line
        mPaint.setAntiAlias(true);// 设置画笔的锯齿效果
        mPaint.setDither(true);
        mPaint.setStrokeJoin(Paint.Join.ROUND); //transitions at corners are rounded

        mPaint.setAlpha(255);
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        if(mThread != null){
            // Clearing isRun ends the polling loop, and join waits for any batch being drawn to
            // finish before the surface goes away.
            mThread.cancel();
            try {
                mThread.join(); // 同步
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        is_first_point = false;
    }


}
