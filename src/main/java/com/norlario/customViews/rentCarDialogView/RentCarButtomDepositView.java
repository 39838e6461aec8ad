/*
 * Bottom panel for paying a deposit: it shows an amount text and exposes the WX and ZFB payment
 * views so the host attaches their listeners. Unlike the deposit-and-arrears panel, the amount
 * sits directly in this layout rather than in a list header.
 */
package com.norlario.customViews.rentCarDialogView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norlario.R;

public class RentCarButtomDepositView extends RelativeLayout {
    private Context context;
    private TextView tv_WX_payment;
    private TextView tv_ZFB_payment;
    private TextView tv_payment_amount;

    public RentCarButtomDepositView(Context context) {
        super(context);
        initView(context);
    }

    public RentCarButtomDepositView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RentCarButtomDepositView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        View.inflate(context, R.layout.view_activity_rent_car_buttom_deposit, this);

        tv_WX_payment = (TextView) findViewById(R.id.tv_WX_payment);
        tv_ZFB_payment = (TextView) findViewById(R.id.tv_ZFB_payment);
        tv_payment_amount = (TextView) findViewById(R.id.tv_payment_amount);
    }

    public TextView getWXPaymentView() {
        return tv_WX_payment;
    }

    public TextView getZFBPaymentView() {
        return tv_ZFB_payment;
    }

    /**
     * Shows the amount exactly as given; any formatting or currency text is the caller's job.
     */
    public void setPaymentAmountText(String amount) {
        tv_payment_amount.setText(amount);
    }
}
