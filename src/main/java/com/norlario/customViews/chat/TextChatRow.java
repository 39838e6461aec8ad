/*
 * Renders a text message whose URLs and @mentions are highlighted and clickable. Setup reads the
 * text body on a worker thread and gives the view a de-duplicated list of mentioned nicknames. It
 * then sets the text back on the UI thread. A long press forwards the message to the hosting
 * ChatActivity, and a row whose chat time matches the activity's pending search target is
 * highlighted once, after a short delay.
 */
package com.norlario.customViews.chat;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norlario.R;
import com.norlario.activity.ChatActivity;
import com.db.messageEntity.DBMessage;
import com.db.messageEntity.message.DBAtUser;
import com.db.messageEntity.message.DBTextMessageBoby;
import com.luseen.autolinklibrary.AutoLinkMode;
import com.luseen.autolinklibrary.AutoLinkOnClickListener;
import com.luseen.autolinklibrary.AutoLinkTextView;

import java.util.ArrayList;
import java.util.List;

public class TextChatRow extends ChatRow {


    private TextView tv_name;
    private AutoLinkTextView tv_content;

    private DBTextMessageBoby dbTextMessageBoby;
    /**
     * Cleared by a long press; set back to true by the next link click when it was already cleared
     * or when that click hit a mention.
     */
    private boolean isAutoLinkOnClickListener = true;

    public TextChatRow(Context context, DBMessage message, int position, BaseAdapter adpater) {
        super(context, message, position, adpater);
    }

    @Override
    protected void onInflatView() {
        if (dbMessage.isOwnSend()) {
            inflater.inflate(R.layout.row_sent_text, this);
        } else {
            inflater.inflate(R.layout.row_received_text, this);
        }

    }

    @Override
    protected void onFindViewById() {
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_content = (AutoLinkTextView) findViewById(R.id.tv_content);

        // URLs and mentions share the hyperlink color, and mention matching uses the @-prefixed
        // names supplied later in onSetUpView.
        tv_content.addAutoLinkMode(
                AutoLinkMode.MODE_URL,
                AutoLinkMode.MODE_MENTION);
        tv_content.setUrlModeColor(ContextCompat.getColor(context, R.color.hyperlink));
        tv_content.setMentionModeColor(ContextCompat.getColor(context, R.color.hyperlink));
    }

    @Override
    protected void onSetUpView() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                dbTextMessageBoby = (DBTextMessageBoby) dbMessage.getDbObjectMessage();
                // With no body the text is never set, so the view keeps whatever it showed before.
                if (dbTextMessageBoby == null) {
                    return;
                }
                //@功能
                if (dbTextMessageBoby.getAtUsers() != null) {
                    // Duplicates are dropped, so nicknames A, A and B become the list @A, @B.
                    List<String> atusers = new ArrayList<>();
                    for (DBAtUser dbAtUser : dbTextMessageBoby.getAtUsers()) {
                        String atNickname = "@" + dbAtUser.getNickName();
                        if (!atusers.contains(atNickname)) {
                            atusers.add(atNickname);
                        }
                    }
                    tv_content.setAtUsers(atusers);
                }
                // The text is posted only after setAtUsers has run on this path, so the mention
                // list is already in place when the text arrives.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tv_content.setText(dbTextMessageBoby.getText());
                    }
                });
            }
        }).start();

        tv_content.setAutoLinkOnClickListener(new AutoLinkOnClickListener() {
            @Override
            public void onAutoLinkTextClick(AutoLinkMode autoLinkMode,
                                            String matchedText) {
                if (!isAutoLinkOnClickListener || autoLinkMode == AutoLinkMode.MODE_MENTION) {
                    isAutoLinkOnClickListener = true;
                }
            }
        });
        tv_content.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The cast requires the row's context to be a ChatActivity; any other context
                // throws ClassCastException here.
                isAutoLinkOnClickListener = false;
                ((ChatActivity) context).bubbleLongClick(dbMessage);
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
        //搜索界面跳转过来的，通过时间找到对应得消息，并定位显示
        if (dbMessage.getChatTime() == ((ChatActivity) context).getSearchMessageChatTime()) {
            ((ChatActivity) context).setSearchMessageChatTime(0L);

            // The search time was reset to 0 just above, so this row animates only once per
            // search; the bubble animation starts 200 ms later.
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
