/*
 * Row for system info messages: one layout serves both directions, and each bind puts a new
 * centered AlignTextView with the message body text into the container.
 */
package com.norlario.customViews.chat;

import android.content.Context;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norlario.ConvenientApplication;
import com.norlario.R;
import com.norlario.customViews.AlignTextView;
import com.db.messageEntity.DBMessage;

public class InfoChatRow extends ChatRow {
    private RelativeLayout rl_textview_container;

    public InfoChatRow(Context context, DBMessage dbMessage, int position, BaseAdapter adpater) {
        super(context, dbMessage, position, adpater);
    }

    @Override
    protected void onInflatView() {
        // setUpBaseView uses headImg, tv_name, bubble and sendMessageStateView without null
        // checks, so row_system must provide them too.
        inflater.inflate(R.layout.row_system, this);
    }

    @Override
    protected void onFindViewById() {
        rl_textview_container = (RelativeLayout) findViewById(R.id.rl_textview_container);
    }

    @Override
    protected void onSetUpView() {
        String infoText = dbMessage.getChatMessageBoby();
        AlignTextView tv_system = new AlignTextView(context);
        tv_system.setTextColor(getResources().getColor(R.color.black_333333));
        tv_system.setTextSize(12);
        tv_system.setText(infoText, TextView.BufferType.EDITABLE);
        AbsListView.LayoutParams layoutParams = null;
        layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT);
        tv_system.setGravity(Gravity.CENTER);
        ConvenientApplication.spToPx(5);
        ConvenientApplication.spToPx(8);
        tv_system.setLayoutParams(layoutParams);
        // Removes the previous text view first; otherwise a rebound row would stack one view per
        // bind.
        if (rl_textview_container.getChildCount() > 0) {
            rl_textview_container.removeAllViews();
        }
        rl_textview_container.addView(tv_system);
    }

    @Override
    protected void onUpdateView() {
    }

    /**
     * Needs no extra handling; the base still forwards the tap to the list listener.
     */
    @Override
    protected void onBubbleClick() {
    }
}
