/* Stand-in for PictureSelector 2.x (not served here): the gallery and camera are outside; the run or test hands it the picked files. */
package com.luck.picture.lib.decoration;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/** Leaves a one-pixel gap between items, below each (vertical) or after each (horizontal). */
public class RecycleViewDivider extends RecyclerView.ItemDecoration {
    private final int mOrientation;

    public RecycleViewDivider(Context context, int orientation) {
        mOrientation = orientation;
    }

    /**
     * Gap only; the library also paints the line.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (mOrientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, 1);
        } else {
            outRect.set(0, 0, 1, 0);
        }
    }
}
