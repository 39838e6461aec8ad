/*
 * Shows a video call record message using the sent or received layout. When the row's chat time
 * equals the ChatActivity's search target, it animates the bubble 200 ms after setup.
 */
package com.norlario.customViews.chat;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norlario.R;
import com.norlario.activity.ChatActivity;
import com.db.messageEntity.DBMessage;

/**
 * 视频通话消息
 */
public class VideoChatChatRow extends ChatRow {


    private TextView tv_content;

    public VideoChatChatRow(Context context, DBMessage message, int position, BaseAdapter adpater) {
        super(context, message, position, adpater);
    }

    @Override
    protected void onInflatView() {
        if (dbMessage.isOwnSend()) {
            inflater.inflate(R.layout.row_sent_video_chat, this);
        } else {
            inflater.inflate(R.layout.row_received_video_chat, this);
        }

    }

    @Override
    protected void onFindViewById() {
        tv_content = ((TextView) findViewById(R.id.tv_content));
    }

    @Override
    protected void onSetUpView() {
        //搜索界面跳转过来的，通过时间找到对应得消息，并定位显示
        if (dbMessage.getChatTime() == ((ChatActivity) context).getSearchMessageChatTime()) {
            // The context must be a ChatActivity for the check above. The search time is left
            // unchanged here, so each setup of a matching row runs the animation again.
            bubble.postDelayed(new Runnable() {
                @Override
                public void run() {
                    searchAnimation(bubble);
                }
            }, 200);
        }
    }

    @Override
    protected void onUpdateView() {
    }

    @Override
    protected void onBubbleClick() {

    }
}
