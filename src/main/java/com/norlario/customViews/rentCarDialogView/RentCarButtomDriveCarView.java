/*
 * Bottom panel shown while driving the car. It holds lock, open-door and return buttons,
 * problem-feedback and navigation icons, and a text and image pair the host can change. Return,
 * feedback and navigation get their listeners through setters, while lock and open-door are
 * exposed as views so the host wires them directly. setIsSelect switches clickability for all five
 * controls at once.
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

public class RentCarButtomDriveCarView extends RelativeLayout {
    private Context context;

    private LinearLayout ll_revert_car;
    private LinearLayout ll_open_car_door;
    private LinearLayout ll_lock_car;

    private TextView tv_car_three_view;
    private ImageView iv_car_three_image;
    private ImageView iv_problemFeedback;
    private ImageView iv_navigation;

    public RentCarButtomDriveCarView(Context context) {
        super(context);
        initView(context);
    }

    public RentCarButtomDriveCarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RentCarButtomDriveCarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        View.inflate(context, R.layout.view_activity_rent_car_buttom_drive_car, this);

        iv_problemFeedback = (ImageView) findViewById(R.id.iv_problemFeedback);
        iv_navigation = (ImageView) findViewById(R.id.iv_navigation);
        ll_lock_car = (LinearLayout) findViewById(R.id.ll_lock_car);
        ll_open_car_door = (LinearLayout) findViewById(R.id.ll_open_car_door);
        ll_revert_car = (LinearLayout) findViewById(R.id.ll_revert_car);
        tv_car_three_view = (TextView) findViewById(R.id.tv_car_three_view);
        iv_car_three_image = (ImageView) findViewById(R.id.iv_car_three_image);
    }

    /**
     * Returned so the host sets its own listener; this class has no listener setter for the lock
     * or open-door buttons.
     */
    public LinearLayout getLockCarView() {
        return ll_lock_car;
    }

    public LinearLayout getOpenCarDoorView() {
        return ll_open_car_door;
    }

    public LinearLayout getRevertCarView() {
        return ll_revert_car;
    }

    public void setRevertCarOnClickListener(OnClickListener clickListener) {
        ll_revert_car.setOnClickListener(clickListener);
    }

    /**
     * Writes to tv_car_three_view; the paired image is set with setLongCarRentWhistleImage.
     */
    public void setLongCarRentWhistleContent(String string) {
        tv_car_three_view.setText(string);
    }

    /**
     * Expects a drawable resource ID, which is passed straight to setImageResource.
     */
    public void setLongCarRentWhistleImage(int drawableID) {
        iv_car_three_image.setImageResource(drawableID);
    }

    public void setProblemFeedbackOnClickListener(OnClickListener clickListener) {
        iv_problemFeedback.setOnClickListener(clickListener);
    }

    public void setNavigationOnClickListener(OnClickListener clickListener) {
        iv_navigation.setOnClickListener(clickListener);
    }

    /**
     * Covers all five controls but not the text or image. Because setOnClickListener marks a view
     * clickable, attaching a listener after setIsSelect(false) re-enables that control, so call
     * this after wiring the listeners.
     */
    public void setIsSelect(boolean select) {
        ll_revert_car.setClickable(select);
        ll_open_car_door.setClickable(select);
        ll_lock_car.setClickable(select);
        iv_problemFeedback.setClickable(select);
        iv_navigation.setClickable(select);
    }
}
