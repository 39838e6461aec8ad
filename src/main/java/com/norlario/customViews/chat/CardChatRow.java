/*
 * A chat list row for a shared contact card. It inflates the sent or received layout depending on
 * whether the message was sent by this user. It then shows the card's nickname and avatar, and
 * opens the personal details screen for the card's user when the bubble is clicked.
 */
package com.norlario.customViews.chat;

import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norlario.R;
import com.norlario.activity.PersonalDetailsActivity;
import com.norlario.customViews.HeadImgView;
import com.db.messageEntity.DBMessage;
import com.db.messageEntity.message.DBCardMessageBoby;

/**
 * 名片
 */
public class CardChatRow extends ChatRow {

    private TextView tv_content;
    private HeadImgView cardHeadImg;
    private DBCardMessageBoby dbCardMessageBoby;
    public CardChatRow(Context context,DBMessage dbMessage, int position, BaseAdapter adpater) {
        super(context, dbMessage, position, adpater);
    }

    @Override
    protected void onInflatView() {
        inflater.inflate(dbMessage.isOwnSend() ?
                R.layout.row_sent_card : R.layout.row_received_card, this);
    }

    @Override
    protected void onFindViewById() {
        tv_content = (TextView) findViewById(R.id.tv_content);
        cardHeadImg= (HeadImgView) findViewById(R.id.cardHeadImg);

    }

    @Override
    protected void onSetUpView() {
        // The message body is cast to the card type, so this row must only be created for card
        // messages. A null body leaves the row empty.
        dbCardMessageBoby = (DBCardMessageBoby) dbMessage.getDbObjectMessage();
        if(dbCardMessageBoby!=null){
            tv_content.setText(dbCardMessageBoby.getNickName());
            cardHeadImg.setContent(dbCardMessageBoby.getAvatar(),dbCardMessageBoby.getNickName());
        }
    }

    /**
     * 重写此方法，进行更新界面
     */
    @Override
    protected void onUpdateView() {

    }

    /**
     * 重写此方法，添加响应的事件监听
     */
    @Override
    protected void onBubbleClick() {
        // The body is set in onSetUpView, so a click before setup, or one on a message with no
        // body, does nothing.
        if(dbCardMessageBoby==null){
            return;
        }
        Intent intent=new Intent(context, PersonalDetailsActivity.class);
        // The card's user id is passed under the "id" key to identify whose details to open.
        intent.putExtra("id",dbCardMessageBoby.getUserId());
        context.startActivity(intent);
    }

}
