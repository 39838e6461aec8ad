/*
 * Screen for sending a location message to the chat or group named in the intent. The map keeps
 * locating, and the first usable fix is marked and reverse-geocoded. The result fills the list
 * with the current address first and nearby places after it. Tapping a row selects it and moves
 * the marker. The send button takes a map screenshot, saves it as a PNG in the cache directory and
 * sends it with the chosen place's coordinates, title and snippet through DBClient. On success the
 * screen notifies the message listeners and closes; on failure it shows a retry message.
 */
package com.norlario.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.norlario.ConvenientApplication;
import com.norlario.R;
import com.norlario.dialog.LodingDialog;
import com.norlario.utils.DialogUtils;
import com.db.DBClient;
import com.db.listener.SendXMPPMessageListener;
import com.db.messageEntity.DBMessage;
import com.db.utils.DBChatType;
import com.db.utils.GetFilePathUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 发送位置：定位后列出附近的地点，选中一个后点"发送"，把地图截图和位置作为位置消息发给"to"("chatType"为单聊或群聊)
 */
public class LocationActivity extends ActivityGlobalFrame implements GeocodeSearch.OnGeocodeSearchListener, AMap.OnMyLocationChangeListener {
    private MapView mapView;
    private AMap aMap;
    private GeocodeSearch geocoderSearch;
    private LodingDialog dialog;
    private String to;
    private DBChatType chatType;
    /**
     * Set by the first accepted fix, so later fixes do not repeat the search and reset the list.
     */
    private boolean isSuccessFirstLocation = false;
    // 逆地理编码查询的点(当前位置)
    private LatLonPoint myLatLonPoint;
    // 可选地点，第一项为当前位置
    private List<PoiItem> data = new ArrayList<>();
    private ArrayAdapter<PoiItem> adapter;
    /**
     * Index into data of the chosen place; it is reset to 0, the current-position row, after each
     * search.
     */
    private int selectedPosition = 0;

