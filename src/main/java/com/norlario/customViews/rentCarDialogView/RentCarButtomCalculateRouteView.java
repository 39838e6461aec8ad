/*
 * Shows up to three calculated driving routes as a grid, plus a start-navigation button. The host
 * passes a SparseArray of route overlays to setAdapter, which stores the selected position and
 * builds MyAdapter. Later calls to notifyDataSetChanged change the selection and redraw the grid.
 * Each cell redraw recolors that cell's texts and also sets the transparency of the matching map
 * overlay, so the highlighted cell and the opaque route on the map stay in step. getTime turns
 * each route's duration into the time label shown in its cell.
 */
package com.norlario.customViews.rentCarDialogView;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.view.RouteOverLay;
import com.norlario.R;
import com.norlario.customViews.FixedHeightGridView;
import com.norlario.utils.StringUtils;

public class RentCarButtomCalculateRouteView extends RelativeLayout {
    private Context context;
    private FixedHeightGridView gridView;
    private LinearLayout ll_start_navigation;
    private TextView tv_start_navigation;
    /**
     * Grid position of the highlighted route, not a SparseArray key; getView compares it with the
     * cell position, and the default 0 highlights the first cell.
     */
    private int calculateRouteIndex = 0;

    private MyAdapter adapter;

    public RentCarButtomCalculateRouteView(Context context) {
        super(context);
        initView(context);
    }

    public RentCarButtomCalculateRouteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RentCarButtomCalculateRouteView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        View.inflate(context, R.layout.view_activity_rent_car_buttom_calculate_route, this);

        ll_start_navigation = (LinearLayout) findViewById(R.id.ll_start_navigation);
        tv_start_navigation = (TextView) findViewById(R.id.tv_start_navigation);
        gridView = (FixedHeightGridView) findViewById(R.id.gridView);
    }

    /**
     * @param navi 开始导航
     */
    public void setStartNavigationText(String navi) {
        tv_start_navigation.setText(navi);
    }

    public void setStartNavigationOnClickListener(OnClickListener clickListener) {
        ll_start_navigation.setOnClickListener(clickListener);
    }

    /**
     * Stores the selection before attaching the adapter, so the first getView pass already
     * highlights the right cell; a new adapter is built on every call.
     */
    public void setAdapter(SparseArray<RouteOverLay> routeOverlays, int calculateRouteIndex) {
        this.calculateRouteIndex = calculateRouteIndex;
        adapter = new MyAdapter(routeOverlays);
        gridView.setAdapter(adapter);
    }

    /**
     * Must only be called after setAdapter, because adapter is assigned nowhere else and would
     * still be null.
     */
    public void notifyDataSetChanged(int calculateRouteIndex) {
        this.calculateRouteIndex = calculateRouteIndex;
        adapter.notifyDataSetChanged();
    }

    public FixedHeightGridView getGridView() {
        return gridView;
    }

    /**
     * Treats time as seconds and leaves seconds out of the label. For example, 90061 gives day 1,
     * hour 3661/3600=1 and minute 61/60=1, so "1天1小时1分". 3700 gives "1小时1分", and 3600 gives
     * "1小时0分", since minutes always follow hours. 59 gives the less-than-a-minute label.
     */
    public String getTime(int time) {
        int day = time / 86400;
        int hour = time % 86400 / 3600;
        int minute = time % 86400 % 3600 / 60;
        int second = time % 86400 % 3600 % 60;
        String Time;
        if (day == 0) {
            if (hour == 0) {
                if (minute == 0) {
                    Time = "小于一分钟";
                } else {
                    Time = minute + "分";
                }
            } else {
                Time = hour + "小时" + minute + "分";
            }
        } else {
            Time = day + "天" + hour + "小时" + minute + "分";
        }
        return Time;
    }

    /**
     * Grid adapter over the route overlays; the two text colors are resolved once, in the
     * constructor.
     */
    private class MyAdapter extends BaseAdapter {
        private SparseArray<RouteOverLay> routeOverlays;
        private int app_main_color;
        private int gray_666666;

        public MyAdapter(SparseArray<RouteOverLay> routeOverlays) {
            this.routeOverlays = routeOverlays;
            app_main_color = getResources().getColor(R.color.app_main_color);
            gray_666666 = getResources().getColor(R.color.gray_666666);
        }

        @Override
        public int getCount() {
            // Caps the grid at three cells, matching the three names in getView; routes beyond the
            // third get no cell.
            return routeOverlays.size() <= 3 ? routeOverlays.size() : 3;
        }

        @Override
        public Object getItem(int i) {
            // Returns the SparseArray key (the route ID) at this position, not the overlay itself.
            return routeOverlays.keyAt(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            if (view == null) {
                // Inflated with no parent; the ViewHolder stored as the tag lets recycled views
                // skip the findViewById lookups.
                view = View.inflate(context, R.layout.view_activity_rent_car_buttom_item_calculate_route_content, null);
                viewHolder = new ViewHolder();

                viewHolder.tv_name = (TextView) view.findViewById(R.id.tv_name);
                viewHolder.tv_time = (TextView) view.findViewById(R.id.tv_time);
                viewHolder.tv_distance = (TextView) view.findViewById(R.id.tv_distance);

                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            viewHolder.tv_name.setTextColor(calculateRouteIndex == i ? app_main_color : gray_666666);
            viewHolder.tv_time.setTextColor(calculateRouteIndex == i ? app_main_color : gray_666666);
            viewHolder.tv_distance.setTextColor(calculateRouteIndex == i ? app_main_color : gray_666666);

            int routeID = routeOverlays.keyAt(i);
            // Side effect on the map: the selected route's overlay is fully opaque and the others
            // are drawn at 0.4, so every grid redraw also resyncs the map.
            routeOverlays.get(routeID).setTransparency(calculateRouteIndex == i ? 1f : 0.4f);
            AMapNaviPath aMapNaviPath = routeOverlays.get(routeID).getAMapNaviPath();
            // When the overlay has no path, none of the texts are set, so a recycled row keeps
            // what it last showed.
            if (aMapNaviPath != null) {
                String name = "";
                // Labels by position: 0 is the regular route, 1 is plan two and 2 is plan three;
                // getCount keeps positions within 0..2.
                switch (i) {
                    case 0:
                        name = "常规路线";
                        break;
                    case 1:
                        name = "方案二";
                        break;
                    case 2:
                        name = "方案三";
                        break;
                }

                int time = aMapNaviPath.getAllTime();
                int length = aMapNaviPath.getAllLength();

                viewHolder.tv_name.setText(name);
                viewHolder.tv_time.setText(getTime(time));
                // Under 1000 the raw meter count is shown with the meters suffix. Otherwise
                // length/1000.0 (2500 gives 2.5) is passed to StringUtils.getInterceptOne and the
                // kilometers suffix is added.
                viewHolder.tv_distance.setText(length < 1000 ? String.valueOf(length) + "米" : StringUtils.getInterceptOne(length / 1000.0) + "公里");
            }

            return view;
        }
    }

    private class ViewHolder {
        TextView tv_name;
        TextView tv_time;
        TextView tv_distance;
    }
}
