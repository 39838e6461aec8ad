/*
 * Binds a list of MessagePictureBean rows to a ListView, where each row is either a time label or
 * a strip of up to four picture thumbnails. getView recycles row views through a ViewHolder and
 * picks the row kind from whether the bean's time is empty. It hands each picture slot to
 * setImageView, which loads a thumbnail with Glide and sets a tap that opens ShowImageActivity.
 * The current user is read once in the constructor, and its token is appended to remote thumbnail
 * URLs. An optional TimeClickListener is called on every bound row.
 */
package com.norlario.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norlario.R;
import com.norlario.activity.ShowImageActivity;
import com.db.DBClient;
import com.db.bean.DBUserBean;
import com.db.bean.im.MessagePictureBean;
import com.db.bean.im.PictureBean;

import java.util.List;

public class PictureAdapter extends BaseAdapter {
    private Context mContext;
    private List<MessagePictureBean> list = null;
    private DBUserBean dbUserBean ;

    private TimeClickListener timeClickListener ;
    public PictureAdapter(Context mContext, List<MessagePictureBean> list) {
        this.mContext = mContext;
        this.list = list;
        // Read once here, so a token change after construction is not seen when URLs are built
        // later; setImageView reads it only for URL-based thumbnails.
        dbUserBean = DBClient.getInstance().getCurrentUser();
    }

    public void setItemClickListener(TimeClickListener timeClickListener){
        this.timeClickListener = timeClickListener ;
    }

    public int getCount() {
        return this.list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * A row with null or empty time shows the four-picture strip and hides the label; any other
     * row shows only the time text. Both branches set the visibility of both views because a
     * recycled view may come from the other kind of row.
     */
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder viewHolder = null;
        final MessagePictureBean messagePictureBean = list.get(position) ;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.item_message_picture_listview, null);
            viewHolder.tv_time = (TextView) view.findViewById(R.id.tv_time);
            viewHolder.iv_picture_1 = (ImageView) view.findViewById(R.id.iv_picture_1);
            viewHolder.iv_picture_2 = (ImageView) view.findViewById(R.id.iv_picture_2);
            viewHolder.iv_picture_3 = (ImageView) view.findViewById(R.id.iv_picture_3);
            viewHolder.iv_picture_4 = (ImageView) view.findViewById(R.id.iv_picture_4);
            viewHolder.ll_picture_part = (LinearLayout) view.findViewById(R.id.ll_picture_part);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        if(TextUtils.isEmpty(messagePictureBean.getTime())){
            final PictureBean picture_1 = messagePictureBean.getPic_1() ;
            final PictureBean picture_2 = messagePictureBean.getPic_2() ;
            final PictureBean picture_3 = messagePictureBean.getPic_3() ;
            final PictureBean picture_4 = messagePictureBean.getPic_4() ;
            setImageView(picture_1,viewHolder.iv_picture_1);
            setImageView(picture_2,viewHolder.iv_picture_2);
            setImageView(picture_3,viewHolder.iv_picture_3);
            setImageView(picture_4,viewHolder.iv_picture_4);
            viewHolder.tv_time.setVisibility(View.GONE);
            viewHolder.ll_picture_part.setVisibility(View.VISIBLE);
        }else {
            viewHolder.tv_time.setText(messagePictureBean.getTime());
            viewHolder.tv_time.setVisibility(View.VISIBLE);
            viewHolder.ll_picture_part.setVisibility(View.GONE);
        }
        // Runs on each bind, not on a click, and for picture rows too, where the TextView passed
        // in is hidden.
        if(timeClickListener != null ){
            timeClickListener.onTimeView(viewHolder.tv_time,messagePictureBean);
        }

        return view;
    }

    /**
     * Prefers the local thumbnail file path; otherwise it uses the thumbnail URL with the token
     * joined directly after it, with no separator. If neither is set, or the picture is null, the
     * view is cleared and its click listener removed, so a recycled view keeps no stale image or
     * tap target.
     */
    private void setImageView(final PictureBean picture, ImageView imageView){
        if(picture != null){
            String picturePath = null ;
            if(!TextUtils.isEmpty(picture.getThumbnailFilePath())){
                picturePath = picture.getThumbnailFilePath() ;
            }else if(!TextUtils.isEmpty(picture.getThumbnailUrl())){
                picturePath = picture.getThumbnailUrl()+dbUserBean.getToken() ;
            }
            if(!TextUtils.isEmpty(picturePath)) {
                Glide.with(mContext).load(picturePath).into(imageView);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tap passes only the picture's message id, under the key messageId.
                        mContext.startActivity(new Intent(mContext, ShowImageActivity.class).putExtra("messageId",picture.getMessageId()));
                    }
                });
            }else {
                // Loading null through Glide replaces any earlier request still bound to this
                // view, so a late result cannot fill the slot after it has been cleared.
                Glide.with(mContext).load((String) null).into(imageView);
                imageView.setImageBitmap(null);
                imageView.setOnClickListener(null);
            }
        }else {
            Glide.with(mContext).load((String) null).into(imageView);
            imageView.setImageBitmap(null);
            imageView.setOnClickListener(null);
        }
    }

    static final class ViewHolder {
        TextView tv_time ;
        ImageView iv_picture_1 ;
        ImageView iv_picture_2 ;
        ImageView iv_picture_3 ;
        ImageView iv_picture_4 ;
        LinearLayout ll_picture_part ;
    }

    public interface TimeClickListener {
        void onTimeView(TextView textView, MessagePictureBean messagePictureBean);
    }
}
