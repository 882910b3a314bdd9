/* Stand-in for MPAndroidChart 3.0.x (not served here): only the members the app calls; the charts keep their data and draw it plainly. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.ScatterData;
import com.github.mikephil.charting.data.ScatterDataSet;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

public class ScatterChart extends BarLineChartBase<ScatterData> {
    public enum ScatterShape { SQUARE, CIRCLE, TRIANGLE, CROSS, X, CHEVRON_UP, CHEVRON_DOWN }

    public ScatterChart(Context context) {
        super(context);
    }

    public ScatterChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawEntry(Canvas canvas, IDataSet set, float cx, float cy, float baseY, float slot) {
        // Every scatter shape is drawn as a circle, unlike MPAndroidChart.
        canvas.drawCircle(cx, cy, ((ScatterDataSet) set).getScatterShapeSize() / 2, mPaint);
    }
}
