/*
 * Overrides only measurement, so the grid reports the full height of all its rows instead of a
 * scrolling window.
 */
package com.norlario.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 高度随内容展开的GridView，放在ScrollView或弹出面板中时显示全部格子而不自己滚动
 */
public class FixedHeightGridView extends GridView {

    public FixedHeightGridView(Context context) {
        super(context);
    }

    public FixedHeightGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixedHeightGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 以最大可用高度测量，得到全部行的高度
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // The value is shifted right by two because a measure spec keeps its mode in the top two
        // bits. AT_MOST makes the grid add up all its rows and take that height.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
