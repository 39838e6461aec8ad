/*
 * Shows the screen after a bank card is bound, holding the MyBankCardBean passed in the
 * "myBankCardBean" extra. One button starts another binding and closes this screen. The other
 * returns the same bean to the caller as RESULT_OK and closes, so the caller can go on to a cash
 * withdrawal.
 */
package com.norlario.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.norlario.R;
import com.norlario.bean.MyBankCardBean;
import com.norlario.dialog.LodingDialog;

/**
 * Description: 绑定 银行卡  成功
 */
public class BindBankCardSuccessActivirty extends ActivityGlobalFrame implements View.OnClickListener{
    private View view;

    private LodingDialog dialog;

    private MyBankCardBean myBankCardBean;

    @Override
    public View initView(Bundle savedInstanceState) {
        view = View.inflate(context, R.layout.activity_bind_bank_card_success, null);
        getTitleMain().titleSetTitleText("完成");
        getTitleMain().showChatAndClickListener(R.mipmap.button_chat);
        getTitleMain().titleLeftShowBack();
        getTitleMain().titleLeftShowBackOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Null when the starter gave no such extra, and in that case the result sent back also
        // carries null.
        myBankCardBean = (MyBankCardBean) getIntent().getSerializableExtra("myBankCardBean");
        initView();
        return view;
    }

    private void initView() {
        view.findViewById(R.id.tv_bind_bank_card).setOnClickListener(this);
        view.findViewById(R.id.tv_take_cash).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_bind_bank_card:
                startActivity(BindBankCardActivirty.class);
                // Finishing after the start keeps this success screen out of the back stack behind
                // the new binding screen.
                finish();
                break;
            case R.id.tv_take_cash:
                // Only a caller that started this screen with startActivityForResult gets this
                // intent back through onActivityResult.
                setResult(RESULT_OK, new Intent().putExtra("myBankCardBean", myBankCardBean));
                finish();
                break;
            default:break;
        }
    }
}
