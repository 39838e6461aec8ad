/*
 * Shows the signed-in user's rental orders as a paged list, fetched from the rent/order/list
 * endpoint ten at a time. initView builds the list, pull-to-refresh and load-more footer, then
 * rentOrderListRequest posts the current page and advances the shared page counter. Its callbacks
 * merge results into data and choose the empty, failure or end-of-list state, while
 * initLoadListView steps the counter back when a request fails. Tapping a row opens the journey
 * details screen for a result, and a RESULT_OK reply marks that row as paid in place.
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
import com.norlario.bean.MyJourneyBean;
import com.norlario.bean.UserBean;
import com.norlario.customViews.ActivityShowDefaultView;
import com.norlario.customViews.LoadMoreFooterNormal;
import com.norlario.customViews.SwipeRefreshLayout;
import com.norlario.dialog.LodingDialog;
import com.norlario.utils.DialogUtils;
import com.norlario.utils.JsonPaserUtils;
import com.norlario.utils.NetWorkConvenientUtils;
import com.norlario.utils.NoDoubleClickUtils;
import com.norlario.utils.StringUtils;
import com.db.DBClient;
import com.db.bean.DBUserBean;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

/**
 * 我的行程
 */

public class MyJourneysActivirty extends ActivityGlobalFrame {
    /**
     * Root layout inflated in initView; every findViewById lookup in initView goes through it.
     */
    private View view;
    private LodingDialog dialog;
    private DBUserBean dbUserBean;

    private ActivityShowDefaultView activityShowDefaultView;
    private ListView listView;
    private MyAdapter adapter;
    /**
     * Backing list handed to the adapter by reference, so the request callbacks change it directly
     * and then call notifyDataSetChanged.
     */
    private List<MyJourneyBean.MyJourneyContent> data;
    private SwipeRefreshLayout swipeRefreshLayout;

    private LoadMoreListViewContainer loadMoreListViewContainer;
    private LoadMoreFooterNormal footer;

    /**
     * Page number the next request will send. rentOrderListRequest post-increments it, so after
     * the first request is sent it holds 2. Refresh and retry reset it to 1, and initLoadListView
     * decrements it after a failure.
     */
    private int page = 1;
    private int pageSize = 10;
    /**
     * List position of the row last opened, used to index data in onActivityResult; -1 until a row
     * is tapped.
     */
    private int itemClickIndex = -1;
    /**
     * Holds only the most recently started request, which onDestroy cancels; earlier requests are
     * no longer referenced.
     */
    private Call call;

    /**
     * Passed to startActivityForResult and matched again in onActivityResult.
     */
    public final int REQUEST_CODE_JOURNEY_DETAILS = 1001;//行程详情界面


    /**
     * Sets up the title bar with a back button that finishes the screen, then wires the views and
     * starts the first page load. initView must run before the request because the callbacks use
     * the data list, adapter, footer and default view it creates.
     */
    @Override
    public View initView(Bundle savedInstanceState) {
        view = View.inflate(context, R.layout.activity_my_journeys, null);
        getTitleMain().titleSetTitleText("我的行程");
        getTitleMain().showChatAndClickListener(R.mipmap.button_chat);
        getTitleMain().titleLeftShowBack();
        getTitleMain().titleLeftShowBackOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initView();
        rentOrderListRequest();//租车订单列表
        return view;
    }


