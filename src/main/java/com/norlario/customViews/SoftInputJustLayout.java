/*
 * Reports the soft keyboard showing or hiding by watching this layout's height. When the window
 * resizes for the keyboard, onSizeChanged sees the height shrink or grow and passes a boolean to
 * the one registered listener. Only height swings larger than a quarter of the display height,
 * with the width unchanged, count; smaller changes fire nothing.
 */
package com.norlario.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 监听软键盘弹出/收起的布局：窗口为adjustResize时，键盘弹出会使本布局高度变小
 */
public class SoftInputJustLayout extends LinearLayout {

    private OnSizeChangedListener onSizeChangedListener;

    public SoftInputJustLayout(Context context) {
        super(context);
    }

    public SoftInputJustLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SoftInputJustLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // 第一次布局(oldh为0)或宽度变化(横竖屏切换)不是键盘引起的
        if (onSizeChangedListener == null || oldh == 0 || w != oldw) {
            return;
        }
        // 高度减少超过屏幕的四分之一视为键盘弹出，恢复则视为收起
        int threshold = getResources().getDisplayMetrics().heightPixels / 4;
        // Example: a 2000 px display gives a threshold of 500. A height drop from 1800 to 1100
        // (700) reports true, going back from 1100 to 1800 reports false, and a 300 px change
        // reports nothing.
        if (oldh - h > threshold) {
            onSizeChangedListener.onSizeChange(true);
        } else if (h - oldh > threshold) {
            onSizeChangedListener.onSizeChange(false);
        }
    }

    public void setOnSizeChangedListener(OnSizeChangedListener onSizeChangedListener) {
        // Only one listener is held, so setting a new one replaces the old, and null stops the
        // reports.
        this.onSizeChangedListener = onSizeChangedListener;
    }

    public interface OnSizeChangedListener {
        /**
         * @param isChanged true为软键盘弹出，false为收起
         */
        void onSizeChange(boolean isChanged);
    }
}
