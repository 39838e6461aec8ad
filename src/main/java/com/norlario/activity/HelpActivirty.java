/*
 * Help screen with three rows: common questions, feedback, and the official hotline. The hotline
 * number is read from stored preferences into tv_tel400. The phone row then reads the number back
 * from that label, so a label left blank means tapping the row does nothing. Tapping the row when
 * a number is shown opens a confirm dialog, and confirming hands the number to the dialer.
 */
package com.norlario.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.norlario.R;
import com.norlario.dialog.LodingDialog;
import com.norlario.utils.DialogUtils;
import com.norlario.utils.SPutils;

/**
 * 帮助
 */

public class HelpActivirty extends ActivityGlobalFrame implements View.OnClickListener {
    private LodingDialog dialog;
    private View view;
    private TextView tv_tel400;

    @Override
    public View initView(Bundle savedInstanceState) {
        // The root view is inflated first because initView looks up its children on it. That is
        // why initView is called only after this line.
        view = View.inflate(context, R.layout.activity_help, null);
        getTitleMain().titleSetTitleText("帮助");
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
        // Kept as a field so onClick can read the displayed number back later.
        tv_tel400 = (TextView) view.findViewById(R.id.tv_KFtel);
        // Hotline number stored under key "tel400"; none saved (the text "null") leaves the label blank.
        String KFtel = SPutils.queryHotlinePhone(context, "tel400");
        tv_tel400.setText(TextUtils.isEmpty(KFtel) || "null".equals(KFtel) ? "" : KFtel);
        // All three rows share this activity as their listener; onClick tells them apart by view
        // id.
        view.findViewById(R.id.ll_help_faq).setOnClickListener(this);
        view.findViewById(R.id.ll_help_feed_back).setOnClickListener(this);
        view.findViewById(R.id.ll_official_phone).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_help_faq://常见问题
                startActivity(HelpFAQActivirty.class);
                break;
            case R.id.ll_help_feed_back://意见反馈
                startActivity(HelpFeedBackActivirty.class);
                break;
            case R.id.ll_official_phone://官方电话
                // Read from the label rather than from storage, so the blank text set for a
                // missing number (empty or "null") skips the dialog.
                final String tel400 = tv_tel400.getText().toString();
                if (!TextUtils.isEmpty(tel400)) {
                    // The left button does nothing, so "取消" only closes the dialog.
                    DialogUtils.createNormalDialog(context, "是否呼叫？",
                            tel400, "取消", "确定", new DialogUtils.DialogClickListener() {
                                @Override
                                public void onClickLeft() {
                                }

                                @Override
                                public void onClickRight() {
                                    // ACTION_DIAL opens the dialer with the number filled in, e.g.
                                    // "tel:" plus the label text; the user still has to place the
                                    // call.
                                    Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel400));
                                    startActivity(dialIntent);
                                }
                            });
                }
                break;

        }
    }

}
