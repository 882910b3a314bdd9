/*
 * Shows a stored ECG recording on a SurfaceView, with a text label for each QRS record, and turns
 * horizontal drags into progress changes on a SeekBar. setGridPixel sets the per-sample x step and
 * the amplitude scale, so it must run before getViewContainDataCount or DrawData give useful
 * results. onMeasure records the view size and puts the baseline at 60% of the height. DrawData
 * locks the surface, clears it, strokes the waveform as one path, then draws a label for each
 * 40-byte QRS record. The SeekBar is held in a static field, so every instance shares the last one
 * set.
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
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.SeekBar;

import com.example.hp.xinmimagicmed.Common.DensityUtil;

public class HistoryECGView extends SurfaceView implements SurfaceHolder.Callback {
    private final String TAG = HistoryECGView.class.getSimpleName();
    private Context mContext;
    private Canvas mCanvas;
    private Paint mPaint;//绘制波形的画笔
    private Paint textPaint;//绘制QRS类型文字的画笔
    private Path mPath;//绘制路径
    private SurfaceHolder mHolder = null;
    private int QRSIndex;
    /**
     * Label characters: a QRS record of type t is labelled with the character at index t - 1, so
     * type 1 uses the first character.
     */
    private String QRStype = "NLRaVFJASEj/Q~ | sT*D\"=pB^t+u?!{}en xf()r";
    private   int mWidth;//定义mView组件的宽度
    private   int mHeight;//定义mView组件的高度
    private float mYCoefficient;// 屏幕和数据幅值之间的转换系数
    private float mXCoefficient;//屏幕和数据时间之间的转换系数
    private float mGridPixel;//屏幕和单个网格的像素转换
    private int mBaseLine = 0;//基线位置
    private int lastX, lastY;
    private static  SeekBar mSeekBar;//进度
    private int base_pro;
    public HistoryECGView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        //设置当前窗体为可控窗体
        mHolder = getHolder();
        mHolder.addCallback(this);
        mCanvas = new Canvas();
        this.setZOrderOnTop(true);
        mHolder.setFormat(PixelFormat.TRANSLUCENT);
        mPaint = new Paint();
        mPaint.setColor(Color.BLACK);
        mPaint.setStyle(Paint.Style.STROKE);//设置空心
        mPaint.setTextSize(DensityUtil.dip2px(mContext,12));
        mPaint.setAlpha(255);
        mPaint.setAntiAlias(true);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPath = new Path();

        textPaint = new Paint();
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(DensityUtil.dip2px(mContext,12));
        textPaint.setAlpha(255);
        textPaint.setAntiAlias(true);
        textPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setGridPixel(float mGridPixel) {
        this.mGridPixel = mGridPixel;
        // At 0.1 one grid cell holds ten samples; with a 40 px grid each sample advances 4 px and
        // the amplitude factor is 1.6.
        this.mXCoefficient = this.mGridPixel * 0.1f;//x轴每个数据点所占的像素宽度
        this.mYCoefficient = this.mGridPixel * 0.04f;//y轴幅值的像素转换系数
        mPaint.setStrokeWidth(this.mGridPixel / 4f);//设置画笔粗细
    }

    public float getmGridPixel() {
        return mGridPixel;
    }

    /**
     * Width divided by pixels per sample, truncated; e.g. 800 px at 4 px per sample gives 200.
     * Before setGridPixel the divisor is zero.
     */
    public int getViewContainDataCount() {
        return (int) (this.mWidth / this.mXCoefficient);
    }

    public void setSeekBar(SeekBar seekBar) {
        // Static assignment, so this SeekBar replaces any set through another instance.
        HistoryECGView.mSeekBar = seekBar;
    }

    /**
     * Returns false, and changes nothing, when no SeekBar has been set.
     */
    public boolean setSeekBarProgress(int progress) {
        if (mSeekBar != null) {
            mSeekBar.setProgress(progress);
            return true;
        }
        return false;
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN://手指按下
                this.lastX = x;
                this.lastY = y;
                // Saves the progress at touch-down so each move is applied relative to where the
                // drag began, not added on top of earlier moves.
                this.base_pro = mSeekBar.getProgress();
                break;
            case MotionEvent.ACTION_MOVE://手指移动
                // The drag distance divided by the grid and times ten equals the distance in
                // samples. With a 40 px grid, dragging 40 px to the right lowers progress by 10,
                // and dragging left raises it.
                this.setSeekBarProgress((int) (base_pro - ((float)(x - lastX)/ this.mGridPixel * 10)));
                break;
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int mwidth = measureWidth(widthMeasureSpec);
        int mheight = measureHeight(heightMeasureSpec);
        mWidth = mwidth;
        mHeight = mheight;
        Log.w(TAG, "onMeasureHistoryView = " + mWidth + "  " + mHeight);
        setMeasuredDimension(mwidth, mheight);
        // Baseline for zero amplitude; e.g. a height of 500 puts it at y = 300, leaving more room
        // above it than below.
        mBaseLine = (int)(mHeight * 0.6);
    }

    private int measureWidth(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY) {
            //确切大小
        } else {
            int width = getWidth();
            if (specMode == MeasureSpec.AT_MOST) {
                // When the mode is not EXACTLY, width starts from the current width; under AT_MOST
                // it takes the larger of that and the limit.
                width = Math.max(width, specSize);
            }
            specSize = width;
        }
        return specSize;
    }

    private int measureHeight(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY) {

        } else {
            int height = getHeight();
            if (specMode == MeasureSpec.AT_MOST) {
                // Height, unlike width, is capped at the AT_MOST limit.
                height = Math.min(height, specSize);
            }
            specSize = height;

        }
        return specSize;
    }



    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
    }

    public void DrawData(short[] ecgData, int ecgDataIndex, byte[] QRSData) {
        // Each QRS record is 40 bytes, so this logs the record count.
        Log.w(TAG, "DrawDataQRSData = " + QRSData.length/40);
        if (ecgData == null || ecgData.length <= 0) {
            return;
        }
        try {
            // Locks the full measured area. Any exception thrown while drawing is dropped by the
            // empty catch below.
            mCanvas = mHolder.lockCanvas(new Rect(0, 0, mWidth, mHeight));
            //清屏操作，改变paint颜色或者paint模式就得清屏
            mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);//清除画布
            //实际绘制
            float ecg_y;
            boolean startFlag = true;
            mPaint.setColor(Color.BLACK);
            mPath.reset();
            // The loop reads ecgData[i + 1], so sample 0 is never plotted; the path starts at x =
            // 0 at the height of sample 1.
            for (int i = 0; i < ecgData.length - 1; i++) {
                // Larger samples are drawn higher. With a 40 px grid (factor 1.6), a sample of 100
                // lands 100 * 3.3 * 1.6 = 528 px above the baseline.
                ecg_y = (float)mBaseLine - (float)ecgData[i + 1] * 3.3f * this.mYCoefficient;
                if (startFlag) {
                    mPath.moveTo(0, ecg_y);
                    startFlag = false;
                }
                // Sample i + 1 sits (i + 1) sample steps to the right, offset by the left padding.
                mPath.lineTo((i + 1) * mXCoefficient + getPaddingLeft(), ecg_y);
            }
            //绘制路径(前景色)
            mCanvas.drawPath(mPath, mPaint);
            if (null != QRSData && QRSData.length > 0){
                mPaint.setColor(Color.GRAY);
                // 每条QRS记录40字节：前4字节为小端序位置，第5字节为类型
                for (int i = 0; i < QRSData.length; i+=40) {
                    int type = QRSData[i + 4];
                    // Assembles the sample position from bytes 0 to 3 in little-endian order,
                    // masking each byte so sign extension cannot spill into higher bits.
                    QRSIndex =   (0xff & (int)QRSData[i])
                            | (0xff00 & (int)QRSData[i+1]<<8)
                            | (0xff0000 & (int)QRSData[i+2]<<16)
                            | (0xff000000 & (int)QRSData[i+3]<<24);
                    // Type 1 is drawn in gray and every other type in red. The x position is the
                    // record's offset from the first shown sample; e.g. index 1050 with
                    // ecgDataIndex 1000 at 4 px per sample gives 200 px. Labels sit at 95% of the
                    // height.
                    if ( type == 1){
                        textPaint.setColor(Color.GRAY);
                        mCanvas.drawText(String.valueOf(QRStype.charAt(type - 1)),
                                            mXCoefficient * (QRSIndex - ecgDataIndex),(float)(mHeight*0.95),textPaint);
                    }else{
                        textPaint.setColor(Color.RED);
                        mCanvas.drawText(String.valueOf(QRStype.charAt(type - 1)),
                                            mXCoefficient * (QRSIndex - ecgDataIndex),(float)(mHeight*0.95),textPaint);
                    }
                }
            }
        }catch (Exception e){
        }finally {
            // Posts only when a canvas was obtained; lockCanvas can return null when the surface
            // is not ready.
            if (null != mCanvas ) {
                mHolder.unlockCanvasAndPost(mCanvas);
            }
        }
    }
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

    }
}
