/*
 * Inflates a panel with two address lines and exposes one text setter per line, each writing
 * straight into the label found in initView. The two lines are not linked, so callers set each one
 * on its own, and a line that is never set keeps whatever text the layout gives it.
 */
package com.norlario.customViews.rentCarDialogView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norlario.R;

public class RentCarTopReturnCarDistanceView extends RelativeLayout {
    private Context context;

    private TextView tv_address_1;
    private TextView tv_address_2;

    public RentCarTopReturnCarDistanceView(Context context) {
        super(context);
        initView(context);
    }

    public RentCarTopReturnCarDistanceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RentCarTopReturnCarDistanceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_activity_rent_car_top_return_car_distance,this);
        tv_address_1 = (TextView) findViewById(R.id.tv_address_1);
        tv_address_2 = (TextView) findViewById(R.id.tv_address_2);
    }

    /**
     * Fills the first line; setAddressTwoText fills the second. The text is shown as passed, with
     * no trimming or formatting here.
     */
    public void setAddressOneText(String address) {
        tv_address_1.setText(address);
    }

    public void setAddressTwoText(String address) {
        tv_address_2.setText(address);
    }
}
