/*
 * Shows the car-buying process screen: a static layout under a title bar with a chat button and a
 * back button that closes it.
 */
package com.norlario.activity;

import android.os.Bundle;
import android.view.View;

import com.norlario.R;
import com.norlario.dialog.LodingDialog;

/**
 * @描述 买车流程
 */
public class CarBuyingProcessActivirty extends ActivityGlobalFrame {
    private View view;

    private LodingDialog dialog;

    @Override
    public View initView(Bundle savedInstanceState) {
        view = View.inflate(context, R.layout.activity_car_buying_process, null);

        getTitleMain().titleSetTitleText("购车流程");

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

    /**
     * Empty: beyond the inflated layout there are no views to bind or data to load.
     */
    private void initView() {


    }
}
