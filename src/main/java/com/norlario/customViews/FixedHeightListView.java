/*
 * Measures with an effectively unlimited height bound, so the list lays out every item and takes
 * their total height, leaving scrolling to an outer container.
 */
package com.norlario.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 高度随内容展开的ListView，放在ScrollView中时显示全部条目而不自己滚动
 */
public class FixedHeightListView extends ListView {

    public FixedHeightListView(Context context) {
        super(context);
    }

    public FixedHeightListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixedHeightListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 以最大可用高度测量，得到全部条目的高度
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // Integer.MAX_VALUE >> 2 is the largest size a measure spec can hold, since its top two
        // bits carry the mode. AT_MOST then lets the list add up its item heights.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
