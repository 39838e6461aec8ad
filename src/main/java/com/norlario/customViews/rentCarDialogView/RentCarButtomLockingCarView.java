/*
 * Bottom panel for locking a car. It holds a LockingCarBanner of cars, a SwitchButton for the
 * no-deductible option with its price text, a lock button, a close icon and a prompt icon. Car
 * data reaches the banner through setBanner. The host reads the switch through getSbSafe and
 * receives taps through the three listener setters. Apart from the looked-up views, the panel
 * keeps no state of its own.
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
import com.norlario.bean.RentNearCarBean;
import com.norlario.customViews.LockingCarBanner;
import com.kyleduo.switchbutton.SwitchButton;

import java.util.List;

public class RentCarButtomLockingCarView extends RelativeLayout {
    private Context context;

    private LockingCarBanner lockingCarBanner;
    private SwitchButton sb_safe;
    private TextView tv_safe_money;
    private LinearLayout ll_locking_car;
    private ImageView iv_close;
    private ImageView iv_no_deductibles_prompt;

    public RentCarButtomLockingCarView(Context context) {
        super(context);
        initView(context);
    }

    public RentCarButtomLockingCarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RentCarButtomLockingCarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;

        View.inflate(context, R.layout.view_activity_rent_car_buttom_locking_car, this);

        lockingCarBanner = (LockingCarBanner) findViewById(R.id.lockingCarBanner);
        sb_safe = (SwitchButton) findViewById(R.id.sb_safe);
        tv_safe_money = (TextView) findViewById(R.id.tv_safe_money);
        ll_locking_car = (LinearLayout) findViewById(R.id.ll_locking_car);
        iv_close = (ImageView) findViewById(R.id.iv_close);
        iv_no_deductibles_prompt = (ImageView) findViewById(R.id.iv_no_deductibles_prompt);
    }

    /**
     * @param list 设置车辆信息
     */
    public void setBanner(List<RentNearCarBean.CarContent> list) {
        // Passes the list straight to the banner, so handling of an empty or null list is left to
        // LockingCarBanner.
        lockingCarBanner.setBanner(list);
    }

    /**
     * @return 车辆轮播控件
     */
    public LockingCarBanner getLockingCarBanner() {
        return lockingCarBanner;
    }

    /**
     * @return 是否购买不计免赔
     */
    public SwitchButton getSbSafe() {
        // Hands out the switch itself, so the caller can read isChecked and can also attach its
        // own change listener.
        return sb_safe;
    }

    /**
     * Sets the price text for the no-deductible option exactly as given.
     */
    public void setSafeMoney(String text) {
        tv_safe_money.setText(text);
    }

    /**
     * @param clickListener 锁定车辆回调
     */
    public void setLockingCarOnClickListener(OnClickListener clickListener) {
        ll_locking_car.setOnClickListener(clickListener);
    }

    /**
     * @param clickListener 关闭整个界面
     */
    public void setCloseLockingCarOnClickListener(OnClickListener clickListener) {
        iv_close.setOnClickListener(clickListener);
    }

    /**
     * @param clickListener 详细介绍不计免赔的场景
     */
    public void setNoDeductiblesPromptOnClickListener(OnClickListener clickListener) {
        iv_no_deductibles_prompt.setOnClickListener(clickListener);
    }
}
