/*
 * Feedback screen with two tabs that switch between a write-feedback fragment and a my-feedback
 * fragment inside fl_container. Each fragment is created on first use. It is added to the manager
 * once and afterwards only hidden or shown. mContent tracks the visible fragment and fragmentIsAdd
 * tracks which fragments have been added. Tab text colors are reset to gray and then the chosen
 * tab is highlighted. Activity results are passed on to the write-feedback fragment.
 */
package com.norlario.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.norlario.R;
import com.norlario.dialog.LodingDialog;
import com.norlario.fragment.MyFeedBackFragment;
import com.norlario.fragment.WriteFeedBackFragment;

import java.util.HashMap;
import java.util.Map;

/**
 * 意见反馈
 */

public class HelpFeedBackActivirty extends ActivityGlobalFrame implements View.OnClickListener {
    private LodingDialog dialog;
    private View view;
    /**
     * A key is present once its fragment has been added; switchContent then uses show instead of
     * add. The stored value is always true.
     */
    private Map<Fragment, Boolean> fragmentIsAdd = new HashMap<Fragment, Boolean>();
    /**
     * Placeholder so the first switch has something to hide, and so it never equals either tab
     * fragment.
     */
    private Fragment mContent = new Fragment();
    private TextView tv_write_feedback;
    private TextView tv_my_feedback;
    private WriteFeedBackFragment writeFeedBackFragment;
    private MyFeedBackFragment myFeedBackFragment;
    private int gray_666666;
    private int app_main_color;

    @Override
    public View initView(Bundle savedInstanceState) {
        view = View.inflate(context, R.layout.activity_help_feed_back, null);
        getTitleMain().titleSetTitleText("意见反馈");
        getTitleMain().showChatAndClickListener(R.mipmap.button_chat);
        getTitleMain().titleLeftShowBack();
        getTitleMain().titleLeftShowBackOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initView();
        return view;
    }

    private void initView() {
        // The colors are read once here and reused on every tab switch.
        gray_666666 = getResources().getColor(R.color.gray_666666);
        app_main_color = getResources().getColor(R.color.app_main_color);
        tv_write_feedback = (TextView) view.findViewById(R.id.tv_write_feedback);
        tv_write_feedback.setOnClickListener(this);
        tv_my_feedback = (TextView) view.findViewById(R.id.tv_my_feedback);
        tv_my_feedback.setOnClickListener(this);
        // The write-feedback tab is the one shown when the screen opens.
        showWriteFeedBackFragment();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_write_feedback:
                showWriteFeedBackFragment();
                break;
            case R.id.tv_my_feedback:
                showMyFeedBackFragment();
                break;
        }
    }

    /**
     * 展示我要反馈Fragment
     */
    private void showWriteFeedBackFragment() {
        if (writeFeedBackFragment == null) {
            writeFeedBackFragment = WriteFeedBackFragment.newInstance();
        }
        switchContent(writeFeedBackFragment);
        // Both tabs are reset to gray first, so exactly one tab is highlighted after any switch.
        resetswitchFragmentBtnColor();
        tv_write_feedback.setTextColor(app_main_color);
    }

    /**
     * 展示我的反馈Fragment
     */
    private void showMyFeedBackFragment() {
        if (myFeedBackFragment == null) {
            myFeedBackFragment = MyFeedBackFragment.newInstance();
        }
        switchContent(myFeedBackFragment);
        resetswitchFragmentBtnColor();
        tv_my_feedback.setTextColor(app_main_color);
    }

    /**
     * 复置切换Fragment按钮颜色
     */
    private void resetswitchFragmentBtnColor() {
        tv_write_feedback.setTextColor(gray_666666);
        tv_my_feedback.setTextColor(gray_666666);
    }

    /**
     * 切换页面
     *
     * @param to 需要切换的目标Fragment
     */
    public void switchContent(Fragment to) {
        // Switching to the fragment that is already visible, such as tapping the active tab, does
        // nothing.
        if (mContent != to) {
            FragmentManager supportFragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = supportFragmentManager.beginTransaction();
            if (!fragmentIsAdd.containsKey(to)) {
                fragmentIsAdd.put(to, true);
                // commitAllowingStateLoss lets the commit go ahead even after the activity state
                // has been saved; in that case the change may be lost when the state is restored.
                transaction.hide(mContent).add(R.id.fl_container, to).commitAllowingStateLoss();
            } else {
                transaction.hide(mContent).show(to).commitAllowingStateLoss();
            }
            // Updated after the commit so the next switch hides this fragment.
            mContent = to;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the write-feedback fragment receives results, and only once it has been created;
        // the my-feedback fragment gets none.
        if (writeFeedBackFragment != null) {
            writeFeedBackFragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
