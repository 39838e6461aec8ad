/*
 * Drives the time-share rental screen as a map with two swappable panels, moving through choosing
 * a parking point, reserving a car, checking it, driving, returning and paying. The active stage
 * follows from the fields rentCarReserveBean and rentCarOrderCreateBean; each showXxxView method
 * sets them, fills the top and bottom containers through showTopView and showBottomView, and
 * redraws map markers. Server calls go through NetWorkConvenientUtils with RequestCallback, whose
 * failure paths close the shared loading dialog. Payment results arrive as local broadcasts
 * handled by Receiver, which confirms success with paymentCompleteRequest using out_trade_no.
 * Protected hooks such as initData, onFirstLocation, carOperateRequest and showCarMarker let a
 * subclass reuse the map, remote control, repair and navigation.
 */
package com.norlario.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanRecord;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.enums.NaviType;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.navi.view.RouteOverLay;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.norlario.R;
import com.norlario.bean.AddressBean;
import com.norlario.bean.MyCouponBean;
import com.norlario.bean.RentCarOrderCreateBean;
import com.norlario.bean.RentCarReserveBean;
import com.norlario.bean.RentNearCarBean;
import com.norlario.bean.RentNearParkBean;
import com.norlario.bean.RentUnpaidFeesBean;
import com.norlario.bean.UserBean;
import com.norlario.constant.ConstantStringConvenient;
import com.norlario.customViews.rentCarDialogView.RentCarButtomCalculateRouteView;
import com.norlario.customViews.rentCarDialogView.RentCarButtomCheckCarInformationView;
import com.norlario.customViews.rentCarDialogView.RentCarButtomDriveCarView;
import com.norlario.customViews.rentCarDialogView.RentCarButtomLockingCarView;
import com.norlario.customViews.rentCarDialogView.RentCarButtomOpenCarDoorView;
import com.norlario.customViews.rentCarDialogView.RentCarButtomPaymentView;
import com.norlario.customViews.rentCarDialogView.RentCarButtomRevertCarEndView;
import com.norlario.customViews.rentCarDialogView.RentCarTopAddressView;
import com.norlario.customViews.rentCarDialogView.RentCarTopLockingCarAddressView;
import com.norlario.customViews.rentCarDialogView.RentCarTopNearCarDistanceView;
import com.norlario.customViews.rentCarDialogView.RentCarTopReturnCarDistanceView;
import com.norlario.dialog.DepositOrArrearsBottomDialog;
import com.norlario.dialog.LodingDialog;
import com.norlario.payment.zfb.PayResult;
import com.norlario.utils.BluetoothUtil;
import com.norlario.utils.DialogUtils;
import com.norlario.utils.FormatTimeUtils;
import com.norlario.utils.JsonPaserUtils;
import com.norlario.utils.NetWorkConvenientUtils;
import com.norlario.utils.NoDoubleClickUtils;
import com.norlario.utils.PLog;
import com.norlario.utils.SPutils;
import com.norlario.utils.StringUtils;
import com.db.DBClient;
import com.db.bean.DBUserBean;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Function:分时租车
 * 地图上显示附近停车点的车辆 → 选车(锁定车辆,可买不计免赔) → 开门/鸣笛/导航到车辆 → 验车 → 开车(开门、锁门) → 还车 → 结束行程 → 支付(可用优惠券)
 * 押金或欠费未付时先弹出支付押金/补欠费; 从首页进入时可带未完成的预约 rentCarReserveBean 或订单 rentCarOrderCreateBean
 */
public class RentCarActivirty extends ActivityGlobalFrame implements GeocodeSearch.OnGeocodeSearchListener, AMap.OnMyLocationChangeListener {

    /**
     * The message code mHandler uses to tell the Alipay result from other messages.
     */
    private static final int SDK_PAY_FLAG = 1;
    /**
     * Each request code picks a branch in onActivityResult; the Bluetooth enable code is checked
     * before these.
     */
    private static final int REQUEST_CODE_START_ADDRESS = 1001;//选择出发地点
    private static final int REQUEST_CODE_END_ADDRESS = 1002;//选择目的地点
    private static final int REQUEST_CODE_COUPON = 1003;//选择优惠券

    /**
     * Root view inflated in initView; protected so subclasses can reach it.
     */
    protected View view;
    private RelativeLayout rl_bottom_dialog_container, rl_top_dialog_container;
    //地图相关
    private MapView mapView;
    private AMap aMap;
    private GeocodeSearch geocoderSearch;
    /**
     * Guards the one-time work in onMyLocationChange; it is never reset, so the geocode, camera
     * move and onFirstLocation run once per activity.
     */
    private boolean isSuccessFirstLocation = false;
    /**
     * The last fix with a positive latitude; null until then, and routes, returning the car, order
     * repair and distances all wait for it.
     */
    protected Location myLocation;
    protected String currentAddress;//我的位置的地址
    protected LodingDialog dialog;//加载对话框
    /**
     * Extension data of the current user; its user id is sent as vipId on every request.
     */
    protected UserBean.Third third;
    //导航
    private AMapNavi aMapNavi;
    /**
     * Drawn routes keyed by navigator route id; SparseArray keeps keys in ascending order, and
     * that order is the position order of the route grid.
     */
    private SparseArray<RouteOverLay> routeOverlays = new SparseArray<>();
    /**
     * Grid position of the chosen route; reset to 0 each time a new route list is shown.
     */
    private int calculateRouteIndex = 0;
    /**
     * The bottom panel shown before the route panel, restored by onBackPressed.
     */
    private View beforeRouteBottomView;//显示路线前的底部视图

    //顶部和底部的视图
    private RentCarTopAddressView rentCarTopAddressView;
    private RentCarTopNearCarDistanceView rentCarTopNearCarDistanceView;
    private RentCarTopLockingCarAddressView rentCarTopLockingCarAddressView;
    private RentCarTopReturnCarDistanceView rentCarTopReturnCarDistanceView;
    private RentCarButtomLockingCarView rentCarButtomLockingCarView;
    private RentCarButtomOpenCarDoorView rentCarButtomOpenCarDoorView;
    private RentCarButtomCheckCarInformationView rentCarButtomCheckCarInformationView;
    private RentCarButtomDriveCarView rentCarButtomDriveCarView;
    private RentCarButtomRevertCarEndView rentCarButtomRevertCarEndView;
    private RentCarButtomPaymentView rentCarButtomPaymentView;
    private RentCarButtomCalculateRouteView rentCarButtomCalculateRouteView;

    //租车数据
    private double searchLatitude, searchLongitude;//查找附近车辆的位置
    private AddressBean endAddressBean;//目的地
    private RentNearCarBean selectedNearCarBean;//选中的停车点
    private RentCarReserveBean rentCarReserveBean;//预约
    private RentCarOrderCreateBean rentCarOrderCreateBean;//订单
    private RentNearParkBean nearParkBean;//最近的还车点
    private MyCouponBean myCouponBean;//使用的优惠券
    //支付
    private IWXAPI mWxApi;
    /**
     * Trade number from the latest payment response, sent to paymentCompleteRequest when a success
     * broadcast arrives.
     */
    private String out_trade_no;
    /**
     * Set just before a payment is launched and read by paymentCompleteRequest to choose between
     * finishing and closing the deposit dialog.
     */
    private boolean isOrderPayment;//true 支付租车订单 false 支付押金或欠费
    private DepositOrArrearsBottomDialog depositOrArrearsBottomDialog;
    private Receiver receiver;
    //蓝牙
    private BluetoothUtil bluetoothUtil;
    /**
     * The operation waiting to be sent once the link is ready; cleared after sending.
     */
    private BluetoothUtil.OPERATE_TYPE bluetoothOperateType;
    /**
     * True from the moment a matching device is chosen until a failed connect or failed service
     * discovery, so repeated scan hits are ignored.
     */
    private boolean isBluetoothConnecting = false;
    /**
     * True only after services were discovered; then operations are sent at once.
     */
    private boolean isBluetoothReady = false;

