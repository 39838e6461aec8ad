/*
 * Draws a fixed column of index letters spread evenly over its height and turns a touch's vertical
 * position into one of them. During a drag it highlights the letter under the finger, shows it in
 * an optional TextView and notifies the listener, but only when the letter changes. Lifting or
 * cancelling clears the highlight and hides the TextView.
 */
package com.norlario.customViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.norlario.ConvenientApplication;

/**
 * 通讯录右侧的字母索引条，触摸时回调当前字母并在中间的TextView里显示它
 */
public class SideBar extends View {

    // 索引字母，顺序与列表排序一致，"#"在最后
    public static String[] b = {"A", "B", "C", "D", "E", "F", "G", "H", "I",
            "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V",
            "W", "X", "Y", "Z", "#"};

    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
    // 当前选中的字母下标，-1为未选中
    private int choose = -1;
    /**
     * One Paint is reused for every letter and reset after each, so all settings are applied again
     * inside the loop.
     */
    private Paint paint = new Paint();
    private TextView mTextDialog;

    public SideBar(Context context) {
        super(context);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 触摸时显示当前字母的TextView
     */
    public void setTextView(TextView mTextDialog) {
        this.mTextDialog = mTextDialog;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        int width = getWidth();
        // 每个字母占的高度
        int singleHeight = height / b.length;

        for (int i = 0; i < b.length; i++) {
            paint.setColor(i == choose ? Color.parseColor("#3399FF") : Color.parseColor("#666666"));
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setAntiAlias(true);
            paint.setTextSize(ConvenientApplication.spToPx(11));
            // x居中，y在本格的底部附近
            float xPos = width / 2 - paint.measureText(b[i]) / 2;
            // The baseline is at the bottom of slot i, so in that example letter 0 sits at y = 20.
            float yPos = singleHeight * i + singleHeight;
            canvas.drawText(b[i], xPos, yPos, paint);
            paint.reset();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Handled in dispatchTouchEvent and always returning true, so the bar consumes every event
        // of the gesture itself.
        final int action = event.getAction();
        final float y = event.getY();
        final int oldChoose = choose;
        // 按y坐标占总高度的比例算出字母下标
        final int c = (int) (y / getHeight() * b.length);

        switch (action) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setBackgroundColor(Color.TRANSPARENT);
                // Reset to -1 so the next touch reports its first letter, even if it is the same
                // letter as before.
                choose = -1;
                invalidate();
                if (mTextDialog != null) {
                    mTextDialog.setVisibility(View.INVISIBLE);
                }
                break;

            default:
                // Every other action, including down and move, tints the background.
                setBackgroundColor(Color.parseColor("#1A000000"));
                // Touches above or below the bar give indexes outside 0 to 26, which are ignored.
                // Repeated events on the same letter do nothing.
                if (oldChoose != c && c >= 0 && c < b.length) {
                    if (onTouchingLetterChangedListener != null) {
                        onTouchingLetterChangedListener.onTouchingLetterChanged(b[c]);
                    }
                    if (mTextDialog != null) {
                        mTextDialog.setText(b[c]);
                        mTextDialog.setVisibility(View.VISIBLE);
                    }
                    choose = c;
                    invalidate();
                }
                break;
        }
        return true;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
        this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }
}
