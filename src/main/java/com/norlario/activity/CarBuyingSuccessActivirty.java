/*
 * Shows the purchase-complete screen with two exits, going home or opening the order list. The
 * activity is the click listener for both buttons, and either choice finishes it.
 */
package com.norlario.activity;

import android.os.Bundle;
import android.view.View;

import com.norlario.R;
import com.norlario.dialog.LodingDialog;
import com.norlario.utils.ActivityManagerCarBuyingSuccessUtils;

/**
 * @描述 购车成功
 */
public class CarBuyingSuccessActivirty extends ActivityGlobalFrame implements View.OnClickListener {
    private View view;

    private LodingDialog dialog;

    @Override
    public View initView(Bundle savedInstanceState) {
        view = View.inflate(context, R.layout.activity_car_buying_success, null);

        getTitleMain().titleSetTitleText("完成");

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

        view.findViewById(R.id.tv_my_order).setOnClickListener(this);
        view.findViewById(R.id.tv_home).setOnClickListener(this);
    }

    /**
     * Home asks ActivityManagerCarBuyingSuccessUtils' app manager to finish all its activities and
     * then finishes this one; the order button opens MyOrderActivirty and closes this screen so
     * back does not return here.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_home:
                ActivityManagerCarBuyingSuccessUtils.getAppManager().finishAllActivity();
                finish();
                break;
            case R.id.tv_my_order:
                startActivity(MyOrderActivirty.class);
                finish();
                break;
        }
    }
}
