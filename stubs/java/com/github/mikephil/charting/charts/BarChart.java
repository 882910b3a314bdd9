/* Stand-in for MPAndroidChart 3.0.x (not served here): only the members the app calls; the charts keep their data and draw it plainly. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

public class BarChart extends BarLineChartBase<BarData> {
    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Ignored here; MPAndroidChart draws a shadow behind each bar when enabled.
     */
    public void setDrawBarShadow(boolean enabled) {
    }

    public void setHighlightFullBarEnabled(boolean enabled) {
    }

    @Override
    protected void drawEntry(Canvas canvas, IDataSet set, float cx, float cy, float baseY, float slot) {
        float half = mData.getBarWidth() * slot / 2;
        canvas.drawRect(cx - half, cy, cx + half, baseY, mPaint);
    }
}
