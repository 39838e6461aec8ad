/*
 * Stand-in for AutoLinkTextView (com.luseen.autolinklibrary): not served by any Maven registry,
 * and the app calls setAtUsers, which only its own copy had. A TextView that turns the text of the
 * modes added into coloured, clickable links: web addresses for MODE_URL, and for MODE_MENTION the
 * "@name"s given to setAtUsers.
 */
package com.luseen.autolinklibrary;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;

/**
 * Links the text passed to the ordinary setText, and for MODE_MENTION only the exact names given
 * to setAtUsers, whereas the public AutoLinkTextView takes its text through setAutoLinkText and
 * finds mentions itself by matching words that start with @.
 */
public class AutoLinkTextView extends TextView {
    private List<AutoLinkMode> modes = new ArrayList<>();
    private volatile List<String> atUsers = new ArrayList<>();
    private int urlModeColor = Color.BLUE;
    private int mentionModeColor = Color.BLUE;
    private AutoLinkOnClickListener listener;

    public AutoLinkTextView(Context context) {
        super(context);
    }

    public AutoLinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addAutoLinkMode(AutoLinkMode... autoLinkModes) {
        modes.addAll(Arrays.asList(autoLinkModes));
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void setAtUsers(List<String> atUsers) {
        this.atUsers = new ArrayList<>(atUsers);
    }

    public void setUrlModeColor(int color) {
        urlModeColor = color;
    }

    public void setMentionModeColor(int color) {
        mentionModeColor = color;
    }

    public void setAutoLinkOnClickListener(AutoLinkOnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // modes is still null while TextView's constructor sets the XML text.
        if (modes == null || text == null || modes.isEmpty()) {
            super.setText(text, type);
            return;
        }
        SpannableString spannable = new SpannableString(text);
        String plain = text.toString();
        if (modes.contains(AutoLinkMode.MODE_URL)) {
            Matcher matcher = Patterns.WEB_URL.matcher(plain);
            while (matcher.find()) {
                link(spannable, AutoLinkMode.MODE_URL, matcher.start(), matcher.end(), urlModeColor);
            }
        }
        if (modes.contains(AutoLinkMode.MODE_MENTION)) {
            for (String name : atUsers) {
                for (int at = plain.indexOf(name); at >= 0 && !name.isEmpty(); at = plain.indexOf(name, at + name.length())) {
                    link(spannable, AutoLinkMode.MODE_MENTION, at, at + name.length(), mentionModeColor);
                }
            }
        }
        super.setText(spannable, BufferType.SPANNABLE);
    }

    private void link(SpannableString spannable, final AutoLinkMode mode, int start, int end, final int color) {
        final String matched = spannable.subSequence(start, end).toString();
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (listener != null) {
                    listener.onAutoLinkTextClick(mode, matched);
                }
            }

            @Override
            public void updateDrawState(TextPaint paint) {
                paint.setColor(color);
                paint.setUnderlineText(false);
            }
        }, start, end, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
