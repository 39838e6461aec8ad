/*
 * Shows the confirmation screen after a deposit-refund request has been submitted. The back arrow
 * and the return text both just finish it, and the title also shows the chat button.
 */
package com.norlario.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norlario.R;

/**
 * Description: 退押金申请提交完成界面
 */
public class ApplicationForRefundsActivity extends ActivityGlobalFrame {
    private View view;
    private TextView tv_return_home;
    @Override
    public View initView(Bundle savedInstanceState) {
        view = View.inflate(context, R.layout.activity_application_for_refunds, null);
        getTitleMain().titleSetTitleText("退押金申请");
        getTitleMain().showChatAndClickListener(R.mipmap.button_chat);
        getTitleMain().titleLeftShowBack();
        getTitleMain().titleLeftShowBackOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_return_home = (TextView) view.findViewById(R.id.tv_return_home);
        tv_return_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens no home screen; closing this one shows whatever activity is below it in
                // the stack.
                finish();
            }
        });
        return view;
    }
}
