/*
 * Draws a scatter chart with one horizontal grid row per label, one column per x value, and a dot
 * wherever a column's text contains a row's label. Until setData is called, onDraw shows only a
 * white placeholder with a message. After setData, DrawData builds the rows from tagList, or from
 * the six built-in labels when tagList is empty. It sizes the left margin and the height from
 * those rows, then draws the x labels and dots from xValue and yValue. The label text and dots are
 * coloured by which CheifTag group a label belongs to.
 */
package com.example.hp.xinmimagicmed.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.example.hp.xinmimagicmed.Bean.CheifTag;
import com.example.hp.xinmimagicmed.Common.DensityUtil;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;

public class ChiefScatterView extends View {

    private final static String TAG=ChiefScatterView.class.getSimpleName()+"TAG";

    private Context mContext;

    private String Color_line="#D9D9D9";//网格线的颜色

    private String Color_text_x="#666666";//x轴文本颜色

    private String[] Coler_text={"#f7931e","#04d0ff","#666666"};//Y轴标签与散点的三种分类颜色

    private String[] yText={"心悸","心痛","咖啡因","酒精","单车","跑步"};//Y轴文本内容

    /**
     * Set only by setData; onDraw uses it to pick between the placeholder and the chart.
     */
    private boolean drawData=false;

    private Paint mPaint_line,mPaint_xText,mPaint_scatter,mPaint_yText,mPaint_text;//画笔

    private int mWidth; //控件宽度

    private int mHeight;// 控件高度

    private int line_Count;//网格线条数

    private int x_text_size;//X轴文本的字体

    private int y_text_size;//Y轴文本的字体

    private int circleRadius;//散点的半径

    private int width_text;//Y轴文本宽

    private int height_text;//Y轴文本高

    private int left_Margin;//左边距

    private int bottom_Margin;//下边距

    private int top_Margin;//上边距

    private int right_Margin;//右边距

    /**
     * Vertical distance between grid rows, also used to place dots; it is fixed in the constructor
     * and DrawData does not change it.
     */
    private int line_Space; //网格线间距 和画X轴Y的步长有关

    private ArrayList<Integer> xValue;//x的数据

    private ArrayList<String> yValue;//y的数据

    /**
     * Row labels top to bottom: row j is drawn at top_Margin + j*line_Space, and a dot on that row
     * means the column's y text contains this label.
     */
    private ArrayList<String> tagList;//Y轴标签的文本内容

    /**
     * All sizes are converted from dp here, so they follow screen density. At density 2, text size
     * is 24 px, left_Margin 96, bottom_Margin 48, top_Margin 40 and line_Space 440/7 = 62.
     */
    public ChiefScatterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext=context;
        line_Count=6;
        x_text_size=dip2px(12);
        y_text_size=dip2px(12);
        circleRadius=dip2px(2);
        width_text=y_text_size;
        height_text=3*width_text/4;
        left_Margin=4*width_text;//粗暴的认为四个文字的长度
        bottom_Margin=2*x_text_size;
        top_Margin=dip2px(20);
        right_Margin=0;
        // The 220 dp chart height is shared among line_Count+1 gaps: 220 dp at density 2 is 440
        // px, and 440/7 gives 62 px per row.
        line_Space=DensityUtil.dip2px(mContext,220)/(line_Count+1);
        // onMeasure reports this value as the view height, whatever height the parent asks for.
        mHeight=DensityUtil.dip2px(mContext,220);
        mPaint_line=new Paint();
        mPaint_line.setColor(Color.parseColor(Color_line));
        mPaint_line.setStyle(Paint.Style.STROKE);
        mPaint_line.setStrokeWidth(dip2px(1));
        mPaint_line.setAlpha(255);
        mPaint_line.setAntiAlias(true); //消除锯齿
        mPaint_line.setStrokeJoin(Paint.Join.ROUND);//rect组合的线段转角处是圆角

        mPaint_xText=new Paint();
        mPaint_xText.setColor(Color.parseColor(Color_text_x));
        mPaint_xText.setStyle(Paint.Style.FILL);
        mPaint_xText.setTextSize(x_text_size);
        mPaint_xText.setAlpha(255);
        mPaint_xText.setAntiAlias(true);
        mPaint_xText.setTextAlign(Paint.Align.CENTER);

        mPaint_yText=new Paint();
        mPaint_yText.setColor(Color.parseColor(Coler_text[1]));
        mPaint_yText.setStyle(Paint.Style.FILL);
        mPaint_yText.setTextSize(y_text_size);
        mPaint_yText.setAlpha(255);
        mPaint_yText.setAntiAlias(true);
        mPaint_yText.setStrokeJoin(Paint.Join.ROUND);//rect组合的线段转角处是圆角
        mPaint_yText.setTextAlign(Paint.Align.CENTER);

