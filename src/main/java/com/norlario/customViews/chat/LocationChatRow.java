/*
 * Renders a location message as an image bubble, using the sent or received layout depending on
 * who sent it. Setup sizes the bubble from the width and height stored in the location body. It
 * shows the local snapshot with rounded corners when that file exists, and otherwise shows a
 * placeholder and hands both views to downLoadMessageFile. Tapping the bubble opens the location
 * screen with the whole body attached.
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
import com.norlario.activity.ShowLocationActivity;
import com.norlario.customViews.GlideRoundTransform;
import com.norlario.utils.FileUtils;
import com.db.messageEntity.DBMessage;
import com.db.messageEntity.message.DBLocationMessageBoby;

public class LocationChatRow extends ChatRow {

    /**
     * Set in onSetUpView so that onBubbleClick can pass it on; it stays null when the message has
     * no location body, and then a tap does nothing.
     */
    private DBLocationMessageBoby dbLocationMessageBoby;
    private ImageView iv_pic;
    private MessageDefaultImageView messageDefaultImageView;

    public LocationChatRow(Context context, DBMessage message, int position, BaseAdapter adpater) {
        super(context, message, position, adpater);
    }

    @Override
    protected void onInflatView() {
        if (dbMessage.isOwnSend()) {
            inflater.inflate(R.layout.row_sent_image, this);
        } else {
            inflater.inflate(R.layout.row_received_image, this);
        }

    }

    @Override
    protected void onFindViewById() {
        // Both views come from the layout chosen in onInflatView, so both the sent and received
        // image layouts must contain iv_pic and messageDefaultImageView.
        iv_pic = ((ImageView) findViewById(R.id.iv_pic));
        messageDefaultImageView = (MessageDefaultImageView) findViewById(R.id.messageDefaultImageView);
    }

    @Override
    protected void onSetUpView() {
        dbLocationMessageBoby = (DBLocationMessageBoby) dbMessage.getDbObjectMessage();
        if (dbLocationMessageBoby != null) {
            int thumbnailHeight = dbLocationMessageBoby.getHeight();
            int thumbnailWidth = dbLocationMessageBoby.getWidth();
            // The stored thumbnail size becomes the bubble's exact layout size, and width comes
            // first in this constructor, so a 300 by 200 body gives a bubble 300 wide and 200
            // high.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(thumbnailWidth, thumbnailHeight);
            bubble.setLayoutParams(layoutParams);

            // The snapshot is loaded only from a non-empty path that points to an existing file;
            // otherwise the placeholder stays visible and the image view is hidden while the
            // download is requested.
            if (dbLocationMessageBoby != null && !TextUtils.isEmpty(dbLocationMessageBoby.getLocationImagePath()) && FileUtils.fileIsExists(dbLocationMessageBoby.getLocationImagePath())) {
                messageDefaultImageView.setVisibility(View.GONE);
                iv_pic.setVisibility(View.VISIBLE);

                Glide.with(activity).load(dbLocationMessageBoby.getLocationImagePath()).transform(new GlideRoundTransform(activity, 19)).into(iv_pic);
            } else {
                messageDefaultImageView.setVisibility(View.VISIBLE);
                iv_pic.setVisibility(View.GONE);
                downLoadMessageFile(iv_pic, messageDefaultImageView);
            }
        } else {
            // With no body there is nothing to size from or download, so a fixed 400 by 400 bubble
            // shows only the placeholder.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(400, 400);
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
        if (dbLocationMessageBoby != null) {
            context.startActivity(new Intent(context,
                    ShowLocationActivity.class).putExtra("dbLocationMessageBoby",
                    dbLocationMessageBoby));
        }
    }
}
