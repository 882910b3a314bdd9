/* Stand-in for MPAndroidChart 3.0.x (not served here): only the members the app calls; the charts keep their data and draw it plainly. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

/**
 * Holds the chart's data and axes; subclasses draw one entry each, inside the axis ranges.
 */
public abstract class BarLineChartBase<T extends ChartData<? extends IDataSet>> extends View {
    private final Legend mLegend = new Legend();
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    protected T mData;
    protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * These four setters and setDescription ignore their argument in this stub, while
     * MPAndroidChart stores each setting and uses it when drawing.
     */
    public void setDrawGridBackground(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    public void setDrawBorders(boolean enabled) {
    }

    public void setDescription(Description description) {
    }

    /**
     * This disables the whole View, unlike MPAndroidChart, which only sets its own touch flag and
     * leaves the view enabled.
     */
    public void setTouchEnabled(boolean enabled) {
        setEnabled(enabled);
    }

    public Legend getLegend() {
        return mLegend;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public void setData(T data) {
        mData = data;
        invalidate();
    }

    public T getData() {
        return mData;
    }

    public void notifyDataSetChanged() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null) {
            return;
        }
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = 0;
        for (IDataSet set : mData.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                minX = Math.min(minX, e.getX());
                maxX = Math.max(maxX, e.getX());
                maxY = Math.max(maxY, e.getY());
            }
        }
        if (minX > maxX) {
            return;
        }
        // Only the left axis sets the vertical range here; the right axis, legend, grid lines and
        // label count are never drawn, unlike MPAndroidChart.
        float bottomY = mAxisLeft.getAxisMinimum(0);
        float topY = Math.max(mAxisLeft.getAxisMaximum(maxY), bottomY + 1);
        float labelHeight = mXAxis.getTextSize() * getResources().getDisplayMetrics().density * 1.5f;
        float chartHeight = getHeight() - labelHeight;
        float slot = getWidth() / (maxX - minX + 1);
        mPaint.setTextSize(labelHeight / 1.5f);
        mPaint.setColor(mXAxis.getTextColor());
        for (float x = minX; x <= maxX; x++) {
            canvas.drawText(mXAxis.getFormattedLabel(x), (x - minX) * slot, getHeight() - labelHeight / 4, mPaint);
        }
        for (IDataSet set : mData.getDataSets()) {
            mPaint.setColor(set.getColor());
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float cx = (e.getX() - minX + 0.5f) * slot;
                float cy = chartHeight * (1 - (e.getY() - bottomY) / (topY - bottomY));
                drawEntry(canvas, set, cx, cy, chartHeight, slot);
            }
        }
    }

    /** draws one entry whose centre is (cx, cy); the baseline is at baseY */
    protected abstract void drawEntry(Canvas canvas, IDataSet set, float cx, float cy, float baseY, float slot);
}
