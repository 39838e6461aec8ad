/*
 * Keeps a clear icon in the right compound-drawable slot and toggles it from two triggers: focus
 * changes, and text edits while focused. A touch released over that slot empties the text, which
 * then hides the icon through the text listener. Whether the icon shows depends on whether the
 * slot holds it, so the touch handler reads the slot to know this.
 */
package com.norlario.customViews;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * 带清除按钮的搜索输入框：有内容且获得焦点时右侧显示清除图标，点击图标清空内容
 */
public class ClearEditText extends EditText implements View.OnFocusChangeListener, TextWatcher {

    /**
     * Kept even while hidden, so it can be put back into the slot.
     */
    private Drawable mClearDrawable;

    public ClearEditText(Context context) {
        super(context);
        initView();
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        // 与EditText的默认样式一致，保证可输入
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // 布局里设置了drawableRight时用它，否则用系统的清除图标
        mClearDrawable = getCompoundDrawables()[2];
        if (mClearDrawable == null) {
            mClearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        }
        // setCompoundDrawables uses the bounds already on each drawable, so they are set once
        // here.
        mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
        // Starts hidden, which also removes any drawableRight from the layout until the field
        // gains focus with text in it.
        setClearIconVisible(false);
        setOnFocusChangeListener(this);
        addTextChangedListener(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 抬起位置落在清除图标上时清空
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
            // The icon area is the band between the plain right padding and the total right
            // padding, which adds the drawable and its padding. Only the x position is checked.
            boolean touchable = event.getX() > (getWidth() - getTotalPaddingRight())
                    && (event.getX() < (getWidth() - getPaddingRight()));
            if (touchable) {
                setText("");
            }
        }
        // The event is still passed on, so normal cursor and focus handling run.
        return super.onTouchEvent(event);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        setClearIconVisible(hasFocus && getText().length() > 0);
    }

    protected void setClearIconVisible(boolean visible) {
        Drawable right = visible ? mClearDrawable : null;
        // The left, top and bottom drawables are read back and kept, so only the right slot
        // changes.
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int count, int after) {
        if (hasFocus()) {
            // The length after the change decides, so deleting the last character hides the icon.
            setClearIconVisible(s.length() > 0);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
