/*
 * Lays out children inside a sub-rectangle given as whole-number percentages of the view's size,
 * defaulting to the full area. onMeasure caps each child at the percentage size, and onLayout
 * centres each child in that rectangle, then shifts it right by its own width times its index.
 */
package com.db.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class PercentFrameLayout extends ViewGroup{

    private int percentLeft = 0;
    private int percentTop = 0;
    private int widthPercent = 100;
    private int heightPercent = 100;

    public PercentFrameLayout(Context context) {
        super(context);
    }

    public PercentFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PercentFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Values are not range-checked and only take effect on the next measure and layout pass, which
     * this method does not request.
     */
    public void setPercentages(int percentLeft, int percentTop, int percentWidth, int percentHeight){
        this.percentLeft = percentLeft;
        this.percentTop = percentTop;
        this.widthPercent = percentWidth;
        this.heightPercent = percentHeight;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom){

        final int width = right - left;
        final int height = bottom - top;
        final int areaWidth = width * widthPercent / 100;
        final int areaHeight = height * heightPercent / 100;
        // Integer division truncates: with width 1000, widthPercent 50 and percentLeft 25,
        // areaWidth is 500 and areaLeft is left + 250.
        final int areaLeft = left + width * percentLeft / 100;
        final int areaTop = top + height * percentTop / 100;


        for (int i = 0; i < this.getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                final int childWidth = child.getMeasuredWidth();
                final int childHeight = child.getMeasuredHeight();

                // A child 200 wide at index 0 lands at areaLeft + 150; at index 1 it lands at
                // areaLeft + 350, its index times its width further right.
                final int childLeftPos = areaLeft + (areaWidth - childWidth) / 2 + childWidth * i;
                final int childTopPos = areaTop + (areaHeight - childHeight) / 2;
                child.layout(childLeftPos, childTopPos, childLeftPos + childWidth, childTopPos + childHeight);
            }
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize returns the spec's size for EXACTLY and AT_MOST and falls back to
        // Integer.MAX_VALUE when the spec is UNSPECIFIED.
        final int width = getDefaultSize(Integer.MAX_VALUE, widthMeasureSpec);
        final int height = getDefaultSize(Integer.MAX_VALUE, heightMeasureSpec);
        setMeasuredDimension(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));

        // AT_MOST lets a child pick any size up to the percentage of the parent, e.g. 50% of 1000
        // allows up to 500.
        final int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(width * widthPercent / 100, MeasureSpec.AT_MOST );
        final int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(height * heightPercent / 100, MeasureSpec.AT_MOST);
        for (int i = 0; i < this.getChildCount(); ++i) {
            final View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                child.measure(childWidthMeasureSpec,childHeightMeasureSpec);
            }
        }
    }

    /**
     * Not a scrolling container, so children's pressed state is not delayed.
     */
    @Override
    public boolean shouldDelayChildPressedState() {
        return false;
    }
}
