/*
 * Custom RelativeLayout that inflates one layout holding three state views: a loading area with a
 * frame animation, a failure image and an empty-data image. Each show method first calls
 * hideAllView, which hides all three and stops the loading animation, and then reveals its own
 * view. The loading animation starts at construction and is restarted by showLoadView. hideView
 * hides the state views and also sets the visibility of this whole view.
 */
package com.norlario.customViews;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norlario.R;

/**
 * android activity 数据加载三种状态的画面类
 * 正在加载 加载失败 数据为空
 */

public class ActivityShowDefaultView extends RelativeLayout implements View.OnClickListener {

    private Context context;
    private RelativeLayout rl_activty_load;
    private ImageView iv_activty_load;
    /**
     * Frame animation taken from the loading image's background; it is started and stopped along
     * with the loading area's visibility.
     */
    private AnimationDrawable loadAnimationDrawable;
    private ImageView iv_activty_load_failure;
    private ImageView iv_activty_load_data_empty;



    public ActivityShowDefaultView(Context context) {
        super(context);
        initView(context);
    }

    public ActivityShowDefaultView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ActivityShowDefaultView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }


    /**
     * Shared by all three constructors. It inflates the layout into this view itself, so the ids
     * below are found among its own children.
     */
    private void initView(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_activity_default_view, this);
        // Registering the empty onClick below makes this whole view clickable, so taps on it are
        // taken here and do not reach views behind it.
        setOnClickListener(this);
        rl_activty_load = (RelativeLayout) findViewById(R.id.rl_activty_load);
        iv_activty_load = (ImageView) findViewById(R.id.iv_activty_load);
        // The animation list must be set as the background before getBackground is cast to
        // AnimationDrawable. It starts running at once, before any show call.
        iv_activty_load.setBackgroundResource(R.drawable.animation_car);
        loadAnimationDrawable = (AnimationDrawable) iv_activty_load.getBackground();
        loadAnimationDrawable.start();

        iv_activty_load_failure = (ImageView) findViewById(R.id.iv_activty_load_failure);

        iv_activty_load_data_empty = (ImageView) findViewById(R.id.iv_activty_load_data_empty);

    }

    public void showLoadView() {
        hideAllView();
        rl_activty_load.setVisibility(VISIBLE);
        if(loadAnimationDrawable != null){
            loadAnimationDrawable.start();
        }
    }

    public void hideLoadView() {
        rl_activty_load.setVisibility(GONE);
        if(loadAnimationDrawable != null){
            loadAnimationDrawable.stop();
        }
    }

    public void showLoadFailureView(){
        hideAllView();
        iv_activty_load_failure.setVisibility(VISIBLE);
    }

    /**
     * Like the plain variant, but also installs the listener on the failure image, for example a
     * retry action. The listener stays attached after the image is hidden.
     */
    public void showLoadFailureView(OnClickListener clickListener){
        hideAllView();
        iv_activty_load_failure.setVisibility(VISIBLE);
        setLoadFailureViewClickListener(clickListener);
    }

    public void setLoadFailureViewClickListener(OnClickListener clickListener){
        iv_activty_load_failure.setOnClickListener(clickListener);
    }

    public void hideLoadFailureView() {
        iv_activty_load_failure.setVisibility(GONE);
    }

    public void showLoadDataEmptyView(){
        hideAllView();
        iv_activty_load_data_empty.setVisibility(VISIBLE);
    }

    public void hideLoadDataEmptyView() {
        iv_activty_load_data_empty.setVisibility(GONE);
    }

    /**
     * Hides every state view and then sets this view's own visibility. GONE removes the whole
     * frame, while VISIBLE leaves an empty frame.
     */
    public void hideView(int visibility){
        hideAllView();
        setVisibility(visibility);
    }


    /**
     * Runs in the order failure, loading, empty. The loading step also stops the animation, which
     * showLoadView then starts again.
     */
    public void hideAllView(){
        hideLoadFailureView();
        hideLoadView();
        hideLoadDataEmptyView();
    }

    @Override
    public void onClick(View v) {

    }
}
