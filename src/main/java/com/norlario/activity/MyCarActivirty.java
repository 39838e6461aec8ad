/*
 * Shows the current user's cars in a pull-to-refresh list and lets each car be sent to a handling
 * screen. initView builds the views and an adapter over the shared list in data, then myCarRequest
 * posts the user's vipId and replaces that list's contents with the parsed response. Each row
 * derives a handling state with getMyCarState, which picks the button text and whether the button
 * shows, and opens CarHandleActivity for a result. onActivityResult copies the returned state
 * fields into the row's bean and redraws. initView must run before myCarRequest, because the
 * request reads dbUserBean and its callbacks touch the views and list it creates.
 */
package com.norlario.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norlario.R;
import com.norlario.bean.MyCarBean;
import com.norlario.bean.UserBean;
import com.norlario.customViews.ActivityShowDefaultView;
import com.norlario.customViews.LoadMoreFooterNormal;
import com.norlario.customViews.SwipeRefreshLayout;
import com.norlario.dialog.LodingDialog;
import com.norlario.utils.DialogUtils;
import com.norlario.utils.JsonPaserUtils;
import com.norlario.utils.NetWorkConvenientUtils;
import com.norlario.utils.StringUtils;
import com.db.DBClient;
import com.db.bean.DBUserBean;
import com.google.gson.reflect.TypeToken;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的车辆
 */

public class MyCarActivirty extends ActivityGlobalFrame {
    private View view;
    private LodingDialog dialog;
    private ActivityShowDefaultView activityShowDefaultView;
    private ListView listView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private MyAdapter adapter;
    /**
     * The same list instance is handed to MyAdapter, so the rows change only by mutating this list
     * in place and then calling notifyDataSetChanged; reassigning the field would detach it from
     * the adapter.
     */
    private List<MyCarBean> data;
    private LoadMoreListViewContainer loadMoreListViewContainer;
    private LoadMoreFooterNormal footer;
    /**
     * Read by each myCarRequest call to build the vipId parameter.
     */
    private DBUserBean dbUserBean;
    /**
     * Set only when a row with handling state 0 or 1 is clicked; onActivityResult writes the
     * returned fields into this bean, and other clicks leave its earlier value in place.
     */
    private MyCarBean currentClickMyCarBean;

    @Override
    public View initView(Bundle savedInstanceState) {
        view = View.inflate(context, R.layout.activity_my_car, null);
        getTitleMain().titleSetTitleText("我的车辆");
        getTitleMain().showChatAndClickListener(R.mipmap.button_chat);
        getTitleMain().titleLeftShowBack();
        getTitleMain().titleLeftShowBackOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Called before the request because the request and its callbacks need dbUserBean, the
        // list and the views set up there.
        initView();
        myCarRequest();
        return view;
    }

