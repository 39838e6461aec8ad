/*
 * Shows a list of strings as a centered, rounded white menu inside a BaseDialog. createView builds
 * the ListView with its background, dividers and size, and initView then attaches an adapter that
 * draws each string as a padded 50dp row. Row clicks go to whatever listener the caller sets on
 * the list.
 */
package com.norlario.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norlario.ConvenientApplication;
import com.norlario.R;

import java.util.List;

/**
 * 居中的列表菜单(如聊天消息长按的复制/转发/收藏/删除)。
 * 条目的点击由调用方通过setOnItemClickListener处理，getItem(position)为该条文字。
 */
public class ListViewDialog extends BaseDialog {

    private Context context;
    private List<String> data;
    private ListView listView;

    public ListViewDialog(Context context, List<String> data) {
        super(context);
        this.context = context;
        this.data = data;
    }

    @Override
    protected View createView(Bundle saveInstanceState) {
        listView = new ListView(context);
        GradientDrawable background = new GradientDrawable();
        background.setColor(context.getResources().getColor(R.color.white));
        background.setCornerRadius(ConvenientApplication.dpToPx(4));
        listView.setBackground(background);
        listView.setDivider(new ColorDrawable(context.getResources().getColor(R.color.line)));
        // 1 px rather than dp, so the divider stays a hairline at any screen density.
        listView.setDividerHeight(1);
        // 宽为屏宽的80%，在对话框中居中
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                (int) (ConvenientApplication.screen_width * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        listView.setLayoutParams(lp);
        return listView;
    }

    @Override
    protected void initView(Bundle saveInstanceState) {
        // Resource id 0 is never inflated, because getView is overridden and builds its own
        // TextView.
        listView.setAdapter(new ArrayAdapter<String>(context, 0, data) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled rows are reused as they are, so only their text is set; new rows get
                // their style and fixed height once.
                TextView textView = (TextView) convertView;
                if (textView == null) {
                    textView = new TextView(context);
                    textView.setTextSize(14);
                    textView.setTextColor(context.getResources().getColor(R.color.black_333333));
                    textView.setGravity(Gravity.CENTER_VERTICAL);
                    textView.setPadding(ConvenientApplication.dpToPx(20), 0, ConvenientApplication.dpToPx(20), 0);
                    // -1 is MATCH_PARENT, so each row spans the list's full width.
                    textView.setLayoutParams(new AbsListView.LayoutParams(-1, ConvenientApplication.dpToPx(50)));
                }
                textView.setText(getItem(position));
                return textView;
            }
        });
    }

    /**
     * show()之后调用(列表在第一次show()时才建立)；回调里需自行dismiss()
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        // The list holds a single listener, so a later call replaces the earlier one.
        listView.setOnItemClickListener(onItemClickListener);
    }
}
