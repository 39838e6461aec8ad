/*
 * Inflates a panel that shows a distance string and a return-car button, and exposes only a text
 * setter and a listener setter. The string is shown exactly as given, so the caller must add any
 * unit or formatting.
 */
package com.norlario.customViews.rentCarDialogView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norlario.R;

public class RentCarTopNearCarDistanceView extends RelativeLayout {
    private Context context;

    private TextView tv_distance;
    private TextView tv_return_car;

    public RentCarTopNearCarDistanceView(Context context) {
        super(context);
        initView(context);
    }

    public RentCarTopNearCarDistanceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RentCarTopNearCarDistanceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_activity_rent_car_top_near_car_distance,this);
        tv_distance = (TextView) findViewById(R.id.tv_distance);
        tv_return_car = (TextView) findViewById(R.id.tv_return_car);
    }

    public void setDistance(String distance) {
        tv_distance.setText(distance);
    }

    /**
     * Attaching a listener also makes the button clickable. Passing null removes the handler, but
     * the button stays clickable.
     */
    public void setReturnCarOnClickListener(OnClickListener onClickListener) {
        tv_return_car.setOnClickListener(onClickListener);
    }
}
