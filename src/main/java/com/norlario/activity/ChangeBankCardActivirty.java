/*
 * Lists the user's bank cards so one can replace the card whose id arrived as bankId, and lets the
 * user bind a new card from a list footer. The list is reloaded from the server on every resume,
 * and the adapter ticks and colors the current card. Picking the current card, by tap or by
 * binding, closes with no result; picking any other card returns it to the caller as RESULT_OK.
 * Pull-to-refresh and load-more exist only as UI and never fetch data.
 */
package com.norlario.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norlario.R;
import com.norlario.bean.MyBankCardBean;
import com.norlario.bean.UserBean;
import com.norlario.customViews.LoadMoreFooterNormal;
import com.norlario.customViews.SwipeRefreshLayout;
import com.norlario.dialog.LodingDialog;
import com.norlario.utils.DialogUtils;
import com.norlario.utils.JsonPaserUtils;
import com.norlario.utils.NetWorkConvenientUtils;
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

public class ChangeBankCardActivirty extends ActivityGlobalFrame implements View.OnClickListener {
    private View view;
    private ListView listView;

    private SwipeRefreshLayout swipeRefreshLayout;
    private LoadMoreListViewContainer loadMoreListViewContainer;
    private LoadMoreFooterNormal footer;

    private DBUserBean dbUserBean;
    private UserBean.Third third;
    private LodingDialog dialog;

    private List<MyBankCardBean> data;
    private MyAdapter adapter;

    /**
     * Id of the card already in use; it is -1 when the extra is missing, which then matches no
     * card unless one has that id.
     */
    private int bankId;
    private final int REQUEST_CODE_BIND_BANK_CARD = 1001;

    @Override
    public View initView(Bundle savedInstanceState) {
        view = View.inflate(context, R.layout.activity_change_bank_card, null);

        getTitleMain().titleSetTitleText("换卡");
        getTitleMain().showChatAndClickListener(R.mipmap.button_chat);
        getTitleMain().titleLeftShowBack();
        getTitleMain().titleLeftShowBackOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        bankId = getIntent().getIntExtra("bankId", -1);

        initView();
        return view;
    }


    private void initView() {
        dialog = DialogUtils.createLodingDialog(context);
        dbUserBean = DBClient.getInstance().getCurrentUser();
        third = dbUserBean.getExtJsonToObj(UserBean.Third.class);

        data = new ArrayList<>();
        listView = (ListView) view.findViewById(R.id.listView);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);

        // The footer is added before setAdapter, so the ListView wraps the adapter and a footer
        // position yields a null item, which the item listener skips; the footer's own click
        // listener opens the bind screen.
        listView.addFooterView(getFooterView());

