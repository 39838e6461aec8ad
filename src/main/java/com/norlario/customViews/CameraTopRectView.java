/*
 * Computes a card-shaped frame once from the display size. It paints everything outside the frame
 * dark, outlines the frame and thickens its corners. The frame edges and the reference size are
 * exposed so other code can map a captured photo onto the same coordinates. The sizes come from
 * display metrics rather than the view's measured size, so the drawing matches what is seen only
 * when the view covers the whole display.
 */
package com.norlario.customViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.norlario.ConvenientApplication;

/**
 * 拍证件时盖在相机预览上的取景框：框外半透明遮罩，框内为证件区域。
 * 框的位置在构造时按屏幕尺寸算好，拍照后把照片缩放到getInterceptViewWidth()×getInterceptViewHeight()再按框裁剪。
 */
public class CameraTopRectView extends View {

    // 证件宽高比(85.6mm × 54mm)
    private static final float CARD_RATIO = 54f / 85.6f;

    /**
     * Full display size. It is the drawing area for the mask and also the size returned as the
     * crop reference.
     */
    private int viewWidth, viewHeight;
    private int rectLeft, rectTop, rectRight, rectBottom;
    private Paint maskPaint;
    private Paint linePaint;
    private Paint cornerPaint;

    public CameraTopRectView(Context context) {
        super(context);
        initView(context);
    }

    public CameraTopRectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CameraTopRectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // 预览铺满屏幕，取景框宽为屏宽的90%，居中
        viewWidth = dm.widthPixels;
        viewHeight = dm.heightPixels;
        // Example: a 1080 by 1920 display gives a frame 972 wide and (int)(972 * 0.6308) = 613
        // high, with left 54, right 1026, top 653 and bottom 1266.
        int rectWidth = (int) (viewWidth * 0.9f);
        int rectHeight = (int) (rectWidth * CARD_RATIO);
        rectLeft = (viewWidth - rectWidth) / 2;
        rectRight = rectLeft + rectWidth;
        rectTop = (viewHeight - rectHeight) / 2;
        rectBottom = rectTop + rectHeight;

        maskPaint = new Paint();
        maskPaint.setColor(Color.parseColor("#99000000"));
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(Color.WHITE);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(1);
        cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        cornerPaint.setColor(Color.WHITE);
        cornerPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 框外四块遮罩
        canvas.drawRect(0, 0, viewWidth, rectTop, maskPaint);
        canvas.drawRect(0, rectBottom, viewWidth, viewHeight, maskPaint);
        canvas.drawRect(0, rectTop, rectLeft, rectBottom, maskPaint);
        canvas.drawRect(rectRight, rectTop, viewWidth, rectBottom, maskPaint);
        canvas.drawRect(new Rect(rectLeft, rectTop, rectRight, rectBottom), linePaint);

        // 四个角加粗
        int len = ConvenientApplication.dpToPx(20);
        int w = ConvenientApplication.dpToPx(3);
        canvas.drawRect(rectLeft, rectTop, rectLeft + len, rectTop + w, cornerPaint);
        canvas.drawRect(rectLeft, rectTop, rectLeft + w, rectTop + len, cornerPaint);
        canvas.drawRect(rectRight - len, rectTop, rectRight, rectTop + w, cornerPaint);
        canvas.drawRect(rectRight - w, rectTop, rectRight, rectTop + len, cornerPaint);
        canvas.drawRect(rectLeft, rectBottom - w, rectLeft + len, rectBottom, cornerPaint);
        canvas.drawRect(rectLeft, rectBottom - len, rectLeft + w, rectBottom, cornerPaint);
        canvas.drawRect(rectRight - len, rectBottom - w, rectRight, rectBottom, cornerPaint);
        canvas.drawRect(rectRight - w, rectBottom - len, rectRight, rectBottom, cornerPaint);
    }

    public int getRectLeft() {
        return rectLeft;
    }

    public int getRectTop() {
        return rectTop;
    }

    public int getRectRight() {
        return rectRight;
    }

    public int getRectBottom() {
        return rectBottom;
    }

    /**
     * Returns the display width, not this view's measured width.
     */
    public int getInterceptViewWidth() {
        return viewWidth;
    }

    public int getInterceptViewHeight() {
        return viewHeight;
    }
}
