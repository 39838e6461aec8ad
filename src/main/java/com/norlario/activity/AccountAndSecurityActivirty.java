/*
 * Builds the account-and-security screen as the content for the frame's initView hook. It reads
 * the current user from DBClient once, shows that user's mobile number partly masked, and sends
 * taps on the two rows to the change-password and change-phone screens.
 */
package com.norlario.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.norlario.R;
import com.db.DBClient;
import com.db.bean.DBUserBean;

public class AccountAndSecurityActivirty extends ActivityGlobalFrame implements View.OnClickListener {
    private View view;
    private TextView tv_user_phone;
    private DBUserBean dbUserBean;

    @Override
    public View initView(Bundle savedInstanceState) {
        view = View.inflate(context, R.layout.activity_account_and_security, null);
        getTitleMain().titleSetTitleText("账号与安全");
        getTitleMain().showChatAndClickListener(R.mipmap.button_chat);
        getTitleMain().titleLeftShowBack();
        getTitleMain().titleLeftShowBackOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountAndSecurityActivirty.this.finish();
            }
        });
        initView();
        return view;
    }

    private void initView() {
        dbUserBean = DBClient.getInstance().getCurrentUser();
        view.findViewById(R.id.ll_change_phone).setOnClickListener(this);
        view.findViewById(R.id.ll_change_password).setOnClickListener(this);
        tv_user_phone = (TextView) view.findViewById(R.id.tv_user_phone);
        String phone = dbUserBean.getMobile();
        if (!TextUtils.isEmpty(phone)) {
            if (phone.length() > 5) {
                // Keeps the first 3 and last 4 characters, so "13812345678" becomes "138" + "****"
                // + "5678". Numbers of 5 characters or fewer are shown unmasked, and an empty or
                // null number leaves the TextView's text as it is.
                tv_user_phone.setText(phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4, phone.length()));
            } else {
                tv_user_phone.setText(phone);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_change_password://修改密码
                startActivity(ChangePasswordActivirty.class);
                break;
            case R.id.ll_change_phone://修改手机号
                startActivity(ChangePhoneActivirty.class);
                break;
            default:
                break;
        }
    }
}
