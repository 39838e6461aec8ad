/*
 * Extends the support SwipeRefreshLayout so that the pull-to-refresh check follows a child named
 * by a layout attribute, and so that mostly horizontal drags are not taken as pull gestures.
 * canChildScrollUp looks that child up lazily and asks whether it can still scroll toward its top.
 * onInterceptTouchEvent remembers the down position, compares each later event against it, and
 * keeps a flag for the gesture that the next down resets.
 */
package com.norlario.customViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

import com.norlario.R;
import com.norlario.utils.PLog;

public class SwipeRefreshLayout extends android.support.v4.widget.SwipeRefreshLayout {
	private static final String TAG = "SwipeRefreshLayout"; 

    private int mScrollableChildId;
    private View mScrollableChild;
    float lastx = 0;
    float lasty = 0;
    boolean  ismovepic = false;

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs,R.styleable.SwipeLayoutAttrs);
        // Index 0 of the styleable holds the child's id, with 0 as the default when the attribute
        // is absent. When inflated from XML, children are not yet added during the constructor, so
        // this lookup can return null and ensureScrollableChild retries it later.
        mScrollableChildId = a.getResourceId(0,0);
        mScrollableChild = findViewById(mScrollableChildId);
        a.recycle();

    }

    @Override
    public boolean canChildScrollUp() {
        ensureScrollableChild();

        // Before API 14, a list counts as scrolled when its first visible item is past position 0
        // or its first child sits above the top padding. Any other view is checked through
        // scrollY.
        if (Build.VERSION.SDK_INT < 14) {
            if (mScrollableChild instanceof AbsListView) {
                final AbsListView absListView = (AbsListView) mScrollableChild;
                return absListView.getChildCount() > 0
                        && (absListView.getFirstVisiblePosition() > 0 || absListView.getChildAt(0)
                        .getTop() < absListView.getPaddingTop());
            } else {
                return mScrollableChild.getScrollY() > 0;
            }
        } else {
            // Direction -1 asks whether the child can still scroll up, which is what blocks the
            // refresh gesture.
            return ViewCompat.canScrollVertically(mScrollableChild, -1);
        }


    }

    private void ensureScrollableChild() {
        if(mScrollableChild == null ){
            mScrollableChild = findViewById(mScrollableChildId);
        }
    }

    @Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean isok = false;
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			lastx = ev.getX();
			lasty = ev.getY();
			ismovepic = false;
			
			isok = super.onInterceptTouchEvent(ev);
	    } else { 
	    	MotionEventCompat.getActionMasked(ev);
	    	
	    	PLog.d(TAG,ev.getX() +"---"+ ev.getY());
			int dx = (int) Math.abs(ev.getX() - lastx); 
			int dy = (int) Math.abs(ev.getY() - lasty);
			PLog.d(TAG,"滑动差距 - >" + dx +"--"+ dy);
			
			// Distances are measured from the down point, not from the previous move. A mostly
			// horizontal move is never intercepted. For example, after a down at (0,0), a move to
			// (120,30) passes 100 px and sets ismovepic. A later move to (130,200) then still goes
			// to the child instead of starting a refresh, until the next down resets the flag.
			if (dx > dy) {  
				if (dx >= 100) {
					ismovepic = true;
				}
            } else {
				if (ismovepic) {
					PLog.d(TAG,"滑动差距 - >" + dx +"--"+ dy);
					isok = false;//false 不需要拦截此事件
				}else {
					isok = super.onInterceptTouchEvent(ev);
	            	PLog.d(TAG,"isok ->" +isok + "");
				} 
            } 
		} 
		return isok;

	}
}
