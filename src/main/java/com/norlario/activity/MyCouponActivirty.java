/*
 * Shows the current user's coupons fetched from the server, with an optional header image that
 * opens InvitingAwardsActivity, and can act as a coupon picker that returns the tapped coupon to
 * its caller. initView(Bundle) reads the intent extras, then initView() builds the views, sends
 * the header request and wraps the shared data list in MyAdapter, after which myCouponRequest()
 * fills that list. MyAdapter styles each row by its hint and type values. onBackPressed() can
 * reroute to HomeActivity depending on the flag extra and the running tasks.
 */
package com.norlario.activity;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norlario.R;
import com.norlario.bean.MyCouponBean;
import com.norlario.bean.PullNewActivityBean;
import com.norlario.bean.UserBean;
import com.norlario.customViews.ActivityShowDefaultView;
import com.norlario.customViews.CouponListView;
import com.norlario.dialog.LodingDialog;
import com.norlario.utils.DialogUtils;
import com.norlario.utils.JsonPaserUtils;
import com.norlario.utils.NetWorkConvenientUtils;
import com.db.DBClient;
import com.db.bean.DBUserBean;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyCouponActivirty extends ActivityGlobalFrame {
    private View view;
    private LodingDialog dialog;

    private DBUserBean dbUserBean;

    private List<MyCouponBean> data;
    /**
     * When true, tapping a usable coupon returns it with RESULT_OK; when false, item taps do
     * nothing.
     */
    private boolean isGetCoupon = false;
    /**
     * Order amount from the caller, compared against fullMoney times 100; with the default of 0,
     * every coupon whose fullMoney is above 0 is refused.
     */
    private int payPrice;
    private CouponListView listView;
    private MyAdapter adapter;
    /**
     * Intent extra; the value 1 lets onBackPressed open HomeActivity instead of simply going back.
     */
    private int flag;
    private ActivityShowDefaultView activityShowDefaultView;
    private ImageView iv_head_pullNew;
    /**
     * Filled only when the header request succeeds; a header tap before that passes null in the
     * extra.
     */
    private PullNewActivityBean pullNewActivityBean;

    @Override
    public View initView(Bundle savedInstanceState) {
        view = View.inflate(context, R.layout.activity_my_coupon, null);
        getTitleMain().titleSetTitleText("优惠券");
        getTitleMain().showChatAndClickListener(R.mipmap.button_chat);
        getTitleMain().titleLeftShowBack();
        getTitleMain().titleLeftShowBackOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        isGetCoupon = getIntent().getBooleanExtra("isGetCoupon", false);
        payPrice = getIntent().getIntExtra("payPrice", 0);
        flag = getIntent().getIntExtra("flag", 0);

        // initView() must run before myCouponRequest(), because the request callbacks use adapter
        // and activityShowDefaultView, which are created there.
        initView();
        myCouponRequest();
        return view;
    }

    private void initView() {
        dialog = DialogUtils.createLodingDialog(context);
        // Both requests build vipId from this user's ext JSON, so it has to be loaded before
        // either request is sent.
        dbUserBean = DBClient.getInstance().getCurrentUser();
        // This same list instance is handed to MyAdapter below, so addAll in myCouponRequest is
        // what the list view displays.
        data = new ArrayList<MyCouponBean>();


        activityShowDefaultView = (ActivityShowDefaultView) view.findViewById(R.id.activityShowDefaultView);
        // The failure callbacks never add to data, so a retry appends to the same list it started
        // with.
        activityShowDefaultView.setLoadFailureViewClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activityShowDefaultView.showLoadView();
                myCouponRequest();
            }
        });

        listView = (CouponListView) view.findViewById(R.id.listView);
        iv_head_pullNew = (ImageView) view.findViewById(R.id.iv_head_pullNew);

        // The header image is shown unless the caller passes false, but the header request is sent
        // in both cases.
        boolean isCoupon = getIntent().getBooleanExtra("isCoupon", true);
        if (isCoupon) {
            iv_head_pullNew.setVisibility(View.VISIBLE);
        } else {
            iv_head_pullNew.setVisibility(View.GONE);
        }

        myCouponHeadRequest();


        adapter = new MyAdapter(data);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Selection only happens in picker mode.
                if (isGetCoupon) {
                    MyCouponBean myCouponBean = (MyCouponBean) adapterView.getAdapter().getItem(i);
                    String hint = myCouponBean.getHint();

                    // A coupon is refused when the order is below its threshold or when hint is
                    // "1" (the state the adapter greys out as unavailable); for example, fullMoney
                    // 50 requires payPrice of at least 5000, so 4999 is refused.
                    if (myCouponBean == null || payPrice < myCouponBean.getFullMoney() * 100 || hint.equals("1")) {
                        showToast("无法使用该优惠券");
                        return;
                    }
                    // The caller reads the chosen coupon from the "myCouponBean" extra of the
                    // result intent.
                    setResult(RESULT_OK, new Intent().putExtra("myCouponBean", myCouponBean));

                    finish();
                }
            }
        });

        // 头部入口点击
        iv_head_pullNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MyCouponActivirty.this, InvitingAwardsActivity.class).putExtra("pullNewActivityBean", pullNewActivityBean));
            }
        });
    }

    /**
     * 获取广告入口图片
     */
    private void myCouponHeadRequest() {
        HashMap<String, String> maps = new HashMap<String, String>();
        // vipId is the id from the user info inside the UserBean.Third ext JSON.
        maps.put("vipId", String.valueOf(dbUserBean.getExtJsonToObj(UserBean.Third.class).getUserInfo().getId()));
        NetWorkConvenientUtils.sentPostRequestConvenient(context, "http://app.example/api/v1", maps, "/pullNewActivity", NetWorkConvenientUtils.DEFAULT_TIMEOUT, new NetWorkConvenientUtils.NewsNetWorkCallback() {
            @Override
            public void onError(String code, String msg) {
                // On failure only a hint dialog appears; the header image is left as it was.
                DialogUtils.createHintDialog(context, msg);
            }

            @Override
            public void onCompleted(String result) {
                // The parsed bean is kept for the header click, and its filePath is loaded into
                // the header image with Glide.
                pullNewActivityBean = JsonPaserUtils.stringToObj(result, PullNewActivityBean.class);
                String filePath = pullNewActivityBean.getFilePath();

                Glide.with(context)
                        .load(filePath)
                        .into(iv_head_pullNew);
            }

            @Override
            public void onException(String e) {
                DialogUtils.createHintDialog(context, "网络异常,请重试");
            }
        });
    }


    private void myCouponRequest() {
        Map<String, String> maps = new HashMap<>();
        maps.put("vipId", String.valueOf(dbUserBean.getExtJsonToObj(UserBean.Third.class).getUserInfo().getId()));
        NetWorkConvenientUtils.sentPostRequestConvenient(context, "http://app.example/api/v1", maps, "/user/findVipCouponList", NetWorkConvenientUtils.DEFAULT_TIMEOUT, new NetWorkConvenientUtils.NewsNetWorkCallback() {
            @Override
            public void onError(String code, String msg) {
                activityShowDefaultView.showLoadFailureView();
                DialogUtils.createHintDialog(context, msg);
            }

            @Override
            public void onCompleted(String result) {
                // The anonymous TypeToken subclass captures the generic ArrayList<MyCouponBean>
                // type so the JSON array can be parsed into coupon beans.
                Type type = new TypeToken<ArrayList<MyCouponBean>>() {
                }.getType();
                List<MyCouponBean> list = (ArrayList<MyCouponBean>) JsonPaserUtils.stringToObj(result, type);
                // A null or empty result shows the empty view; otherwise the coupons are appended,
                // the adapter is notified and the default view is hidden.
                if (list != null && list.size() > 0) {
                    data.addAll(list);
                    adapter.notifyDataSetChanged();
                    activityShowDefaultView.hideView(View.GONE);
                } else {
                    activityShowDefaultView.showLoadDataEmptyView();
                }
            }

            @Override
            public void onException(String e) {
                activityShowDefaultView.showLoadFailureView();
                DialogUtils.createHintDialog(context, "网络异常,请重试");
            }
        });
    }


    /**
     * Holds a reference to the activity's data list, so changes to that list show up after
     * notifyDataSetChanged.
     */
    private class MyAdapter extends BaseAdapter {
        private List<MyCouponBean> data;

        public MyAdapter(List<MyCouponBean> data) {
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
            // The row position serves as the item id.
            return i;
        }

        @SuppressLint("ResourceAsColor")
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // A new row is inflated and its child views are cached in a ViewHolder only when there
            // is no recycled view; otherwise the holder is taken from the view's tag.
            if (view == null) {
                view = View.inflate(context, R.layout.item_activity_my_coupon, null);
                holder = new ViewHolder();
                holder.tv_money_symbol = (TextView) view.findViewById(R.id.tv_money_symbol);
                holder.tv_money = (TextView) view.findViewById(R.id.tv_money);
                holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
                holder.tv_time = (TextView) view.findViewById(R.id.tv_time);
                holder.tv_usedCondition = (TextView) view.findViewById(R.id.tv_usedCondition);
                holder.ll_coupon_bg = (LinearLayout) view.findViewById(R.id.ll_coupon_bg);
                holder.tv_user_state = (TextView) view.findViewById(R.id.tv_user_state);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // type （1：满减，其他：折扣）
            MyCouponBean myCouponBean = data.get(i);
            String type = myCouponBean.getType();
            String hint = myCouponBean.getHint();

            // hint "1" gets the grey unavailable styling whatever the type, and hint "0" gets
            // colours chosen by type.
            if ("1".equals(hint)) {
                if ("1".equals(type)) {
                    // A full-reduction amount is couponValue divided by 100, so 2000 shows as 20
                    // next to the currency symbol.
                    String money = String.valueOf(myCouponBean.getCouponValue() / 100);
                    holder.tv_money.setText(money);  // 满减
                    holder.tv_money_symbol.setVisibility(View.VISIBLE);
                } else {
                    // A discount is shown divided by 10: 80 shows "8折" and 85 shows "8.5折".
                    holder.tv_money.setText((myCouponBean.getCouponValue() % 10 == 0 ? String.valueOf(myCouponBean.getCouponValue() / 10) : String.valueOf(myCouponBean.getCouponValue() / 10.0)) + "折");  // 折扣
                    holder.tv_money_symbol.setVisibility(View.GONE);
                }
                holder.ll_coupon_bg.setBackgroundResource(R.mipmap.picture_coupon_gray); // 不可用背景
                holder.tv_name.setTextColor(getResources().getColor(R.color.cube_mints_cccccc));  // 不可用 灰色
                holder.tv_usedCondition.setTextColor(getResources().getColor(R.color.cube_mints_cccccc));

                // 使用状态：0 未使用，1 不可用
                holder.tv_user_state.setText("不可用");

            } else if ("0".equals(hint)) {
                holder.tv_user_state.setText("未使用");

                if ("1".equals(type)) {
                    // Same amount formula as the unavailable branch.
                    String money = String.valueOf(myCouponBean.getCouponValue() / 100);
                    holder.tv_money.setText(money);  // 满减
                    holder.tv_money_symbol.setVisibility(View.VISIBLE);

                    // Unused full-reduction coupons are styled green, and discount coupons yellow.
                    holder.ll_coupon_bg.setBackgroundResource(R.mipmap.picture_coupon_green);   // type=1 满减优惠券 绿色
                    holder.tv_name.setTextColor(getResources().getColor(R.color.green_5aaa00));
                    holder.tv_usedCondition.setTextColor(getResources().getColor(R.color.green_5aaa00));
                } else {
                    // Same discount formula as the unavailable branch, for example 85 shows
                    // "8.5折".
                    holder.tv_money.setText((myCouponBean.getCouponValue() % 10 == 0 ? String.valueOf(myCouponBean.getCouponValue() / 10) : String.valueOf(myCouponBean.getCouponValue() / 10.0)) + "折");  // 折扣
                    holder.tv_money_symbol.setVisibility(View.GONE);
                    holder.ll_coupon_bg.setBackgroundResource(R.mipmap.picture_coupon_yellow); // 折扣优惠券 黄色
                    holder.tv_name.setTextColor(getResources().getColor(R.color.yellow_dc9100));
                    holder.tv_usedCondition.setTextColor(getResources().getColor(R.color.yellow_dc9100));
                }
            }

            // The rule text from fullCutTitle is shown only when fullMoney is non-zero, the title
            // is non-empty and usedCondition is "1"; any other case shows "无门槛".
            if (myCouponBean.getFullMoney() == 0 || TextUtils.isEmpty(myCouponBean.getFullCutTitle()) || !myCouponBean.getUsedCondition().equals("1") ) {  //是否有门槛 1：门槛
                holder.tv_usedCondition.setText("无门槛");
            } else {
                holder.tv_usedCondition.setText(myCouponBean.getFullCutTitle());   // 使用规则说明 fullCutTitle
            }
            holder.tv_name.setText(myCouponBean.getName());
            // The validity period is shown as the start and end strings joined by a dash.
            holder.tv_time.setText(myCouponBean.getFromTimeStr() + " - " + myCouponBean.getEndTimeStr());   //  使用开始时间  使用结束时间

            return view;
        }
    }

    /**
     * Caches the row's child views so that recycled rows skip findViewById.
     */
    private class ViewHolder {
        TextView tv_money_symbol, tv_money, tv_name, tv_time, tv_usedCondition, tv_user_state;
        LinearLayout ll_coupon_bg; //状态背景
    }

    /**
     * 判断指定 activity 是否为最近任务中某个任务的根 activity
     *
     * @param activity 要判断的 activity
     * @return boolean
     */
    private boolean isExistActivity(Class<?> activity) {
        // An explicit intent resolves to null when no activity matches this class in the package
        // manager.
        Intent intent = new Intent(this, activity);
        ComponentName cmpName = intent.resolveActivity(getPackageManager());
        boolean flag = false;
        if (cmpName != null) { // 说明系统中存在这个activity
            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            // Only the 10 most recent tasks are checked, and a match means the activity is the
            // base of one of them; the local flag here shadows the field of the same name.
            List<ActivityManager.RunningTaskInfo> taskInfoList = am.getRunningTasks(10); // 获取最近的10个任务的信息
            for (ActivityManager.RunningTaskInfo taskInfo : taskInfoList) {
                if (taskInfo.baseActivity.equals(cmpName)) { // 说明它已经启动了
                    flag = true;
                    break;
                }
            }
        }
        return flag;
    }

    @Override
    public void onBackPressed() {
        // When opened with flag 1 and HomeActivity is not the base of any checked task, back
        // starts HomeActivity and finishes this screen, so the user lands on the home screen;
        // otherwise back behaves as usual.
        if (!isExistActivity(HomeActivity.class) && flag == 1) {
            Intent intent = new Intent(this, HomeActivity.class);
            startActivity(intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }

}