    /**
     * Also caches the current user, which each request reads to get the vipId, so this must run
     * before rentOrderListRequest.
     */
    private void initView() {
        dialog = DialogUtils.createLodingDialog(context);
        dbUserBean = DBClient.getInstance().getCurrentUser();

        data = new ArrayList<>();
        activityShowDefaultView = (ActivityShowDefaultView) view.findViewById(R.id.activityShowDefaultView);
        activityShowDefaultView.setLoadFailureViewClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 网络加载异常
                activityShowDefaultView.showLoadView();
                // Retry restarts from page 1 so the reply, reported as page 1, clears any old rows
                // before adding new ones.
                page = 1;
                rentOrderListRequest();//租车订单列表
            }
        });
        listView = (ListView) view.findViewById(R.id.listView);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        adapter = new MyAdapter(data);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The adapter returns data.get(i), so this is the order shown in the tapped row.
                MyJourneyBean.MyJourneyContent myJourneyContent = (MyJourneyBean.MyJourneyContent) adapterView.getAdapter().getItem(i);
                // The double-click guard keeps a fast second tap from opening a second details
                // screen.
                if (myJourneyContent != null && !NoDoubleClickUtils.isDoubleClick()) {
                    // Recorded before launching so the result can be applied to this exact row.
                    itemClickIndex = i;
                    startActivityForResult(new Intent(context, JourneysDetailsActivity.class).
                            putExtra("orderId", String.valueOf(myJourneyContent.getId())), REQUEST_CODE_JOURNEY_DETAILS);
                }
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh starts over at page 1; the page-1 reply then replaces the list
                // instead of appending to it.
                page = 1;
                rentOrderListRequest();//租车列表
            }
        });

        loadMoreListViewContainer = (LoadMoreListViewContainer) view.findViewById(R.id.load_more_list_view_container);
        footer = new LoadMoreFooterNormal(context);
        footer.hideBlankView();
        footer.setBackgroundColor(getResources().getColor(R.color.white));

        loadMoreListViewContainer.setLoadMoreView(footer);
        loadMoreListViewContainer.setLoadMoreUIHandler(footer);
        // Load-more does not reset the counter, so it asks for whatever page is next. For example,
        // after page 1 has loaded, the counter holds 2 and this requests page 2.
        loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                rentOrderListRequest();//租车列表
            }
        });

    }


    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Row views cached in the convertView tag, so recycled rows skip the findViewById lookups.
     */
    private class ViewHolder {
        TextView tv_type_tv_money, tv_money, tv_order_state, tv_order_time, tv_start_address, tv_end_address;
    }

    private class MyAdapter extends BaseAdapter {
        private List<MyJourneyBean.MyJourneyContent> data;

        public MyAdapter(List<MyJourneyBean.MyJourneyContent> data) {
            this.data = data;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int i) {
            return data.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Reuses a recycled row when one is given, otherwise inflates and tags a new one, then
         * fills it from the order at this position.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_activity_my_journeys, null);
                holder = new ViewHolder();
                holder.tv_type_tv_money = (TextView) convertView.findViewById(R.id.tv_type_tv_money);
                holder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
                holder.tv_order_state = (TextView) convertView.findViewById(R.id.tv_order_state);
                holder.tv_order_time = (TextView) convertView.findViewById(R.id.tv_order_time);
                holder.tv_start_address = (TextView) convertView.findViewById(R.id.tv_start_address);
                holder.tv_end_address = (TextView) convertView.findViewById(R.id.tv_end_address);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            MyJourneyBean.MyJourneyContent myJourneyContent = data.get(position);
            // State 3 or 2 labels the amount as an estimate. State 1 labels it as a fee, and
            // payState 1 or 0 chooses completed or unpaid. Any other combination leaves the status
            // text blank. Unpaid and in-progress rows use the main colour and the rest use grey.
            int state = myJourneyContent.getState();//订单状态：3已取消，2进行中，1已完成
            int payState = myJourneyContent.getPayState();
            if (state == 3) {
                holder.tv_type_tv_money.setText("预估：");
                holder.tv_order_state.setText("已取消");
                holder.tv_order_state.setTextColor(getResources().getColor(R.color.gray_999999));
            } else if (state == 2) {
                holder.tv_type_tv_money.setText("预估：");
                holder.tv_order_state.setText("进行中");
                holder.tv_order_state.setTextColor(getResources().getColor(R.color.app_main_color));
            } else if (state == 1 && payState == 1) {
                holder.tv_type_tv_money.setText("费用：");
                holder.tv_order_state.setText("已完成");
                holder.tv_order_state.setTextColor(getResources().getColor(R.color.gray_999999));
            } else if (state == 1 && payState == 0) {
                holder.tv_type_tv_money.setText("费用：");
                holder.tv_order_state.setText("未支付");
                holder.tv_order_state.setTextColor(getResources().getColor(R.color.app_main_color));
            } else {
                holder.tv_type_tv_money.setText("费用：");
                holder.tv_order_state.setText("");
                holder.tv_order_state.setTextColor(getResources().getColor(R.color.gray_999999));
            }
            // The stored amount is divided by 100 before formatting, so a money value of 1250
            // becomes 12.5.
            holder.tv_money.setText("￥" + StringUtils.getInterceptTwo(myJourneyContent.getMoney() / 100D));
            holder.tv_order_time.setText(myJourneyContent.getCreateTime());
            holder.tv_start_address.setText(myJourneyContent.getFromAddress());
            holder.tv_end_address.setText(myJourneyContent.getEndAddress());

            return convertView;
        }
    }


    /**
     * 租车订单列表
     */
    private void rentOrderListRequest() {
        Map<String, String> maps = new HashMap<String, String>();
        maps.put("vipId", String.valueOf(dbUserBean.getExtJsonToObj(UserBean.Third.class).getUserInfo().getId()));
        // Post-increment sends the current page and leaves the counter on the next one: page 1 is
        // sent and the counter becomes 2.
        maps.put("page", String.valueOf(page++));
        maps.put("pageSize", String.valueOf(pageSize));
        call = NetWorkConvenientUtils.sentPostRequestConvenient(context,
                "https://app.example/api/v1",
                maps,
                "rent/order/list",
                NetWorkConvenientUtils.DEFAULT_TIMEOUT,
                new NetWorkConvenientUtils.NewsNetWorkCallback() {
                    @Override
                    public void onError(String code, String msg) {
                        // Rolls the counter back and ends the loading indicators, then shows the
                        // server's message.
                        initLoadListView();
                        DialogUtils.createHintDialog(context, msg);
                    }

                    @Override
                    public void onCompleted(String result) {
                        MyJourneyBean myJourneyBean = JsonPaserUtils.stringToObj(result, MyJourneyBean.class);
                        if (myJourneyBean != null) {
                            // The page number reported by the server, not the local counter,
                            // decides whether existing rows are cleared.
                            if (myJourneyBean.getPage() == 1) {
                                data.clear();
                                adapter.notifyDataSetChanged();
                            }
                            if (myJourneyBean.getList() != null && myJourneyBean.getList().size() > 0) {
                                data.addAll(myJourneyBean.getList());
                                adapter.notifyDataSetChanged();
                                if (myJourneyBean.getPage() == 1) {
                                    activityShowDefaultView.hideView(View.GONE);
                                }
                                // If the reported page has reached totalPage, loading is finished
                                // with no more pages and the end text is shown. For example, page
                                // 2 of 2 ends, while page 1 of 3 leaves load-more enabled.
                                if (myJourneyBean.getPage() >= myJourneyBean.getTotalPage()) {
                                    loadMoreListViewContainer.loadMoreFinish(true, false);
                                    footer.showText("已到达最后");
                                } else {
                                    loadMoreListViewContainer.loadMoreFinish(false, true);
                                }
                            } else {
                                // The empty view appears only when nothing is loaded and this is
                                // the first page; an empty later page just ends load-more.
                                if ((data == null || data.size() == 0) && myJourneyBean.getPage() == 1) {
                                    activityShowDefaultView.showLoadDataEmptyView();
                                }
                                loadMoreListViewContainer.loadMoreFinish(true, false);
                                footer.showText("已到达最后");
                            }
                        } else {
                            // For an unparseable body, the page counter is rolled back and
                            // load-more is finished.
                            initLoadListView();
                            DialogUtils.createHintDialog(context, "网络异常,请重试");
                        }
                        // Stops the refresh spinner on every path through onCompleted, including
                        // the parse-failure path.
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onException(String e) {
                        // Same handling as onError but with a fixed message, since no server
                        // message is available.
                        initLoadListView();
                        DialogUtils.createHintDialog(context, "网络异常,请重试");
                    }
                });
    }

    /**
     * Undoes the post-increment of the failed request so the next load-more or retry asks for the
     * same page. If the first request fails, the counter goes from 2 back to 1; with data still
     * empty, the failure view is shown. Load-more is finished with more pages still allowed, so
     * the user can try again.
     */
    private void initLoadListView() {
        page--;
        if (page == 1 && data.size() == 0) {
            activityShowDefaultView.showLoadFailureView();
        }
        loadMoreListViewContainer.loadMoreFinish(false, true);
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    protected void onDestroy() {
        // Cancels the latest request during teardown, before the superclass runs.
        if (call != null) {
            call.cancel();
        }
        super.onDestroy();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply to the details request is handled. It sets payState to 1 on the
        // tapped order, so a state-1 row redraws as completed instead of unpaid. Rows in state 2
        // or 3 show the same labels either way, because state is checked first.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_JOURNEY_DETAILS) {
            if (itemClickIndex != -1) {
                MyJourneyBean.MyJourneyContent myJourneyContent = this.data.get(itemClickIndex);
                if (myJourneyContent != null) {
                    myJourneyContent.setPayState(1);
                    adapter.notifyDataSetChanged();
                }
            }
        }

    }
}
