/*
 * Draws a grid of vertical and horizontal lines spaced one physical millimetre apart, with every
 * fifth line, counting from the top-left edge, drawn with the thicker paint. getMapSpace lets
 * other drawing code use the same millimetre scale.
 */
package com.example.hp.xinmimagicmed.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * 心电图纸背景：每 1 mm 一条细线，每 5 mm 一条粗线
 */
public class MapBackgroundView extends View {
    /**
     * Stroke width is left at 0, which Android draws as a one-pixel hairline.
     */
    private final Paint mThinPaint = new Paint();
    private final Paint mThickPaint = new Paint();
    private final float mMapSpace;

    public MapBackgroundView(Context context) {
        this(context, null);
    }

    public MapBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // COMPLEX_UNIT_MM uses the screen's xdpi, px = mm × xdpi / 25.4, so an xdpi of 254 gives
        // 10 px per millimetre.
        mMapSpace = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 1, getResources().getDisplayMetrics());
        mThinPaint.setColor(Color.rgb(0xF8, 0xC8, 0xC8));
        mThickPaint.setColor(Color.rgb(0xE8, 0x90, 0x90));
        mThickPaint.setStrokeWidth(2);
    }

    /**
     * @return 一小格（1 mm）的像素数
     */
    public float getMapSpace() {
        return mMapSpace;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int i = 0;
        for (float x = 0; x <= getWidth(); x += mMapSpace, i++) {
            canvas.drawLine(x, 0, x, getHeight(), i % 5 == 0 ? mThickPaint : mThinPaint);
        }
        i = 0;
        for (float y = 0; y <= getHeight(); y += mMapSpace, i++) {
            canvas.drawLine(0, y, getWidth(), y, i % 5 == 0 ? mThickPaint : mThinPaint);
        }
    }
}
