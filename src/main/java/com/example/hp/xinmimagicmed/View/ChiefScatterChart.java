/*
 * Draws a scatter chart on a transparent SurfaceView, with one horizontal line per tag row and one
 * column per x value, and marks a dot wherever a column's text contains a row's tag. setData only
 * stores the lists and raises the drawData flag. Each onMeasure posts a message 300 ms later, and
 * the handler calls DrawData once per raised flag. When the surface is created it shows
 * placeholder text until that first draw. Row labels and dots are coloured by which CheifTag group
 * (symptom, diet or activity) the tag belongs to.
 */
package com.example.hp.xinmimagicmed.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.example.hp.xinmimagicmed.Bean.CheifTag;
import com.example.hp.xinmimagicmed.Common.DensityUtil;

import java.util.ArrayList;

/**
 *    说明：主诉相关生活方式散点图
 */
public class ChiefScatterChart extends SurfaceView implements SurfaceHolder.Callback, View.OnTouchListener {
    private static final String TAG = ChiefScatterChart.class.getSimpleName() + "TAG";

    private SurfaceHolder mHolder;
    private Context mContext;

    private Canvas mCanvas;

    private String Color_line = "#D9D9D9";//横线颜色

    private Paint mPaint_line,//横线画笔
            mPaint_xText,//X轴文本
            mPaint_yText,//y轴文本
            mPaint_scatter,//散点画笔
            mPaint_text;//无数据文本画笔

    private String Color_text_x = "#666666";//x轴文本颜色
    //y轴文本颜色
    private String[] Coler_text = {"#f7931e", "#04d0ff", "#666666"};

    /**
     * Pixel layout of the plot area, set in the constructor; DrawData recomputes left_Margin for
     * the longest tag.
     */
    private int left_Margin, bottom_Margin, top_Margin, right_Margin, line_Space;
    /**
     * width_text is the pixel width given to one label character, so it scales the left margin by
     * character count.
     */
    private int width_text, height_text, y_text_size, x_text_size, circleRadius, line_Count;
    /**
     * mWidth comes from onMeasure; mHeight is forced as the measured height and is rewritten by
     * DrawData from the row count.
     */
    private int mWidth, mHeight;

    /**
     * Each xValue entry labels one column, and the yValue entry at the same index is searched for
     * tag names.
     */
    private ArrayList<Integer> xValue;// x轴值
    private ArrayList<String> yValue;// 每一个x轴下的值
    private ArrayList<String> tagList;// 属性描述列表

    /**
     * Sizes are converted from dp once, here. At density 3.0, the 12 dp text gives 36 px,
     * left_Margin is 144 px and line_Space is 660 / 7 = 94 px.
     */
    public ChiefScatterChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mHolder = getHolder();
        mHolder.addCallback(this);
        mCanvas = new Canvas();

        // The transparent pixel format and the CLEAR fills below let views behind the chart show
        // through.
        mHolder.setFormat(PixelFormat.TRANSPARENT);
        line_Count = 6;
        x_text_size = dip2px(12f);
        y_text_size = dip2px(12f);
        circleRadius = dip2px(2f);

        width_text = y_text_size;
        height_text = width_text * 3 / 4;

        left_Margin = width_text * 4;
        bottom_Margin = x_text_size * 2;
        top_Margin = dip2px(20f);
        right_Margin = 0;
        // The 220 dp default height is split into seven steps, so six rows fit with space left for
        // the top and bottom margins.
        line_Space = DensityUtil.dip2px(mContext, 220) / 7;

        mHeight = DensityUtil.dip2px(mContext, 220);

        //初始化线画笔
        mPaint_line = new Paint();
        mPaint_line.setColor(Color.parseColor(Color_line));//颜色
        mPaint_line.setStyle(Paint.Style.STROKE);//只绘制图形轮廓
        mPaint_line.setStrokeWidth(dip2px(1f));//轮廓宽度
        mPaint_line.setAlpha(0xff);//透明a|r|g|b
        mPaint_line.setAntiAlias(true);
        mPaint_line.setStrokeJoin(Paint.Join.ROUND);

