/*
 * Shows a single avatar image: it inflates its layout and captures the SDK's current user once at
 * construction. loadAvatar then either sets the default icon or resolves the avatar through the
 * client and loads it as a bitmap with Glide. getAvatarImageView and setImageView both force the
 * image visible first, so callers setting images directly need no separate showAvatar call.
 */
package com.db.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.db.DBClient;
import com.db.R;
import com.db.bean.DBUserBean;

public class ImgView extends RelativeLayout{

    private Context context;
    private DBUserBean currentUser;
    private ImageView avatarView;
    private RelativeLayout contentLayout;

    public ImgView(Context context) {
        super(context);
        initView(context);
    }

    public ImgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ImgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context){
        this.context = context;

        LayoutInflater.from(context).inflate(R.layout.view_img, this);
        // Read once here; a user who signs in after this view is built is not seen, and loadAvatar
        // keeps falling back to the default icon.
        if (DBClient.getInstance().getCurrentUser()!= null)
            currentUser = DBClient.getInstance().getCurrentUser();

        avatarView = (ImageView) findViewById(R.id.iv_avatar);
        contentLayout = (RelativeLayout) findViewById(R.id.rl_content);
    }


    public void showAvatar(){
        avatarView.setVisibility(VISIBLE);
    }

    public void loadAvatar(String avatar, String token){

        // Either an empty avatar or no user at construction gives the default icon; this branch
        // leaves the image's visibility as it was.
        if (TextUtils.isEmpty(avatar) || currentUser == null) {
            avatarView.setImageResource(R.mipmap.icon_default_avatar);
        }
        else {
            avatarView.setVisibility(VISIBLE);
            String avatarUrl = DBClient.getInstance().getAvatarUrl(avatar);

            // error() supplies the default icon, and onLoadFailed sets it again on the view
            // directly because this custom target draws nothing by itself.
            Glide.with(context).load(avatarUrl).asBitmap().error(R.mipmap.icon_default_avatar).into(new SimpleTarget<Bitmap>() {
                        public void showBitmap(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            if (resource != null) {
                                avatarView.setImageBitmap(resource);
                            }
                        }
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            avatarView.setImageResource(R.mipmap.icon_default_avatar);
                        }
                        // Glide's ready callback forwards to showBitmap, which ignores a null
                        // bitmap and keeps the previous image.
                        public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                            this.showBitmap(resource, glideAnimation);
                        }
                    });
        }
    }

    public ImageView getAvatarImageView(){
        showAvatar();
        return avatarView;
    }

    public void setImageView(int res){
        showAvatar();
        avatarView.setImageResource(res);
    }
}
