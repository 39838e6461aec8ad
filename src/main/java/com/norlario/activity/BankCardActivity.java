/*
 * Sets up a screen titled with the card-change text on the shared help layout, with a chat button
 * and a back arrow that finishes it. The private initView adds nothing, so the content is only
 * what activity_help contains.
 */
package com.norlario.activity;

import android.os.Bundle;
import android.view.View;

import com.norlario.R;
import com.norlario.dialog.LodingDialog;

public class BankCardActivity extends ActivityGlobalFrame {

    private View view;
    private LodingDialog dialog;

    @Override
    public View initView(Bundle savedInstanceState) {
        view = View.inflate(context, R.layout.activity_help, null);
        getTitleMain().titleSetTitleText("换卡");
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

    }
}
