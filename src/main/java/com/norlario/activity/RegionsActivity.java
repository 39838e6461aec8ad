/*
 * Shows one level of a nested region tree per screen and lets the user pick a leaf to save as the
 * current user's location. Level 1 parses the whole tree from a bundled asset as JSON. Deeper
 * levels receive their slice of children and the accumulated "a-b-" prefix through the intent, and
 * each level launches this same activity again for the next one. The list always carries a header
 * view, so click positions are offset by one. Choosing a region without children sends the joined
 * path to DBClient, and on success every activity registered with ConvenientApplication is
 * finished, which closes the whole chain of levels at once.
 */
package com.norlario.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.norlario.ConvenientApplication;
import com.norlario.R;
import com.norlario.bean.RegionsBean;
import com.norlario.dialog.LodingDialog;
import com.norlario.utils.DialogUtils;
import com.norlario.utils.JsonPaserUtils;
import com.norlario.utils.PLog;
import com.db.DBClient;
import com.db.bean.DBUserBean;
import com.db.bean.DBUserInfoBean;
import com.db.listener.ChangeUserInfoListener;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class RegionsActivity extends ActivityGlobalFrame implements View.OnClickListener{

    private View view;
    private List<RegionsBean> regionsBeanList = new ArrayList<RegionsBean>();
    private ListView lv;
    private LodingDialog dialog;
    /**
     * Level of this screen: 1 loads the asset tree, 2 and 3 read the tree slice from the intent.
     * It is -1 when the extra is missing, and then no branch of the switch runs and the list stays
     * empty.
     */
    private int series;//记录等级级
    /**
     * Accumulated path prefix ending in "-", empty at level 1. A leaf's name is appended directly
     * to it to form the saved value.
     */
    private String location = "";
    /**
     * Position in regionsBeanList of the first segment of the user's saved location, or -1 when no
     * top-level name matched. It is only set while building the level-1 header.
     */
    private int addressIndex = -1;
    /**
     * Label shown in the header when no saved location matches a top-level region.
     */
    private String address = "未设置";
    private TextView tv_curr_address;
    private AMapLocationClient mLocationClient;

    @Override
    public View initView(Bundle savedInstanceState) {
        view = View.inflate(context, R.layout.activity_regions, null);

        series = getIntent().getIntExtra("series", -1);

        PLog.d(tag, "级数" + series);

        // Registered so a successful save can finish this screen together with every other level.
        // It is removed again in onDestroy.
        ConvenientApplication.addActivity(this);

        getTitleMain().titleLeftShowBack();
        getTitleMain().titleLeftShowBackOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        getTitleMain().titleSetTitleText("选择地区");

        switch (series) {
            case 1:
                Type type = new TypeToken<ArrayList<RegionsBean>>() {}.getType(); // 匿名内部类从代码生成的类型获得type
                // If the asset cannot be read, readFromAssets returns "", and the resulting list
                // depends on how JsonPaserUtils handles that.
                regionsBeanList = JsonPaserUtils.stringToObj(readFromAssets(), type);
                break;
            case 2:
            case 3:
                location = getIntent().getStringExtra("location");
                // The extra is the children list passed by actionSeries of the previous level,
                // read back with the same Serializable mechanism it was sent with.
                regionsBeanList.addAll((List<RegionsBean>) getIntent().getSerializableExtra("data"));

                break;
        }

        // Must run after regionsBeanList is filled, because the level-1 header matches the saved
        // location against that list.
        initView();

        MyAdapter adapter = new MyAdapter(regionsBeanList);

        lv.setAdapter(adapter);

        return view;
    }


    private void initView() {
        dialog = DialogUtils.createLodingDialog(context);

        lv = (ListView) view.findViewById(R.id.lv);

        // Level 1 gets the saved and current location header. Other levels get an empty
        // placeholder View, so position 0 is a header on every level and the position - 1 offset
        // in the click handler holds everywhere.
        if (series == 1) {
            lv.addHeaderView(getListViewHead());
        } else {
            View view = new View(context);
            lv.addHeaderView(view);
        }

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position != 0) {
                    // Removes the header offset. For example, position 3 maps to regionsBeanList
                    // index 2.
                    int correctIndex = position - 1;

                    // A region without children is a leaf, and its full path is saved. For
                    // example, prefix "A-B-" plus name "C" is saved as "A-B-C".
                    if (regionsBeanList.get(correctIndex).getChildren() == null) {
                        dialog.show();
                        changeUserInfoRequest(location + regionsBeanList.get(correctIndex).getName());
                    } else {
                        String currLocation;

                        // At level 1 location is empty, so the new prefix is just the name plus
                        // "-".
                        if (TextUtils.isEmpty(location)) {
                            currLocation = regionsBeanList.get(correctIndex).getName() + "-";
                        } else {
                            currLocation = location + regionsBeanList.get(correctIndex).getName() + "-";
                        }

                        actionSeries(4, series + 1, currLocation, regionsBeanList.get(correctIndex).getChildren());
                    }
                }
            }
        });
    }

    /**
     * Starts another instance of this activity for the given level. Children travel as the "data"
     * extra and the prefix as "location", which are the extras initView reads for levels 2 and 3.
     */
    private void actionSeries(int requestCode, int series, String currLocation, ArrayList<RegionsBean> children) {
        startActivityForResult(new Intent(this, RegionsActivity.class).putExtra("series", series).putExtra("data", children).putExtra("location", currLocation), requestCode);
    }

    /**
     * 第一个listView 头部
     */
    private View getListViewHead() {
        final View view = View.inflate(context, R.layout.head_list_region, null);

        // The saved location is stored as "-"-joined segments, and only the first segment is
        // compared with top-level names. An empty location splits to a single empty string, so the
        // match loop is skipped.
        String[] addressArray = DBClient.getInstance().getCurrentUser().getLocation().split("-");

        if (!TextUtils.isEmpty(addressArray[0])) {
            for (int i = 0; i < regionsBeanList.size(); i++) {
                if (addressArray[0].equals(regionsBeanList.get(i).getName())) {
                    addressIndex = i;

                    address = addressArray[0];

                    break;
                }
            }
        }

        view.findViewById(R.id.ll_choose_address).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no match, tapping the saved-location row just closes the screen. A matched
                // region without children also closes it, and any other match descends into that
                // region's children.
                if (addressIndex == -1) {
                    finish();
                } else {
                    if (regionsBeanList.get(addressIndex).getChildren() == null) {
                        finish();
                    } else {
                        actionSeries(4, series + 1, address + "-", regionsBeanList.get(addressIndex).getChildren());
                    }
                }
            }
        });

        TextView tv_choose_address = (TextView) view.findViewById(R.id.tv_choose_address);

        tv_choose_address.setText(address);

        view.findViewById(R.id.ll_location_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each shortcut row descends into a fixed position of the level-1 tree (index 31,
                // and then its children 1 and 25) with a hard-coded prefix. These rows depend on
                // the asset keeping that order.
                actionSeries(4, series + 1, "中国-", regionsBeanList.get(31).getChildren());
            }
        });

        view.findViewById(R.id.ll_location_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionSeries(4, series + 1, "中国-北京-", regionsBeanList.get(31).getChildren().get(1).getChildren());
            }
        });

        view.findViewById(R.id.ll_location_3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionSeries(4, series + 1, "中国-上海-", regionsBeanList.get(31).getChildren().get(25).getChildren());
            }
        });

        AMapLocationListener mLocationListener = new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                // An error code of 0 means the location fix succeeded. Only the country is used,
                // and only when it exactly equals a top-level region name. In that case the
                // current-location row shows it and becomes a shortcut into that region's
                // children.
                if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {

                    final String country = aMapLocation.getCountry();

                    if (regionsBeanList == null || TextUtils.isEmpty(country)) {
                        return;
                    }

                    for (final RegionsBean regionsBean: regionsBeanList) {
                        if (country.equals(regionsBean.getName())) {
                            tv_curr_address = (TextView) view.findViewById(R.id.tv_curr_address);

                            tv_curr_address.setText(country);

                            view.findViewById(R.id.ll_curr_address).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    actionSeries(4, series + 1, country + "-", regionsBean.getChildren());
                                }
                            });

                            break;
                        }
                    }
                }
            }
        };

        //声明AMapLocationClient类对象
        mLocationClient = new AMapLocationClient(getApplicationContext());
        //设置定位监听
        mLocationClient.setLocationListener(mLocationListener);
        //初始化AMapLocationClientOption对象
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        //启动定位
        mLocationClient.startLocation();

        // The location client keeps running after the header is returned, and its listener fills
        // the current-location row whenever a fix arrives.
        return view;
    }

    /**
     * Sends a DBUserInfoBean with only the location field set. On error or exception the loading
     * dialog shown by the click handler is dismissed and the screen stays open for a retry.
     */
    public void changeUserInfoRequest(String value) {

        DBUserInfoBean dbUserInfoBean = new DBUserInfoBean();

        dbUserInfoBean.setLocation(value);

        DBClient.getInstance().changeUserInfo(dbUserInfoBean, new ChangeUserInfoListener() {
            @Override
            public void onError(int i, String s) {
                showToast("网络异常,请重试");
                dialog.dismiss();
            }

            @Override
            public void onCompleted(DBUserBean dbUserBean, String s) {

                showToast("修改成功");

                // Finishes every registered activity, including this one and all earlier levels.
                // Removal from the list happens later in each onDestroy, so the list does not
                // shrink while this loop runs.
                for (int i = 0; i < ConvenientApplication.getActivityList().size(); i++) {
                    ConvenientApplication.getActivityList().get(i).finish();
                }

                dialog.dismiss();
            }

            @Override
            public void onException(String s) {
                showToast("网络异常,请重试");
                dialog.dismiss();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only level 1 creates a location client, so on other levels this field is null and the
        // block is skipped.
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
            mLocationClient = null;
        }
        ConvenientApplication.removeActivity(this);
    }

    /**
     * Binds region names, and shows the arrow only for entries with children. This matches the
     * leaf/branch split in the click handler.
     */
    class MyAdapter extends BaseAdapter {

        private List<RegionsBean> regionsBeanList;

        public MyAdapter(List<RegionsBean> regionsBeanList) {
            this.regionsBeanList = regionsBeanList;
        }

        @Override
        public int getCount() {
            return regionsBeanList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            // Inflates a row and its holder only when no recycled view is offered. Otherwise it
            // reuses the holder stored in the view's tag.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_region_list, null);
                holder = new ViewHolder();
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.iv_next = (ImageView) convertView.findViewById(R.id.iv_next);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.iv_next.setVisibility(regionsBeanList.get(position).getChildren() != null ? View.VISIBLE : View.GONE);

            holder.tv_name.setText(regionsBeanList.get(position).getName());

            return convertView;
        }
    }

    class ViewHolder {
        TextView tv_name;
        ImageView iv_next;
    }

    /**
     * 从assets中读取txt文本
     */
    private String readFromAssets() {
        // Returns "" if the asset cannot be opened or read. The stream is closed in finally in
        // both cases.
        String json = "";
        InputStream is = null;

        try {
            is = getAssets().open("regions");

            json = readText(is);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return json;
    }

    /**
     * 读取txt
     */
    private String readText(InputStream is) throws Exception {
        // No charset is given, so the platform default charset is used.
        InputStreamReader reader = new InputStreamReader(is);
        BufferedReader bufferedReader = new BufferedReader(reader);
        StringBuffer buffer = new StringBuffer("");
        String str;

        while ((str = bufferedReader.readLine()) != null) {
            buffer.append(str);
            // Lines are rejoined with "\n", so the result always ends with a newline, even if the
            // file did not.
            buffer.append("\n");
        }

        return buffer.toString();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }
}
