/*
 * Bottom panel used around opening the car door. It has an open-door button, a car-whistle button
 * with a changeable label, and problem-feedback and navigation icons. Each control gets its
 * listener through its own setter. setOpenCarDoorOnClickListenerIsCheck enables or disables the
 * two main buttons together.
 */
package com.norlario.customViews.rentCarDialogView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norlario.R;

public class RentCarButtomOpenCarDoorView extends RelativeLayout {
    private Context context;

    private ImageView iv_problemFeedback;
    private ImageView iv_navigation;

    private LinearLayout ll_open_car_door;
    private LinearLayout ll_car_whistle;

    private TextView tv_whistle;

    public RentCarButtomOpenCarDoorView(Context context) {
        super(context);
        initView(context);
    }

    public RentCarButtomOpenCarDoorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RentCarButtomOpenCarDoorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        View.inflate(context, R.layout.view_activity_rent_car_buttom_open_car_door, this);

        iv_problemFeedback = (ImageView) findViewById(R.id.iv_problemFeedback);
        iv_navigation = (ImageView) findViewById(R.id.iv_navigation);
        ll_open_car_door = (LinearLayout) findViewById(R.id.ll_open_car_door);
        ll_car_whistle = (LinearLayout) findViewById(R.id.ll_car_whistle);
        tv_whistle = (TextView) findViewById(R.id.tv_whistle);

    }

    public void setProblemFeedbackOnClickListener(OnClickListener listener) {
        iv_problemFeedback.setOnClickListener(listener);
    }

    public void setNavigationOnClickListener(OnClickListener listener) {
        iv_navigation.setOnClickListener(listener);
    }

    public void setOpenCarDoorOnClickListener(OnClickListener listener) {
        ll_open_car_door.setOnClickListener(listener);
    }

    public void setCarWhistleOnClickListener(OnClickListener listener) {
        ll_car_whistle.setOnClickListener(listener);
    }

    /**
     * Sets the label in tv_whistle, inside the whistle button, exactly as given; the host uses it
     * to show the button's current state.
     */
    public void setWhistleText(String state) {
        tv_whistle.setText(state);
    }

    /**
     * @param listener 是否可点击
     */
    public void setOpenCarDoorOnClickListenerIsCheck(boolean listener) {
        // Only the open-door and whistle buttons change, and the feedback and navigation icons
        // stay clickable. Because setOnClickListener marks a view clickable again, set the
        // listeners before disabling the buttons.
        ll_open_car_door.setClickable(listener);
        ll_car_whistle.setClickable(listener);
    }
}
