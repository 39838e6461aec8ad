/*
 * Bottom panel for checking car information, wrapping three action buttons and the tv_kftel text
 * from its layout. The host attaches a click listener to each button through its setter and fills
 * tv_kftel through setKFTelText. setNoSelect turns all three buttons on or off together.
 */
package com.norlario.customViews.rentCarDialogView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norlario.R;

public class RentCarButtomCheckCarInformationView extends RelativeLayout {
    private Context context;

    private TextView tv_lower_car;
    private TextView tv_problem_feedback;
    private TextView tv_open_car;
    private TextView tv_kftel;

    public RentCarButtomCheckCarInformationView(Context context) {
        super(context);
        initView(context);
    }

    public RentCarButtomCheckCarInformationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RentCarButtomCheckCarInformationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        View.inflate(context, R.layout.view_activity_rent_car_buttom_check_car_information, this);

        tv_lower_car = (TextView) findViewById(R.id.tv_lower_car);
        tv_problem_feedback = (TextView) findViewById(R.id.tv_problem_feedback);
        tv_open_car = (TextView) findViewById(R.id.tv_open_car);
        tv_kftel = (TextView) findViewById(R.id.tv_kftel);
    }

    public void setLowerCarOnClickListener(OnClickListener listener) {
        tv_lower_car.setOnClickListener(listener);
    }

    public void setProblemFeedbackOnClickListener(OnClickListener listener) {
        tv_problem_feedback.setOnClickListener(listener);
    }

    public void setOpenCarOnClickListener(OnClickListener listener) {
        tv_open_car.setOnClickListener(listener);
    }

    /**
     * @param clickable 三个按钮是否可点击
     */
    public void setNoSelect(boolean clickable) {
        // Only the three buttons change, and tv_kftel is left alone. On Android,
        // setOnClickListener makes a view clickable again, so attaching a listener after
        // setNoSelect(false) re-enables that button; disable only after wiring.
        tv_lower_car.setClickable(clickable);
        tv_problem_feedback.setClickable(clickable);
        tv_open_car.setClickable(clickable);
    }

    public void setKFTelText(String text) {
        tv_kftel.setText(text);
    }
}