        //初始化x轴文本字体画笔
        mPaint_xText = new Paint();
        mPaint_xText.setColor(Color.parseColor(Color_text_x));//颜色
        mPaint_xText.setStyle(Paint.Style.FILL);//填充
        mPaint_xText.setTextSize(x_text_size);
        mPaint_xText.setAlpha(0xff);//透明a|r|g|b
        mPaint_xText.setAntiAlias(true);
        mPaint_xText.setTextAlign(Paint.Align.CENTER);//指定在哪个位置绘制，文本的位置以锚点所在的位置为开始位置，这里是中心点

        //y轴画笔
        mPaint_yText = new Paint();
        mPaint_yText.setColor(Color.parseColor(Coler_text[1]));//颜色
        mPaint_yText.setStyle(Paint.Style.FILL);//填充
        mPaint_yText.setTextSize(y_text_size);
        mPaint_yText.setAlpha(0xff);//透明a|r|g|b
        mPaint_yText.setAntiAlias(true);
        mPaint_yText.setStrokeJoin(Paint.Join.ROUND);
        mPaint_yText.setTextAlign(Paint.Align.CENTER);//指定在哪个位置绘制，文本的位置以锚点所在的位置为开始位置，这里是中心点

        //无数据文本画笔
        mPaint_text = new Paint();
        mPaint_text.setColor(Color.parseColor(Coler_text[0]));//颜色
        mPaint_text.setStyle(Paint.Style.FILL);//填充
        mPaint_text.setTextSize(y_text_size);
        mPaint_text.setAlpha(0xff);//透明a|r|g|b
        mPaint_text.setAntiAlias(true);
        mPaint_text.setStrokeJoin(Paint.Join.ROUND);
        mPaint_text.setTextAlign(Paint.Align.CENTER);//指定在哪个位置绘制，文本的位置以锚点所在的位置为开始位置，这里是中心点

