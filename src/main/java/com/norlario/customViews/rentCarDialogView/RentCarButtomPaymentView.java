/*
 * Bottom panel for paying the rent. It holds amount and hint texts, the WX and ZFB payment
 * buttons, and a discount row with a text, a SwitchButton and an icon. Texts come in through
 * setters and taps reach the host through listener setters. The discount switch is handed out, so
 * the host reads or watches its state directly.
 */
package com.norlario.customViews.rentCarDialogView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norlario.R;
import com.kyleduo.switchbutton.SwitchButton;

public class RentCarButtomPaymentView extends RelativeLayout {
    private Context context;

    private TextView tv_rent_car_money;
    private TextView tv_rent_car_money_hint;
    private TextView tv_WX_payment;
    private TextView tv_ZFB_payment;

    private TextView tv_discount;
    private SwitchButton sb_discount;
    private ImageView iv_discount;

    public RentCarButtomPaymentView(Context context) {
        super(context);
        initView(context);
    }

    public RentCarButtomPaymentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RentCarButtomPaymentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        View.inflate(context, R.layout.view_activity_rent_car_buttom_payment, this);

        tv_rent_car_money = (TextView) findViewById(R.id.tv_rent_car_money);
        tv_rent_car_money_hint = (TextView) findViewById(R.id.tv_rent_car_money_hint);
        tv_WX_payment = (TextView) findViewById(R.id.tv_WX_payment);
        tv_ZFB_payment = (TextView) findViewById(R.id.tv_ZFB_payment);

        tv_discount = (TextView) findViewById(R.id.tv_discount);
        sb_discount = (SwitchButton) findViewById(R.id.sb_discount);
        iv_discount = (ImageView) findViewById(R.id.iv_discount);

    }

    /**
     * Writes to tv_discount, the text of the discount row, exactly as given.
     */
    public void setDiscountMoneyText(String state) {
        tv_discount.setText(state);
    }

    public void setMoneyText(String state) {
        tv_rent_car_money.setText(state);
    }

    public void setMoneyHintText(String state) {
        tv_rent_car_money_hint.setText(state);
    }

    public void setWXPaymentOnClickListener(OnClickListener listener) {
        tv_WX_payment.setOnClickListener(listener);
    }

    public void setZFBPaymentOnClickListener(OnClickListener listener) {
        tv_ZFB_payment.setOnClickListener(listener);
    }

    /**
     * Attached to iv_discount, not to the switch; changes to sb_discount are observed through
     * getSBDiscount.
     */
    public void setDiscountOnClickListener(OnClickListener listener) {
        iv_discount.setOnClickListener(listener);
    }

    /**
     * Returns the discount switch so the caller can read whether the discount is on.
     */
    public SwitchButton getSBDiscount() {
        return sb_discount;
    }
}