    private void initView() {
        dialog = DialogUtils.createLodingDialog(context);
        dbUserBean = DBClient.getInstance().getCurrentUser();
        data = new ArrayList<>();
        activityShowDefaultView = (ActivityShowDefaultView) view.findViewById(R.id.activityShowDefaultView);
        // Retry from the failure view switches back to the loading view before requesting again,
        // so the user sees progress instead of the old error.
        activityShowDefaultView.setLoadFailureViewClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activityShowDefaultView.showLoadView();
                myCarRequest();
            }
        });
        listView = (ListView) view.findViewById(R.id.listView);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        adapter = new MyAdapter(data);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
        // A pull refresh repeats the whole request; onCompleted clears the list first, so a
        // refresh replaces the rows rather than appending to them.
        swipeRefreshLayout.setOnRefreshListener(new android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                myCarRequest();
            }
        });
        loadMoreListViewContainer = (LoadMoreListViewContainer) view.findViewById(R.id.load_more_list_view_container);
        footer = new LoadMoreFooterNormal(context);
        footer.hideBlankView();
        footer.setBackgroundColor(getResources().getColor(R.color.white));
        // The footer is registered both as the load-more view and as its UI handler, so the
        // container drives the footer's text and state directly.
        loadMoreListViewContainer.setLoadMoreView(footer);
        loadMoreListViewContainer.setLoadMoreUIHandler(footer);
        loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {

            }
        });
    }

    /**
     * Every callback stops the swipe spinner, so a refresh started by pulling always ends whether
     * the request succeeds, returns an error code, or throws.
     */
    private void myCarRequest() {
        Map<String, String> maps = new HashMap<>();
        // vipId comes from the current user's ext JSON, parsed as UserBean.Third and read through
        // its user info id.
        maps.put("vipId", String.valueOf(dbUserBean.getExtJsonToObj(UserBean.Third.class).getUserInfo().getId()));
        NetWorkConvenientUtils.sentPostRequestConvenient(context, "https://app.rental.example/api/v1",
                maps, "/user/order/buy/myCar", NetWorkConvenientUtils.DEFAULT_TIMEOUT, new NetWorkConvenientUtils.NewsNetWorkCallback() {
                    @Override
                    public void onError(String code, String msg) {
                        activityShowDefaultView.showLoadFailureView();
                        swipeRefreshLayout.setRefreshing(false);
                        DialogUtils.createHintDialog(context, msg);
                    }

                    @Override
                    public void onCompleted(String result) {
                        // Old rows are cleared before parsing, so a null or empty result leaves no
                        // stale cars behind the empty view.
                        if (data != null && data.size() > 0) {
                            data.clear();
                            adapter.notifyDataSetChanged();
                        }
                        Type type = new TypeToken<ArrayList<MyCarBean>>() {
                        }.getType();
                        // A null or empty parse result shows the empty-data view; otherwise the
                        // rows are added and the default view is hidden.
                        List<MyCarBean> myCarBeenList = (ArrayList<MyCarBean>) JsonPaserUtils.stringToObj(result, type);
                        if (myCarBeenList != null && myCarBeenList.size() > 0) {
                            data.addAll(myCarBeenList);
                            adapter.notifyDataSetChanged();
                            activityShowDefaultView.hideView(View.GONE);
                        } else {
                            activityShowDefaultView.showLoadDataEmptyView();
                        }
                        // The whole list arrives in one response, so loading is marked finished
                        // with no further page, and the footer then shows its end-of-list text.
                        loadMoreListViewContainer.loadMoreFinish(true, false);
                        footer.showText("已到达最后");
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onException(String e) {
                        activityShowDefaultView.showLoadFailureView();
                        swipeRefreshLayout.setRefreshing(false);
                        DialogUtils.createHintDialog(context, "网络异常,请重试");
                    }
                });
    }

    /**
     * Request code shared by startActivityForResult in the row click and the check in
     * onActivityResult.
     */
    private final int REQUEST_CODE_CAR_HANDLE = 1001;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The parameter data here is the result Intent, and it shadows the car list field.
        if (requestCode == REQUEST_CODE_CAR_HANDLE && resultCode == RESULT_OK) {
            if (data != null) {
                MyCarBean myCarBean = (MyCarBean) data.getSerializableExtra("myCarBean");
                // The bean is updated in place rather than replaced, so it keeps its position in
                // the list; nothing happens if no row was recorded or no bean came back.
                if (currentClickMyCarBean != null && myCarBean != null) {
                    currentClickMyCarBean.setState(myCarBean.getState());
                    currentClickMyCarBean.setCarHandle(myCarBean.getCarHandle());
                    currentClickMyCarBean.setDisabledSet(myCarBean.getDisabledSet());
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Renders rows from the list passed in, which is the activity's data list, so it reflects
     * every change made there.
     */
    private class MyAdapter extends BaseAdapter {
        private List<MyCarBean> data;
        private int appMainColor;
        private int gray_999999;

        public MyAdapter(List<MyCarBean> data) {
            this.data = data;
            // Both colours are resolved once here and reused on every bind of the status text.
            appMainColor = context.getResources().getColor(R.color.app_main_color);
            gray_999999 = context.getResources().getColor(R.color.gray_999999);
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Item ids are just positions, so they are not stable across a refresh.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled row reuses the ViewHolder stored in its tag; only new rows inflate the
            // layout and look up the six TextViews.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_activity_my_car, null);
                holder = new ViewHolder();
                holder.tv_plateNo = (TextView) convertView.findViewById(R.id.tv_plateNo);
                holder.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
                holder.tv_lastOperatingCycle = (TextView) convertView.findViewById(R.id.tv_lastOperatingCycle);
                holder.tv_income = (TextView) convertView.findViewById(R.id.tv_income);
                holder.tv_car_handle = (TextView) convertView.findViewById(R.id.tv_car_handle);
                holder.tv_current_location = (TextView) convertView.findViewById(R.id.tv_current_location);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Final so that the click listener created below captures this row's bean.
            final MyCarBean myCarBean = data.get(position);
            holder.tv_plateNo.setText("车牌号：" + myCarBean.getPlateNo());
            holder.tv_lastOperatingCycle.setText("剩余运行时间：" + myCarBean.getLastOperatingCycle() + "月");
            // getIncome() is divided by 100.0 before formatting, so a value of 12345 becomes
            // 123.45 before getInterceptTwo formats it.
            holder.tv_income.setText(StringUtils.getInterceptTwo(myCarBean.getIncome() / 100.0));
            holder.tv_current_location.setText("当前位置:" + myCarBean.getParkName());
            // State "0" gets the main colour; any other value is grey, with "1" showing the
            // operating text and everything else, including null, the cancelled text.
            String state = myCarBean.getState();
            if ("0".equals(state)) {
                holder.tv_state.setText("进行中");
                holder.tv_state.setTextColor(appMainColor);
            } else {
                holder.tv_state.setTextColor(gray_999999);
                if ("1".equals(state)) {
                    holder.tv_state.setText("运营中");
                } else {
                    holder.tv_state.setText("已取消");
                }
            }
            String carHandleText = "";
            // For state -1 the switch sets no text and the button is hidden below.
            final int carHandleState = getMyCarState(myCarBean);
            switch (carHandleState) {
                case 0:
                    carHandleText = "转让车辆";
                    break;
                case 1:
                    carHandleText = "残值处理";
                    break;
                case 2:
                case 3:
                    carHandleText = "处理中";
                    break;
                case 4:
                case 5:
                    carHandleText = "已处理";
                    break;
            }
            holder.tv_car_handle.setVisibility(carHandleState == -1 ? View.GONE : View.VISIBLE);
            holder.tv_car_handle.setText(carHandleText);
            // The listener is set again on every bind, so a recycled row always refers to the bean
            // now at its position.
            holder.tv_car_handle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (carHandleState != -1) {
                        if (carHandleState == 0 || carHandleState == 1) {
                            currentClickMyCarBean = myCarBean;
                        }
                        // id and lastOperatingCycle are sent as strings, and carHandleState tells
                        // the next screen which action was chosen.
                        startActivityForResult(new Intent(context, CarHandleActivity.class)
                                .putExtra("plateNo", myCarBean.getPlateNo())
                                .putExtra("carName", myCarBean.getCarName())
                                .putExtra("carHandleState", carHandleState)
                                .putExtra("id", String.valueOf(myCarBean.getId()))
                                .putExtra("lastOperatingCycle", String.valueOf(myCarBean.getLastOperatingCycle())
                                ), REQUEST_CODE_CAR_HANDLE);
                    }
                }
            });
            return convertView;
        }
    }

    private class ViewHolder {
        TextView tv_plateNo;
        TextView tv_state;
        TextView tv_lastOperatingCycle;
        TextView tv_income;
        TextView tv_car_handle;
        TextView tv_current_location;
    }

    /**
     * -1 不显示 0 转让车辆 1残值处理 2处理中 3 处理中 4已处理 5已处理
     */
    private int getMyCarState(MyCarBean bean) {
        // Checks are ordered: state "4" gives 5 and state "3" gives 4. For state "1", carHandle
        // "1" gives 2 and carHandle "2" gives 3; with any other carHandle, disabledSet "1" gives
        // 1, otherwise 0. Any other state, or a null bean, stays -1. For example, state "1" with a
        // null carHandle and disabledSet "1" returns 1, which shows the residual-value button.
        int result = -1;
        if (bean != null) {
            String state = bean.getState();
            String carHandle = bean.getCarHandle();
            String disabledSet = bean.getDisabledSet();
            if ("4".equals(state)) {
                result = 5;
            } else if ("3".equals(state)) {
                result = 4;
            } else if ("1".equals(state)) {
                if ("1".equals(carHandle)) {
                    result = 2;
                } else if ("2".equals(carHandle)) {
                    result = 3;
                } else {
                    if ("1".equals(disabledSet)) {
                        result = 1;
                    } else {
                        result = 0;
                    }
                }
            }
        }
        return result;
    }
}
