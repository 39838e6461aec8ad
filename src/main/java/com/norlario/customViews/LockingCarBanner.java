/*
 * Shows nearby cars as pages of a ConvenientBanner, with each page built and filled by the inner
 * NetworkHolderView from one RentNearCarBean.CarContent. initView inflates the layout and binds
 * the banner to the internal list with turning stopped. notifyDataSetChanged copies new items into
 * that internal list and refreshes the banner. setBanner instead rebinds the banner to the
 * caller's list, adds centred dot indicators and puts back the page that was showing. The view
 * consumes every touch that reaches its own onTouchEvent.
 */
package com.norlario.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bumptech.glide.Glide;
import com.norlario.R;
import com.norlario.bean.RentNearCarBean;
import com.norlario.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 近锁车轮播banner
 */
public class LockingCarBanner extends FrameLayout {

    /**
     * Page source handed to the banner in initView; it starts empty, so the banner shows no pages
     * until setBanner or notifyDataSetChanged supplies data.
     */
    private List<RentNearCarBean.CarContent> list;

    /**
     * Found in the inflated layout by initView; every public method dereferences it, so it is set
     * before any of them can run.
     */
    private ConvenientBanner convenientBanner;


    public LockingCarBanner(Context context) {
        super(context);
        initView(context);
    }

    public LockingCarBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LockingCarBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Inflation must come before findViewById, because the banner exists only once
     * view_layout_banner is attached to this view.
     */
    private void initView(Context context) {
        list = new ArrayList<>();
        LayoutInflater.from(context).inflate(R.layout.view_layout_banner, LockingCarBanner.this, true);

        convenientBanner = (ConvenientBanner) findViewById(R.id.convenientBanner);

        //设置数据
            /* @param holderCreator
            * @param 数据源
            */

        convenientBanner.setPages(
                new CBViewHolderCreator<NetworkHolderView>() {
                    @Override
                    public NetworkHolderView createHolder() {
                        return new NetworkHolderView();
                    }
                },
                list);

        convenientBanner.stopTurning();
    }
    /**
     * Refreshes the banner after replacing the contents of the internal list with result; a null
     * result would throw in addAll.
     */
    public void notifyDataSetChanged(List<RentNearCarBean.CarContent> result){
        // The identity check matters because clearing first would empty result as well when it is
        // the same object, and then addAll would add nothing back.
        if (result != list) {
            list.clear();
            list.addAll(result);
        }
        convenientBanner.notifyDataSetChanged();
    }

    public void setBanner(List<RentNearCarBean.CarContent> result) {

        // -1 marks "no page read" so that the restore step below is skipped when the banner is
        // null.
        int index=-1;

        if (convenientBanner != null) {
            index=convenientBanner.getCurrentItem();
        }

        //设置数据
            /* @param holderCreator
            * @param 数据源
            */

        convenientBanner.setPages(
                new CBViewHolderCreator<NetworkHolderView>() {
                    @Override
                    public NetworkHolderView createHolder() {
                        return new NetworkHolderView();
                    }
                },
                result);


            // 设置两个点图片作为切换指示器，不设置则没有指示器
            convenientBanner.setPageIndicator(new int[]{R.mipmap.icon_dot_gray, R.mipmap.icon_dot_blue});
            // 设置指示器的方向
            convenientBanner.setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);
        // Reapplies the page index taken before setPages; for example, if page 2 was showing,
        // setcurrentitem(2) is called after the rebind.
        if (index!=-1) {
            convenientBanner.setcurrentitem(index);
        }
    }

    public ConvenientBanner getConvenientBanner() {
        return convenientBanner;
    }

    /**
     * 消费全部触摸事件
     *
     * @param ev 事件
     * @return 始终为 true
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {


        // Returning true stops touches that reach this view from going on to views behind it.
        return true;

    }

    /**
     * The banner creates one holder per page through the creators above. createView inflates the
     * item layout and caches its child views in these fields, so it must run before UpdateUI on
     * the same holder.
     */
    public class NetworkHolderView implements com.bigkoo.convenientbanner.holder.Holder<RentNearCarBean.CarContent> {


        private ImageView iv_pic;
        private TextView tv_car_name, tv_minute_price, tv_car_information,
                tv_estimate_money;

        private LinearLayout ll_estimate_money;
        private View view;

        @Override
        public View createView(Context context) {

            view = View.inflate(context, R.layout.item_activity_rent_car_locking_car_banner, null);

            iv_pic = (ImageView) view.findViewById(R.id.iv_pic);
            tv_car_name = (TextView) view.findViewById(R.id.tv_car_name);
            tv_minute_price = (TextView) view.findViewById(R.id.tv_minute_price);
            tv_car_information = (TextView) view.findViewById(R.id.tv_car_information);
            ll_estimate_money = (LinearLayout) view.findViewById(R.id.ll_estimate_money);
            tv_estimate_money = (TextView) view.findViewById(R.id.tv_estimate_money);

            return view;
        }

        /**
         * Fills the cached views for the car at position; data must be non-null because getBrand
         * is called on it without a check.
         */
        @Override
        public void UpdateUI(Context context, final int position, final RentNearCarBean.CarContent data) {
            tv_car_name.setText(data.getBrand());

            // When there is no lease billing, the price text is left as it was and no remark is
            // set.
            if (data.getLeaseBilling() != null)
                tv_minute_price.setText(data.getLeaseBilling().getRemark());

            // 预估总金额
            long money = data.getMoney();
            // A money value of 0 hides the estimate row, but the text below is still set, so the
            // row holds 0.0 formatted if it is shown later.
            if (money != 0) {
                ll_estimate_money.setVisibility(VISIBLE);
            } else {
                ll_estimate_money.setVisibility(GONE);
            }

            // The value is divided by 100.0 before formatting; for example, 1234 becomes 12.34 and
            // is passed to getInterceptTwo.
            tv_estimate_money.setText(StringUtils.getInterceptTwo(money / 100.0));

            // Joins the power percentage and range into one line, for example power 80 and mileage
            // 120 give 电量80%  续航里程120km.
            tv_car_information.setText("电量" + data.getPower() + "%  " + "续航里程" + data.getMileage() + "km");

            // Glide shows the loading placeholder until the image arrives and the fail image if
            // the load fails.
            Glide.with(context).load(data.getImage()).placeholder(R.mipmap.picture_loding).error(R.mipmap.picture_loadfail_rectangle).into(iv_pic);

        }
    }
}
