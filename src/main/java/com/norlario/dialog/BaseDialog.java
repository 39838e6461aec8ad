/*
 * Provides an abstract dialog whose content comes from a subclass through createView and is then
 * wired up in initView. That content sits in a container inside a full, transparent, untitled
 * layout. show() opens the window and, after delayTime, slides the container up with an overshoot;
 * dismiss() removes a pending slide and hides the container again. Taps around the content cancel
 * and dismiss the dialog, but only once delayTime has passed after getView ran. blockBack, set by
 * selfBlockBack, turns off both that and the back key.
 */
package com.norlario.dialog;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;

import com.norlario.ConvenientApplication;
import com.norlario.R;

/**
 * 带弹出动画的对话框基类，子类只需提供内容视图
 */
abstract public class BaseDialog extends Dialog {


    protected String tag=getClass().getSimpleName();

    /**
     * Milliseconds used twice: as the wait before the outside-tap listener is attached and as the
     * wait before the slide-in starts.
     */
    protected final int delayTime=400;
    protected final int animDuration=400;

    /**
     * When true, onBackPressed and the outside-tap listener do nothing; only selfBlockBack sets it
     * and nothing here clears it.
     */
    protected boolean blockBack=false;

    protected abstract View createView(Bundle saveInstanceState);

    protected abstract void initView(Bundle saveInstanceState);

    public BaseDialog(Context context) {
        super(context);
    }

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected BaseDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * 用于创建窗口样式
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The translucent status and navigation flags are added before super.onCreate and before
        // any content is set.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        super.onCreate(savedInstanceState);

        // Requested before getView calls setContentView, since Android rejects window features
        // requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getView();
    }

    /**
     * 返回显示内容视图
     */
    public View getView() {
        // Each call inflates a new tree and replaces the dialog's content, the container reference
        // and the subclass view; onCreate calls it once.
        rootView = View.inflate(getContext(), R.layout.dialog_base, null);
        setContentView(rootView);

        //特别提示，这里必须要使用Layout作为根视图，否则无法设定fill_parent属性
        container = (FrameLayout) findViewById(R.id.container);
        // Stays invisible until the slide-in animator starts, so the content is not seen at its
        // final place during the delay before show's animation.
        container.setVisibility(View.INVISIBLE);
        //容器布局必须慎用click事件，只用作隐藏事件吸收
        final View view = createView(null);
        container.addView(view);
        // The empty listener makes the container clickable, so taps on the content are consumed
        // there instead of reaching rootView and closing the dialog.
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // 延迟绑定点击外部关闭，避免显示时的触摸直接关闭对话框
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(!blockBack){
                            // dismiss() does not report a cancel, so the stored listener is called
                            // by hand for outside taps.
                            if (onCancelListener != null) {
                                onCancelListener.onCancel(BaseDialog.this);
                            }
                            dismiss();
                        }
                    }
                });
            }
        }, delayTime);

        initView(null);

        return rootView;
    }

    public void selfBlockBack(){
        blockBack=true;
    }

    @Override
    public void onBackPressed() {
        if(!blockBack){
            super.onBackPressed();
        }
    }

    /**
     * 增加Cancel监听
     */
    @Override
    public void setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
        // Kept locally because the outside-tap path calls it directly; super still keeps it for
        // back-key and other cancels.
        this.onCancelListener = onCancelListener;
        super.setOnCancelListener(onCancelListener);
    }

    private FrameLayout container;
    private View rootView;
    private DialogInterface.OnCancelListener onCancelListener;
    private Runnable showAnimation;

    protected ObjectAnimator createAnimator(final View animView) {

        // Moves the view from 200 dp below its place up to its resting translation of 0.
        ObjectAnimator move = ObjectAnimator.ofFloat(animView,
                "translationY",
                ConvenientApplication.dpToPx(200F),
                0);

        move.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The view is made visible only here, at the first frame, which ends the hidden
                // period set in getView and dismiss.
                animView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        // Tension 3 makes the view overshoot past 0 and settle back within animDuration.
        move.setInterpolator(new OvershootInterpolator(3F));
        move.setDuration(animDuration);

        return move;
    }

    @Override
    public void show() {
        // super.show() runs onCreate on the first show, so container is set before it is used
        // below.
        super.show();
        // Kept in a field so dismiss can remove it if the dialog closes within delayTime.
        showAnimation = new Runnable() {
            @Override
            public void run() {
                createAnimator(container).start();
            }
        };
        container.postDelayed(showAnimation, delayTime);
    }

    @Override
    public void dismiss() {
        // Removed before super.dismiss() detaches the view, while the posted runnable can still be
        // found.
        if (container != null) {
            container.removeCallbacks(showAnimation);
        }
        super.dismiss();
        // Resetting to invisible means the next show() keeps the content hidden until its slide-in
        // starts.
        if (container != null) {
            container.setVisibility(View.INVISIBLE);
        }
    }
}
