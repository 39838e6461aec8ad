/*
 * Paged list of common questions fetched by POST request. Each successful page is appended to
 * data, a list the adapter shares, so notifyDataSetChanged shows the new rows. The page counter
 * moves ahead when a request is sent and is stepped back when the request fails. Scrolling to the
 * end asks for the next page. Pull-to-refresh only hides its spinner after one second; it does not
 * reload anything. Tapping a question opens WebDetailsActivirty with the question's id and title.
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

import com.norlario.ConvenientApplication;
import com.norlario.R;
import com.norlario.bean.HelpFAQBean;
import com.norlario.bean.UserBean;
import com.norlario.customViews.LoadMoreFooterNormal;
import com.norlario.customViews.SwipeRefreshLayout;
import com.norlario.dialog.LodingDialog;
import com.norlario.utils.DialogUtils;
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

/**
 * 常见问题
 */

public class HelpFAQActivirty extends ActivityGlobalFrame {
    private LodingDialog dialog;
    private DBUserBean dbUserBean;
    private UserBean.Third third;
    private View view;
    private ListView listView;
    private MyAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private List<HelpFAQBean.HelpFAQContent> data;

    /**
     * Number of the next page to request; it starts at 1 and only faqListRequest and its failure
     * callbacks change it.
     */
    private int page = 1;
    private int pageSize = 10;
    private LoadMoreListViewContainer loadMoreListViewContainer;
    private LoadMoreFooterNormal footer;

    @Override
    public View initView(Bundle savedInstanceState) {
        view = View.inflate(context, R.layout.activity_help_faq, null);
        getTitleMain().titleSetTitleText("常见问题");
        getTitleMain().showChatAndClickListener(R.mipmap.button_chat);
        getTitleMain().titleLeftShowBack();
        getTitleMain().titleLeftShowBackOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // initView must run before the first request, because the callbacks use adapter, data,
        // footer and loadMoreListViewContainer.
        initView();
        faqListRequest();
        return view;
    }

    private void initView() {
        dialog = DialogUtils.createLodingDialog(context);
        dbUserBean = DBClient.getInstance().getCurrentUser();
        third = dbUserBean.getExtJsonToObj(UserBean.Third.class);
        // The same list object is passed to MyAdapter below, so appending here is enough for the
        // adapter to see new items.
        data = new ArrayList<>();
        listView = (ListView) view.findViewById(R.id.listView);
        adapter = new MyAdapter(data);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The item comes from the adapter, so it is the entry at position i in data.
                HelpFAQBean.HelpFAQContent helpFAQContent = (HelpFAQBean.HelpFAQContent) adapterView.getAdapter().getItem(i);
                if (helpFAQContent != null) {
                    // The id is sent as a String, e.g. id 12 becomes "12"; type is passed as
                    // given.
                    startActivity(new Intent(context, WebDetailsActivirty.class)
                            .putExtra("type", 1001)
                            .putExtra("id", String.valueOf(helpFAQContent.getId()))
                            .putExtra("title", helpFAQContent.getTitle()));
                }
            }
        });
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Nothing is requested here: the spinner is simply turned off 1000 ms later, on
                // the root view's message queue.
                view.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }, 1000);
            }
        });
        loadMoreListViewContainer = (LoadMoreListViewContainer) view.findViewById(R.id.load_more_list_view_container);
        footer = new LoadMoreFooterNormal(context);
        // The footer is both the load-more view and its UI handler, so it shows the loading and
        // finished states itself.
        footer.hideBlankView();
        footer.setBackgroundColor(getResources().getColor(R.color.white));
        loadMoreListViewContainer.setLoadMoreView(footer);
        loadMoreListViewContainer.setLoadMoreUIHandler(footer);
        loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                // Each load-more asks for the current value of page, which the previous successful
                // request already moved ahead.
                faqListRequest();
            }
        });
    }

    /**
     * 帮助中心-常见问题（FAQ）
     */
    private void faqListRequest() {
        Map<String, String> maps = new HashMap<>();
        // Post-increment sends the current page and then advances it; the first call sends "1" and
        // leaves page at 2.
        maps.put("page", String.valueOf(page++));
        maps.put("pageSize", String.valueOf(pageSize));
        maps.put("deviceToken", ConvenientApplication.getDeviceToken());
        String url = "http://app.example/api/v1";
        NetWorkConvenientUtils.sentPostRequestConvenient(context, url, maps, "/service/faq/list",
                NetWorkConvenientUtils.DEFAULT_TIMEOUT, new NetWorkConvenientUtils.NewsNetWorkCallback() {
                    @Override
                    public void onError(String code, String msg) {
                        // The page is stepped back and load-more is finished so it can be retried.
                        page--;
                        // Passing hasMore as true keeps load-more active, so the user can retry.
                        loadMoreListViewContainer.loadMoreFinish(false, true);
                        DialogUtils.createHintDialog(context, msg);
                    }

                    @Override
                    public void onCompleted(String result) {
                        HelpFAQBean helpFAQBean = JsonPaserUtils.stringToObj(result, HelpFAQBean.class);
                        if (helpFAQBean != null) {
                            // An empty or missing list appends nothing, but the last-page check
                            // below still runs.
                            if (helpFAQBean.getList() != null && helpFAQBean.getList().size() > 0) {
                                data.addAll(helpFAQBean.getList());
                                adapter.notifyDataSetChanged();
                            }
                            // The reply's own page and totalPage decide the end; e.g. page 3 of
                            // totalPage 3 stops load-more, and page 2 of 3 keeps it on.
                            if (helpFAQBean.getPage() >= helpFAQBean.getTotalPage()) {
                                // Empty result true and hasMore false end loading for good, so no
                                // further faqListRequest is triggered by scrolling.
                                loadMoreListViewContainer.loadMoreFinish(true, false);
                                footer.showText("已到达最后");
                            } else {
                                loadMoreListViewContainer.loadMoreFinish(false, true);
                            }
                        } else {
                            //没有更多数据
                            loadMoreListViewContainer.loadMoreFinish(true, false);
                            // When no bean comes back, the list is treated as finished, in the
                            // same way as the last page.
                            footer.showText("已到达最后");
                        }
                    }

                    @Override
                    public void onException(String e) {
                        // Same rollback as onError; e.g. if the request for page 2 fails, page
                        // goes from 3 back to 2 and the next load-more asks for 2 again.
                        page--;
                        loadMoreListViewContainer.loadMoreFinish(false, true);
                        DialogUtils.createHintDialog(context, "网络异常,请重试");
                    }
                });
    }

    /**
     * Holds the activity's data list by reference rather than a copy, so rows appear once the
     * activity appends and calls notifyDataSetChanged.
     */
    private class MyAdapter extends BaseAdapter {
        private List<HelpFAQBean.HelpFAQContent> data;

        public MyAdapter(List<HelpFAQBean.HelpFAQContent> data) {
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
            // The row position is used as the id; ids are not stable across data changes.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Recycled rows already carry their ViewHolder in the tag, so only newly inflated rows
            // look up tv_title.
            ViewHolder holder = null;
            if (view == null) {
                view = View.inflate(context, R.layout.item_activity_help_faq, null);
                holder = new ViewHolder();
                holder.tv_title = (TextView) view.findViewById(R.id.tv_title);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            HelpFAQBean.HelpFAQContent helpFAQContent = data.get(i);
            holder.tv_title.setText(helpFAQContent.getTitle());
            return view;
        }
    }

    private class ViewHolder {
        TextView tv_title;
    }
}
