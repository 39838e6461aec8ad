/*
 * Shows the signed-in user's purchase orders as a paged list with pull-to-refresh and load-more,
 * and lets each order be cancelled or shared. initView(Bundle) builds the title bar and widgets,
 * then fires the first page request. The retry, swipe and load-more handlers all go through
 * userOrderListRequest, which shares the page counter and the data list with the adapter; its
 * callbacks switch the default view between loading, empty, failure and content. A row's cancel
 * button posts to a cancel endpoint and updates that row in place, while its share button fetches
 * share content from the server and hands it to the ShareSDK one-key share dialog.
 */
package com.norlario.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.norlario.R;
import com.norlario.bean.MyOrderBean;
import com.norlario.bean.ShareBean;
import com.norlario.bean.UserBean;
import com.norlario.customViews.ActivityShowDefaultView;
import com.norlario.customViews.LoadMoreFooterNormal;
import com.norlario.customViews.MyOrderItemChildView;
import com.norlario.customViews.SwipeRefreshLayout;
import com.norlario.dialog.LodingDialog;
import com.norlario.dialog.ShareBottomDialog;
import com.norlario.utils.DialogUtils;
import com.norlario.utils.FormatTimeUtils;
import com.norlario.utils.JsonPaserUtils;
import com.norlario.utils.NetWorkConvenientUtils;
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

public class MyOrderActivirty extends ActivityGlobalFrame {
    private View view;
    private ActivityShowDefaultView activityShowDefaultView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ListView listView;
    private LoadMoreListViewContainer loadMoreListViewContainer;
    private LoadMoreFooterNormal footer;
    private LodingDialog dialog;
    private MyAdapter adapter;
    /**
     * The same list instance is handed to MyAdapter, so clear and addAll here change what the
     * adapter shows once notifyDataSetChanged runs; reassigning the field after initView would
     * leave the adapter on the old list.
     */
    private List<MyOrderBean.MyOrderContent> data;
    /**
     * Holds the latest order-list request so onDestroy can cancel it; each new list request
     * overwrites it.
     */
    private Call call;
    /**
     * Holds the latest share-content request, also cancelled in onDestroy.
     */
    private Call shareCall;
    /**
     * One-based number of the next page to ask for, moved forward by each list request and moved
     * back by the failure paths.
     */
    private int page = 1;
    private int pageSize = 10;
    /**
     * The current user, read once in initView; its user-info id is sent as vipId with every list
     * request.
     */
    private DBUserBean dbUserBean;

