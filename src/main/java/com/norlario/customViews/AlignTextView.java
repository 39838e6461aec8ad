/*
 * Uses the TextView's own layout only for line breaks and baselines, then does all the drawing
 * itself, one character at a time. Text with fewer than two lines, or with no layout yet, is drawn
 * normally by super.onDraw.
 */
package com.norlario.customViews;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 两端对齐的TextView：除每段最后一行外，每行多余的宽度平均分到字与字之间
 */
public class AlignTextView extends TextView {

    public AlignTextView(Context context) {
        super(context);
    }

    public AlignTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlignTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Layout layout = getLayout();
        if (layout == null || layout.getLineCount() < 2) {
            // 单行无需对齐
            super.onDraw(canvas);
            return;
        }
        TextPaint paint = getPaint();
        // Paint colour and drawable state are set by hand because the text is drawn directly
        // rather than through super.onDraw.
        paint.setColor(getCurrentTextColor());
        paint.drawableState = getDrawableState();
        CharSequence text = getText();
        // Usable width excludes the compound paddings, which include any side drawables, so it
        // matches where the layout places text.
        int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        for (int i = 0; i < layout.getLineCount(); i++) {
            int start = layout.getLineStart(i);
            int end = layout.getLineEnd(i);
            String line = text.subSequence(start, end).toString();
            float y = getExtendedPaddingTop() + layout.getLineBaseline(i);
            float x = getCompoundPaddingLeft();
            // A line ending in a newline closes a paragraph, and so does the final line.
            boolean lastOfParagraph = i == layout.getLineCount() - 1 || line.endsWith("\n");
            int count = line.codePointCount(0, line.length());
            // count < 2 also sends single-character lines here, where count - 1 would be zero in
            // the gap division.
            if (lastOfParagraph || count < 2) {
                // 段落最后一行按原对齐方式绘制
                canvas.drawText(line.replace("\n", ""), x + layout.getLineLeft(i), y, paint);
                continue;
            }
            // Example: width 300, measured line width 270 and 11 code points give 30 / 10 = 3
            // pixels after each character except the last. Any trailing space is part of the
            // measured line, so it shrinks the gap too.
            float gap = (width - paint.measureText(line)) / (count - 1);
            for (int j = 0; j < line.length(); ) {
                // Steps by code point so that a surrogate pair, such as an emoji, is drawn as one
                // unit instead of being split.
                int next = line.offsetByCodePoints(j, 1);
                String c = line.substring(j, next);
                canvas.drawText(c, x, y, paint);
                x += paint.measureText(c) + gap;
                j = next;
            }
        }
    }
}
