/*
 * Renders a video message as a cover image bubble. Setup sizes the bubble from the stored video
 * width and height. It shows the local cover with rounded corners when that file exists, and
 * otherwise shows a placeholder and hands both views to downLoadMessageFile. Tapping opens the
 * video screen, which is identified only by the body's message id.
 */
package com.norlario.customViews.chat;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.norlario.R;
import com.norlario.activity.ShowVideoActivity;
import com.norlario.customViews.GlideRoundTransform;
import com.norlario.utils.FileUtils;
import com.db.messageEntity.DBMessage;
import com.db.messageEntity.message.DBVideoMessageBoby;

public class VideoChatRow extends ChatRow {

    /**
     * Reassigned on each onSetUpView, and null when the message carries no video body.
     */
    private DBVideoMessageBoby dbVideoMessageBoby;
    private ImageView iv_pic;
    private MessageDefaultImageView messageDefaultImageView;

    public VideoChatRow(Context context, DBMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflatView() {
        if (dbMessage.isOwnSend()) {
            inflater.inflate(R.layout.row_sent_video, this);
        } else {
            inflater.inflate(R.layout.row_received_video, this);
        }
    }

    @Override
    protected void onFindViewById() {
        iv_pic = (ImageView) findViewById(R.id.iv_pic);
        messageDefaultImageView = (MessageDefaultImageView) findViewById(R.id.messageDefaultImageView);
    }

    @Override
    protected void onSetUpView() {
        dbVideoMessageBoby = (DBVideoMessageBoby) dbMessage.getDbObjectMessage();
        if (dbVideoMessageBoby != null) {
            int thumbnailWidth = dbVideoMessageBoby.getWidth();
            int thumbnailHeight = dbVideoMessageBoby.getHeight();

            // Width comes first in this constructor, so a 320 by 180 body gives a bubble 320 wide
            // and 180 high.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(thumbnailWidth, thumbnailHeight);
            bubble.setLayoutParams(layoutParams);

            if (!TextUtils.isEmpty(dbVideoMessageBoby.getCoverPath()) && FileUtils.fileIsExists(dbVideoMessageBoby.getCoverPath())) {
                // The cover is loaded only when its path is non-empty and the file exists on disk;
                // the placeholder is then hidden and the image view shown.
                Glide.with(activity).load(dbVideoMessageBoby.getCoverPath()).transform(new GlideRoundTransform(activity, 19)).into(iv_pic);
                messageDefaultImageView.setVisibility(View.GONE);
                iv_pic.setVisibility(View.VISIBLE);
            } else {
                messageDefaultImageView.setVisibility(View.VISIBLE);
                iv_pic.setVisibility(View.GONE);
                downLoadMessageFile(iv_pic, messageDefaultImageView);
            }

        } else {
            // Without a body the bubble falls back to a fixed 100 by 100 size and shows only the
            // placeholder.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(100, 100);
            bubble.setLayoutParams(layoutParams);

            messageDefaultImageView.setVisibility(View.VISIBLE);
            iv_pic.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onUpdateView() {
    }

    @Override
    protected void onBubbleClick() {
        // Reads the body from the message again instead of using the field, so the tap uses the
        // message's current body and does nothing when there is none.
        if (dbMessage.getDbObjectMessage() == null) {
            return;
        }
        context.startActivity(new Intent(context,
                ShowVideoActivity.class).putExtra("messageId", dbMessage.getDbObjectMessage().getMessageId()));
    }
}
