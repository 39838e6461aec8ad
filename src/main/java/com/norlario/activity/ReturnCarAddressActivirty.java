/*
 * Shows a map for picking where to return a rented car: it finds the user's position, fills the
 * top address view's start field from a reverse-geocode of the first fix, and draws nearby parking
 * lots as markers showing their free-space counts. initView(Bundle) builds the title bar and the
 * top address view first and then sets up the map, whose location listener starts the geocode and
 * the parking-lot request only once. Choosing a start or end address in ChoiceAddressActivity
 * (request codes 1001 and 1002) sends back an AddressBean and starts a new parking-lot request
 * around that point. Each request shows the shared loading dialog, and each of its three callbacks
 * dismisses it.
 */
package com.norlario.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.norlario.R;
import com.norlario.bean.AddressBean;
import com.norlario.bean.RentNearParkBean;
import com.norlario.customViews.rentCarDialogView.RentCarTopAddressView;
import com.norlario.dialog.LodingDialog;
import com.norlario.utils.DialogUtils;
import com.norlario.utils.JsonPaserUtils;
import com.norlario.utils.NetWorkConvenientUtils;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Function:还车地址选择
 */
public class ReturnCarAddressActivirty extends ActivityGlobalFrame implements GeocodeSearch.OnGeocodeSearchListener, AMap.OnMyLocationChangeListener {

    /**
     * Root view inflated in initView(Bundle) and searched with findViewById; the marker loop in
     * rentNearParkRequest declares its own local view that hides this field.
     */
    private View view;
    private RelativeLayout rl_bottom_dialog_container, rl_top_dialog_container;
    private RentCarTopAddressView rentCarTopAddressView;
    //地图相关
    private MapView mapView;
    private AMap aMap;
    private GeocodeSearch geocoderSearch;
    /**
     * Set on the first fix with positive latitude and never reset, so later fixes only update
     * myLocation.
     */
    private boolean isSuccessFirstLocation = false;
    /**
     * Holds the latest fix with positive latitude; it is replaced on every such update.
     */
    private Location myLocation;
    /**
     * Created in initView() and shared by every parking-lot request.
     */
    private LodingDialog dialog;//加载对话框

    @Override
    public View initView(Bundle savedInstanceState) {
        view = View.inflate(context, R.layout.activity_rent_car, null);
        getTitleMain().titleSetTitleText("还车点");
        getTitleMain().showChatAndClickListener(R.mipmap.button_chat);
        getTitleMain().titleLeftShowBack();
        getTitleMain().titleLeftShowBackOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // initView() runs first because it creates rentCarTopAddressView and dialog, which the
        // location callback uses once the map starts sending fixes.
        initView();
        intViewMap(savedInstanceState);
        return view;
    }


    private void initView() {
        dialog = DialogUtils.createLodingDialog(context);
        rl_bottom_dialog_container = (RelativeLayout) view.findViewById(R.id.rl_bottom_dialog_container);
        rl_top_dialog_container = (RelativeLayout) view.findViewById(R.id.rl_top_dialog_container);
        // getTopAddressView() empties the container before returning the single reused address
        // view.
        rl_top_dialog_container.addView(getTopAddressView());
        //弹出上边的容器
        showAnimator(rl_top_dialog_container, -rl_top_dialog_container.getHeight(), 0);
    }

