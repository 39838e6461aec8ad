/*
 * Shows the signed-in user's messages as a paged list fetched from /user/findMyMessageList, ten
 * per page. initView wires the list, pull-to-refresh and load-more footer before
 * userCommonAddressRequest posts the current page and post-increments the shared page counter. Its
 * callbacks replace data when the server reports page 1, append otherwise, and switch between the
 * empty, failure and end-of-list states. initLoadListView steps the counter back after a failed
 * request so the same page is requested again.
 */
package com.norlario.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norlario.R;
import com.norlario.bean.MyMessageCenterBean;
import com.norlario.bean.UserBean;
import com.norlario.customViews.ActivityShowDefaultView;
import com.norlario.customViews.LoadMoreFooterNormal;
import com.norlario.customViews.SwipeRefreshLayout;
import com.norlario.dialog.LodingDialog;
import com.norlario.utils.DialogUtils;
import com.norlario.utils.FormatTimeUtils;
import com.norlario.utils.JsonPaserUtils;
import com.norlario.utils.NetWorkConvenientUtils;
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
 * 消息中心
 */

public class MyMessageCenterActivirty extends ActivityGlobalFrame {
    private View view;
    private LodingDialog dialog;
    private DBUserBean dbUserBean;

    private ActivityShowDefaultView activityShowDefaultView;
    private ListView listView;
    private MyAdapter adapter;
    /**
     * Backing list shared by reference with the adapter; the callbacks change it directly and then
     * notify the adapter.
     */
    private List<MyMessageCenterBean.MyMessageCenterContent> data;
    private SwipeRefreshLayout swipeRefreshLayout;


    private LoadMoreListViewContainer loadMoreListViewContainer;
    private LoadMoreFooterNormal footer;

    /**
     * Page the next request will send. It becomes 2 as soon as the first request is sent, is reset
     * to 1 by refresh and retry, and is decremented after a failure.
     */
    private int page = 1;
    private int pageSize = 10;
    /**
     * Only the latest request is kept, for cancelling in onDestroy.
     */
    private Call call;


    /**
     * Sets up the title bar and back button, then calls initView before the first request, because
     * the callbacks need the data list, adapter and footer it creates.
     */
    @Override
    public View initView(Bundle savedInstanceState) {
        view = View.inflate(context, R.layout.activity_my_message_center, null);
        getTitleMain().titleSetTitleText("消息中心");
        getTitleMain().showChatAndClickListener(R.mipmap.button_chat);
        getTitleMain().titleLeftShowBack();
        getTitleMain().titleLeftShowBackOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initView();
        userCommonAddressRequest();//消息列表
        return view;
    }


    /**
     * Caches the current user here; every request reads the vipId from it, so this must run before
     * userCommonAddressRequest.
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
                // Retry restarts at page 1 so the reply clears old rows instead of appending to
                // them.
                page = 1;
                userCommonAddressRequest();//消息列表
            }
        });
        listView = (ListView) view.findViewById(R.id.listView);
        adapter = new MyAdapter(data);
        listView.setAdapter(adapter);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);


        swipeRefreshLayout.setOnRefreshListener(new android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh starts over at page 1; the page-1 reply replaces the list.
                page = 1;
                userCommonAddressRequest();//消息列表
            }
        });

        loadMoreListViewContainer = (LoadMoreListViewContainer) view.findViewById(R.id.load_more_list_view_container);
        footer = new LoadMoreFooterNormal(context);
        footer.hideBlankView();
        footer.setBackgroundColor(getResources().getColor(R.color.white));

        loadMoreListViewContainer.setLoadMoreView(footer);
        loadMoreListViewContainer.setLoadMoreUIHandler(footer);
        // Load-more leaves the counter as it is and requests the next page, for example page 2
        // after page 1 has loaded.
        loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                userCommonAddressRequest();//消息列表
            }
        });

    }

    /**
     * Row views cached in the convertView tag so recycled rows skip the lookups.
     */
    private class ViewHolder {
        TextView tv_time, tv_content;
    }

    private class MyAdapter extends BaseAdapter {
        private List<MyMessageCenterBean.MyMessageCenterContent> data;