        mPaint_text=new Paint();
        mPaint_text.setColor(Color.parseColor(Coler_text[0]));
        mPaint_text.setStyle(Paint.Style.FILL);
        mPaint_text.setTextSize(y_text_size);
        mPaint_text.setAlpha(255);
        mPaint_text.setAntiAlias(true);
        mPaint_text.setStrokeJoin(Paint.Join.ROUND);//rect组合的线段转角处是圆角
        mPaint_text.setTextAlign(Paint.Align.CENTER);

        // STROKE with a width of twice the radius turns each circle into a solid dot of about
        // twice circleRadius. Its colour is set per dot in DrawData.
        mPaint_scatter=new Paint();
        mPaint_scatter.setStyle(Paint.Style.STROKE);
        mPaint_scatter.setStrokeWidth(2*circleRadius);
        mPaint_scatter.setAlpha(255);
        mPaint_scatter.setAntiAlias(true); //消除锯齿
        mPaint_scatter.setStrokeJoin(Paint.Join.ROUND);//rect组合的线段转角处是圆角
    }

    /**
     * Rounds to the nearest pixel: 12 dp at density 3 is 12*3 + 0.5 = 36.5, which truncates to 36.
     */
    private int dip2px(float dpValue) {

        final float scale = mContext.getResources().getDisplayMetrics().density;

        return (int) (dpValue * scale + 0.5f);

    }
    /**
     * Keeps the three lists as given, without copying. yValue must have at least xValue.size()
     * entries and tag must be non-null, since DrawData reads both. Nothing here asks for a redraw.
     */
    public void setData(ArrayList<Integer> x,ArrayList<String> y,ArrayList<String> tag)
    {

        xValue = x;
        yValue = y;
        tagList=tag;
        drawData=true;
    }

    /**
     * Only sets the stored value; onMeasure picks it up on its next pass, and DrawData overwrites
     * it on every draw.
     */
    public void setmHeight(int height)
    {
        mHeight=height;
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

    public int getLine_Space() {
        return line_Space;
    }

    /**
     * Width comes from the parent's spec, but height is always the stored mHeight, so the row
     * count decides how tall the view is.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mWidth=measureWidth(widthMeasureSpec);
        setMeasuredDimension(mWidth,mHeight);
        Log.w(TAG,"ChiefScatterViewChange = onMeasure");
    }

    /**
     * EXACTLY gives the spec size; otherwise the width is 2 px, capped by the spec size under
     * AT_MOST.
     */
    private int measureWidth(int measureSpec) {
        int preferred=2;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        int width;
        if (specMode == MeasureSpec.EXACTLY) {
            width = specSize ;
        }
        else {
            width = preferred;
            if (specMode == MeasureSpec.AT_MOST) {
                width = Math.min(preferred, specSize);
            }
        }
        return width;
    }

    private int measureHeight(int measureSpec) {
        int preferred=2;

        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        int height;
        if (specMode == MeasureSpec.EXACTLY) {
            height = specSize ;
        }
        else {
            height = preferred;
            if (specMode == MeasureSpec.AT_MOST) {
                height = Math.min(preferred, specSize);
            }
        }
        return height;
    }


    //画背景、网格、标签和散点
    public void DrawData(Canvas canvas)
    {
        // Clears the canvas to fully transparent, then fills the current mWidth x mHeight area
        // with white before drawing the grid.
        canvas.drawColor(Color.TRANSPARENT,PorterDuff.Mode.CLEAR);
        Paint mPaint_background = new Paint();
        mPaint_background.setColor(Color.parseColor("#ffffff"));
        mPaint_background.setStyle(Paint.Style.FILL);
        canvas.drawRect(0,0,mWidth,mHeight,mPaint_background);
        // The number of rows follows the tag list. An empty list switches to the six built-in
        // labels below.
        line_Count=tagList.size();
        if(line_Count==0)
        {
            // Without tags, the margin and height go back to their defaults: four characters of
            // label width and 220 dp.
            left_Margin=4*width_text;
            mHeight=dip2px(220);
            line_Count=yText.length;
            for (int i = 0; i < line_Count; i++) {//画行
                //画横向直线
                canvas.drawLine(left_Margin, top_Margin+i * line_Space, mWidth - right_Margin, top_Margin + i * line_Space, mPaint_line);
                // The built-in labels come in pairs: rows 0–1 use Coler_text[0], rows 2–3 use
                // Coler_text[1], and rows 4–5 use Coler_text[2].
                if(i<2)
                {
                    mPaint_yText.setColor(Color.parseColor(Coler_text[0]));
                }else if(2<=i&&i<4)
                {
                    mPaint_yText.setColor(Color.parseColor(Coler_text[1]));
                }else
                {
                    mPaint_yText.setColor(Color.parseColor(Coler_text[2]));
                }
                Rect targetRect_title= new Rect();
                mPaint_yText.getTextBounds(yText[i],0,yText[i].length(),targetRect_title);
                // Centre alignment at left_Margin/2 puts the label in the middle of the margin.
                // Adding a third of the text height moves the baseline down, so the glyphs sit on
                // the grid line.
                canvas.drawText(yText[i],left_Margin/2,top_Margin + i * line_Space+targetRect_title.height()/3,mPaint_yText);
            }
        }else
        {

            Logger.i("DrawData");
            // The margin is as wide as the longest tag: a four-character tag at 24 px per
            // character gives 96 px. getMaxTagLength needs a non-empty list, and this branch only
            // runs when there is one.
            left_Margin=width_text*getMaxTagLength(tagList);
            // The height fits the rows exactly. With three tags at density 2, it is 40 + 48 + 2*62
            // = 212 px.
            mHeight=top_Margin+bottom_Margin+(tagList.size()-1)*line_Space;
            for (int i = 0; i < line_Count; i++) {//画行
                //画横向直线
                canvas.drawLine(left_Margin, top_Margin+i * line_Space, mWidth - right_Margin, top_Margin + i * line_Space, mPaint_line);
                // A tag in none of the three groups keeps whatever colour the paint had before,
                // meaning the previous row's colour or the constructor's Coler_text[1] for the
                // first row.
                if(CheifTag.CheifSymptom.contains(tagList.get(i)))
                {
                    mPaint_yText.setColor(Color.parseColor(Coler_text[0]));
                }else if(CheifTag.CheifDiet.contains(tagList.get(i)))
                {
                    mPaint_yText.setColor(Color.parseColor(Coler_text[1]));
                }else if(CheifTag.CheifActivity.contains(tagList.get(i)))
                {
                    mPaint_yText.setColor(Color.parseColor(Coler_text[2]));
                }
                Rect targetRect_title= new Rect();
                mPaint_yText.getTextBounds(tagList.get(i),0,tagList.get(i).length(),targetRect_title);
                canvas.drawText(tagList.get(i),left_Margin/2,top_Margin + i * line_Space+targetRect_title.height()/3,mPaint_yText);
            }
        }
        int text_Count=xValue.size();
        // Integer division; an empty xValue draws no column.
        int x_Space=(mWidth - left_Margin-right_Margin)/Math.max(text_Count, 1);
        for (int i = 0; i < text_Count; i++) {
            //画X轴的文本
            String text_temp=String.valueOf(xValue.get(i));
            // The baseline sits a third of bottom_Margin above the bottom edge, inside the band
            // below the last grid row.
            canvas.drawText(text_temp,left_Margin + i * x_Space+(x_Space/2),mHeight-bottom_Margin/3,mPaint_xText);
            //画点
            String text_temp2=yValue.get(i);
            if (TextUtils.isEmpty(text_temp2)) {
               continue;
            }
            // dots only for the tag rows there are; without tags the rows are empty
            for(int j=0;j<tagList.size();j++)
            {
                String tag=tagList.get(j);
                // This is a substring test, so a y text can light several rows. For example,
                // "心悸,跑步" puts a dot on both the 心悸 row and the 跑步 row.
                if(text_temp2.contains(tag))
                {
                    if(CheifTag.CheifSymptom.contains(tag))
                    {
                        mPaint_scatter.setColor(Color.parseColor(Coler_text[0]));
                    }else if(CheifTag.CheifDiet.contains(tag))
                    {
                        mPaint_scatter.setColor(Color.parseColor(Coler_text[1]));
                    }else if(CheifTag.CheifActivity.contains(tag))
                    {
                        mPaint_scatter.setColor(Color.parseColor(Coler_text[2]));
                    }
                    // A dot is centred on its column and drawn exactly on row j's grid line.
                    canvas.drawCircle(left_Margin + i * x_Space+(x_Space/2),top_Margin + j *line_Space,circleRadius,mPaint_scatter);
                }
            }
        }
    }

    /**
     * Returns the length, in chars, of the longest tag. It starts from the first entry, so the
     * list must not be empty.
     */
    private int getMaxTagLength(ArrayList<String> tags)
    {
        int length=tags.get(0).length();
        for(int i=0;i<tags.size();i++)
        {
            if(length<tags.get(i).length())
            {
                length=tags.get(i).length();
            }
        }
        return length;
    }

    /**
     * Placeholder shown before setData: a white background, with the message centred horizontally
     * by mPaint_text's CENTER alignment.
     */
    private void viewInit(Canvas canvas)
    {
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        Paint mPaint_background = new Paint();
        mPaint_background.setColor(Color.parseColor("#ffffff"));
        mPaint_background.setStyle(Paint.Style.FILL);
        canvas.drawRect(0,0,mWidth,mHeight,mPaint_background);
        canvas.drawText("No chart data available",mWidth/2,mHeight/2,mPaint_text);
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // drawData never goes back to false, so once data has been set, every redraw shows the
        // chart.
        if(drawData)
        {
            DrawData(canvas);
        }else
        {
            Logger.i("viewInit");
            viewInit(canvas);
        }
        Log.w(TAG,"ChiefScatterViewChange = onDraw");
    }
}
