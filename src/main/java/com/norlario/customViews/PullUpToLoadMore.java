/*
 * Stacks its children vertically, each sized to the container, and scrolls the container itself
 * between offset 0 and one page height. Interception gives the gesture to the container only after
 * movement passes the touch slop and the active child cannot scroll further in that direction.
 * Dragging then follows the finger within those bounds. On release, a Scroller animates to the
 * chosen page and computeScroll drives the frames. The page index, the top bar and the listener
 * are all updated when that animation starts.
 */
package com.norlario.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;

/**
 * 上拉查看详情：两个上下排列、各占满一屏的子View(通常是ScrollView)。
 * 第一个滚到底后继续上拉翻到第二个(position 1)，第二个在顶部时下拉回到第一个(position 0)。
 * 翻到第二页时显示setTopView传入的吸顶栏，回到第一页时隐藏。
 */
public class PullUpToLoadMore extends ViewGroup {

    private Scroller scroller;
    /**
     * Minimum movement in pixels before a drag counts, taken from the platform view configuration.
     */
    private int touchSlop;
    /**
     * lastY tracks the previous event for step-by-step scrolling; downY is where the gesture began
     * and is used only to decide interception.
     */
    private float lastY;
    private float downY;
    // 0:第一页 1:第二页
    private int currentPosition = 0;
    private LinearLayout topView;
    private ScrollCurrentPositionListener scrollCurrentPositionListener;

    public PullUpToLoadMore(Context context) {
        super(context);
        initView(context);
    }

    public PullUpToLoadMore(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PullUpToLoadMore(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * 吸顶栏，只在第二页显示
     */
    public void setTopView(LinearLayout topView) {
        this.topView = topView;
        // Visibility is synced at once, so a bar set while on the second page appears immediately.
        topView.setVisibility(currentPosition == 1 ? VISIBLE : GONE);
    }

    public void setScrollCurrentPositionListener(ScrollCurrentPositionListener scrollCurrentPositionListener) {
        this.scrollCurrentPositionListener = scrollCurrentPositionListener;
    }

    /**
     * 第二页内容回到顶部
     */
    public void bottomScrollViewToTop() {
        if (getChildCount() > 1) {
            // Scrolls the second child's content, not this container, so the page itself stays
            // where it is.
            getChildAt(1).scrollTo(0, 0);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super measures this view from the specs. The children are then forced to exactly that
        // size, whatever their layout params say.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 每个子View都占满本View
        int w = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        int h = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(w, h);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int top = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Children are placed one below another. With two children, the second starts at
            // pageHeight, so scrollY = pageHeight shows it.
            child.layout(0, top, r - l, top + child.getMeasuredHeight());
            top += child.getMeasuredHeight();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With fewer than two pages there is nothing to flip to, so touches go straight to the
        // child.
        if (getChildCount() < 2) return false;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Measured from the down point, so slow drags add up until they pass the slop.
                float dy = ev.getY() - downY;
                if (Math.abs(dy) < touchSlop) break;
                // 第一页已到底还在上拉，或第二页已到顶还在下拉，由本View接管
                if (currentPosition == 0 && dy < 0 && !getChildAt(0).canScrollVertically(1)) {
                    // lastY is reset to the current point, so the container's first move does not
                    // jump by the slop distance already travelled.
                    lastY = ev.getY();
                    return true;
                }
                if (currentPosition == 1 && dy > 0 && !getChildAt(1).canScrollVertically(-1)) {
                    lastY = ev.getY();
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int pageHeight = getHeight();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                // Returning true on down keeps the rest of the gesture coming here when no child
                // consumed it.
                return true;
            case MotionEvent.ACTION_MOVE:
                // A finger moving up gives a positive dy and raises scrollY, which reveals the
                // second page.
                int dy = (int) (lastY - ev.getY());
                lastY = ev.getY();
                // 只在两页之间移动
                int target = Math.max(0, Math.min(pageHeight, getScrollY() + dy));
                scrollTo(0, target);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // 拖过一页高度的五分之一就翻页，否则回弹
                int threshold = pageHeight / 5;
                int position;
                if (currentPosition == 0) {
                    position = getScrollY() > threshold ? 1 : 0;
                } else {
                    position = getScrollY() < pageHeight - threshold ? 0 : 1;
                }
                smoothScrollToPosition(position);
                break;
        }
        return true;
    }

    private void smoothScrollToPosition(int position) {
        int targetY = position * getHeight();
        // Scrolls the remaining distance over 300 ms; invalidate leads to computeScroll calls that
        // step the animation.
        scroller.startScroll(0, getScrollY(), 0, targetY - getScrollY(), 300);
        invalidate();
        // The top bar and listener are updated only on a real page change, not on a spring-back.
        if (position != currentPosition) {
            currentPosition = position;
            if (topView != null) {
                topView.setVisibility(position == 1 ? VISIBLE : GONE);
            }
            if (scrollCurrentPositionListener != null) {
                scrollCurrentPositionListener.onCurrentPosition(position);
            }
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            // Each step applies the Scroller's current position and asks for another frame until
            // the animation finishes.
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }

    public interface ScrollCurrentPositionListener {
        /**
         * @param position 0为第一页，1为第二页(底部)
         */
        void onCurrentPosition(int position);
    }
}
