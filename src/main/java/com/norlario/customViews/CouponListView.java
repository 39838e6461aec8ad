/*
 * Adds no behaviour of its own. It reuses the expand-to-content measuring of its parent list type
 * under a separate name.
 */
package com.norlario.customViews;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 优惠券列表：与顶部活动图一起滚动，所以高度随内容展开
 */
public class CouponListView extends FixedHeightListView {

    public CouponListView(Context context) {
        super(context);
    }

    public CouponListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CouponListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
