/*
 * A ViewGroup whose onLayout is empty, so it gives its child views no position.
 */
package com.example.hp.xinmimagicmed.View;

import android.content.Context;
import android.view.ViewGroup;

public class WarpLinearLayout extends ViewGroup {
    public WarpLinearLayout(Context context) {
        super(context);
    }
    @Override
    protected void onLayout(boolean b, int i, int i1, int i2, int i3) {
    }
}