    //初始化地图
    private void intViewMap(Bundle savedInstanceState) {

        geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(this);
        mapView = (MapView) view.findViewById(R.id.mapView);
        // 此方法必须调用
        mapView.onCreate(savedInstanceState);
        //初始化地图对象
        aMap = mapView.getMap();
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        // Asks for a location update every 2000 ms.
        myLocationStyle.interval(2000);
        myLocationStyle.myLocationType(6);
        // 隐藏定位蓝点
        myLocationStyle.showMyLocation(false);
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_map_current_index));
        myLocationStyle.strokeColor(android.R.color.transparent);
        myLocationStyle.radiusFillColor(android.R.color.transparent);
        myLocationStyle.strokeWidth(0);
        aMap.setMyLocationStyle(myLocationStyle);
        // Hides the map's own locate button; the camera is moved from code instead.
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        // Turns on location, which starts the onMyLocationChange callbacks handled below.
        aMap.setMyLocationEnabled(true);
        aMap.setOnMyLocationChangeListener(this);
        // 拦截标记点击
        aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {

                // Returning true consumes the click, so the map's default marker handling does not
                // run for parking markers.
                return true;
            }
        });
    }

    //响应逆地理编码
    public void geoAddress(LatLonPoint latLonPoint) {
        // 第一个参数表示一个Latlng(经纬度)，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);
        // The query is asynchronous; its result comes back in onRegeocodeSearched.
        geocoderSearch.getFromLocationAsyn(query);
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // Only rCode 1000 is taken as success; any other code only sets the hint on the start
        // field.
        if (rCode == 1000) {
            if (result != null && result.getRegeocodeAddress() != null && result.getRegeocodeAddress().getPois() != null && result.getRegeocodeAddress().getPois().size() > 0) {
                // The text is replaced only while it still reads the placeholder and the first POI
                // has a title, so an address the user already chose is not overwritten; otherwise
                // only the hint changes. If the POI list is empty, nothing changes.
                if (rentCarTopAddressView.getTVStartAddress().getText().toString().equals("正在定位...") && !TextUtils.isEmpty(result.getRegeocodeAddress().getPois().get(0).getTitle())) {
                    rentCarTopAddressView.getTVStartAddress().setText(result.getRegeocodeAddress().getPois().get(0).getTitle());
                } else {
                    rentCarTopAddressView.getTVStartAddress().setHint("请选择您的出发地点...");
                }
            }
        } else {
            rentCarTopAddressView.getTVStartAddress().setHint("请选择您的出发地点...");
        }
    }

    /**
     * Only reverse queries are sent from this class, so this forward-geocode callback has no work
     * to do.
     */
    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

    }

    //定位返回经纬度回调函数
    @Override
    public void onMyLocationChange(Location location) {
        // A fix with latitude 0 or below counts as a failure, so a fix at latitude -33.9 would
        // also go to the else branch.
        if (location.getLatitude() > 0) {
            myLocation = location;
            //如果没有成功定位 则定位
            if (!isSuccessFirstLocation) {
                //标记已成功定位
                isSuccessFirstLocation = true;
                double latitude = location.getLatitude();
                double longitude = location.getLongitude();
                // The geocode, the camera move to zoom 16 and the parking-lot request happen only
                // for this first good fix.
                geoAddress(new LatLonPoint(latitude, longitude));
                LatLng curLatlng = new LatLng(latitude, longitude);
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(curLatlng, 16f));
                //请求附近的停车场
                rentNearParkRequest(latitude, longitude);
            }
        } else {
            //地图定位失败
            String startAddress = rentCarTopAddressView.getTVStartAddress().getText().toString();
            // Only the placeholder is replaced, and here the message is set as text rather than as
            // a hint.
            if ("正在定位...".equals(startAddress)) {
                rentCarTopAddressView.getTVStartAddress().setText("请选择您的出发地点...");
            }
        }
    }

    /**
     * 请求附近的停车场
     */
    private void rentNearParkRequest(final double latitude, final double longitude) {
        // The dialog stays up until one of the three callbacks below dismisses it.
        dialog.show();
        Map<String, String> maps = new HashMap<String, String>();
        maps.put("longitude", String.valueOf(longitude));
        maps.put("latitude", String.valueOf(latitude));
        // A very large search radius, sent as a string like the coordinates.
        maps.put("maxDistance", "99999999");//最远距离
        NetWorkConvenientUtils.sentPostRequestConvenient(context, "http://app.rideshare.example/api/v1", maps, "/rent/near/park", NetWorkConvenientUtils.DEFAULT_TIMEOUT, new NetWorkConvenientUtils.NewsNetWorkCallback() {
            @Override
            public void onError(String code, String msg) {
                dialog.dismiss();
                DialogUtils.createHintDialog(context, msg);
            }

            @Override
            public void onCompleted(String result) {
                // TypeToken keeps the generic ArrayList<RentNearParkBean> type so the JSON can be
                // parsed into a typed list.
                Type type = new TypeToken<ArrayList<RentNearParkBean>>() {
                }.getType();
                List<RentNearParkBean> list = (List<RentNearParkBean>) JsonPaserUtils.stringToObj(result, type);
                //清空所有标记
                aMap.clear();
                LatLng curLatlng = new LatLng(latitude, longitude);
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(curLatlng, 16f));
                //添加我的位置
                aMap.addMarker(new MarkerOptions().position(new LatLng(latitude, longitude)).icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_map_current_index)));
                //添加停车场车位数量标记
                if (list != null && list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        RentNearParkBean rentNearParkBean = list.get(i);
                        // A new view is inflated for each lot because
                        // BitmapDescriptorFactory.fromView turns it into a bitmap for that one
                        // marker.
                        View view = View.inflate(context, R.layout.map_rent_car_index, null);
                        TextView tv_car_num = (TextView) view.findViewById(R.id.tv_car_size);
                        // Lots with recent == 1 get the alternate pin background; all others keep
                        // the layout's default.
                        if (rentNearParkBean.getRecent() == 1) {
                            tv_car_num.setBackgroundResource(R.mipmap.icon_pin_car_default);
                        }
                        tv_car_num.setText(String.valueOf(rentNearParkBean.getParkingBalance()));
                        // Coordinates arrive as strings and are parsed with Double.parseDouble, so
                        // a non-numeric value throws and ends the loop before the dialog is
                        // dismissed; setObject attaches the bean to its marker.
                        aMap.addMarker(new MarkerOptions().position(new LatLng(Double.parseDouble(rentNearParkBean.getLatitude()), Double.parseDouble(rentNearParkBean.getLongitude()))).
                                icon(BitmapDescriptorFactory.fromView(view))).setObject(rentNearParkBean);
                    }
                    dialog.dismiss();
                } else {
                    dialog.dismiss();
                    // Reached for both a null list and an empty list; the own-position marker has
                    // already been drawn.
                    DialogUtils.createHintDialog(context, "抱歉当前附近没有停车场");
                }

            }

            @Override
            public void onException(String e) {
                dialog.dismiss();
                DialogUtils.createHintDialog(context, "网络异常,请重试");
            }
        });
    }


    /**
     * 关闭上部容器的子type
     */
    private void closeTopDialogContainerChildView() {
        // Skips removeAllViews when the container is already empty.
        if (rl_top_dialog_container.getChildCount() > 0) {
            rl_top_dialog_container.removeAllViews();
        }
    }

    /**
     * 关闭底部容器的子type
     */
    private void closeBottomDialogContainerChildView() {
        if (rl_bottom_dialog_container.getChildCount() > 0) {
            rl_bottom_dialog_container.removeAllViews();
        }
    }

    /**
     * 顶部地址选择视图
     */
    private View getTopAddressView() {
        // The container is emptied first so that adding the returned view cannot place a second
        // copy in it.
        closeTopDialogContainerChildView();
        if (rentCarTopAddressView == null) {
            rentCarTopAddressView = new RentCarTopAddressView(context);
        }
        // Click listeners are set again each time; because the view is reused, the new listeners
        // replace the old ones.
        rentCarTopAddressView.getLLStartAddress().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The request code is also passed as the "type" extra, and onActivityResult uses
                // the same code to choose the start branch.
                startActivityForResult(new Intent(context, ChoiceAddressActivity.class).putExtra("type", 1001), 1001);
            }
        });
        rentCarTopAddressView.getLLEndAddress().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(new Intent(context, ChoiceAddressActivity.class).putExtra("type", 1002), 1002);
            }
        });
        return rentCarTopAddressView;
    }


    /**
     * 弹出上下关键点组件
     *
     * @param view
     * @param startShowViewY
     * @param endShowViewY
     */
    private void showAnimator(final View view, float startShowViewY, float endShowViewY) {
        // Animates translationY only, so the view's layout position stays the same while it moves.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, startShowViewY, endShowViewY);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The view is made visible as the slide starts, so a hidden container appears as
                // it moves in.
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    /**
     * 显示的动画回调接口
     */
    public interface AnimatorCallback {
        /**
         * A callback with a single method for the end of an animation.
         */
        public void onAnimationEnd(Animator animation);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and results without data are ignored.
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == 1001) {
                //修改起始地点
                AddressBean startAddressBean = (AddressBean) data.getSerializableExtra("addressBean");
                if (startAddressBean != null) {
                    // The chosen start address replaces the placeholder, so later reverse-geocode
                    // results only change the hint.
                    rentCarTopAddressView.getTVStartAddress().setText(startAddressBean.getAddressName());
                    //请求附近的停车场
                    rentNearParkRequest(startAddressBean.getLatitude(), startAddressBean.getLongitude());
                }
            } else if (requestCode == 1002) {
                //修改目的地点
                AddressBean endAddressBean = (AddressBean) data.getSerializableExtra("addressBean");
                if (endAddressBean != null) {
                    // Choosing a destination also moves the parking search to that point, so
                    // whichever address was picked last decides the markers shown.
                    rentCarTopAddressView.getTVEndAddress().setText(endAddressBean.getAddressName());
                    //请求附近的停车场
                    rentNearParkRequest(endAddressBean.getLatitude(), endAddressBean.getLongitude());
                }

            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mapView is set only in intViewMap, so it is null if the activity is destroyed before map
        // setup.
        if (mapView != null) {
            mapView.onDestroy();
        }
    }
}