    @Override
    public View initView(Bundle savedInstanceState) {
        // Both extras are only stored here and are used when the message is built.
        to = getIntent().getStringExtra("to");
        chatType = (DBChatType) getIntent().getSerializableExtra("chatType");
        getTitleMain().titleSetTitleText("位置");
        getTitleMain().titleLeftShowBack();
        getTitleMain().titleLeftShowBackOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getTitleMain().showTextTitleRightOnePartView("发送");
        getTitleMain().setTitleRightTwoPartViewClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendLocation();
            }
        });
        dialog = DialogUtils.createLodingDialog(context);

        LinearLayout view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        mapView = new MapView(context);
        // 此方法必须调用
        mapView.onCreate(savedInstanceState);
        // The map and the list each get zero height and weight 1, so they split the screen
        // equally.
        view.addView(mapView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        ListView listView = new ListView(context);
        listView.setBackgroundColor(Color.WHITE);
        view.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        // Resource id 0 is never inflated, because getView builds its own TextView rows.
        adapter = new ArrayAdapter<PoiItem>(context, 0, data) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled row is reused as it is; only its text and colour change per position.
                TextView textView = (TextView) convertView;
                if (textView == null) {
                    textView = new TextView(context);
                    int padding = ConvenientApplication.dpToPx(15);
                    textView.setPadding(padding, padding / 2, padding, padding / 2);
                    textView.setGravity(Gravity.CENTER_VERTICAL);
                    textView.setMinHeight(ConvenientApplication.dpToPx(55));
                }
                PoiItem poiItem = getItem(position);
                textView.setText(poiItem.getTitle() + "\n" + poiItem.getSnippet());
                // 选中的地点用主题色
                textView.setTextColor(getResources().getColor(position == selectedPosition ? R.color.app_main_color : R.color.black_333333));
                return textView;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Selecting only recolours the rows and moves the marker; sendLocation reads this
                // index when sending.
                selectedPosition = position;
                adapter.notifyDataSetChanged();
                showMarker(data.get(position).getLatLonPoint());
            }
        });

        intViewMap();
        return view;
    }

    //初始化地图
    private void intViewMap() {
        geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(this);
        aMap = mapView.getMap();
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        // Location is refreshed every 2000 ms.
        myLocationStyle.interval(2000);
        // 连续定位但不把地图移到定位点，地图由onMyLocationChange和选中地点来移动
        myLocationStyle.myLocationType(6);
        // The built-in location indicator is hidden because showMarker draws its own icon.
        myLocationStyle.showMyLocation(false);
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        // Once this is enabled, fixes start arriving at onMyLocationChange.
        aMap.setMyLocationEnabled(true);
        aMap.setOnMyLocationChangeListener(this);
    }

    //定位返回经纬度回调函数
    @Override
    public void onMyLocationChange(Location location) {
        // Only the first fix with a positive latitude is used; later fixes are ignored, so the
        // list and the marker stay on that position.
        if (location != null && location.getLatitude() > 0 && !isSuccessFirstLocation) {
            isSuccessFirstLocation = true;
            myLatLonPoint = new LatLonPoint(location.getLatitude(), location.getLongitude());
            showMarker(myLatLonPoint);
            // 逆地理编码得到当前地址和附近地点
            dialog.show();
            // Searches within 200 around the point, in the map's own coordinate type; the answer
            // comes back in onRegeocodeSearched.
            geocoderSearch.getFromLocationAsyn(new RegeocodeQuery(myLatLonPoint, 200, GeocodeSearch.AMAP));
        }
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // The dialog is dismissed whatever the outcome.
        dialog.dismiss();
        // Only rCode 1000 with an address rebuilds the list; any other outcome shows a toast and
        // keeps the list as it was.
        if (rCode == 1000 && result != null && result.getRegeocodeAddress() != null) {
            data.clear();
            // This first row carries the fix itself, with the formatted address as snippet, so
            // sending works even when no nearby places come back.
            data.add(new PoiItem("", myLatLonPoint, "[位置]", result.getRegeocodeAddress().getFormatAddress()));
            if (result.getRegeocodeAddress().getPois() != null) {
                data.addAll(result.getRegeocodeAddress().getPois());
            }
            // The selection goes back to the current position, since an old index may not exist in
            // the new list.
            selectedPosition = 0;
            adapter.notifyDataSetChanged();
        } else {
            showToast("获取位置失败");
        }
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

    }

    private void showMarker(LatLonPoint point) {
        LatLng latLng = new LatLng(point.getLatitude(), point.getLongitude());
        // Clearing first keeps exactly one marker on the map.
        aMap.clear();
        aMap.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_map_current_index)));
        // Zoom 16 is used both for the first fix and for each selected place.
        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16f));
    }

    /**
     * 截取地图作为位置消息的图片，然后发送
     */
    private void sendLocation() {
        // data stays empty until the first successful reverse geocode, so sending before then only
        // shows a toast.
        if (data.isEmpty()) {
            showToast("正在定位,请稍候");
            return;
        }
        dialog.show();
        // The place is read now, before the asynchronous screenshot, so a tap in the meantime does
        // not change what is sent.
        final PoiItem poiItem = data.get(selectedPosition);
        aMap.getMapScreenShot(new AMap.OnMapScreenShotListener() {
            @Override
            public void onMapScreenShot(Bitmap bitmap) {
                String path = saveBitmap(bitmap);
                if (path == null) {
                    dialog.dismiss();
                    showToast("地图截图失败,请重试");
                    return;
                }
                DBMessage dbMessage = DBMessage.createLocationSendMessage(path, poiItem.getLatLonPoint().getLatitude(),
                        poiItem.getLatLonPoint().getLongitude(), poiItem.getTitle(), poiItem.getSnippet(), to);
                dbMessage.setDbChatType(chatType);
                // How the screen ends is decided by the listener's completion or failure callback.
                DBClient.getInstance().sendMessage(dbMessage, getSendXMPPMessageListener());
            }

            @Override
            public void onMapScreenShot(Bitmap bitmap, int status) {
            }
        });
    }

    private String saveBitmap(Bitmap bitmap) {
        if (bitmap == null) return null;
        // A millisecond timestamp in the name gives each screenshot its own cache file.
        File file = new File(GetFilePathUtil.getCacheDirPath(context, "location_" + System.currentTimeMillis() + ".png"));
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file.getPath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // The stream is closed in every case; a failing close is only logged, and the path is
            // still returned.
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 发送消息回调：发送完成后通知消息监听并关闭，聊天页返回时刷新列表
     */
    private SendXMPPMessageListener getSendXMPPMessageListener() {
        return new SendXMPPMessageListener() {
            @Override
            public void onBeingSend(DBMessage dbMessage) {

            }

            @Override
            public void onCompleted(final DBMessage dbMessage) {
                // UI work is posted through mapView so it runs on the main thread, whichever
                // thread reports completion.
                DBClient.getInstance().sendAllMessageListener(dbMessage);
                mapView.post(new Runnable() {
                    @Override
                    public void run() {
                        showToast("已发送");
                        dialog.dismiss();
                        finish();
                    }
                });
            }

            @Override
            public void onException(String msg, DBMessage dbMessage) {
                // On failure the screen stays open so the user can send again.
                mapView.post(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        showToast("发送失败,请重试");
                    }
                });
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();
        // The MapView has to follow the activity lifecycle, so resume, pause and destroy are
        // passed on to it.
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before the map is destroyed, so it does not outlive the
        // activity.
        dialog.dismiss();
        mapView.onDestroy();
        super.onDestroy();
    }
}
