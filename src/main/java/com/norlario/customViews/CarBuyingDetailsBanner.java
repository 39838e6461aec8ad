/*
 * Image banner on ConvenientBanner that shows picture URLs, one per page. Each page is a
 * NetworkHolderView that loads its URL with Glide, using placeholder and failure images. Automatic
 * turning is stopped. The list made in initView is the page source until setBanner swaps in the
 * caller's list while keeping the current page. onTouchEvent takes every touch that reaches the
 * frame.
 */
package com.norlario.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bumptech.glide.Glide;
import com.norlario.R;

import java.util.ArrayList;
import java.util.List;

public class CarBuyingDetailsBanner extends FrameLayout {
    private List<String> list;

    private static final String TAG = "CarBuyingDetailsBanner";

    private ConvenientBanner convenientBanner;
    private String typeStatistic;

    private int red;
    private int green;
    private int gray;



    public CarBuyingDetailsBanner(Context context) {
        super(context);
        initView(context);
    }

    public CarBuyingDetailsBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CarBuyingDetailsBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }


    private void initView(Context context) {
        // Backing list shared with the banner through setPages; notifyDataSetChanged refills it in
        // place.
        list = new ArrayList<>();
        LayoutInflater.from(context).inflate(R.layout.view_layout_banner, this, true);
        convenientBanner = (ConvenientBanner) findViewById(R.id.convenientBanner);
        convenientBanner.setPages(
                new CBViewHolderCreator<CarBuyingDetailsBanner.NetworkHolderView>() {
                    @Override
                    public CarBuyingDetailsBanner.NetworkHolderView createHolder() {
                        return new CarBuyingDetailsBanner.NetworkHolderView();
                    }
                }, list);
        convenientBanner.stopTurning();
    }

    /**
     * 通知数据源改变
     * @param result
     */
    public void notifyDataSetChanged(List<String> result) {
        // result must not be null. Passing the backing list itself would clear it before addAll
        // and leave the banner empty.
        list.clear();
        list.addAll(result);
        convenientBanner.notifyDataSetChanged();
    }

    /**
     * Remembers the current page index, sets result as the source with a centred two-dot
     * indicator, and returns to that page. -1 means there is nothing to restore.
     */
    public void setBanner(List<String> result) {
        int currentItem = -1;
        if (convenientBanner != null) {
            currentItem = convenientBanner.getCurrentItem();
        }
        convenientBanner.setPages(new CBViewHolderCreator<CarBuyingDetailsBanner.NetworkHolderView>() {
            @Override
            public CarBuyingDetailsBanner.NetworkHolderView createHolder() {
                return new CarBuyingDetailsBanner.NetworkHolderView();
            }
        }, result);

        convenientBanner.setPageIndicator(new int[]{R.mipmap.icon_dot_gray, R.mipmap.icon_dot_blue});

        convenientBanner.setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);

        if (currentItem != -1) {
            convenientBanner.setcurrentitem(currentItem);
        }
    }

    /**
     * Compares match with preclose: equal gives gray, greater gives red and smaller gives green.
     * preclose 10.0 with match 12.5 gives red. The exact == on doubles treats 10.0 and 10.000001
     * as different.
     */
    private int getColor(double preclose, double match){
        return (match == preclose ? gray : (match > preclose ? red : green));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    /**
     * createView inflates one page and keeps its image view, and UpdateUI loads the URL for that
     * position into it.
     */
    public class NetworkHolderView implements Holder<String> {
        private ImageView iv_pic;
        private View view;

        @Override
        public View createView(Context context) {
            view = View.inflate(context,R.layout.item_activity_car_buying_details_banner,null);

            iv_pic = (ImageView) view.findViewById(R.id.iv_pic);

            return view;
        }

        @Override
        public void UpdateUI(final Context context, int position, final String data) {
            Glide.with(context)
                    .load(data)
                    .placeholder(R.mipmap.picture_loding)
                    .error(R.mipmap.picture_loadfail_rectangle)
                    .into(iv_pic);
        }
    }
}
