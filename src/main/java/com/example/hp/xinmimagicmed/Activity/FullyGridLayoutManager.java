/*
 * Grid layout manager whose only change from GridLayoutManager is forcing auto-measure on.
 */
package com.example.hp.xinmimagicmed.Activity;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * 在滚动容器中也完整显示所有行的网格布局管理器
 */
public class FullyGridLayoutManager extends GridLayoutManager {
    public FullyGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    /**
     * Returning true makes RecyclerView lay out its children while measuring, so a wrap_content
     * list gets a height that covers all rows.
     */
    @Override
    public boolean isAutoMeasureEnabled() {
        return true;
    }
}
