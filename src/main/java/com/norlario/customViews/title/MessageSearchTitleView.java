/*
 * Inflates a search title bar and hands out its back container, cancel text and edit field as live
 * views, so callers wire their own listeners and read the query themselves. A separate switch
 * shows or hides the back-arrow image, and a caller may prepend an extra view to the outer
 * container.
 */
package com.norlario.customViews.title;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norlario.R;

/**
 * Use:自定义消息搜索框
 */
public class MessageSearchTitleView extends RelativeLayout {
    private Context context;
    private LinearLayout ll_title_father;
    private LinearLayout ll_search_back;
    private TextView tv_cancel;
    private EditText editText;
    private ImageView img_search_back;

    public MessageSearchTitleView(Context context) {
        super(context);
        initView(context);
    }

    public MessageSearchTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MessageSearchTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.message_search_title_view,this);
        ll_title_father = (LinearLayout)findViewById(R.id.ll_title_father);
        ll_search_back = (LinearLayout)findViewById(R.id.ll_search_back);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        editText = (EditText) findViewById(R.id.editText);
        img_search_back = (ImageView) findViewById(R.id.img_search_back);
    }

    public LinearLayout getSearchBackView(){
        return ll_search_back;
    }

    public TextView getSearchCancelView(){
        return tv_cancel;
    }

    public EditText getSearchEditTextView(){
        return editText;
    }

    /**
     * Only the arrow image is toggled, not the ll_search_back container returned by
     * getSearchBackView, so a listener on that container stays attached. GONE frees the image's
     * space and VISIBLE restores it.
     */
    public void isShowSearchBackView(boolean isShowBack){
        img_search_back.setVisibility(isShowBack ? View.VISIBLE : View.GONE);
    }

    /**
     * Index 0 puts the added view before every child already in ll_title_father. Calling this
     * twice places the newer view first.
     */
    public void addBlackView(View view) {
        ll_title_father.addView(view, 0);
    }
}
