/*
 * Inflates a panel for a held car that shows a remark, a car index and a plate number, plus a
 * cancel button whose listener, visibility and clickability callers control. Each setter writes
 * straight into one child view found once in initView, which every constructor runs first.
 */
package com.norlario.customViews.rentCarDialogView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norlario.R;

public class RentCarTopLockingCarAddressView extends RelativeLayout {
    private Context context;

    private TextView tv_remark;
    private TextView tv_car_index;
    private TextView tv_plate_no;
    private TextView tv_cancel_reser_car;

    public RentCarTopLockingCarAddressView(Context context) {
        super(context);
        initView(context);
    }

    public RentCarTopLockingCarAddressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RentCarTopLockingCarAddressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_activity_rent_car_top_locking_car_address,this);
        tv_remark = (TextView) findViewById(R.id.tv_remark);
        tv_car_index = (TextView) findViewById(R.id.tv_car_index);
        tv_plate_no = (TextView) findViewById(R.id.tv_plate_no);
        tv_cancel_reser_car = (TextView) findViewById(R.id.tv_cancel_reser_car);
    }

    public void setRemarkText(String remark) {
        tv_remark.setText(remark);
    }

    public void setCarIndexText(String carIndex) {
        tv_car_index.setText(carIndex);
    }

    public void setPlateNoText(String plateNo) {
        tv_plate_no.setText(plateNo);
    }

    public void setCancelReserCarOnClickListener(OnClickListener onClickListener) {
        tv_cancel_reser_car.setOnClickListener(onClickListener);
    }

    /**
     * Takes View.VISIBLE, View.INVISIBLE or View.GONE. GONE also frees the button's space in the
     * layout, while INVISIBLE keeps it.
     */
    public void setCancelReserCarVisibility(int visibility) {
        tv_cancel_reser_car.setVisibility(visibility);
    }

    /**
     * Toggles whether the cancel button reacts to taps without hiding it. Because
     * setOnClickListener turns clickability back on, a later listener call overrides a false
     * passed here.
     */
    public void setIsCancelReserCarOnClickListener(boolean isSuccess) {
        tv_cancel_reser_car.setClickable(isSuccess);
    }
}
