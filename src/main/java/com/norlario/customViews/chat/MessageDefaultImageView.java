/*
 * Draws a placeholder: a light gray rounded rectangle that fills the view, with a darker gray
 * picture outline centered on it. Everything is painted in onDraw from the current width and
 * height, so it scales to whatever size the layout gives it, and no bitmap or resource is used.
 */
package com.norlario.customViews.chat;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.norlario.ConvenientApplication;

/**
 * 图片、视频、位置消息加载完成前显示的占位图：灰色圆角底加一个图片轮廓
 */
public class MessageDefaultImageView extends View {

    private Paint bgPaint;
    private Paint iconPaint;
    /**
     * Reused for both the background and the icon frame on each onDraw pass, so drawing allocates
     * no new rectangles.
     */
    private RectF rectF = new RectF();
    private Path path = new Path();

    public MessageDefaultImageView(Context context) {
        super(context);
        initView();
    }

    public MessageDefaultImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MessageDefaultImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgPaint.setColor(Color.parseColor("#E5E5E5"));
        iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        iconPaint.setColor(Color.parseColor("#BBBBBB"));
        iconPaint.setStrokeWidth(ConvenientApplication.dpToPx(2));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        float radius = ConvenientApplication.dpToPx(6);
        rectF.set(0, 0, w, h);
        canvas.drawRoundRect(rectF, radius, radius, bgPaint);

        // 居中的图片轮廓，边长取短边的三分之一
        float size = Math.min(w, h) / 3f;
        float left = (w - size) / 2f;
        float top = (h - size) / 2f;
        // iconPaint switches between stroke for the frame and fill for the circle and triangle, so
        // its style must be set before each draw.
        iconPaint.setStyle(Paint.Style.STROKE);
        rectF.set(left, top, left + size, top + size);
        canvas.drawRect(rectF, iconPaint);
        iconPaint.setStyle(Paint.Style.FILL);
        // Example: a 300x150 view gives size 50, left 125 and top 50, so the circle sits at (160,
        // 65) with radius 5.
        canvas.drawCircle(left + size * 0.7f, top + size * 0.3f, size * 0.1f, iconPaint);
        path.reset();
        // Triangle from the frame's bottom-left corner up to a peak 40% across and 45% down, then
        // back to the bottom edge at 70% across.
        path.moveTo(left, top + size);
        path.lineTo(left + size * 0.4f, top + size * 0.45f);
        path.lineTo(left + size * 0.7f, top + size);
        path.close();
        canvas.drawPath(path, iconPaint);
    }
}
