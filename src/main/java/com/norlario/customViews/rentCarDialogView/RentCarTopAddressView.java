/*
 * Inflates a two-row address panel, a start row and an end row each holding a text label. It hands
 * out the live row and label views through getters, so callers set text and tap listeners on them
 * directly. Changes made through the returned views show at once, because no copies are kept.
 */
package com.norlario.customViews.rentCarDialogView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norlario.R;

public class RentCarTopAddressView extends RelativeLayout {
    private Context context;

    private LinearLayout ll_start_address;
    private TextView tv_start_address;

    private LinearLayout ll_end_address;
    private TextView tv_end_address;

    public RentCarTopAddressView(Context context) {
        super(context);
        initView(context);
    }

    public RentCarTopAddressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RentCarTopAddressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_activity_rent_car_top_address,this);
        ll_start_address = (LinearLayout)findViewById(R.id.ll_start_address);
        tv_start_address = (TextView)findViewById(R.id.tv_start_address);

        ll_end_address = (LinearLayout)findViewById(R.id.ll_end_address);
        tv_end_address = (TextView)findViewById(R.id.tv_end_address);
    }

    /**
     * Returns the row container, not the label. A listener set on it reacts to taps anywhere in
     * the row, while text goes through getTVStartAddress.
     */
    public LinearLayout getLLStartAddress() {
        return ll_start_address;
    }

    public TextView getTVStartAddress() {
        return tv_start_address;
    }

    public LinearLayout getLLEndAddress() {
        return ll_end_address;
    }

    public TextView getTVEndAddress() {
        return tv_end_address;
    }
}
