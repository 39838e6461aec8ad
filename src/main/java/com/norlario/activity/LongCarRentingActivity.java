/*
 * Shows the user's long-term rented car on the inherited rental map and lets them open it, lock
 * it, sound the horn, report a problem or walk to it. initData replaces the parent's flow with one
 * request for the car. When that request answers with longRent 1, the bean is stored and
 * showLongRentCarView builds the panels once, then refreshes their text and the marker.
 * onFirstLocation is also replaced, so none of the parent's nearby-car or return-point searches
 * run here. If the request returns before the first fix, the distance stays blank until that fix
 * redraws the view; if the fix comes first, it does nothing and the request's callback shows
 * everything.
 */
package com.norlario.activity;

import android.location.Location;
import android.view.View;

import com.norlario.R;
import com.norlario.bean.LoadLongRentCarBean;
import com.norlario.customViews.rentCarDialogView.RentCarButtomDriveCarView;
import com.norlario.customViews.rentCarDialogView.RentCarTopReturnCarDistanceView;
import com.norlario.utils.DialogUtils;
import com.norlario.utils.FormatTimeUtils;
import com.norlario.utils.JsonPaserUtils;
import com.norlario.utils.NetWorkConvenientUtils;
import com.norlario.utils.NoDoubleClickUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Function:长租 (首页 longRent==1 时进入)
 * 地图上显示我长租的车辆, 可开门、锁门、鸣笛、报修、步行导航到车辆; 地图、远程控制、报修和导航沿用分时租车页面
 */
public class LongCarRentingActivity extends RentCarActivirty {

    /**
     * Set only when the server reports longRent 1. Every click handler wired in
     * showLongRentCarView reads it, which holds because those handlers exist only after it is set.
     */
    private LoadLongRentCarBean loadLongRentCarBean;
    private RentCarTopReturnCarDistanceView rentCarTopReturnCarDistanceView;
    private RentCarButtomDriveCarView rentCarButtomDriveCarView;

    @Override
    protected void initData() {
        getTitleMain().titleSetTitleText("长租");
        loadLongRentCarRequest();
    }

    /**
     * Overrides the parent's first-fix work entirely. With no bean yet it does nothing; with a
     * bean it redraws so the distance text, empty while there was no location, can fill in.
     */
    @Override
    protected void onFirstLocation(Location location) {
        if (loadLongRentCarBean != null) {
            showLongRentCarView();
        }
    }

    /**
     * 获取我长租的车辆
     */
    private void loadLongRentCarRequest() {
        // Dismissed in onCompleted, or by RequestCallback's onError and onException when the
        // request fails.
        dialog.show();
        Map<String, String> maps = new HashMap<>();
        maps.put("vipId", String.valueOf(third.getUserInfo().getId()));
        NetWorkConvenientUtils.sentPostRequestConvenient(context, "http://app.example/api/v1", maps, "/rent/loadLongRentCar", NetWorkConvenientUtils.DEFAULT_TIMEOUT, new RequestCallback() {
            @Override
            public void onCompleted(String result) {
                dialog.dismiss();
                LoadLongRentCarBean bean = JsonPaserUtils.stringToObj(result, LoadLongRentCarBean.class);
                // A null parse result or a bean whose longRent is not 1 both end in the no-car
                // hint and leave loadLongRentCarBean null, so no panel or marker is ever drawn.
                if (bean != null && bean.getLongRent() == 1) {
                    loadLongRentCarBean = bean;
                    showLongRentCarView();
                } else {
                    DialogUtils.createHintDialog(context, "您当前没有长租的车辆");
                }
            }
        });
    }

    /**
     * 顶部显示租期和距离, 底部第三个按钮用作鸣笛
     */
    private void showLongRentCarView() {
        // Panels are created and wired only on the first call; later calls, such as the one from
        // onFirstLocation, only refresh the term end date, the distance and the marker.
        if (rentCarTopReturnCarDistanceView == null) {
            rentCarTopReturnCarDistanceView = new RentCarTopReturnCarDistanceView(context);
            showTopView(rentCarTopReturnCarDistanceView);
        }
        rentCarTopReturnCarDistanceView.setAddressOneText("租期至：" + FormatTimeUtils.formatTime(loadLongRentCarBean.getRentAbortDate(), "yyyy-MM-dd"));
        // getDistanceText returns an empty string while the parent has no location yet.
        rentCarTopReturnCarDistanceView.setAddressTwoText(getDistanceText(loadLongRentCarBean.getLatzh(), loadLongRentCarBean.getLngzh()));

        if (rentCarButtomDriveCarView == null) {
            rentCarButtomDriveCarView = new RentCarButtomDriveCarView(context);
            // The bottom panel's return-car slot is relabelled and rewired as the horn; no return
            // action is wired on this screen.
            rentCarButtomDriveCarView.setLongCarRentWhistleContent("鸣笛");
            rentCarButtomDriveCarView.setLongCarRentWhistleImage(R.mipmap.icon_whistle);
            rentCarButtomDriveCarView.setRevertCarOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!NoDoubleClickUtils.isDoubleClick()) {
                        // A null operate type means carOperateRequest shows the error dialog on
                        // failure instead of trying Bluetooth.
                        carOperateRequest("/rent/car/whistle", getCarId(), null, "鸣笛成功");
                    }
                }
            });
            rentCarButtomDriveCarView.getOpenCarDoorView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!NoDoubleClickUtils.isDoubleClick()) {
                        carOperateRequest("/rent/car/openDoor", getCarId(), null, "车门已打开");
                    }
                }
            });
            rentCarButtomDriveCarView.getLockCarView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!NoDoubleClickUtils.isDoubleClick()) {
                        carOperateRequest("/rent/car/lockDoor", getCarId(), null, "车门已锁");
                    }
                }
            });
            // Passes the rent end date as the expiry time for the repair page and the bean's
            // lat/lng strings parsed as doubles; currentAddress may still be null before the first
            // reverse geocode returns.
            rentCarButtomDriveCarView.setProblemFeedbackOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //租期到后报修页面关闭
                    startProblemFeedback(getCarId(), currentAddress, Double.parseDouble(loadLongRentCarBean.getLatzh()),
                            Double.parseDouble(loadLongRentCarBean.getLngzh()), loadLongRentCarBean.getRentAbortDate());
                }
            });
            rentCarButtomDriveCarView.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Walking route from the current fix to the car; calculateRoute shows a hint
                    // and returns while there is no location.
                    calculateRoute(Double.parseDouble(loadLongRentCarBean.getLatzh()), Double.parseDouble(loadLongRentCarBean.getLngzh()), true);
                }
            });
            showBottomView(rentCarButtomDriveCarView);
        }
        // One marker labelled 1 that carries the long-rent bean; the parent's marker click handler
        // ignores it because it is not a RentNearCarBean.
        showCarMarker(loadLongRentCarBean.getLatzh(), loadLongRentCarBean.getLngzh(), loadLongRentCarBean);
    }

    /**
     * The numeric car id, turned into the string the request map needs.
     */
    private String getCarId() {
        return String.valueOf(loadLongRentCarBean.getCarId());
    }
}
