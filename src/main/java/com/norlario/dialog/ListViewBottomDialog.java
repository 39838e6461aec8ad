/*
 * Shows a full-screen transparent dialog whose bottom panel slides up with one row per string in
 * data, plus a cancel row, and slides back down before the window closes. show lets the base
 * Dialog build the window (onCreate runs on the first show), then waits delayTime before starting
 * showAnim. dismiss only starts hideAnim, and the real Dialog dismiss runs from that animation's
 * end callback. Tapping a row starts that hide and then reports the row's index and text to the
 * OnItemClickListener; tapping outside the panel or on cancel only hides it.
 */
package com.norlario.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlario.ConvenientApplication;
import com.norlario.R;

import java.util.List;

public class ListViewBottomDialog extends Dialog implements View.OnClickListener {
    Context context;
    private String tag = getClass().getSimpleName();
    private LinearLayout ll_content;
    private View ll_animPart;
    private TranslateAnimation showAnim;
    private TranslateAnimation hideAnim;
    private View root_view;
    /**
     * Milliseconds shared by both slide animations and by the delayed posts in show and
     * initListener.
     */
    private final int delayTime = 200;
    private List<String> data;
    /**
     * May be null; item taps then only dismiss.
     */
    private OnItemClickListener onItemClickListener;
    View localView;

    public ListViewBottomDialog(Context context, List<String> data, OnItemClickListener onItemClickListener) {
        super(context);
        this.context = context;
        this.data = data;
        this.onItemClickListener = onItemClickListener;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // FLAG_TRANSLUCENT_STATUS exists only from API 19, so older versions skip it.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        super.onCreate(savedInstanceState);

        // Must come before setContentView below, because the window rejects feature requests once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Moves the panel from one of its own heights below its place up to rest; a 300px panel
        // starts 300px lower and decelerates to 0 over 200 ms. hideAnim runs the same path in
        // reverse.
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
                // Calls Dialog's own dismiss, because this class's dismiss only starts the
                // animation; without this call the window would never close.
                ListViewBottomDialog.super.dismiss();
            }
        });

        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        localView = View.inflate(context, R.layout.dialog_listview_bottom, null);
        ll_animPart = localView.findViewById(R.id.ll_animPart);
        // Kept hidden until show starts the slide, so the panel never appears at rest before
        // sliding in.
        ll_animPart.setVisibility(View.INVISIBLE);
        setContentView(localView);

        //view with width and height fill parent
        getWindow().setLayout(-1, -1);

        initView();
        initListener();

    }

    /**
     * Click listeners are attached only delayTime after creation, so taps in the first 200 ms
     * close nothing. The panel gets a listener too, so taps inside it are consumed there instead
     * of reaching root_view.
     */
    private void initListener() {
        root_view.postDelayed(new Runnable() {
            @Override
            public void run() {
                root_view.setOnClickListener(ListViewBottomDialog.this);
                ll_animPart.setOnClickListener(ListViewBottomDialog.this);
            }
        }, delayTime);


    }

    private void initView() {
        root_view = findViewById(R.id.root_view);
        ll_content = (LinearLayout) findViewById(R.id.ll_content);
        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // Each string adds two children to ll_content: a centred row 60dp tall and a 1px divider
        // inset 40dp on both sides. Three strings therefore give six children, with a divider
        // after the last row too. Null or empty data leaves only the cancel row.
        if (data != null && data.size() > 0) {
            for (int i = 0; i < data.size(); i++) {
                final String item = data.get(i);
                // Final copies are captured by the click listener; position is the index in data.
                final int position = i;
                TextView textView = new TextView(context);
                textView.setTextSize(14);
                textView.setText(item);
                textView.setTextColor(context.getResources().getColor(R.color.black_333333));
                AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(-1, ConvenientApplication.dpToPx(60));
                textView.setGravity(Gravity.CENTER);
                textView.setLayoutParams(layoutParams);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // dismiss returns at once, so the callback runs while the hide animation
                        // is still playing.
                        dismiss();
                        if (onItemClickListener!=null)
                            onItemClickListener.onItemClickListener(position,item);
                    }
                });

                ll_content.addView(textView);
                View v = new View(context);
                LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(-1, 1);
                int dp = ConvenientApplication.dpToPx(40);
                layoutParams1.setMargins(dp,0,dp,0);
                v.setLayoutParams(layoutParams1);
                v.setBackgroundResource(R.color.line);
                ll_content.addView(v);
            }

        }

    }

    @Override
    public void onClick(View v) {
        // ll_animPart matches no case, so taps on the panel leave the dialog open.
        switch (v.getId()) {

            case R.id.root_view:
            case R.id.tv_cancel:
                dismiss();
                break;

        }
    }

    /**
     * Needs onCreate to have run, because ll_animPart and hideAnim are set there; the window
     * closes from hideAnim's end listener.
     */
    @Override
    public void dismiss() {
        ll_animPart.startAnimation(hideAnim);
    }

    @Override
    public void show() {
        // super.show runs onCreate on the first call. Resetting visibility makes a reopened dialog
        // start hidden again before the delayed slide.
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

    public interface OnItemClickListener {
        void onItemClickListener(int position, String item);
    }
}
