/*
 * Shows one location from a chat message on an AMap map. initView reads the location object from
 * the intent extra "dbLocationMessageBoby", places a marker at its latitude and longitude, and
 * animates the camera to it. A white panel pinned over the bottom of the map shows the location's
 * name and address. The MapView is built in code, so this class must pass each lifecycle step on
 * to it: onCreate in initView, then onResume, onPause and onDestroy.
 */
package com.norlario.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.norlario.ConvenientApplication;
import com.norlario.R;
import com.db.messageEntity.message.DBLocationMessageBoby;

/**
 * 查看聊天中的位置消息：地图上标出位置，底部显示名称和地址
 */
public class ShowLocationActivity extends ActivityGlobalFrame {
    /**
     * Created in initView; the lifecycle overrides below call it directly and rely on initView
     * having run first.
     */
    private MapView mapView;
    private AMap aMap;

    @Override
    public View initView(Bundle savedInstanceState) {
        getTitleMain().titleSetTitleText("位置信息");
        getTitleMain().titleLeftShowBack();
        getTitleMain().titleLeftShowBackOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Null when the extra is missing; the else branch below handles that case.
        DBLocationMessageBoby dbLocationMessageBoby = (DBLocationMessageBoby) getIntent().getSerializableExtra("dbLocationMessageBoby");

        FrameLayout view = new FrameLayout(context);
        mapView = new MapView(context);
        // 此方法必须调用
        mapView.onCreate(savedInstanceState);
        // The map is added to the FrameLayout first, so the address panel added later is drawn on
        // top of it.
        view.addView(mapView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Taken only after mapView.onCreate, which must run before the map is used.
        aMap = mapView.getMap();

        // 底部的名称和地址
        LinearLayout ll_address = new LinearLayout(context);
        ll_address.setOrientation(LinearLayout.VERTICAL);
        ll_address.setBackgroundColor(Color.WHITE);
        // 15dp is converted to pixels, so the padding looks the same on screens of any density.
        int padding = ConvenientApplication.dpToPx(15);
        ll_address.setPadding(padding, padding, padding, padding);
        TextView tv_name = new TextView(context);
        tv_name.setTextSize(16);
        tv_name.setTextColor(getResources().getColor(R.color.black_333333));
        TextView tv_address = new TextView(context);
        tv_address.setTextSize(13);
        tv_address.setTextColor(getResources().getColor(R.color.gray_999999));
        ll_address.addView(tv_name);
        ll_address.addView(tv_address);
        // WRAP_CONTENT height with Gravity.BOTTOM keeps the panel as tall as its two text lines
        // and pins it to the bottom edge over the map.
        view.addView(ll_address, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        if (dbLocationMessageBoby != null) {
            tv_name.setText(TextUtils.isEmpty(dbLocationMessageBoby.getName()) ? "" : dbLocationMessageBoby.getName());
            tv_address.setText(TextUtils.isEmpty(dbLocationMessageBoby.getAddress()) ? "" : dbLocationMessageBoby.getAddress());
            // Latitude is passed first and longitude second, matching the LatLng constructor.
            LatLng latLng = new LatLng(dbLocationMessageBoby.getLatitude(), dbLocationMessageBoby.getLongitude());
            aMap.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_map_current_index)));
            // Zoom 16 gives a street-level view centred on the marker.
            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16f));
        } else {
            // No marker is added and the camera keeps the map's default view; the address line
            // stays empty.
            tv_name.setText("位置信息为空");
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        // The map is destroyed before super.onDestroy, the reverse of the order used in onResume
        // and onPause.
        mapView.onDestroy();
        super.onDestroy();
    }
}
