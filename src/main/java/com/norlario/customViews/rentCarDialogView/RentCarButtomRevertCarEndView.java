/*
 * Inflates a bottom bar with a feedback icon, a navigation icon and two tappable rows, and exposes
 * them only through listener setters and one clickable toggle, so callers never touch the child
 * views. All three constructors run the same initView, which fills the fields that the setters
 * dereference.
 */
package com.norlario.customViews.rentCarDialogView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norlario.R;

public class RentCarButtomRevertCarEndView extends RelativeLayout {
    private Context context;

    private ImageView iv_problemFeedback;
    private ImageView iv_navigation;
    private LinearLayout ll_back;
    private LinearLayout ll_end_journeys;

    public RentCarButtomRevertCarEndView(Context context) {
        super(context);
        initView(context);
    }

    public RentCarButtomRevertCarEndView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RentCarButtomRevertCarEndView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        // Inflating with this as root attaches the layout's children to this view, which is why
        // the findViewById calls below find them. An id missing from the layout leaves its field
        // null, and the matching setter would then throw.
        LayoutInflater.from(context).inflate(R.layout.view_activity_rent_car_buttom_revert_car_end,this);
        iv_problemFeedback = (ImageView) findViewById(R.id.iv_problemFeedback);
        iv_navigation = (ImageView) findViewById(R.id.iv_navigation);
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_end_journeys = (LinearLayout) findViewById(R.id.ll_end_journeys);
    }

    public void setProblemFeedbackOnClickListener(OnClickListener onClickListener) {
        iv_problemFeedback.setOnClickListener(onClickListener);
    }

    public void setNavigationOnClickListener(OnClickListener onClickListener) {
        iv_navigation.setOnClickListener(onClickListener);
    }

    public void setBackOnClickListener(OnClickListener onClickListener) {
        ll_back.setOnClickListener(onClickListener);
    }

    public void setEndJourneysOnClickListener(OnClickListener onClickListener) {
        ll_end_journeys.setOnClickListener(onClickListener);
    }

    /**
     * Enables or disables taps on the back row and the end-journey row together; the two icons are
     * left alone. Android's setOnClickListener makes a view clickable again, so call this with
     * false after attaching listeners, or the listener call undoes it.
     */
    public void setNoSelectds(boolean isSuccess) {
        ll_end_journeys.setClickable(isSuccess);
        ll_back.setClickable(isSuccess);
    }
}
