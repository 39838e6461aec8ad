/*
 * A footer for the cube-views load-more container that shows either a line of text or a loading
 * indicator in its inflated layout. The container's callbacks choose the state. onLoading, and
 * onLoadFinish with more to come, show the indicator. Reaching the end shows noMoreText, and
 * onWaitToLoadMore shows a tap prompt.
 */
package com.norlario.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norlario.R;
import com.norlario.utils.PLog;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreUIHandler;

/**
 * 通用的加载更多的Footer
 */
public class LoadMoreFooterNormal extends FrameLayout implements LoadMoreUIHandler {

    private TextView tv;
    private RelativeLayout rl;
    private View loading;
    private String tag = "LoadMoreFooterNormal";
    /**
     * The end-of-list text. setNoMoreText must run before the next onLoadFinish for the new text
     * to be shown.
     */
    private String noMoreText = "已到达最后";


    public LoadMoreFooterNormal(Context context) {
        super(context);
        init(context);
    }

    public LoadMoreFooterNormal(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LoadMoreFooterNormal(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context activity) {
        LayoutInflater.from(activity).inflate(R.layout.footer_mornal, this);
        tv = (TextView) findViewById(R.id.tv);
        rl = (RelativeLayout) findViewById(R.id.rl);
        loading = findViewById(R.id.loading);
    }

    public void hideBlankView() {
        findViewById(R.id.blank_view).setVisibility(View.GONE);
    }

    public void showText(String str) {
        tv.setText(str);
        tv.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the space reserved, so the footer height stays the same
        // as it switches between text and indicator.
        loading.setVisibility(View.INVISIBLE);
    }

    public void showLoading() {
        tv.setVisibility(View.INVISIBLE);
        loading.setVisibility(View.VISIBLE);
    }

    public void hideAll() {
        tv.setVisibility(View.INVISIBLE);
        loading.setVisibility(View.INVISIBLE);
    }

    /**
     * Colours the inner layout instead of this FrameLayout, so the colour covers the inflated
     * content.
     */
    @Override
    public void setBackgroundColor(int color) {
        rl.setBackgroundColor(color);
    }

    @Override
    public void onLoading(LoadMoreContainer container) {
        showLoading();
    }

    @Override
    public void onLoadFinish(LoadMoreContainer container, boolean empty, boolean hasMore) {

        // Both no-more branches show the same text; empty and non-empty differ only in the log
        // line.
        if (!hasMore) {
            if (empty) {
                PLog.d(tag, "empty");
                showText(noMoreText);
            } else {
                PLog.d(tag, "!empty");
                showText(noMoreText);
            }
        } else {
            PLog.d(tag, "hasMore");
            showLoading();
        }
    }

    @Override
    public void onWaitToLoadMore(LoadMoreContainer container) {
        showText("点击加载更多");
    }

    /**
     * Unlike hideAll, which hides the children but keeps their space, this removes the whole
     * footer from layout.
     */
    public void hideMe() {
        setVisibility(GONE);
    }

    public void setNoMoreText(String noMoreText) {
        this.noMoreText = noMoreText;
    }
}
