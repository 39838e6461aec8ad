/*
 * Shows the signed-in user's past feedback as a paged list with pull-to-refresh and load-more.
 * onCreateView builds the views and sends the first request; refresh resets the page counter to 1,
 * while load-more sends the current counter. Each successful response appends rows to a list that
 * the adapter shares by reference, and clears it first when the server reports page 1. The counter
 * advances on every send and steps back on failure. The adapter shows each item's text, up to
 * three images and the first reply.
 */
package com.norlario.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norlario.R;
import com.norlario.bean.MyFeedBackBean;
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

import retrofit2.Call;

/**
 * 用户反馈
 */
public class MyFeedBackFragment extends BaseFragment {

    /**
     * Next page number to send; it ends up one past the page last requested.
     */
    private int page = 1;
    /**
     * Rows asked for per page, sent unchanged with every request.
     */
    private int pageSize = 10;
    private SwipeRefreshLayout swipeRefreshLayout;//刷新
    private ListView listView;
    private LoadMoreFooterNormal footer;
    private LoadMoreListViewContainer loadMoreListViewContainer;
    private MyAdapter adapter;
    /**
     * The same list instance is handed to MyAdapter, so changes here appear after
     * notifyDataSetChanged.
     */
    private List<MyFeedBackBean.MyFeedBackContent> data;
    private View view;
    private LodingDialog dialog;
    private DBUserBean dbUserBean;
    /**
     * Holds only the latest request, because each send overwrites it.
     */
    private Call call;

    public static MyFeedBackFragment newInstance() {
        MyFeedBackFragment fragment = new MyFeedBackFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field because initView looks up every child view on it.
        view = inflater.inflate(R.layout.fragment_my_feed_back, null);

        // initView must run before the request, because the request reads dbUserBean and its
        // callbacks use the refresh layout and load-more container set up there.
        initView();
        feedBackListRequest();

        return view;
    }

