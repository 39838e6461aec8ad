/*
 * Row for image messages: it sizes the bubble from the thumbnail's dimensions and shows the cached
 * thumbnail through Glide when it exists on disk. Otherwise it shows a placeholder while the base
 * class downloads the file and swaps it in. Tapping opens ShowImageActivity for the message.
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
import com.norlario.activity.ShowImageActivity;
import com.norlario.customViews.GlideRoundTransform;
import com.norlario.utils.FileUtils;
import com.db.messageEntity.DBMessage;
import com.db.messageEntity.message.DBImageMessageBoby;

public class ImageChatRow extends ChatRow {
    private ImageView iv_pic;
    private DBImageMessageBoby dbImageMessageBoby;
    private MessageDefaultImageView messageDefaultImageView;

    public ImageChatRow(Context context, DBMessage dbMessage, int position, BaseAdapter adpater) {
        super(context, dbMessage, position, adpater);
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
        iv_pic = (ImageView) findViewById(R.id.iv_pic);
        messageDefaultImageView = (MessageDefaultImageView) findViewById(R.id.messageDefaultImageView);
    }

    @Override
    protected void onSetUpView() {
        dbImageMessageBoby = (DBImageMessageBoby) dbMessage.getDbObjectMessage();
        if (dbImageMessageBoby != null) {
            LinearLayout.LayoutParams layoutParams;
            int thumbnailHeight = dbImageMessageBoby.getThumbnailHeight();
            int thumbnailWidth = dbImageMessageBoby.getThumbnailWidth();
            // Each side is at least 200; for example, a 150x300 thumbnail gives a 200x300 bubble.
            layoutParams = new LinearLayout.LayoutParams(((thumbnailWidth < 200) ? 200 : thumbnailWidth), ((thumbnailHeight < 200) ? 200 : thumbnailHeight));
            bubble.setLayoutParams(layoutParams);

            // FIT_XY applies only when both sides strictly exceed 200. An image such as 200x250 is
            // centered inside its enlarged bubble rather than stretched.
            if (thumbnailWidth > 200 && thumbnailHeight > 200) {
                iv_pic.setScaleType(ImageView.ScaleType.FIT_XY);
            } else {
                iv_pic.setScaleType(ImageView.ScaleType.CENTER);
            }

            // Visibility is set both ways on every bind because rows are reused.
            if (!TextUtils.isEmpty(dbImageMessageBoby.getThumbnailFilePath()) && FileUtils.fileIsExists(dbImageMessageBoby.getThumbnailFilePath())) {
                messageDefaultImageView.setVisibility(View.GONE);
                iv_pic.setVisibility(View.VISIBLE);
                Glide.with(activity)
                        .load(dbImageMessageBoby.getThumbnailFilePath()).asBitmap().transform(new GlideRoundTransform(activity, 19)).into(iv_pic);
            } else {
                messageDefaultImageView.setVisibility(View.VISIBLE);
                iv_pic.setVisibility(View.GONE);
                downLoadMessageFile(iv_pic, messageDefaultImageView);
            }
        } else {
            // Without a body the bubble is a fixed 400x400 placeholder and no download starts.
            LinearLayout.LayoutParams layoutParams;
            layoutParams = new LinearLayout.LayoutParams(400, 400);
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
        // Without a body there is no message id to open, so the tap does nothing here; the base
        // still notifies the listener.
        if (dbMessage.getDbObjectMessage() == null) {
            return;
        }
        context.startActivity(new Intent(context, ShowImageActivity.class).putExtra("messageId", dbMessage.getDbObjectMessage().getMessageId()).putExtra("type", ShowImageActivity.TYPE_MEEAGE));
    }
}