        adapter = new MyAdapter(data, bankId);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Reads through the list's adapter rather than data so that footer positions map
                // to a null item instead of an index past the list.
                MyBankCardBean myBankCardBean = (MyBankCardBean) adapterView.getAdapter().getItem(i);
                if (myBankCardBean != null) {
                    // Choosing the card already in use closes without setting a result, so the
                    // caller receives the default cancelled result.
                    if (myBankCardBean.getId() == bankId) {
                        finish();
                    } else {
                        setResult(RESULT_OK, new Intent().putExtra("myBankCardBean", myBankCardBean));
                        finish();
                    }
                }
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Only stops the spinner after one second; it does not reload, because loading
                // happens in onResume.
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
        footer.hideBlankView();
        footer.setBackgroundColor(getResources().getColor(R.color.white));
        loadMoreListViewContainer.setLoadMoreView(footer);
        loadMoreListViewContainer.setLoadMoreUIHandler(footer);
        loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
            }
        });
        // Marks loading as finished with no more data right away, so the footer just shows its
        // end-of-list text.
        loadMoreListViewContainer.loadMoreFinish(true, false);
        footer.showText("已到达最后");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on first show and again after returning from the bind screen, so the list stays
        // current.
        myBankCardRequest();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        }
    }

    private View getFooterView() {
        View view = View.inflate(context, R.layout.listview_footer_activity_change_bank_card, null);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(BindBankCardActivirty.class, REQUEST_CODE_BIND_BANK_CARD);
            }
        });
        return view;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A newly bound card follows the same rule as a tapped one: same id closes with no result,
        // any other id is returned.
        if (requestCode == REQUEST_CODE_BIND_BANK_CARD && resultCode == RESULT_OK && data != null) {
            MyBankCardBean bankCardBean = (MyBankCardBean) data.getSerializableExtra("myBankCardBean");
            if (bankCardBean != null) {
                if (bankCardBean.getId() == bankId) {
                    finish();
                } else {
                    setResult(RESULT_OK, new Intent().putExtra("myBankCardBean", bankCardBean));
                    finish();
                }
            }
        }
    }

    /**
     * Holds the same list instance as the activity, so clearing or filling data and then calling
     * notifyDataSetChanged updates the rows.
     */
    private class MyAdapter extends BaseAdapter {
        private int appMainColor, black_333333;
        private int bankId;//当前选择的银行卡
        private List<MyBankCardBean> data;

        public MyAdapter(List<MyBankCardBean> data, int bankId) {
            this.data = data;
            this.bankId = bankId;
            appMainColor = context.getResources().getColor(R.color.app_main_color);
            black_333333 = context.getResources().getColor(R.color.black_333333);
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
            ViewHolder holder;
            // Rows are recycled: a new row is inflated only when none is passed in, and its holder
            // is kept in the tag for reuse.
            if (view == null) {
                view = View.inflate(context, R.layout.item_activity_change_bank_card, null);
                holder = new ViewHolder();
                holder.icon_tick = (ImageView) view.findViewById(R.id.icon_tick);
                holder.tv_bank_name = (TextView) view.findViewById(R.id.tv_bank_name);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            MyBankCardBean myBankCardBean = data.get(i);
            int id = myBankCardBean.getId();
            String bankName = myBankCardBean.getBankName();
            String cardNo = myBankCardBean.getCardNo();
            // Only the row whose id equals bankId gets the tick and the main color; INVISIBLE
            // keeps the tick's space in every other row.
            holder.icon_tick.setVisibility(bankId == id ? View.VISIBLE : View.INVISIBLE);
            holder.tv_bank_name.setTextColor(bankId == id ? appMainColor : black_333333);
            // Shows the name with the card's last four characters, e.g. a number ending in 1234
            // gives name（1234）; a number of four characters or fewer is shown whole.
            holder.tv_bank_name.setText(bankName + "（" + (cardNo.length() > 4 ? cardNo.substring(cardNo.length() - 4, cardNo.length()) : cardNo) + "）");

            return view;
        }
    }

    private class ViewHolder {
        ImageView icon_tick;
        TextView tv_bank_name;
    }

    private void myBankCardRequest() {
        Map<String, String> maps = new HashMap<>();
        maps.put("vipId", String.valueOf(third.getUserInfo().getId()));
        NetWorkConvenientUtils.sentPostRequestConvenient(context, "http://service.example/api/v1", maps,
                "/user/mybankCardList", NetWorkConvenientUtils.DEFAULT_TIMEOUT,
                new NetWorkConvenientUtils.NewsNetWorkCallback() {
                    @Override
                    public void onError(String code, String msg) {
                        DialogUtils.createHintDialog(context, msg);
                    }

                    @Override
                    public void onCompleted(String result) {
                        // Old rows are dropped only on success, so a failed refresh keeps the
                        // previous list; a result that parses to null or empty then leaves the
                        // list empty.
                        if (data != null && data.size() > 0) {
                            data.clear();
                            adapter.notifyDataSetChanged();
                        }

                        Type listType = new TypeToken<ArrayList<MyBankCardBean>>() {
                        }.getType();
                        // Parses the body as a JSON array of cards, using the generic list type
                        // captured by the TypeToken.
                        List<MyBankCardBean> list = (ArrayList) JsonPaserUtils.stringToObj(result, listType);

                        if (list != null && list.size() > 0) {
                            data.addAll(list);
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onException(String e) {
                        DialogUtils.createHintDialog(context, "网络异常,请重试");
                    }
                });
    }
}