    private void initView() {
        dialog = DialogUtils.createLodingDialog(context);
        // The current user is read once here, and its id is sent as vipId in every request.
        dbUserBean = DBClient.getInstance().getCurrentUser();
        data = new ArrayList<>();
        listView = (ListView) view.findViewById(R.id.listView);
        adapter = new MyAdapter(data);
        listView.setAdapter(adapter);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // With page reset, the next send carries 1, and a response reporting page 1 clears
                // the old rows before the new ones are added.
                page = 1;
                feedBackListRequest();
            }
        });
        loadMoreListViewContainer = (LoadMoreListViewContainer) view.findViewById(R.id.load_more_list_view_container);
        footer = new LoadMoreFooterNormal(context);
        // The footer serves as both the load-more view and its UI handler, so it shows the loading
        // and end states.
        footer.hideBlankView();
        footer.setBackgroundColor(getResources().getColor(R.color.white));
        loadMoreListViewContainer.setLoadMoreView(footer);
        loadMoreListViewContainer.setLoadMoreUIHandler(footer);
        loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                // No reset here: after a first request that sent 1, the counter holds 2, so this
                // asks for page 2.
                feedBackListRequest();
            }
        });
    }

    //历史反馈列表
    private void feedBackListRequest() {

        Map<String, String> maps = new HashMap<String, String>();
        // Post-increment: the first call sends 1 and leaves page at 2, and load-more then sends 2.
        // A failed request steps the counter back.
        maps.put("page", String.valueOf(page++));
        maps.put("pageSize", String.valueOf(pageSize));
        // Needs a current user whose extended JSON parses to UserBean.Third with user info; its id
        // identifies whose feedback is listed.
        maps.put("vipId", String.valueOf(dbUserBean.getExtJsonToObj(UserBean.Third.class).getUserInfo().getId()));

        call = NetWorkConvenientUtils.sentPostRequestConvenient(context, "http://app.service.example/api/v1",
                maps, "/service/feedback/list", NetWorkConvenientUtils.DEFAULT_TIMEOUT, new NetWorkConvenientUtils.NewsNetWorkCallback() {
                    @Override
                    public void onError(String code, String msg) {
                        swipeRefreshLayout.setRefreshing(false);
                        // Example: refresh sets page to 1, the send leaves it at 2, and this
                        // brings it back to 1, so a retry asks for page 1 again.
                        page--;
                        // Marks the list as not empty with more to load, so load-more stays
                        // enabled for a retry.
                        loadMoreListViewContainer.loadMoreFinish(false, true);
                        DialogUtils.createHintDialog(context, msg);
                    }

                    @Override
                    public void onCompleted(String json) {

                        MyFeedBackBean myFeedBackBean = JsonPaserUtils.stringToObj(json, MyFeedBackBean.class);
                        // If the JSON cannot be parsed, the list stays as it was; the page counter
                        // is stepped back and load-more is finished.
                        if (myFeedBackBean != null) {

                            if (myFeedBackBean.getList() != null && myFeedBackBean.getList().size() > 0) {
                                // Whether to clear the list depends on the page number the server
                                // reports, not on the local counter.
                                if (myFeedBackBean.getPage() == 1){

                                    data.clear();
                                }
                                data.addAll(myFeedBackBean.getList());
                                adapter.notifyDataSetChanged();

                                // Example: page 3 with totalPage 3 ends paging and shows the end
                                // text; page 2 of 3 leaves load-more enabled.
                                if (myFeedBackBean.getPage() >= myFeedBackBean.getTotalPage()) {

                                    loadMoreListViewContainer.loadMoreFinish(true, false);
                                    footer.showText("已到达最后");
                                } else {

                                    loadMoreListViewContainer.loadMoreFinish(false, true);
                                }
                            } else {

                                // A missing or empty list is treated as the end of the data, and
                                // the page counter is not stepped back here.
                                loadMoreListViewContainer.loadMoreFinish(true, false);
                                footer.showText("已到达最后");
                            }
                        } else {
                            page--;
                            loadMoreListViewContainer.loadMoreFinish(false, true);
                        }

                        // Stops the refresh spinner after every completed response, whether or not
                        // it parsed.
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onException(String error) {

                        swipeRefreshLayout.setRefreshing(false);
                        page--;
                        loadMoreListViewContainer.loadMoreFinish(false, true);
                        // Unlike onError, this shows a fixed message instead of one from the
                        // server.
                        DialogUtils.createHintDialog(context, "网络异常,请重试");
                    }
                });
    }

    @Override
    public void onDestroy() {
        // The field stays null if the fragment is destroyed before onCreateView ever sent a
        // request.
        if (call != null) {
            call.cancel();
        }
        super.onDestroy();
    }

    /**
     * Reads the fragment's list directly; the item id is just the row position.
     */
    private class MyAdapter extends BaseAdapter {

        private List<MyFeedBackBean.MyFeedBackContent> data;

        public MyAdapter(List<MyFeedBackBean.MyFeedBackContent> data) {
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

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            ViewHolder holder = null;
            // A new row is inflated and its child views are cached in a ViewHolder stored as the
            // tag, while a recycled row reuses that holder.
            if (view == null) {

                view = View.inflate(context, R.layout.item_fragment_my_feed_back, null);
                holder = new ViewHolder();
                holder.ll_my_feedback_pic_part = (LinearLayout) view.findViewById(R.id.ll_my_feedback_pic_part);
                holder.tv_my_feedback_content = (TextView) view.findViewById(R.id.tv_my_feedback_content);
                holder.iv_my_feedback_1 = (ImageView) view.findViewById(R.id.iv_my_feedback_1);
                holder.iv_my_feedback_2 = (ImageView) view.findViewById(R.id.iv_my_feedback_2);
                holder.iv_my_feedback_3 = (ImageView) view.findViewById(R.id.iv_my_feedback_3);
                holder.ll_reply_part = (LinearLayout) view.findViewById(R.id.ll_reply_part);
                holder.tv_reply_feedback_content = (TextView) view.findViewById(R.id.tv_reply_feedback_content);
                view.setTag(holder);
            } else {

                holder = (ViewHolder) view.getTag();
            }
            MyFeedBackBean.MyFeedBackContent myFeedBackContent = data.get(i);
            holder.tv_my_feedback_content.setText(myFeedBackContent.getContent());

            //处理反馈图片
            if (myFeedBackContent.getImages() != null && myFeedBackContent.getImages().length > 0) {

                // All three slots are reset first because a recycled row may still show an earlier
                // item's images. INVISIBLE keeps each slot's space, so with two images slots one
                // and two show and slot three stays blank.
                holder.iv_my_feedback_1.setVisibility(View.INVISIBLE);
                holder.iv_my_feedback_2.setVisibility(View.INVISIBLE);
                holder.iv_my_feedback_3.setVisibility(View.INVISIBLE);
                int imgLength = myFeedBackContent.getImages().length;
                // Only the first three images are loaded, and any further entries in the array are
                // ignored.
                if (imgLength >= 1) {
                    //加载图片
                    Glide.with(context)
                            .load(myFeedBackContent.getImages()[0])
                            .placeholder(R.mipmap.picture_loding)
                            .error(R.mipmap.picture_loadfail_square)
                            .into(holder.iv_my_feedback_1);
                    holder.iv_my_feedback_1.setVisibility(View.VISIBLE);
                }
                if (imgLength >= 2) {
                    //加载图片
                    Glide.with(context)
                            .load(myFeedBackContent.getImages()[1])
                            .placeholder(R.mipmap.picture_loding)
                            .error(R.mipmap.picture_loadfail_square)
                            .into(holder.iv_my_feedback_2);
                    holder.iv_my_feedback_2.setVisibility(View.VISIBLE);
                }
                if (imgLength >= 3) {
                    //加载图片
                    Glide.with(context)
                            .load(myFeedBackContent.getImages()[2])
                            .placeholder(R.mipmap.picture_loding)
                            .error(R.mipmap.picture_loadfail_square)
                            .into(holder.iv_my_feedback_3);
                    holder.iv_my_feedback_3.setVisibility(View.VISIBLE);
                }
                holder.ll_my_feedback_pic_part.setVisibility(View.VISIBLE);
            } else {
                // With no images the whole picture area is collapsed with GONE, not just hidden.
                holder.ll_my_feedback_pic_part.setVisibility(View.GONE);
            }

            // Only the first reply is shown, even if the array holds more.
            if (myFeedBackContent.getReply() != null && myFeedBackContent.getReply().length > 0) {

                holder.tv_reply_feedback_content.setText(myFeedBackContent.getReply()[0]);
                holder.ll_reply_part.setVisibility(View.VISIBLE);
            } else {

                holder.ll_reply_part.setVisibility(View.GONE);
            }
            return view;
        }
    }

    /**
     * Child views of one list row, cached so getView skips repeated findViewById calls on recycled
     * rows.
     */
    private class ViewHolder {

        LinearLayout ll_my_feedback_pic_part;
        TextView tv_my_feedback_content;
        ImageView iv_my_feedback_1;
        ImageView iv_my_feedback_2;
        ImageView iv_my_feedback_3;
        LinearLayout ll_reply_part;
        TextView tv_reply_feedback_content;
    }
}
