/*
 * Full-screen transparent bottom sheet with four share targets and a close icon. show builds the
 * window through the base Dialog, waits delayTime, then slides ll_animPart up. dismiss only starts
 * the downward slide, and the real Dialog dismiss runs when that slide ends. A tap on a target
 * passes a fixed tag string to the OnClickListener without closing; taps outside the panel or on
 * the close icon hide it.
 */
package com.norlario.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

import com.norlario.R;

public class ShareBottomDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private String tag = getClass().getSimpleName();
    private View ll_animPart;
    private TranslateAnimation showAnim;
    private TranslateAnimation hideAnim;
    private View root_view;
    /**
     * Milliseconds shared by both animations and both delayed posts.
     */
    private final int delayTime = 200;
    /**
     * The nested OnClickListener below shadows the DialogInterface.OnClickListener that Dialog
     * inherits. This field and the constructor parameter therefore use the one-method onView type.
     * May be null.
     */
    private OnClickListener onClickListener;
    private View localView;

    public ShareBottomDialog(Context context,OnClickListener onClickListener) {
        super(context);
        this.context = context;
        this.onClickListener=onClickListener;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The panel starts one of its own heights below its rest position and rises to 0; hideAnim
        // goes from 0 to 1.
        showAnim = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1,
                Animation.RELATIVE_TO_SELF, 0);
        showAnim.setDuration(delayTime);

        showAnim.setInterpolator(new DecelerateInterpolator());

        hideAnim = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1);
        hideAnim.setDuration(delayTime);
        hideAnim.setInterpolator(new DecelerateInterpolator());
        hideAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Must call Dialog's dismiss directly, because this class's dismiss would only
                // restart the animation.
                ShareBottomDialog.super.dismiss();
            }
        });

        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        localView = View.inflate(context, R.layout.dialog_share_bottom, null);
        ll_animPart = localView.findViewById(R.id.ll_animPart);
        // Hidden until the delayed slide in show begins.
        ll_animPart.setVisibility(View.INVISIBLE);
        setContentView(localView);

        //view with width and height fill parent
        getWindow().setLayout(-1, -1);

        initView();
        initListener();

    }

    /**
     * Outside and panel taps are wired only after delayTime. The panel's own listener consumes
     * taps inside it so they do not reach root_view.
     */
    private void initListener() {
        root_view.postDelayed(new Runnable() {
            @Override
            public void run() {
                root_view.setOnClickListener(ShareBottomDialog.this);
                ll_animPart.setOnClickListener(ShareBottomDialog.this);
            }
        }, delayTime);


    }

    private void initView() {
        root_view = findViewById(R.id.root_view);

        findViewById(R.id.ll_wx_pengyouquan).setOnClickListener(this);
        findViewById(R.id.ll_wx).setOnClickListener(this);
        findViewById(R.id.ll_weibo).setOnClickListener(this);
        findViewById(R.id.ll_qq).setOnClickListener(this);
        findViewById(R.id.iv_close).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Share targets report "wx_pengyouquan", "wx", "weibo" or "qq" and leave the dialog open,
        // so the caller must dismiss if that is wanted. ll_animPart matches no case.
        switch (v.getId()) {

            case R.id.root_view:
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.ll_wx_pengyouquan:
                if (onClickListener!=null)onClickListener.onView("wx_pengyouquan");
                break;
            case R.id.ll_wx:
                if (onClickListener!=null)onClickListener.onView("wx");
                break;
            case R.id.ll_weibo:
                if (onClickListener!=null)onClickListener.onView("weibo");
                break;
            case R.id.ll_qq:
                if (onClickListener!=null)onClickListener.onView("qq");
                break;
        }
    }

    @Override
    public void dismiss() {
        // Needs onCreate to have run first; the window closes from hideAnim's end listener.
        ll_animPart.startAnimation(hideAnim);
    }

    @Override
    public void show() {
        // The first call triggers onCreate. Resetting to invisible makes a reopened dialog slide
        // in again.
        super.show();
        ll_animPart.setVisibility(View.INVISIBLE);

        localView.postDelayed(new Runnable() {
            @Override
            public void run() {
                ll_animPart.startAnimation(showAnim);
                ll_animPart.setVisibility(View.VISIBLE);
            }
        }, delayTime);


    }
    public interface OnClickListener{
        void onView(String tag);
    }
}