        public MyAdapter(List<MyMessageCenterBean.MyMessageCenterContent> data) {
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
         * Reuses a recycled row or inflates and tags a new one, then fills in the time and content
         * for this position.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_activity_my_message_center, null);
                holder = new ViewHolder();
                holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
                holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            MyMessageCenterBean.MyMessageCenterContent myMessageCenterContent = data.get(position);

            // The message time is stored as a long and formatted with a fixed date-time pattern.
            holder.tv_time.setText("时间：" + FormatTimeUtils.formatTime(myMessageCenterContent.getCreateTimeLong(), "yyyy-MM-dd  HH：mm"));
            // Message content is rendered as HTML. A RuntimeException while rendering falls back to
            // the raw text, so getView still returns the row.
            try {
                holder.tv_content.setText(Html.fromHtml(myMessageCenterContent.getContent()));
            } catch (RuntimeException e) {
                holder.tv_content.setText(myMessageCenterContent.getContent());
            }
            return convertView;
        }
    }


    /**
     * 消息列表
     */
    private void userCommonAddressRequest() {
        Map<String, String> maps = new HashMap<String, String>();
        maps.put("vipId", String.valueOf(dbUserBean.getExtJsonToObj(UserBean.Third.class).getUserInfo().getId()));
        // Post-increment: page 1 is sent and the counter moves on to 2.
        maps.put("page", String.valueOf(page++));
        maps.put("pageSize", String.valueOf(pageSize));
        call = NetWorkConvenientUtils.sentPostRequestConvenient(context,
                "https://app.example/api/v1",
                maps,
                "/user/findMyMessageList",
                NetWorkConvenientUtils.DEFAULT_TIMEOUT,
                new NetWorkConvenientUtils.NewsNetWorkCallback() {
                    @Override
                    public void onError(String code, String msg) {
                        // Rolls the counter back and ends the loading state, then shows the
                        // server's message.
                        initLoadListView();
                        DialogUtils.createHintDialog(context, msg);
                    }

                    @Override
                    public void onCompleted(String result) {
                        MyMessageCenterBean myMessageCenterBean = JsonPaserUtils.stringToObj(result, MyMessageCenterBean.class);
                        if (myMessageCenterBean != null) {
                            // The page number reported by the server decides whether the current
                            // rows are cleared.
                            if (myMessageCenterBean.getPage() == 1) {
                                data.clear();
                                adapter.notifyDataSetChanged();
                            }
                            if (myMessageCenterBean.getList() != null && myMessageCenterBean.getList().size() > 0) {
                                data.addAll(myMessageCenterBean.getList());
                                adapter.notifyDataSetChanged();

                                if (myMessageCenterBean.getPage() == 1) {
                                    activityShowDefaultView.hideView(View.GONE);
                                }
                                // When the reported page reaches totalPage, load-more ends and the
                                // end text is shown. For example, page 3 of 3 stops, while page 1
                                // of 3 keeps load-more enabled.
                                if (myMessageCenterBean.getPage() >= myMessageCenterBean.getTotalPage()) {
                                    loadMoreListViewContainer.loadMoreFinish(true, false);
                                    footer.showText("已到达最后");
                                } else {
                                    loadMoreListViewContainer.loadMoreFinish(false, true);
                                }
                            } else {
                                // The empty view appears only for a first page with nothing
                                // loaded; an empty later page only ends load-more.
                                if ((data == null || data.size() == 0) && myMessageCenterBean.getPage() == 1) {
                                    activityShowDefaultView.showLoadDataEmptyView();
                                }
                                loadMoreListViewContainer.loadMoreFinish(true, false);
                                footer.showText("已到达最后");
                            }
                        } else {
                            // For an unparseable body, the page counter is rolled back and loading
                            // is finished.
                            initLoadListView();
                            DialogUtils.createHintDialog(context, "网络异常,请重试");
                        }
                        // Stops the refresh spinner on every completed path.
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onException(String e) {
                        initLoadListView();
                        DialogUtils.createHintDialog(context, "网络异常,请重试");
                    }
                });
    }


    /**
     * Reverses the post-increment made by the failed request. If the first load fails, the counter
     * drops from 2 to 1 and, with no rows, the failure view appears. Load-more stays enabled for
     * another attempt.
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
        // Cancels only the request stored in call, before the superclass teardown.
        if (call != null) {
            call.cancel();
        }
        super.onDestroy();
    }


}