    /**
     * Main-thread handler that runs the reservation countdown.
     */
    private Handler handler = new Handler();

    /**
     * The receiver is registered before anything can start a payment. initView runs before
     * intViewMap and initData because those read third and the loading dialog, and the map must
     * exist before initData can draw a reserved car's marker.
     */
    @Override
    public View initView(Bundle savedInstanceState) {
        view = View.inflate(context, R.layout.activity_rent_car, null);
        getTitleMain().titleSetTitleText("分时租");
        getTitleMain().showChatAndClickListener(R.mipmap.button_chat);
        getTitleMain().titleLeftShowBack();
        getTitleMain().titleLeftShowBackOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mWxApi = WXAPIFactory.createWXAPI(context, null);
        mWxApi.registerApp("YOUR_WECHAT_APP_ID");
        receiver = new Receiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConstantStringConvenient.BROADCAST_PAYMENT_SUCCESS);
        filter.addAction(ConstantStringConvenient.BROADCAST_PAYMENT_FAIL);
        filter.addAction(ConstantStringConvenient.BROADCAST_PAYMENT_CANCEL);
        // Local broadcasts only, unregistered in onDestroy.
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
        initView();
        intViewMap(savedInstanceState);
        initData();
        return view;
    }

    /**
     * Reads the current user's extension data into third and creates the shared loading dialog
     * before any request can run.
     */
    private void initView() {
        DBUserBean dbUserBean = DBClient.getInstance().getCurrentUser();
        third = dbUserBean.getExtJsonToObj(UserBean.Third.class);
        dialog = DialogUtils.createLodingDialog(context);
        rl_bottom_dialog_container = (RelativeLayout) view.findViewById(R.id.rl_bottom_dialog_container);
        rl_top_dialog_container = (RelativeLayout) view.findViewById(R.id.rl_top_dialog_container);
    }

    /**
     * 有未完成的预约或订单时直接进入对应步骤, 否则选车
     */
    protected void initData() {
        RentCarReserveBean reserveBean = (RentCarReserveBean) getIntent().getSerializableExtra("rentCarReserveBean");
        RentCarOrderCreateBean orderCreateBean = (RentCarOrderCreateBean) getIntent().getSerializableExtra("rentCarOrderCreateBean");
        if (reserveBean != null) {
            showReserveView(reserveBean);
        } else if (orderCreateBean != null) {
            showDriveCarView(orderCreateBean);
        } else {
            showAddressView();
        }
    }

    //初始化地图
    private void intViewMap(Bundle savedInstanceState) {
        geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(this);
        mapView = (MapView) view.findViewById(R.id.mapView);
        // 此方法必须调用
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        // Location updates about every 2000 ms feed onMyLocationChange.
        myLocationStyle.interval(2000);
        myLocationStyle.myLocationType(6);
        // 隐藏定位蓝点
        myLocationStyle.showMyLocation(false);
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_map_current_index));
        myLocationStyle.strokeColor(android.R.color.transparent);
        myLocationStyle.radiusFillColor(android.R.color.transparent);
        myLocationStyle.strokeWidth(0);
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        // Starts locating; every fix goes to onMyLocationChange through the listener set next.
        aMap.setMyLocationEnabled(true);
        aMap.setOnMyLocationChangeListener(this);
        // Returning true consumes every marker click, so the map's default marker handling never
        // runs.
        aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                //选车时点击停车点, 显示停在那里的车辆
                if (marker.getObject() instanceof RentNearCarBean && rentCarReserveBean == null && rentCarOrderCreateBean == null) {
                    showLockingCarView((RentNearCarBean) marker.getObject());
                }
                return true;
            }
        });
    }

    //响应逆地理编码
    public void geoAddress(LatLonPoint latLonPoint) {
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);
        geocoderSearch.getFromLocationAsyn(query);
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // Uses the first nearby place's title as the address. The start field is overwritten only
        // while it still shows the locating placeholder, so a start address the user picked is
        // kept.
        if (rCode == 1000 && result != null && result.getRegeocodeAddress() != null && result.getRegeocodeAddress().getPois() != null && result.getRegeocodeAddress().getPois().size() > 0) {
            currentAddress = result.getRegeocodeAddress().getPois().get(0).getTitle();
            if (rentCarTopAddressView != null && rentCarTopAddressView.getTVStartAddress().getText().toString().equals("正在定位...") && !TextUtils.isEmpty(currentAddress)) {
                rentCarTopAddressView.getTVStartAddress().setText(currentAddress);
            }
        } else if (rentCarTopAddressView != null) {
            rentCarTopAddressView.getTVStartAddress().setHint("请选择您的出发地点...");
        }
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

    }

    //定位返回经纬度回调函数
    @Override
    public void onMyLocationChange(Location location) {
        // A non-positive latitude is treated as a failed fix: the fix is ignored and only the
        // placeholder text is changed.
        if (location.getLatitude() > 0) {
            myLocation = location;
            if (!isSuccessFirstLocation) {
                isSuccessFirstLocation = true;
                geoAddress(new LatLonPoint(location.getLatitude(), location.getLongitude()));
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 16f));
                // Subclasses hook in here; it runs only on the first accepted fix.
                onFirstLocation(location);
            }
        } else if (rentCarTopAddressView != null && "正在定位...".equals(rentCarTopAddressView.getTVStartAddress().getText().toString())) {
            //地图定位失败
            rentCarTopAddressView.getTVStartAddress().setText("请选择您的出发地点...");
        }
    }

    /**
     * 第一次定位成功
     */
    protected void onFirstLocation(Location location) {
        if (rentCarOrderCreateBean != null) {
            //用车中 查找最近的还车点
            rentNearParkRequest(location.getLatitude(), location.getLongitude());
        } else if (rentCarReserveBean != null) {
            showCarMarker(rentCarReserveBean.getLatitude(), rentCarReserveBean.getLongitude(), rentCarReserveBean);
        } else if (searchLatitude == 0) {
            rentNearCarRequest(location.getLatitude(), location.getLongitude());
        }
    }

    /**
     * 请求附近的车辆
     */
    private void rentNearCarRequest(final double latitude, final double longitude) {
        searchLatitude = latitude;
        searchLongitude = longitude;
        dialog.show();
        Map<String, String> maps = new HashMap<String, String>();
        maps.put("longitude", String.valueOf(longitude));
        maps.put("latitude", String.valueOf(latitude));
        //有目的地时估算费用
        if (endAddressBean != null) {
            maps.put("endLongitude", String.valueOf(endAddressBean.getLongitude()));
            maps.put("endLatitude", String.valueOf(endAddressBean.getLatitude()));
        }
        NetWorkConvenientUtils.sentPostRequestConvenient(context, "http://app.example/api/v1", maps, "/rent/near/car", NetWorkConvenientUtils.DEFAULT_TIMEOUT, new RequestCallback() {
            @Override
            public void onCompleted(String result) {
                dialog.dismiss();
                Type type = new TypeToken<ArrayList<RentNearCarBean>>() {
                }.getType();
                List<RentNearCarBean> list = JsonPaserUtils.stringToObj(result, type);
                //已锁定车辆时不再显示附近的车辆
                if (rentCarReserveBean != null || rentCarOrderCreateBean != null) {
                    return;
                }
                clearMap();
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 16f));
                RentNearCarBean selectedBean = null;
                if (list != null && list.size() > 0) {
                    for (RentNearCarBean rentNearCarBean : list) {
                        if (rentNearCarBean.getCars() != null && rentNearCarBean.getCars().size() > 0) {
                            //停车点标记上显示车辆数
                            addMarker(rentNearCarBean.getLatitude(), rentNearCarBean.getLongitude(), String.valueOf(rentNearCarBean.getCars().size()), rentNearCarBean.getRecent() == 1, rentNearCarBean);
                            //刷新已选中的停车点的车辆(如预估金额)
                            if (selectedNearCarBean != null && rentNearCarBean.getLatitude().equals(selectedNearCarBean.getLatitude()) && rentNearCarBean.getLongitude().equals(selectedNearCarBean.getLongitude())) {
                                selectedBean = rentNearCarBean;
                            }
                        }
                    }
                }
                if (selectedBean != null) {
                    showLockingCarView(selectedBean);
                } else if (selectedNearCarBean != null) {
                    showAddressView();
                }
                // The empty-list hint covers only an empty or missing list; points with no cars
                // simply get no marker.
                if (list == null || list.size() == 0) {
                    DialogUtils.createHintDialog(context, "抱歉当前附近没有车辆");
                }
            }
        });
    }

    /**
     * 请求最近的还车点
     */
    private void rentNearParkRequest(double latitude, double longitude) {
        Map<String, String> maps = new HashMap<String, String>();
        maps.put("longitude", String.valueOf(longitude));
        maps.put("latitude", String.valueOf(latitude));
        maps.put("maxDistance", "99999999");//最远距离
        NetWorkConvenientUtils.sentPostRequestConvenient(context, "http://app.example/api/v1", maps, "/rent/near/park", NetWorkConvenientUtils.DEFAULT_TIMEOUT, new NetWorkConvenientUtils.NewsNetWorkCallback() {
            @Override
            public void onError(String code, String msg) {
                PLog.e(tag, msg);
                if (rentCarTopReturnCarDistanceView != null) {
                    rentCarTopReturnCarDistanceView.setAddressOneText("查找还车点失败");
                }
            }

            @Override
            public void onCompleted(String result) {
                Type type = new TypeToken<ArrayList<RentNearParkBean>>() {
                }.getType();
                List<RentNearParkBean> list = JsonPaserUtils.stringToObj(result, type);
                // The answer is dropped when the return-distance panel was never created, which is
                // the case before driving starts.
                if (list == null || list.size() == 0 || rentCarTopReturnCarDistanceView == null) {
                    return;
                }
                // Starts from the first entry, and each later entry marked recent replaces it, so
                // for [A, B recent, C recent] C is used.
                nearParkBean = list.get(0);
                for (RentNearParkBean rentNearParkBean : list) {
                    if (rentNearParkBean.getRecent() == 1) {
                        nearParkBean = rentNearParkBean;
                    }
                }
                rentCarTopReturnCarDistanceView.setAddressOneText("最近还车点：" + nearParkBean.getName());
                rentCarTopReturnCarDistanceView.setAddressTwoText(getDistanceText(nearParkBean.getLatitude(), nearParkBean.getLongitude()));
                clearMap();
                // The marker shows the point's parking balance and carries the park bean, which
                // the marker click handler ignores.
                addMarker(nearParkBean.getLatitude(), nearParkBean.getLongitude(), String.valueOf(nearParkBean.getParkingBalance()), true, nearParkBean);
            }

            @Override
            public void onException(String e) {
                PLog.e(tag, e);
                if (rentCarTopReturnCarDistanceView != null) {
                    rentCarTopReturnCarDistanceView.setAddressOneText("查找还车点失败");
                }
            }
        });
    }

    /**
     * 选车前先查押金和欠费, 没有待付费用时锁定车辆
     */
    private void rentUnpaidFeesRequest() {
        dialog.show();
        Map<String, String> maps = new HashMap<>();
        maps.put("vipId", String.valueOf(third.getUserInfo().getId()));
        NetWorkConvenientUtils.sentPostRequestConvenient(context, "http://app.example/api/v1", maps, "/rent/unpaidFees", NetWorkConvenientUtils.DEFAULT_TIMEOUT, new RequestCallback() {
            @Override
            public void onCompleted(String result) {
                RentUnpaidFeesBean rentUnpaidFeesBean = JsonPaserUtils.stringToObj(result, RentUnpaidFeesBean.class);
                if (rentUnpaidFeesBean == null) {
                    dialog.dismiss();
                    DialogUtils.createHintDialog(context, "网络异常,请重试");
                } else if (rentUnpaidFeesBean.getTotalAmount() > 0) {
                    //先交押金或补欠费
                    dialog.dismiss();
                    depositOrArrearsBottomDialog = DialogUtils.createDepositOrArrearsBottomDialog(context, rentUnpaidFeesBean, new DepositOrArrearsBottomDialog.OnPaymentClickListener() {
                        @Override
                        public void onWXClickListener() {
                            dialog.show();
                            rentUnpaidPaymentRequest("1");
                        }

                        @Override
                        public void onZFBClickListener() {
                            dialog.show();
                            rentUnpaidPaymentRequest("2");
                        }
                    });
                } else {
                    rentReserveRequest();
                }
            }
        });
    }

    /**
     * 锁定(预约)车辆
     */
    private void rentReserveRequest() {
        Map<String, String> maps = new HashMap<>();
        maps.put("vipId", String.valueOf(third.getUserInfo().getId()));
        maps.put("carId", String.valueOf(getSelectedCar().getId()));
        maps.put("safe", rentCarButtomLockingCarView.getSbSafe().isChecked() ? "1" : "0");//不计免赔
        NetWorkConvenientUtils.sentPostRequestConvenient(context, "http://app.example/api/v1", maps, "/rent/reserve", NetWorkConvenientUtils.DEFAULT_TIMEOUT, new RequestCallback() {
            @Override
            public void onCompleted(String result) {
                dialog.dismiss();
                RentCarReserveBean reserveBean = JsonPaserUtils.stringToObj(result, RentCarReserveBean.class);
                if (reserveBean != null) {
                    showReserveView(reserveBean);
                } else {
                    DialogUtils.createHintDialog(context, "网络异常,请重试");
                }
            }
        });
    }

    /**
     * 取消预约
     */
    private void rentReserveCancelRequest() {
        dialog.show();
        Map<String, String> maps = new HashMap<>();
        maps.put("vipId", String.valueOf(third.getUserInfo().getId()));
        maps.put("reserveId", String.valueOf(rentCarReserveBean.getId()));
        NetWorkConvenientUtils.sentPostRequestConvenient(context, "http://app.example/api/v1", maps, "/rent/reserve/cancel", NetWorkConvenientUtils.DEFAULT_TIMEOUT, new RequestCallback() {
            @Override
            public void onCompleted(String result) {
                dialog.dismiss();
                showToast("已取消预约");
                backToChoiceCar();
            }
        });
    }

    /**
     * 开门用车: 创建订单后开门
     */
    private void rentOrderCreateRequest() {
        dialog.show();
        Map<String, String> maps = new HashMap<>();
        maps.put("vipId", String.valueOf(third.getUserInfo().getId()));
        maps.put("reserveId", String.valueOf(rentCarReserveBean.getId()));
        NetWorkConvenientUtils.sentPostRequestConvenient(context, "http://app.example/api/v1", maps, "/rent/order/create", NetWorkConvenientUtils.DEFAULT_TIMEOUT, new RequestCallback() {
            @Override
            public void onCompleted(String result) {
                dialog.dismiss();
                RentCarOrderCreateBean orderCreateBean = JsonPaserUtils.stringToObj(result, RentCarOrderCreateBean.class);
                if (orderCreateBean != null) {
                    handler.removeCallbacks(reserveCountDownRunnable);
                    rentCarReserveBean = null;
                    rentCarOrderCreateBean = orderCreateBean;
                    showCheckCarView();
                    carOperateRequest("/rent/car/openDoor", String.valueOf(orderCreateBean.getCarId()), BluetoothUtil.OPERATE_TYPE.OPENDOOR, "车门已打开");
                } else {
                    DialogUtils.createHintDialog(context, "网络异常,请重试");
                }
            }
        });
    }

    /**
     * 远程控制车辆: 开门 /rent/car/openDoor、锁门 /rent/car/lockDoor、鸣笛 /rent/car/whistle
     * 网络不通时(如地下车库)开门和锁门改用蓝牙
     *
     * @param operateType 蓝牙指令, 为 null 时不走蓝牙
     */
    protected void carOperateRequest(String url, String carId, final BluetoothUtil.OPERATE_TYPE operateType, final String successText) {
        dialog.show();
        Map<String, String> maps = new HashMap<>();
        maps.put("vipId", String.valueOf(third.getUserInfo().getId()));
        maps.put("carId", carId);
        NetWorkConvenientUtils.sentPostRequestConvenient(context, "http://app.example/api/v1", maps, url, NetWorkConvenientUtils.DEFAULT_TIMEOUT, new RequestCallback() {
            @Override
            public void onCompleted(String result) {
                dialog.dismiss();
                showToast(successText);
            }

            @Override
            public void onException(String e) {
                // The fallback also needs an active order with a Bluetooth name; otherwise the
                // default exception handling closes the dialog and shows a hint.
                if (operateType != null && rentCarOrderCreateBean != null && !TextUtils.isEmpty(rentCarOrderCreateBean.getBluetoothName())) {
                    dialog.dismiss();
                    bluetoothOperate(operateType);
                } else {
                    super.onException(e);
                }
            }
        });
    }

    /**
     * 还车 结束行程
     */
    private void rentOrderReturnRequest() {
        if (myLocation == null) {
            DialogUtils.createHintDialog(context, "正在定位,请稍后再试");
            return;
        }
        dialog.show();
        Map<String, String> maps = new HashMap<>();
        maps.put("vipId", String.valueOf(third.getUserInfo().getId()));
        maps.put("orderId", String.valueOf(rentCarOrderCreateBean.getId()));
        maps.put("longitude", String.valueOf(myLocation.getLongitude()));
        maps.put("latitude", String.valueOf(myLocation.getLatitude()));
        NetWorkConvenientUtils.sentPostRequestConvenient(context, "http://app.example/api/v1", maps, "/rent/order/return", NetWorkConvenientUtils.DEFAULT_TIMEOUT, new RequestCallback() {
            @Override
            public void onCompleted(String result) {
                dialog.dismiss();
                RentCarOrderCreateBean orderCreateBean = JsonPaserUtils.stringToObj(result, RentCarOrderCreateBean.class);
                // Amounts are in hundredths of the displayed unit; setPaymentMoneyView divides by
                // 100.
                if (orderCreateBean != null && orderCreateBean.getMoney() > 0) {
                    showPaymentView(orderCreateBean);
                } else if (orderCreateBean != null) {
                    //没有费用 直接重新选车
                    showToast("行程已结束");
                    rentCarOrderCreateBean = null;
                    backToChoiceCar();
                } else {
                    DialogUtils.createHintDialog(context, "网络异常,请重试");
                }
            }
        });
    }

    /**
     * 支付租车订单
     *
     * @param type 1是微信支付 2是支付宝支付
     */
    private void rentOrderPaymentRequest(final String type) {
        dialog.show();
        Map<String, String> maps = new HashMap<>();
        maps.put("vipId", String.valueOf(third.getUserInfo().getId()));
        maps.put("type", type);
        maps.put("orderId", String.valueOf(rentCarOrderCreateBean.getId()));
        if (myCouponBean != null) {
            maps.put("couponId", String.valueOf(myCouponBean.getId()));
        }
        NetWorkConvenientUtils.sentPostRequestConvenient(context, "http://app.example/api/v1", maps, "/rent/order/payment", NetWorkConvenientUtils.DEFAULT_TIMEOUT, new RequestCallback() {
            @Override
            public void onCompleted(String response) {
                // Marks an order payment before launching, so a success broadcast finishes the
                // activity.
                isOrderPayment = true;
                payment(type, response);
            }
        });
    }

    /**
     * 获取押金或欠费的付款参数
     */
    private void rentUnpaidPaymentRequest(final String type) {
        Map<String, String> maps = new HashMap<>();
        maps.put("vipId", String.valueOf(third.getUserInfo().getId()));
        maps.put("type", type);// 1是微信支付  2是支付宝支付
        NetWorkConvenientUtils.sentPostRequestConvenient(context, "http://app.example/api/v1", maps, "/rent/unpaid/payment", NetWorkConvenientUtils.DEFAULT_TIMEOUT, new RequestCallback() {
            @Override
            public void onCompleted(String response) {
                // Marks a deposit or arrears payment, so success only closes the bottom dialog.
                isOrderPayment = false;
                payment(type, response);
            }
        });
    }

    /**
     * 拉起支付宝或微信支付
     */
    private void payment(String type, String response) {
        try {
            JSONObject json = new JSONObject(response);
            out_trade_no = json.getString("out_trade_no");
            if ("2".equals(type)) {//支付宝
                final String params = json.getString("params");
                if (!TextUtils.isEmpty(params)) {
                    Runnable authRunnable = new Runnable() {
                        @Override
                        public void run() {
                            PayTask alipay = new PayTask(RentCarActivirty.this);
                            Map<String, String> result = alipay.payV2(params, true);
                            Message msg = new Message();
                            msg.what = SDK_PAY_FLAG;
                            msg.obj = result;
                            mHandler.sendMessage(msg);
                        }
                    };
                    // 在子线程中发起支付
                    new Thread(authRunnable).start();
                } else {
                    dialog.dismiss();
                    DialogUtils.createHintDialog(context, "网络异常,请重试");
                }
            } else {//微信
                dialog.dismiss();
                PayReq request = new PayReq();
                request.appId = json.getString("appid");
                request.partnerId = json.getString("partnerid");
                request.prepayId = json.getString("prepayid");
                request.packageValue = json.getString("package");
                request.nonceStr = json.getString("nonce_str");
                request.timeStamp = json.getString("timestamp");
                request.sign = json.getString("sign");
                // Every WeChat field and the trade number must be non-empty before the request is
                // sent; otherwise only a hint is shown.
                if (!TextUtils.isEmpty(request.appId) && !TextUtils.isEmpty(request.partnerId) && !TextUtils.isEmpty(request.prepayId) && !TextUtils.isEmpty(request.packageValue)
                        && !TextUtils.isEmpty(request.nonceStr) && !TextUtils.isEmpty(request.timeStamp) && !TextUtils.isEmpty(request.sign) && !TextUtils.isEmpty(out_trade_no)) {
                    mWxApi.sendReq(request);
                } else {
                    DialogUtils.createHintDialog(context, "网络异常,请重试");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            dialog.dismiss();
            DialogUtils.createHintDialog(context, "网络异常,请重试");
        }
    }

    /**
     * 支付完成请求
     */
    private void paymentCompleteRequest(String orderNo) {
        Map<String, String> maps = new HashMap<>();
        maps.put("vipId", String.valueOf(third.getUserInfo().getId()));
        maps.put("orderNo", orderNo);
        NetWorkConvenientUtils.sentPostRequestConvenient(context, "http://app.example/api/v1", maps, "/rent/order/payment/complete", NetWorkConvenientUtils.DEFAULT_TIMEOUT, new RequestCallback() {
            @Override
            public void onCompleted(String result) {
                dialog.dismiss();
                showToast("支付成功");
                if (isOrderPayment) {
                    finish();
                } else if (depositOrArrearsBottomDialog != null) {
                    depositOrArrearsBottomDialog.dismiss();
                }
            }
        });
    }

    /**
     * 通过蓝牙开门或锁门: 扫描到车载蓝牙后连接, 发现服务后发送指令(内容为订单号)
     */
    private void bluetoothOperate(BluetoothUtil.OPERATE_TYPE operateType) {
        bluetoothOperateType = operateType;
        if (bluetoothUtil == null) {
            bluetoothUtil = BluetoothUtil.newInstance(this, new BluetoothUtil.BleDeviceDataListener() {
                @Override
                public void getBleDevice(BluetoothDevice device, ScanRecord scanRecord) {
                    // The scan can report the same device many times; the connecting flag and
                    // stopScan make sure only one connection starts, and only to the device named
                    // in the order.
                    if (!isBluetoothConnecting && rentCarOrderCreateBean != null && rentCarOrderCreateBean.getBluetoothName().equals(device.getName())) {
                        isBluetoothConnecting = true;
                        BluetoothUtil.stopScan();
                        bluetoothUtil.connectLeDevice(device);
                    }
                }

                @Override
                public void getBluetoothDevices(List<BluetoothDevice> bluetoothDevices) {

                }

                @Override
                public void getConnectResult(boolean result) {
                    // A failed connection clears both flags so the next operation starts the whole
                    // sequence again.
                    if (!result) {
                        isBluetoothConnecting = false;
                        isBluetoothReady = false;
                    }
                }

                @Override
                public void onServiceDiscovered(boolean result) {
                    isBluetoothReady = result;
                    if (result) {
                        sendBluetoothData();
                    } else {
                        isBluetoothConnecting = false;
                    }
                }
            });
        }
        if (isBluetoothReady) {
            sendBluetoothData();
        } else if (!isBluetoothConnecting) {
            showToast("网络异常,正在通过蓝牙连接车辆");
            bluetoothUtil.openBluetooth();
        }
    }

    /**
     * The payload is the order number. The pending operation is cleared after sending so a later
     * service discovery does not repeat it, and the toast appears right after the send call.
     */
    private void sendBluetoothData() {
        if (bluetoothOperateType != null && rentCarOrderCreateBean != null) {
            bluetoothUtil.sendData(bluetoothOperateType, false, rentCarOrderCreateBean.getOrderNo());
            showToast(bluetoothOperateType == BluetoothUtil.OPERATE_TYPE.OPENDOOR ? "已通过蓝牙开门" : "已通过蓝牙锁门");
            bluetoothOperateType = null;
        }
    }

    /**
     * 规划路线: 步行到车辆, 或驾车到目的地(多条路线)
     */
    protected void calculateRoute(double latitude, double longitude, boolean isWalk) {
        if (myLocation == null) {
            DialogUtils.createHintDialog(context, "正在定位,请稍后再试");
            return;
        }
        dialog.show();
        if (aMapNavi == null) {
            aMapNavi = AMapNavi.getInstance(getApplicationContext());
            aMapNavi.addAMapNaviListener(aMapNaviListener);
        }
        NaviLatLng from = new NaviLatLng(myLocation.getLatitude(), myLocation.getLongitude());
        NaviLatLng to = new NaviLatLng(latitude, longitude);
        if (isWalk) {
            aMapNavi.calculateWalkRoute(from, to);
        } else {
            List<NaviLatLng> startList = new ArrayList<>();
            startList.add(from);
            List<NaviLatLng> endList = new ArrayList<>();
            endList.add(to);
            // 躲避拥堵 多路线
            aMapNavi.calculateDriveRoute(startList, endList, null, aMapNavi.strategyConvert(true, false, false, false, true));
        }
    }

    private AMapNaviListener aMapNaviListener = new AMapNaviListener() {
        @Override
        public void onCalculateRouteSuccess(int[] routeIds) {
            dialog.dismiss();
            clearRouteOverlays();
            for (int routeId : routeIds) {
                AMapNaviPath aMapNaviPath = aMapNavi.getNaviPaths().get(routeId);
                if (aMapNaviPath != null) {
                    RouteOverLay routeOverLay = new RouteOverLay(aMap, aMapNaviPath, context);
                    routeOverLay.addToMap();
                    routeOverlays.put(routeId, routeOverLay);
                }
            }
            if (routeOverlays.size() > 0) {
                showCalculateRouteView();
            } else {
                DialogUtils.createHintDialog(context, "路线规划失败");
            }
        }

        @Override
        public void onCalculateRouteFailure(int errorInfo) {
            dialog.dismiss();
            DialogUtils.createHintDialog(context, "路线规划失败");
        }
    };

    /**
     * Overlays are removed from the map before the array is emptied, so none is left drawn without
     * a reference.
     */
    private void clearRouteOverlays() {
        for (int i = 0; i < routeOverlays.size(); i++) {
            routeOverlays.valueAt(i).removeFromMap();
        }
        routeOverlays.clear();
    }

    /**
     * 显示规划的路线, 返回键回到之前的底部视图
     */
    private void showCalculateRouteView() {
        if (rentCarButtomCalculateRouteView == null) {
            rentCarButtomCalculateRouteView = new RentCarButtomCalculateRouteView(context);
            rentCarButtomCalculateRouteView.getGridView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    calculateRouteIndex = i;
                    rentCarButtomCalculateRouteView.notifyDataSetChanged(i);
                    aMapNavi.selectRouteId(routeOverlays.keyAt(i));
                }
            });
            rentCarButtomCalculateRouteView.setStartNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    aMapNavi.selectRouteId(routeOverlays.keyAt(calculateRouteIndex));
                    aMapNavi.startNavi(NaviType.GPS);
                    rentCarButtomCalculateRouteView.setStartNavigationText("导航中");
                }
            });
        }
        if (rl_bottom_dialog_container.getChildCount() > 0 && rl_bottom_dialog_container.getChildAt(0) != rentCarButtomCalculateRouteView) {
            beforeRouteBottomView = rl_bottom_dialog_container.getChildAt(0);
        }
        calculateRouteIndex = 0;
        rentCarButtomCalculateRouteView.setAdapter(routeOverlays, calculateRouteIndex);
        rentCarButtomCalculateRouteView.setStartNavigationText("开始导航");
        showBottomView(rentCarButtomCalculateRouteView);
    }

    @Override
    public void onBackPressed() {
        //关闭路线
        if (rentCarButtomCalculateRouteView != null && rentCarButtomCalculateRouteView.getParent() != null) {
            // aMapNavi is set here because the route panel can only appear after calculateRoute
            // created it.
            aMapNavi.stopNavi();
            clearRouteOverlays();
            if (beforeRouteBottomView != null) {
                showBottomView(beforeRouteBottomView);
            } else {
                closeBottomDialogContainerChildView();
            }
            return;
        }
        super.onBackPressed();
    }

    /**
     * 选车: 顶部选择出发地和目的地
     */
    private void showAddressView() {
        selectedNearCarBean = null;
        if (rentCarTopAddressView == null) {
            rentCarTopAddressView = new RentCarTopAddressView(context);
            rentCarTopAddressView.getTVStartAddress().setText(TextUtils.isEmpty(currentAddress) ? "正在定位..." : currentAddress);
            rentCarTopAddressView.getLLStartAddress().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The type extra carries the same value as the request code.
                    startActivityForResult(new Intent(context, ChoiceAddressActivity.class).putExtra("type", 1001), REQUEST_CODE_START_ADDRESS);
                }
            });
            rentCarTopAddressView.getLLEndAddress().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivityForResult(new Intent(context, ChoiceAddressActivity.class).putExtra("type", 1002), REQUEST_CODE_END_ADDRESS);
                }
            });
        }
        showTopView(rentCarTopAddressView);
        closeBottomDialogContainerChildView();
    }

    /**
     * 选中停车点: 顶部显示距离, 底部显示车辆
     */
    private void showLockingCarView(RentNearCarBean rentNearCarBean) {
        selectedNearCarBean = rentNearCarBean;
        if (rentCarTopNearCarDistanceView == null) {
            rentCarTopNearCarDistanceView = new RentCarTopNearCarDistanceView(context);
            rentCarTopNearCarDistanceView.setReturnCarOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(ReturnCarAddressActivirty.class);
                }
            });
        }
        rentCarTopNearCarDistanceView.setDistance(getDistanceText(rentNearCarBean.getLatitude(), rentNearCarBean.getLongitude()));
        showTopView(rentCarTopNearCarDistanceView);

        if (rentCarButtomLockingCarView == null) {
            rentCarButtomLockingCarView = new RentCarButtomLockingCarView(context);
            rentCarButtomLockingCarView.setLockingCarOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!NoDoubleClickUtils.isDoubleClick() && getSelectedCar() != null) {
                        rentUnpaidFeesRequest();
                    }
                }
            });
            rentCarButtomLockingCarView.setCloseLockingCarOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showAddressView();
                }
            });
            rentCarButtomLockingCarView.setNoDeductiblesPromptOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DialogUtils.createHintDialog(context, "购买不计免赔后，用车期间发生事故，保险免赔额以内的损失无需您承担。");
                }
            });
        }
        rentCarButtomLockingCarView.setBanner(rentNearCarBean.getCars());
        RentNearCarBean.CarContent carContent = getSelectedCar();
        if (carContent != null && carContent.getLeaseBilling() != null) {
            // The safe price is shown only when the banner's current car has billing data, divided
            // by 100.0 from hundredths.
            rentCarButtomLockingCarView.setSafeMoney("不计免赔" + StringUtils.getInterceptTwo(carContent.getLeaseBilling().getSafeMoney() / 100.0) + "元");
        }
        showBottomView(rentCarButtomLockingCarView);
    }

    /**
     * 轮播当前显示的车辆
     */
    private RentNearCarBean.CarContent getSelectedCar() {
        if (selectedNearCarBean == null || selectedNearCarBean.getCars() == null || selectedNearCarBean.getCars().size() == 0) {
            return null;
        }
        int index = rentCarButtomLockingCarView.getLockingCarBanner().getConvenientBanner().getCurrentItem();
        return selectedNearCarBean.getCars().get(index >= 0 && index < selectedNearCarBean.getCars().size() ? index : 0);
    }

    /**
     * 已锁定车辆: 倒计时, 取消预约, 开门, 鸣笛, 报修, 导航到车辆
     */
    private void showReserveView(RentCarReserveBean reserveBean) {
        rentCarReserveBean = reserveBean;
        selectedNearCarBean = null;
        if (rentCarTopLockingCarAddressView == null) {
            rentCarTopLockingCarAddressView = new RentCarTopLockingCarAddressView(context);
            rentCarTopLockingCarAddressView.setCancelReserCarOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DialogUtils.createNormalDialog(context, "确定取消预约吗？", "", "取消", "确定", new DialogUtils.DialogClickListener() {
                        @Override
                        public void onClickLeft() {

                        }

                        @Override
                        public void onClickRight() {
                            // Checked again because the reservation may have expired or turned
                            // into an order while the dialog was open.
                            if (rentCarReserveBean != null) {
                                rentReserveCancelRequest();
                            }
                        }
                    });
                }
            });
        }
        rentCarTopLockingCarAddressView.setCarIndexText(reserveBean.getParkName());
        rentCarTopLockingCarAddressView.setPlateNoText(reserveBean.getPlateNo());
        rentCarTopLockingCarAddressView.setCancelReserCarVisibility(View.VISIBLE);
        showTopView(rentCarTopLockingCarAddressView);

        if (rentCarButtomOpenCarDoorView == null) {
            rentCarButtomOpenCarDoorView = new RentCarButtomOpenCarDoorView(context);
            rentCarButtomOpenCarDoorView.setOpenCarDoorOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!NoDoubleClickUtils.isDoubleClick() && rentCarReserveBean != null) {
                        rentOrderCreateRequest();
                    }
                }
            });
            rentCarButtomOpenCarDoorView.setCarWhistleOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!NoDoubleClickUtils.isDoubleClick() && rentCarReserveBean != null) {
                        carOperateRequest("/rent/car/whistle", String.valueOf(rentCarReserveBean.getCarId()), null, "鸣笛成功");
                    }
                }
            });
            rentCarButtomOpenCarDoorView.setProblemFeedbackOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (rentCarReserveBean != null) {
                        startProblemFeedback(String.valueOf(rentCarReserveBean.getCarId()), rentCarReserveBean.getParkName(),
                                Double.parseDouble(rentCarReserveBean.getLatitude()), Double.parseDouble(rentCarReserveBean.getLongitude()), rentCarReserveBean.getExpireTime());
                    }
                }
            });
            rentCarButtomOpenCarDoorView.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (rentCarReserveBean != null) {
                        calculateRoute(Double.parseDouble(rentCarReserveBean.getLatitude()), Double.parseDouble(rentCarReserveBean.getLongitude()), true);
                    }
                }
            });
        }
        showBottomView(rentCarButtomOpenCarDoorView);
        showCarMarker(rentCarReserveBean.getLatitude(), rentCarReserveBean.getLongitude(), rentCarReserveBean);
        handler.removeCallbacks(reserveCountDownRunnable);
        handler.post(reserveCountDownRunnable);
    }

    /**
     * 地图上只标出一辆车(已预约或长租的车辆)并移到那里
     */
    protected void showCarMarker(String latitude, String longitude, Object object) {
        clearMap();
        addMarker(latitude, longitude, "1", true, object);
        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude)), 16f));
    }

    /**
     * 预约倒计时, 超时后服务端释放车辆
     */
    private Runnable reserveCountDownRunnable = new Runnable() {
        @Override
        public void run() {
            if (rentCarReserveBean == null) {
                return;
            }
            long surplus = rentCarReserveBean.getExpireTime() - System.currentTimeMillis();
            if (surplus > 0) {
                rentCarTopLockingCarAddressView.setRemarkText("车辆已为您保留 " + FormatTimeUtils.formatTimeMMSS(surplus));
                handler.postDelayed(this, 1000);
            } else {
                DialogUtils.createHintDialog(context, "预约已超时,车辆已释放");
                backToChoiceCar();
            }
        }
    };

    /**
     * 取消或超时后重新选车
     */
    private void backToChoiceCar() {
        handler.removeCallbacks(reserveCountDownRunnable);
        rentCarReserveBean = null;
        showAddressView();
        if (searchLatitude != 0) {
            rentNearCarRequest(searchLatitude, searchLongitude);
        } else if (myLocation != null) {
            rentNearCarRequest(myLocation.getLatitude(), myLocation.getLongitude());
        }
    }

    /**
     * 开门后验车: 报修、开始用车、换一辆(结束行程)
     */
    private void showCheckCarView() {
        rentCarTopLockingCarAddressView.setRemarkText("请检查车辆外观和车内情况");
        rentCarTopLockingCarAddressView.setCancelReserCarVisibility(View.GONE);
        showTopView(rentCarTopLockingCarAddressView);
        if (rentCarButtomCheckCarInformationView == null) {
            rentCarButtomCheckCarInformationView = new RentCarButtomCheckCarInformationView(context);
            rentCarButtomCheckCarInformationView.setLowerCarOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //换一辆: 在原地结束行程
                    DialogUtils.createNormalDialog(context, "确定换一辆车吗？", "", "取消", "确定", new DialogUtils.DialogClickListener() {
                        @Override
                        public void onClickLeft() {

                        }

                        @Override
                        public void onClickRight() {
                            rentOrderReturnRequest();
                        }
                    });
                }
            });
            rentCarButtomCheckCarInformationView.setProblemFeedbackOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startOrderProblemFeedback();
                }
            });
            rentCarButtomCheckCarInformationView.setOpenCarOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDriveCarView(rentCarOrderCreateBean);
                }
            });
        }
        String kftel = SPutils.queryHotlinePhone(context, "kftel");
        // A stored value of the text null is shown as empty rather than as a number.
        rentCarButtomCheckCarInformationView.setKFTelText("null".equals(kftel) ? "" : "客服电话：" + kftel);
        showBottomView(rentCarButtomCheckCarInformationView);
    }

    /**
     * 用车中: 顶部显示最近的还车点, 底部还车、开门、锁门、报修、导航
     */
    private void showDriveCarView(RentCarOrderCreateBean orderCreateBean) {
        rentCarOrderCreateBean = orderCreateBean;
        if (rentCarTopReturnCarDistanceView == null) {
            rentCarTopReturnCarDistanceView = new RentCarTopReturnCarDistanceView(context);
            rentCarTopReturnCarDistanceView.setAddressOneText("正在查找最近的还车点...");
            rentCarTopReturnCarDistanceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(ReturnCarAddressActivirty.class);
                }
            });
        }
        showTopView(rentCarTopReturnCarDistanceView);
        if (rentCarButtomDriveCarView == null) {
            rentCarButtomDriveCarView = new RentCarButtomDriveCarView(context);
            rentCarButtomDriveCarView.setRevertCarOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showRevertCarEndView();
                }
            });
            rentCarButtomDriveCarView.getOpenCarDoorView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!NoDoubleClickUtils.isDoubleClick()) {
                        carOperateRequest("/rent/car/openDoor", String.valueOf(rentCarOrderCreateBean.getCarId()), BluetoothUtil.OPERATE_TYPE.OPENDOOR, "车门已打开");
                    }
                }
            });
            rentCarButtomDriveCarView.getLockCarView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!NoDoubleClickUtils.isDoubleClick()) {
                        carOperateRequest("/rent/car/lockDoor", String.valueOf(rentCarOrderCreateBean.getCarId()), BluetoothUtil.OPERATE_TYPE.CLOSEDOOR, "车门已锁");
                    }
                }
            });
            rentCarButtomDriveCarView.setProblemFeedbackOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startOrderProblemFeedback();
                }
            });
            rentCarButtomDriveCarView.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //导航到目的地, 没有目的地时到最近的还车点
                    if (endAddressBean != null) {
                        calculateRoute(endAddressBean.getLatitude(), endAddressBean.getLongitude(), false);
                    } else if (nearParkBean != null) {
                        calculateRoute(Double.parseDouble(nearParkBean.getLatitude()), Double.parseDouble(nearParkBean.getLongitude()), false);
                    } else {
                        DialogUtils.createHintDialog(context, "正在查找最近的还车点,请稍后再试");
                    }
                }
            });
        }
        showBottomView(rentCarButtomDriveCarView);
        if (myLocation != null) {
            rentNearParkRequest(myLocation.getLatitude(), myLocation.getLongitude());
        }
    }

    /**
     * 还车: 返回或结束行程
     */
    private void showRevertCarEndView() {
        if (rentCarButtomRevertCarEndView == null) {
            rentCarButtomRevertCarEndView = new RentCarButtomRevertCarEndView(context);
            rentCarButtomRevertCarEndView.setBackOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDriveCarView(rentCarOrderCreateBean);
                }
            });
            rentCarButtomRevertCarEndView.setEndJourneysOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!NoDoubleClickUtils.isDoubleClick()) {
                        rentOrderReturnRequest();
                    }
                }
            });
            rentCarButtomRevertCarEndView.setProblemFeedbackOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startOrderProblemFeedback();
                }
            });
            rentCarButtomRevertCarEndView.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (nearParkBean != null) {
                        calculateRoute(Double.parseDouble(nearParkBean.getLatitude()), Double.parseDouble(nearParkBean.getLongitude()), false);
                    } else {
                        DialogUtils.createHintDialog(context, "正在查找最近的还车点,请稍后再试");
                    }
                }
            });
        }
        showBottomView(rentCarButtomRevertCarEndView);
    }

    /**
     * 行程结束: 支付, 可选优惠券
     */
    private void showPaymentView(RentCarOrderCreateBean orderCreateBean) {
        rentCarOrderCreateBean = orderCreateBean;
        myCouponBean = null;
        closeTopDialogContainerChildView();
        if (rentCarButtomPaymentView == null) {
            rentCarButtomPaymentView = new RentCarButtomPaymentView(context);
            rentCarButtomPaymentView.setWXPaymentOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!NoDoubleClickUtils.isDoubleClick()) {
                        rentOrderPaymentRequest("1");
                    }
                }
            });
            rentCarButtomPaymentView.setZFBPaymentOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!NoDoubleClickUtils.isDoubleClick()) {
                        rentOrderPaymentRequest("2");
                    }
                }
            });
            rentCarButtomPaymentView.setDiscountOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startCouponActivity();
                }
            });
            rentCarButtomPaymentView.getSBDiscount().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if (isChecked && myCouponBean == null) {
                        startCouponActivity();
                    } else if (!isChecked && myCouponBean != null) {
                        myCouponBean = null;
                        setPaymentMoneyView();
                    }
                }
            });
        }
        rentCarButtomPaymentView.getSBDiscount().setChecked(false);
        setPaymentMoneyView();
        showBottomView(rentCarButtomPaymentView);
    }

    /**
     * The price sent along is in hundredths, the same unit as the order amount.
     */
    private void startCouponActivity() {
        startActivityForResult(new Intent(context, MyCouponActivirty.class)
                .putExtra("isGetCoupon", true)
                .putExtra("isCoupon", false)
                .putExtra("payPrice", rentCarOrderCreateBean.getMoney()), REQUEST_CODE_COUPON);
    }

    /**
     * 显示应付金额: 满减券减去 couponValue(分), 折扣券如 80 即 8 折
     */
    private void setPaymentMoneyView() {
        int money = rentCarOrderCreateBean.getMoney();
        int payMoney = money;
        if (myCouponBean != null) {
            if ("1".equals(myCouponBean.getType())) {
                payMoney = Math.max(money - myCouponBean.getCouponValue(), 0);
            } else {
                payMoney = money * myCouponBean.getCouponValue() / 100;
            }
        }
        rentCarButtomPaymentView.setMoneyText(StringUtils.getInterceptTwo(payMoney / 100.0) + "元");
        long minute = (rentCarOrderCreateBean.getEndTime() - rentCarOrderCreateBean.getFromTime() + 59999) / 60000;
        rentCarButtomPaymentView.setMoneyHintText("用车" + minute + "分钟" + (rentCarOrderCreateBean.getSafeMoney() > 0 ? "，含不计免赔" + StringUtils.getInterceptTwo(rentCarOrderCreateBean.getSafeMoney() / 100.0) + "元" : ""));
        rentCarButtomPaymentView.setDiscountMoneyText(myCouponBean == null ? "不使用优惠券" : "-" + StringUtils.getInterceptTwo((money - payMoney) / 100.0) + "元");
    }

    /**
     * 订单中报修: 报修位置为我的位置
     */
    private void startOrderProblemFeedback() {
        if (myLocation == null) {
            DialogUtils.createHintDialog(context, "正在定位,请稍后再试");
            return;
        }
        startProblemFeedback(String.valueOf(rentCarOrderCreateBean.getCarId()), currentAddress, myLocation.getLatitude(), myLocation.getLongitude(), 0);
    }

    /**
     * 报修
     *
     * @param time 到期时间, 到期后报修页面关闭; 0 不限
     */
    protected void startProblemFeedback(String carId, String address, double latitude, double longitude, long time) {
        startActivity(new Intent(context, RentCarProblemFeedbackActivirty.class)
                .putExtra("carId", carId)
                .putExtra("address", address)
                .putExtra("longitude", longitude)
                .putExtra("latitude", latitude)
                .putExtra("time", time));
    }

    /**
     * 到某点的直线距离
     */
    protected String getDistanceText(String latitude, String longitude) {
        if (myLocation == null) {
            return "";
        }
        float[] results = new float[1];
        Location.distanceBetween(myLocation.getLatitude(), myLocation.getLongitude(), Double.parseDouble(latitude), Double.parseDouble(longitude), results);
        return "距您" + StringUtils.distanceKM(Math.round(results[0]));
    }

    /**
     * 清空地图标记并添加我的位置
     */
    private void clearMap() {
        aMap.clear();
        routeOverlays.clear();
        if (myLocation != null) {
            aMap.addMarker(new MarkerOptions().position(new LatLng(myLocation.getLatitude(), myLocation.getLongitude())).icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_map_current_index)));
        }
    }

    /**
     * 添加停车点或车辆标记
     */
    private void addMarker(String latitude, String longitude, String text, boolean isRecent, Object object) {
        View view = View.inflate(context, R.layout.map_rent_car_index, null);
        TextView tv_car_size = (TextView) view.findViewById(R.id.tv_car_size);
        if (isRecent) {
            tv_car_size.setBackgroundResource(R.mipmap.icon_pin_car_default);
        }
        tv_car_size.setText(text);
        aMap.addMarker(new MarkerOptions().position(new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude))).
                icon(BitmapDescriptorFactory.fromView(view))).setObject(object);
    }

    /**
     * 关闭上部容器的子type
     */
    private void closeTopDialogContainerChildView() {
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
     * Slides in from above by the container's current height, which is 0 before its first layout,
     * so the first show has no visible slide.
     */
    protected void showTopView(View topView) {
        closeTopDialogContainerChildView();
        rl_top_dialog_container.addView(topView);
        showAnimator(rl_top_dialog_container, -rl_top_dialog_container.getHeight(), 0);
    }

    protected void showBottomView(View bottomView) {
        closeBottomDialogContainerChildView();
        rl_bottom_dialog_container.addView(bottomView);
        showAnimator(rl_bottom_dialog_container, rl_bottom_dialog_container.getHeight(), 0);
    }

    /**
     * 弹出上下关键点组件
     */
    private void showAnimator(final View view, float startShowViewY, float endShowViewY) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, startShowViewY, endShowViewY);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                view.setVisibility(View.VISIBLE);
            }
        });
        animator.start();
    }

    /**
     * Branch order matters: Bluetooth enabling, then the coupon result for any result code, and
     * only then address results, which need RESULT_OK and data.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == BluetoothUtil.REQUEST_ENABLE_BT) {
            //蓝牙已打开 开始扫描
            if (resultCode == RESULT_OK) {
                BluetoothUtil.startScan();
            }
        } else if (requestCode == REQUEST_CODE_COUPON) {
            if (resultCode == RESULT_OK && data != null) {
                myCouponBean = (MyCouponBean) data.getSerializableExtra("myCouponBean");
            }
            // Cancelling the coupon screen keeps the previous coupon; setting the switch to match
            // it means the change listener does nothing further in either case.
            rentCarButtomPaymentView.getSBDiscount().setChecked(myCouponBean != null);
            setPaymentMoneyView();
        } else if (resultCode == RESULT_OK && data != null) {
            AddressBean addressBean = (AddressBean) data.getSerializableExtra("addressBean");
            if (addressBean == null) {
                return;
            }
            if (requestCode == REQUEST_CODE_START_ADDRESS) {
                //修改起始地点 查找那里的车辆
                rentCarTopAddressView.getTVStartAddress().setText(addressBean.getAddressName());
                rentNearCarRequest(addressBean.getLatitude(), addressBean.getLongitude());
            } else if (requestCode == REQUEST_CODE_END_ADDRESS) {
                //修改目的地点 重新估算费用
                endAddressBean = addressBean;
                rentCarTopAddressView.getTVEndAddress().setText(addressBean.getAddressName());
                // A new destination only changes the estimate, so the search repeats at the last
                // point, and only if one exists.
                if (searchLatitude != 0) {
                    rentNearCarRequest(searchLatitude, searchLongitude);
                }
            }
        }
    }

    /**
     * Runs on the main thread; every non-success status shows the failure toast, and the result is
     * passed on as the same local broadcasts that Receiver handles.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(payResult.getResultStatus(), "9000")) {
                        Intent intent = new Intent(ConstantStringConvenient.BROADCAST_PAYMENT_SUCCESS);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    } else {
                        showToast("支付失败");
                        // 6001 用户中途取消
                        Intent intent = new Intent(TextUtils.equals(payResult.getResultStatus(), "6001") ? ConstantStringConvenient.BROADCAST_PAYMENT_CANCEL : ConstantStringConvenient.BROADCAST_PAYMENT_FAIL);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    }
                    break;
                }
            }
        }
    };

    /**
     * The receiver, countdown, navigation listener, Bluetooth link and map view are all released
     * so no callback reaches the finished activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        handler.removeCallbacks(reserveCountDownRunnable);
        if (aMapNavi != null) {
            aMapNavi.stopNavi();
            aMapNavi.removeAMapNaviListener(aMapNaviListener);
        }
        if (bluetoothUtil != null) {
            bluetoothUtil.disconnectLeDevice();
        }
        if (mapView != null) {
            mapView.onDestroy();
        }
    }

    /**
     * 请求失败或网络异常时关闭加载对话框并提示
     */
    protected abstract class RequestCallback implements NetWorkConvenientUtils.NewsNetWorkCallback {
        @Override
        public void onError(String code, String msg) {
            dialog.dismiss();
            DialogUtils.createHintDialog(context, msg);
        }

        @Override
        public void onException(String e) {
            dialog.dismiss();
            DialogUtils.createHintDialog(context, "网络异常,请重试");
        }
    }

    /**
     * Success confirms the payment with the saved trade number; failure and cancel only close the
     * loading dialog, so the user can try again.
     */
    private class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String cmdAction = intent.getAction();
            if (cmdAction.equals(ConstantStringConvenient.BROADCAST_PAYMENT_SUCCESS)) {//支付成功
                paymentCompleteRequest(out_trade_no);
            } else if (cmdAction.equals(ConstantStringConvenient.BROADCAST_PAYMENT_FAIL)) {//支付失败
                dialog.dismiss();
            } else if (cmdAction.equals(ConstantStringConvenient.BROADCAST_PAYMENT_CANCEL)) {//取消支付
                dialog.dismiss();
            }
        }
    }
}
