/*
 * Shows an avatar image, either a fixed drawable resource or a bitmap that Glide loads from a URL
 * built by DBClient. The current user is read once, when the view is built. setContent falls back
 * to the default avatar when the URL is empty or no user was present at that time. Glide's success
 * and failure callbacks write to the same ImageView later, on their own.
 */
package com.norlario.customViews;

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
import com.norlario.R;
import com.db.DBClient;
import com.db.bean.DBUserBean;

/**
 * 头像控件
 */

public class HeadImgView extends RelativeLayout {


    private static final String TAG = "HeadImgView";

    private Context context;

    private ImageView iv_avatar;//头像


    private DBUserBean dbUserBean;

    private RelativeLayout rl_content;


    public HeadImgView(Context context) {
        super(context);
        initView(context);
    }

    public HeadImgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public HeadImgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_head_img_view, this);
        // Read only once, here. A user who becomes current after this view exists is not seen, and
        // setContent keeps showing the default avatar.
        if (DBClient.getInstance().getCurrentUser() != null)
            dbUserBean = DBClient.getInstance().getCurrentUser();

        iv_avatar = (ImageView) findViewById(R.id.iv_avatar);
        rl_content = (RelativeLayout) findViewById(R.id.rl_content);

    }

    public void setContent(String avatarUrl, String name) {
        // This early return leaves the view's visibility as it was; only the loading path below
        // forces it visible.
        if (TextUtils.isEmpty(avatarUrl) || dbUserBean == null) {
            iv_avatar.setImageResource(R.mipmap.icon_default_avatar);
            return;
        }

        iv_avatar.setVisibility(VISIBLE);

        // A SimpleTarget is used so the bitmap is set by hand. Both the error drawable and
        // onLoadFailed fall back to icon_default_avatar.
        Glide.with(context)
                .load(DBClient.getInstance().getAvatarUrl(avatarUrl))
                .asBitmap()
                .error(R.mipmap.icon_default_avatar)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        if (resource != null)
                            iv_avatar.setImageBitmap(resource);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        iv_avatar.setImageResource(R.mipmap.icon_default_avatar);
                    }
                });
    }

    public void setImageView(int imgResource) {
        showAvatarImageView();
        iv_avatar.setImageResource(imgResource);
    }

    public void showAvatarImageView() {
        iv_avatar.setVisibility(VISIBLE);
    }

    /**
     * Getting the view also makes it visible as a side effect.
     */
    public ImageView getAvatarImageView() {
        showAvatarImageView();
        return iv_avatar;
    }


}