        //初始化散点画笔
        mPaint_scatter = new Paint();
        mPaint_scatter.setStyle(Paint.Style.STROKE);//实心
        // A stroke of width 2r around a circle of radius r leaves no hole, so each dot is a solid
        // disc of radius 2r.
        mPaint_scatter.setStrokeWidth(circleRadius * 2);//宽度
        mPaint_scatter.setAlpha(0xff);//透明a|r|g|b
        mPaint_scatter.setAntiAlias(true);
        mPaint_scatter.setStrokeJoin(Paint.Join.ROUND);
        Log.w(TAG, "ChiefScatterChartLayout = ChiefScatterChart");
    }

    /**
     * The height spec is read but the view always reports mHeight, so its height follows the row
     * count from the last DrawData and not the parent.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width;
        width = measureWidth(widthMeasureSpec);
        measureHeight(heightMeasureSpec);
        mWidth = width;
        setMeasuredDimension(width, mHeight);
        // Every measure pass posts a draw request, but the handler draws only while drawData is
        // set, so repeated measures after one setData draw once.
        mHandler.sendMessageDelayed(new Message(), 300);
        Log.w(TAG, "ChiefScatterChartLayout = onMeasure");
    }

    /**
     * EXACTLY uses the spec size. AT_MOST takes the larger of the current width and the spec size,
     * so it fills the space offered. UNSPECIFIED keeps the current width, which is 0 before the
     * first layout.
     */
    private int measureWidth(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        int result = specSize;

        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            result = getWidth();
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.max(result, specSize);
            }
        }
        return result;
    }

    /**
     * Same cases as measureWidth, but AT_MOST takes the smaller of the current height and the spec
     * size.
     */
    private int measureHeight(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        int result = specSize;

        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            result = getHeight();
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    /**
     * Adds 0.5 before truncating so the result rounds, for example 2 dp at density 1.5 gives 3.0 +
     * 0.5 = 3.
     */
    private int dip2px(float dpValue) {
        final float scale = mContext.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Keeps references to the caller's lists and draws nothing itself; drawing waits for the
     * handler message posted by the next onMeasure.
     */
    public void setData(ArrayList<Integer> xValue, ArrayList<String> yValue, ArrayList<String> tagList) {
        this.xValue = xValue;
        this.yValue = yValue;
        this.tagList = tagList;
        drawData = true;
    }

    /**
     * Takes effect in the next onMeasure, but any DrawData overwrites it from the tag count.
     */
    public void setmHeight(int mHeight) {
        this.mHeight = mHeight;
    }

    public int getLeft_Margin() {
        return left_Margin;
    }

    public int getBottom_Margin() {
        return bottom_Margin;
    }

    public int getTop_Margin() {
        return top_Margin;
    }

    public int getRight_Margin() {
        return right_Margin;
    }

    /**
     * These getters give the chart's current geometry to other views; left_Margin changes after
     * each DrawData.
     */
    public int getLine_Space() {
        return line_Space;
    }

    /**
     * Default row labels drawn when tagList is empty, coloured in pairs by Coler_text[0], [1] and
     * [2].
     */
    private String[] yText = {"心悸", "心痛", "咖啡因", "酒精", "单车", "跑步"};

    /**
     * Needs setData to have been called with non-null lists, because tagList and xValue are read
     * without checks.
     */
    public void DrawData() {
        // Locks with the mHeight from before this call; a changed row count updates mHeight only
        // after this lock.
        mCanvas = mHolder.lockCanvas(new Rect(0, 0, mWidth, mHeight));//锁定整个SurfaceView
        if (mCanvas == null)
            return;// surface 尚不可用
        mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);//清空该SurfaceView的画布


        line_Count = tagList.size();
        if (line_Count == 0) {
            left_Margin = width_text * 4;
            mHeight = dip2px(220);

            line_Count = 6;
            for (int i = 0; i < line_Count; i++) {
                mCanvas.drawLine(left_Margin, top_Margin + line_Space * i, mWidth - right_Margin, top_Margin + line_Space * i, mPaint_line);
                if (i < 2) {
                    mPaint_yText.setColor(Color.parseColor(Coler_text[0]));
                } else if (2 <= i && i < 4) {
                    mPaint_yText.setColor(Color.parseColor(Coler_text[1]));
                } else {
                    mPaint_yText.setColor(Color.parseColor(Coler_text[2]));
                }
                Rect rect = new Rect();
                mPaint_yText.getTextBounds(yText[i], 0, yText[i].length(), rect);
                mCanvas.drawText(yText[i], left_Margin / 2, top_Margin + line_Space * i + rect.height() / 3, mPaint_yText);
            }
        } else {
            // The left margin gives one width_text per character of the longest tag, and labels
            // are centred at half of it.
            left_Margin = width_text * getMaxTagLength(tagList);
            // With 3 tags at density 3.0 this gives 60 + 72 + 94 * 2 = 320 px, and the view takes
            // that height at its next measure.
            mHeight = top_Margin + bottom_Margin + line_Space * (tagList.size() - 1);

            for (int i = 0; i < line_Count; i++) {
                mCanvas.drawLine(left_Margin, top_Margin + line_Space * i, mWidth - right_Margin, top_Margin + line_Space * i, mPaint_line);
                // A tag found in none of the three groups keeps whatever colour the paint last
                // had.
                if (CheifTag.CheifSymptom.contains(tagList.get(i))) {
                    mPaint_yText.setColor(Color.parseColor(Coler_text[0]));
                } else if (CheifTag.CheifDiet.contains(tagList.get(i))) {
                    mPaint_yText.setColor(Color.parseColor(Coler_text[1]));
                } else if (CheifTag.CheifActivity.contains(tagList.get(i))) {
                    mPaint_yText.setColor(Color.parseColor(Coler_text[2]));
                }
                Rect rect = new Rect();
                mPaint_yText.getTextBounds(tagList.get(i), 0, tagList.get(i).length(), rect);
                // Adding a third of the text height to the baseline roughly centres the label on
                // its line.
                mCanvas.drawText(tagList.get(i), left_Margin / 2, top_Margin + line_Space * i + rect.height() / 3, mPaint_yText);
            }
        }

        int num = xValue.size();
        // Integer division gives each x value an equal column, and the label and dot are centred
        // in it. For example, (1000 - 96 - 0) / 8 = 113 px. An empty xValue draws no column, and
        // yValue must have at least as many entries as xValue.
        int disSpace = (mWidth - left_Margin - right_Margin) / Math.max(num, 1);

        for (int i = 0; i < num; i++) {
            // X labels sit in the bottom margin, a third of it above mHeight, using the mHeight
            // just set above.
            mCanvas.drawText(String.valueOf(xValue.get(i)), left_Margin + i * disSpace + disSpace / 2, mHeight - bottom_Margin / 3, mPaint_xText);
            String strValue = yValue.get(i);
            if (!TextUtils.isEmpty(strValue)) {
                // dots only for the tag rows there are; without tags the six rows are empty
                for (int j = 0; j < tagList.size(); ++j) {
                    String yStrData = tagList.get(j);
                    // The test is a substring search, so one column string can mark several rows,
                    // and a tag contained in a longer tag matches both.
                    if (strValue.contains(yStrData)) {
                        if (CheifTag.CheifSymptom.contains(yStrData)) {
                            mPaint_scatter.setColor(Color.parseColor(Coler_text[0]));
                        } else if (CheifTag.CheifDiet.contains(yStrData)) {
                            mPaint_scatter.setColor(Color.parseColor(Coler_text[1]));
                        } else if (CheifTag.CheifActivity.contains(yStrData)) {
                            mPaint_scatter.setColor(Color.parseColor(Coler_text[2]));
                        }
                        // The dot sits at the column centre used for the x label and on row j's
                        // line.
                        mCanvas.drawCircle(left_Margin + i * disSpace + disSpace / 2, top_Margin + line_Space * j, circleRadius, mPaint_scatter);
                    }
                }
            }
        }

        // Every successful lockCanvas must be paired with this post, or the surface stays locked
        // and later draws get a null canvas.
        if (mCanvas != null)
            mHolder.unlockCanvasAndPost(mCanvas);//更新屏幕显示内容
    }

    /**
     * Counts characters, not pixels, and reads element 0 first, so it is called only in the
     * non-empty branch; lengths 2 and 4 give 4.
     */
    private int getMaxTagLength(ArrayList<String> tagList) {
        int lengths = tagList.get(0).length();
        for (int i = 0; i < tagList.size(); ++i) {
            if (lengths < tagList.get(i).length()) {
                lengths = tagList.get(i).length();
            }
        }
        return lengths;
    }

    /**
     * Runs when the surface is created and shows text centred on the current size until the
     * handler's first DrawData.
     */
    private void viewInit() {
        mCanvas = mHolder.lockCanvas(new Rect(0, 0, mWidth, mHeight));

        if (mCanvas != null) {
            mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);//清空画布

            mCanvas.drawText("No chart data available", mWidth / 2, mHeight / 2, mPaint_text);

            mHolder.unlockCanvasAndPost(mCanvas);// 释放canvas对象并提交画布
        }
    }

    /**
     * Set by setData and cleared before drawing, so each setData leads to at most one DrawData.
     */
    private boolean drawData = false;
    /**
     * Built with the no-argument constructor, so messages run on the looper of the thread that
     * created the view.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (drawData) {
                drawData = false;
                DrawData();
            }
        }
    };

    /**
     * Only logs; the chart is drawn through the SurfaceHolder, not through this canvas.
     */
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Log.w(TAG, "ChiefScatterChartLayout = draw");
    }

    /**
     * 创建时执行，一般在这个方法里调用画图方法
     */
    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        Log.w(TAG, "ChiefScatterChartLayou = surfaceCreated");
        viewInit();
    }

    /**
     * 在surface的大小发生改变时激发
     */
    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {
        // Nothing is redrawn on a size change; a redraw needs setData followed by a measure pass.
        Log.w(TAG, "ChiefScatterChartLayout = surfaceChanged");
    }

    /**
     * 销毁时激发
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        Log.w(TAG, "ChiefScatterChartLayout = surfaceDestroyed");
    }

    /**
     * Returning false leaves every touch event unconsumed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        return false;
    }
}
