/*
 * Bottom panel for paying a deposit and outstanding charges: a list plus the WX and ZFB payment
 * views from its layout. The views are handed out as they are, so the host sets the list adapter
 * and the payment listeners itself. getListViewHeaderView builds a separate header row that shows
 * an amount.
 */
package com.norlario.customViews.rentCarDialogView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norlario.R;

public class RentCarButtomDepositAndArrearsView extends RelativeLayout {
    private Context context;
    private ListView listView;
    private TextView tv_WX_payment;
    private TextView tv_ZFB_payment;

    public RentCarButtomDepositAndArrearsView(Context context) {
        super(context);
        initView(context);
    }

    public RentCarButtomDepositAndArrearsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RentCarButtomDepositAndArrearsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        View.inflate(context, R.layout.view_activity_rent_car_buttom_deposit_and_arrears, this);

        listView = (ListView) findViewById(R.id.listView);
        tv_WX_payment = (TextView) findViewById(R.id.tv_WX_payment);
        tv_ZFB_payment = (TextView) findViewById(R.id.tv_ZFB_payment);
    }

    /**
     * Returns the ListView from the layout; the host supplies its adapter and any header.
     */
    public ListView getListVie() {
        return listView;
    }

    public TextView getWXPaymentView() {
        return tv_WX_payment;
    }

    public TextView getZFBPaymentView() {
        return tv_ZFB_payment;
    }

    /**
     * Inflates a new header with no parent on every call, so the caller must add it to the list
     * itself, and repeated calls give separate headers.
     */
    public View getListViewHeaderView(String amount) {
        View head = View.inflate(context, R.layout.listview_head_activity_rent_car, null);
        TextView tv_payment_amount = (TextView) head.findViewById(R.id.tv_payment_amount);
        tv_payment_amount.setText(amount);
        return head;
    }
}