    @Override
    public View initView(Bundle savedInstanceState) {
        // ShareSDK is initialised before any row can open a share dialog.
        ShareSDK.initSDK(this);
        view = View.inflate(context, R.layout.activity_my_order, null);
        //显示一个title
        getTitleMain().titleSetTitleText("我的订单");
        getTitleMain().showChatAndClickListener(R.mipmap.button_chat);
        getTitleMain().titleLeftShowBack();
        //左边按钮被点击
        getTitleMain().titleLeftShowBackOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyOrderActivirty.this.finish();
            }
        });
        // The helper must run before userOrderListRequest, because the request reads dbUserBean
        // and its callbacks use data, adapter and the views created there.
        initView();
        userOrderListRequest();
        return view;
    }

    private void initView() {
        dialog = DialogUtils.createLodingDialog(context);
        dbUserBean = DBClient.getInstance().getCurrentUser();
        data = new ArrayList<>();
        activityShowDefaultView = (ActivityShowDefaultView) view.findViewById(R.id.activityShowDefaultView);
        activityShowDefaultView.setLoadFailureViewClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry from the failure view starts over at page 1 and shows the loading state
                // until a callback replaces it.
                activityShowDefaultView.showLoadView();
                page = 1;
                userOrderListRequest();
            }
        });
        listView = (ListView) view.findViewById(R.id.listView);
        adapter = new MyAdapter(data);
        listView.setAdapter(adapter);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh also restarts at page 1; the page-1 response then clears the old
                // rows before adding the new ones.
                page = 1;
                userOrderListRequest();
            }
        });
        loadMoreListViewContainer = (LoadMoreListViewContainer) view.findViewById(R.id.load_more_list_view_container);
        //自定义底部加载更多(上拉加载更多)
        footer = new LoadMoreFooterNormal(context);
        footer.hideBlankView();
        footer.setBackgroundColor(getResources().getColor(R.color.white));
        // The footer serves as both the load-more view and its UI handler, so the loadMoreFinish
        // calls in the callbacks drive its state, and showText later swaps its label for the
        // end-of-list text.
        loadMoreListViewContainer.setLoadMoreView(footer);
        loadMoreListViewContainer.setLoadMoreUIHandler(footer);
        loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                // Load-more does not reset page, so it asks for whatever the last request left in
                // the field; after page 1 succeeds the field is 2, so page 2 is requested.
                userOrderListRequest();
            }
        });
    }

    /**
     * Posts the user id, page and page size to the order buy-list endpoint, then updates the rows,
     * the default view, the footer and the refresh indicator from the callback.
     */
    private void userOrderListRequest() {
        Map<String, String> maps = new HashMap<>();
        // The page number is post-incremented: this request sends the current value and the field
        // then points at the next page. On refresh, page is reset to 1, so 1 is sent and the field
        // becomes 2. Failure paths subtract one to undo this, mostly through initLoadListView.
        maps.put("vipId", String.valueOf(dbUserBean.getExtJsonToObj(UserBean.Third.class).getUserInfo().getId()));
        maps.put("page", String.valueOf(page++));
        maps.put("pageSize", String.valueOf(pageSize));
        // The Call is kept so onDestroy can cancel it if the screen closes while the request is in
        // flight.
        call = NetWorkConvenientUtils.sentPostRequestConvenient(context,
                "https://app.ordershop.example/api/v1", maps, "/user/order/buyList",
                NetWorkConvenientUtils.DEFAULT_TIMEOUT, new NetWorkConvenientUtils.NewsNetWorkCallback() {
                    @Override
                    public void onError(String code, String msg) {
                        //失败刷新
                        initLoadListView();
                        DialogUtils.createHintDialog(context, msg);
                    }

                    @Override
                    public void onCompleted(String result) {
                        // A null result here is handled like a network failure in the else branch
                        // below.
                        MyOrderBean myOrderBean = JsonPaserUtils.stringToObj(result, MyOrderBean.class);
                        if (myOrderBean != null) {
                            // Clearing is decided by the page number the server echoes back, not
                            // by the field, so any response for page 1 replaces the whole list;
                            // this is how refresh and retry drop stale rows.
                            if (myOrderBean.getPage() == 1) {
                                data.clear();
                                adapter.notifyDataSetChanged();
                            }
                            if (myOrderBean.getList() != null && myOrderBean.getList().size() > 0) {
                                data.addAll(myOrderBean.getList());
                                adapter.notifyDataSetChanged();
                                if (myOrderBean.getPage() == 1) {
                                    //显示成功的View
                                    activityShowDefaultView.hideView(View.GONE);
                                }
                                // For example, page 3 with totalPage 3 stops load-more and shows
                                // the end text, while page 2 with totalPage 3 keeps hasMore true
                                // for the next scroll.
                                if (myOrderBean.getPage() >= myOrderBean.getTotalPage()) {
                                    loadMoreListViewContainer.loadMoreFinish(true, false);
                                    footer.showText("已到达最后");
                                } else {
                                    loadMoreListViewContainer.loadMoreFinish(false, true);
                                }
                            } else {
                                // An empty page after the first keeps the rows already shown and
                                // only stops load-more; the empty view appears only when page 1
                                // comes back empty and nothing is listed.
                                if (data == null || data.size() == 0) {
                                    //空布局
                                    if (myOrderBean.getPage() == 1) {
                                        activityShowDefaultView.showLoadDataEmptyView();
                                    }
                                }
                                loadMoreListViewContainer.loadMoreFinish(true, false);
                                footer.showText("已到达最后");
                            }
                        } else {
                            // With no rows listed, an unparseable response goes through
                            // initLoadListView, which moves page back and may show the failure
                            // view; with rows listed, page is moved back here instead and
                            // load-more stays enabled, so the next scroll retries the same page.
                            if (data == null || data.size() == 0) {
                                initLoadListView();
                            } else {
                                page = page - 1;
                                loadMoreListViewContainer.loadMoreFinish(false, true);
                            }
                            DialogUtils.createHintDialog(context, "网络异常,请重试");
                        }
                        // Ends the refresh spinner for every completion; the error and exception
                        // paths end it through initLoadListView.
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onException(String e) {
                        //失败刷新
                        initLoadListView();
                        DialogUtils.createHintDialog(context, "网络异常,请重试");
                    }
                });
    }

    /**
     * Binds each order to one row: status and buttons, time, car name and price, plate line,
     * surrounding-product rows, a total, and contract links.
     */
    private class MyAdapter extends BaseAdapter {
        private List<MyOrderBean.MyOrderContent> data;
        /**
         * Both colours are resolved once in the constructor rather than on every bind.
         */
        private int appMainColor;
        private int gray_999999;

        public MyAdapter(List<MyOrderBean.MyOrderContent> data) {
            this.data = data;
            appMainColor = context.getResources().getColor(R.color.app_main_color);
            gray_999999 = context.getResources().getColor(R.color.gray_999999);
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
            // The row position doubles as the item id.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder = null;
            // A new row is inflated and its children looked up only once, then cached in a
            // ViewHolder tag; recycled rows reuse the tag.
            if (view == null) {
                view = View.inflate(context, R.layout.item_activity_my_order, null);
                holder = new ViewHolder();
                holder.tv_order_orderNo = (TextView) view.findViewById(R.id.tv_order_orderNo);
                holder.tv_order_state = (TextView) view.findViewById(R.id.tv_order_state);
                holder.tv_btn_cancel_order = (TextView) view.findViewById(R.id.tv_btn_cancel_order);
                holder.tv_btn_share = (TextView) view.findViewById(R.id.tv_btn_share);
                holder.myOrderItemChildView_orde_total_money = (MyOrderItemChildView) view.findViewById(R.id.myOrderItemChildView_orde_total_money);
                holder.myOrderItemChildView_order_time = (MyOrderItemChildView) view.findViewById(R.id.myOrderItemChildView_order_time);
                holder.myOrderItemChildView_order_carName = (MyOrderItemChildView) view.findViewById(R.id.myOrderItemChildView_order_carName);
                holder.myOrderItemChildView_order_plateNo = (MyOrderItemChildView) view.findViewById(R.id.myOrderItemChildView_order_plateNo);
                holder.myOrderItemChildView_order_type = (MyOrderItemChildView) view.findViewById(R.id.myOrderItemChildView_order_type);
                holder.ll_good_part = (LinearLayout) view.findViewById(R.id.ll_good_part);
                holder.ll_contract_part = (LinearLayout) view.findViewById(R.id.ll_contract_part);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            final MyOrderBean.MyOrderContent myOrderContent = data.get(i);

            holder.tv_order_orderNo.setText("订单编号：" + myOrderContent.getOrderNo());
            // State "0" shows the in-progress label with a cancel button and "1" the completed
            // label with a share button; any other value, null included, shows the cancelled label
            // with neither button.
            String state = myOrderContent.getState();
            if ("0".equals(state)) {
                holder.tv_order_state.setText("进行中");
                holder.tv_order_state.setTextColor(appMainColor);
                holder.tv_btn_cancel_order.setVisibility(View.VISIBLE);
                holder.tv_btn_share.setVisibility(View.GONE);
            } else if ("1".equals(state)) {
                holder.tv_order_state.setText("已完成");
                holder.tv_order_state.setTextColor(gray_999999);
                holder.tv_btn_cancel_order.setVisibility(View.GONE);
                holder.tv_btn_share.setVisibility(View.VISIBLE);
            } else {
                holder.tv_order_state.setText("已取消");
                holder.tv_order_state.setTextColor(gray_999999);
                holder.tv_btn_cancel_order.setVisibility(View.GONE);
                holder.tv_btn_share.setVisibility(View.GONE);
            }

            // A final copy of the holder lets the click listeners below update this row's views.
            final ViewHolder holder1 = holder;
            // Listeners are set again on every bind because a recycled row would otherwise keep
            // the previous order's listener.
            holder.tv_btn_cancel_order.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DialogUtils.createNormalDialog(context, "确认取消该购车订单吗？", "", "否", "是", new DialogUtils.DialogClickListener() {
                        @Override
                        public void onClickLeft() {

                        }

                        @Override
                        public void onClickRight() {
                            // The loading dialog shown here is the same one the share flow uses,
                            // and every outcome of the cancel request dismisses it.
                            dialog.show();
                            cancelOrderRequest(String.valueOf(myOrderContent.getId()), new NetWorkConvenientUtils.NewsNetWorkCallback() {
                                @Override
                                public void onError(String code, String msg) {
                                    dialog.dismiss();
                                    DialogUtils.createHintDialog(context, msg);
                                }

                                @Override
                                public void onCompleted(String result) {
                                    // The model is set to "2" as well as the views, so a later
                                    // rebind of this order falls into the cancelled branch instead
                                    // of showing it in progress again.
                                    myOrderContent.setState("2");
                                    holder1.tv_order_state.setText("已取消");
                                    holder1.tv_order_state.setTextColor(gray_999999);
                                    holder1.tv_btn_cancel_order.setVisibility(View.GONE);
                                    holder1.tv_btn_share.setVisibility(View.GONE);
                                    dialog.dismiss();
                                }

                                @Override
                                public void onException(String e) {
                                    dialog.dismiss();
                                    DialogUtils.createHintDialog(context, "网络异常,请重试");
                                }
                            });
                        }
                    });
                }
            });
            holder.tv_btn_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DialogUtils.createShareBottomDialog(context, new ShareBottomDialog.OnClickListener() {
                        @Override
                        public void onView(String type) {
                            // An unrecognised type leaves this empty, so no loading dialog is
                            // shown and no share request is sent.
                            String platformToShare = "";
                            if ("wx_pengyouquan".equals(type)) {//朋友圈
                                platformToShare = WechatMoments.NAME;
                            } else if ("wx".equals(type)) {//微信
                                platformToShare = Wechat.NAME;
                            } else if ("weibo".equals(type)) {//微博
                                platformToShare = SinaWeibo.NAME;
                            } else if ("qq".equals(type)) {//qq
                                platformToShare = QQ.NAME;
                            }
                            if (!TextUtils.isEmpty(platformToShare)) {
                                dialog.show();
                                // Passing false makes the later share silent, with no content-edit
                                // screen.
                                shareRequest(String.valueOf(myOrderContent.getId()), platformToShare, false);
                            }
                        }
                    });
                }
            });

            //计算总价钱
            double tempMoney1 = myOrderContent.getMoney();
            // The stored amount is in hundredths and is divided by 100 for display; for example
            // 1234567 becomes 12345.67 before StringUtils.getInterceptTwo formats it.
            double money = tempMoney1 / 100;

            //时间
            holder.myOrderItemChildView_order_time.setValueContent(FormatTimeUtils.formatTime(myOrderContent.getCreateTimeLong(), "yyyy年MM月dd日 HH:mm"));
            //车名
            holder.myOrderItemChildView_order_carName.setValueContent(myOrderContent.getCarName() + "（" + StringUtils.getInterceptTwo(money) + "元）");

            //有无购车指标・车牌号
            String plateNo = myOrderContent.getPlateNo();
            // An ownership flag of 1 shows the has-quota text and any other value the no-quota
            // text; the plate number is added in brackets only when it is non-empty.
            holder.myOrderItemChildView_order_plateNo.setValueContent((myOrderContent.getPlateNoOfOwen() == 1 ? "有购车指标" : "无购车指标") + (TextUtils.isEmpty(plateNo) ? "" : "（" + myOrderContent.getPlateNo() + "）"));

            //购买出租
            holder.myOrderItemChildView_order_type.setValueContent("购买出租");

            //周边产品
            holder.ll_good_part.removeAllViews();
            // The product container is emptied first because a recycled row still holds the
            // previous order's rows; goodTotalMoney sums the prices that parse, in the same
            // divided-by-100 unit.
            double goodTotalMoney = 0;
            if (myOrderContent.getGoodList() != null && myOrderContent.getGoodList().size() > 0) {
                for (int j = 0; j < myOrderContent.getGoodList().size(); j++) {
                    MyOrderBean.GoodContent goodContent = myOrderContent.getGoodList().get(j);
                    MyOrderItemChildView myOrderItemChildView = new MyOrderItemChildView(context);
                    // Only the first product row carries the section label, so the rows line up
                    // under a single heading.
                    myOrderItemChildView.setKeyContent(j == 0 ? "周边产品" : "");
                    try {
                        // A price that does not parse leaves the row showing the name alone and
                        // adds nothing to the total; for example, a car at 1000000 and products
                        // priced "5000" and "abc" give a total of 10050.00.
                        double tempMoney = Double.parseDouble(goodContent.getBuyPrice());
                        double money2 = tempMoney / 100;
                        myOrderItemChildView.setValueContent(goodContent.getGoodsName() + "（" + StringUtils.getInterceptTwo(money2) + "元）");
                        goodTotalMoney = goodTotalMoney + money2;
                    } catch (Exception e) {
                        myOrderItemChildView.setValueContent(goodContent.getGoodsName());
                    }
                    holder.ll_good_part.addView(myOrderItemChildView);
                }
            } else {
                // With no products, a single placeholder row keeps the section visible.
                MyOrderItemChildView myOrderItemChildView = new MyOrderItemChildView(context);
                myOrderItemChildView.setKeyContent("周边产品");
                myOrderItemChildView.setValueContent("----");
                holder.ll_good_part.addView(myOrderItemChildView);
            }
            //总价钱
            holder.myOrderItemChildView_orde_total_money.setValueContent(StringUtils.getInterceptTwo(money + goodTotalMoney) + "元");
            //相关合同
            holder.ll_contract_part.removeAllViews();
            // The contract container was emptied just above for the same recycling reason; each
            // contract becomes a clickable row, labelled only on the first.
            if (myOrderContent.getContractList() != null && myOrderContent.getContractList().size() > 0) {
                for (int j = 0; j < myOrderContent.getContractList().size(); j++) {
                    final MyOrderBean.ContractContent contractContent = myOrderContent.getContractList().get(j);
                    MyOrderItemChildView myOrderItemChildView = new MyOrderItemChildView(context);
                    myOrderItemChildView.setKeyContent(j == 0 ? "相关合同" : "");
                    myOrderItemChildView.setValueContent("《" + " " + contractContent.getName() + "》");
                    myOrderItemChildView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Opens the contract in WebDetailsActivirty, passing type 1002, the
                            // contract name as title and its URL.
                            startActivity(new Intent(context, WebDetailsActivirty.class)
                                    .putExtra("type", 1002)
                                    .putExtra("title", contractContent.getName())
                                    .putExtra("url", contractContent.getUrl())
                            );
                        }
                    });
                    holder.ll_contract_part.addView(myOrderItemChildView);
                }
            } else {
                MyOrderItemChildView myOrderItemChildView = new MyOrderItemChildView(context);
                myOrderItemChildView.setKeyContent("相关合同");
                myOrderItemChildView.setValueContent("----");
                holder.ll_contract_part.addView(myOrderItemChildView);
            }
            return view;
        }
    }

    /**
     * Caches one row's child views so getView avoids repeated findViewById calls.
     */
    private class ViewHolder {
        TextView tv_order_orderNo;
        TextView tv_order_state;
        TextView tv_btn_cancel_order;
        TextView tv_btn_share;
        MyOrderItemChildView myOrderItemChildView_orde_total_money;
        MyOrderItemChildView myOrderItemChildView_order_time;
        MyOrderItemChildView myOrderItemChildView_order_carName;
        MyOrderItemChildView myOrderItemChildView_order_plateNo;
        MyOrderItemChildView myOrderItemChildView_order_type;
        LinearLayout ll_good_part;
        LinearLayout ll_contract_part;
    }

    @Override
    protected void onDestroy() {
        // Both stored calls are cancelled before super.onDestroy; a cancel-order request is not
        // stored, so it is not cancelled here.
        if (call != null) {
            call.cancel();
        }
        if (shareCall != null) {
            shareCall.cancel();
        }
        super.onDestroy();
    }


    /**
     * Undoes the post-increment from userOrderListRequest, so the next attempt asks for the same
     * page again. If the failed request was for page 1 (the field was 2 and is now 1) and nothing
     * is listed, the whole-screen failure view is shown. Load-more is left enabled (hasMore = true)
     * so the user can retry by scrolling.
     */
    private void initLoadListView() {
        page = page - 1;
        if (page == 1 && data.size() == 0) {
            activityShowDefaultView.showLoadFailureView();
        }
        loadMoreListViewContainer.loadMoreFinish(false, true);
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Posts the order id to the cancel endpoint and passes the result to the caller's callback,
     * which in this file updates the row and dismisses the loading dialog.
     */
    private void cancelOrderRequest(String orderId, NetWorkConvenientUtils.NewsNetWorkCallback callback) {
        Map<String, String> maps = new HashMap<>();
        maps.put("orderId", orderId);
        NetWorkConvenientUtils.sentPostRequestConvenient(context,
                "https://app.ordershop.example/api/v1", maps, "/user/order/buy/cancelOrder",
                NetWorkConvenientUtils.DEFAULT_TIMEOUT, callback);
    }

    /**
     * Builds and opens a ShareSDK one-key share in dialog mode with the classic theme, taking its
     * content from the server response.
     */
    private void showShare(Context context, String platformToShare, boolean showContentEdit,
                           String title, String titleUrl, String text, String imageUrl) {
        OnekeyShare oks = new OnekeyShare();
        // When no content editing is wanted the share runs silently.
        oks.setSilent(!showContentEdit);
        // The target platform is set only when one is given.
        if (platformToShare != null) {
            oks.setPlatform(platformToShare);
        }
        oks.setTheme(OnekeyShareTheme.CLASSIC);
        oks.setDialogMode();
        oks.disableSSOWhenAuthorize();
        // 标题
        oks.setTitle(title);
        // 标题跳转链接
        oks.setTitleUrl(titleUrl);
        // 分享文本
        oks.setText(text);
        // 图片网络路径
        oks.setImageUrl(imageUrl);
        // 分享链接
        oks.setUrl(titleUrl);
        // 评论
        oks.setComment("分享");
        // The share result is reported only as a toast for success, failure or cancel.
        oks.setCallback(new PlatformActionListener() {

            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                showToast("分享成功");
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                showToast("分享失败");
            }

            @Override
            public void onCancel(Platform platform, int i) {
                showToast("取消分享");
            }
        });
        oks.show(context);
    }

    /**
     * Asks the server for an order's share content, sending its id with a fixed type of "1", and
     * opens the share dialog for the chosen platform once the content parses.
     */
    private void shareRequest(String id, final String platformToShare, final boolean showContentEdit) {
        Map<String, String> maps = new HashMap<>();
        maps.put("id", id);
        maps.put("type", "1");

        shareCall = NetWorkConvenientUtils.sentPostRequestConvenient(context,
                "https://app.ordershop.example/api/v1", maps, "/toShare",
                NetWorkConvenientUtils.DEFAULT_TIMEOUT, new NetWorkConvenientUtils.NewsNetWorkCallback() {
                    @Override
                    public void onError(String code, String msg) {
                        dialog.dismiss();
                        DialogUtils.createHintDialog(context, "分享失败，请重试");
                    }

                    @Override
                    public void onCompleted(String result) {
                        // The loading dialog opened by the row's share button is dismissed first
                        // on every outcome, including a response that does not parse.
                        dialog.dismiss();
                        ShareBean shareBean = JsonPaserUtils.stringToObj(result, ShareBean.class);
                        if (shareBean != null) {
                            // The server's title, url, content and logo URL become the share
                            // title, link, text and image; the same url also serves as the title
                            // link.
                            showShare(context, platformToShare, showContentEdit, shareBean.getTitle(), shareBean.getUrl(), shareBean.getContent(), shareBean.getLogoUrl());
                        } else {
                            DialogUtils.createHintDialog(context, "分享失败，请重试");
                        }
                    }

                    @Override
                    public void onException(String e) {
                        dialog.dismiss();
                        DialogUtils.createHintDialog(context, "分享失败，请重试");
                    }
                });
    }

}
