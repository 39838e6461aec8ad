/*
 * Shows the details of one rental order and lets the user pay a finished, unpaid order through
 * Alipay or WeChat. initView registers the WeChat API and a local broadcast receiver, binds the
 * views, then fetches the order by the intent's orderId. setViewData renders the parsed bean and
 * shows the pay buttons only when state is 1 and payState is 0. A pay tap asks the server for
 * signed payment data and stores out_trade_no in a field. A success broadcast then makes the
 * receiver report that trade number back through paymentCompleteRequest, so out_trade_no must be
 * set before that broadcast arrives.
 */
package com.norlario.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.norlario.R;
import com.norlario.bean.JourneysDetailsBean;
import com.norlario.bean.UserBean;
import com.norlario.constant.ConstantStringConvenient;
import com.norlario.customViews.FixedHeightListView;
import com.norlario.dialog.LodingDialog;
import com.norlario.payment.zfb.PayResult;
import com.norlario.utils.DialogUtils;
import com.norlario.utils.FormatTimeUtils;
import com.norlario.utils.JsonPaserUtils;
import com.norlario.utils.NetWorkConvenientUtils;
import com.norlario.utils.NoDoubleClickUtils;
import com.norlario.utils.PLog;
import com.norlario.utils.StringUtils;
import com.db.DBClient;
import com.db.bean.DBUserBean;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JourneysDetailsActivity extends ActivityGlobalFrame {

    /**
     * Tags the Alipay result messages posted to mHandler; handleMessage reacts only to this value.
     */
    private static final int SDK_PAY_FLAG = 1;
    private View view;
    private TextView tv_orderNo;//订单号
    private TextView tv_pay_state;//支付状态
    private TextView tv_order_start_time;//起租时间
    private TextView tv_order_end_time;//结束时间
    private TextView tv_start_address;//出发位置
    private TextView tv_end_address;//结束位置
    private TextView tv_car_name;//车型
    private TextView tv_plateNo;//车牌号
    private TextView tv_driving_cost;//费用
    private TextView tv_no_deductibles;//不计免赔
    private FixedHeightListView listView;//违章内容
    private LinearLayout ll_payment;
    /**
     * Stays null until the order-info response parses, so the pay button listeners ignore taps
     * made before the order has loaded.
     */
    private JourneysDetailsBean journeysDetailsBean;
    private DBUserBean dbUserBean;//用户对象
    /**
     * Built from the current user's ext JSON in initView(); every request reads its user info id
     * as vipId, so it must exist before any request is sent.
     */
    private UserBean.Third third;
    private LodingDialog dialog;//提示框
    private IWXAPI mWxApi;
    /**
     * Holds the trade number from the latest payment response in either branch, overwritten by
     * each new payment request and read when a success broadcast arrives.
     */
    private String out_trade_no;
    private Receiver receiver;

    @Override
    public View initView(Bundle savedInstanceState) {
        // The API must be created and registered here before rentOrderPaymentRequest sends a
        // PayReq through it.
        mWxApi = WXAPIFactory.createWXAPI(context, null);
        mWxApi.registerApp("YOUR_WECHAT_APP_ID");
        // Registered with LocalBroadcastManager, so only broadcasts sent inside this app process
        // reach it; onDestroy unregisters it.
        receiver = new Receiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConstantStringConvenient.BROADCAST_PAYMENT_SUCCESS);
        filter.addAction(ConstantStringConvenient.BROADCAST_PAYMENT_FAIL);
        filter.addAction(ConstantStringConvenient.BROADCAST_PAYMENT_CANCEL);
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
        // Must be inflated before initView(), which looks up every child through this view.
        view = View.inflate(context, R.layout.activity_journeys_details, null);
        getTitleMain().titleSetTitleText("行程详情");
        getTitleMain().showChatAndClickListener(R.mipmap.button_chat);
        getTitleMain().titleLeftShowBack();
        getTitleMain().titleLeftShowBackOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Order matters: initView() sets third, which rentOrderListRequest reads for vipId.
        initView();
        // Passed to the request as is; a missing extra puts null into the orderId parameter.
        String orderId = getIntent().getStringExtra("orderId");
        rentOrderListRequest(orderId);

        return view;
    }

    private void initView() {
        dbUserBean = DBClient.getInstance().getCurrentUser();
        third = dbUserBean.getExtJsonToObj(UserBean.Third.class);
        dialog = DialogUtils.createLodingDialog(context);
        tv_orderNo = (TextView) view.findViewById(R.id.tv_orderNo);
        tv_pay_state = (TextView) view.findViewById(R.id.tv_pay_state);
        tv_order_start_time = (TextView) view.findViewById(R.id.tv_order_start_time);
        tv_order_end_time = (TextView) view.findViewById(R.id.tv_order_end_time);
        tv_start_address = (TextView) view.findViewById(R.id.tv_start_address);
        tv_end_address = (TextView) view.findViewById(R.id.tv_end_address);
        tv_car_name = (TextView) view.findViewById(R.id.tv_car_name);
        tv_plateNo = (TextView) view.findViewById(R.id.tv_plateNo);
        tv_driving_cost = (TextView) view.findViewById(R.id.tv_driving_cost);
        tv_no_deductibles = (TextView) view.findViewById(R.id.tv_no_deductibles);
        listView = (FixedHeightListView) view.findViewById(R.id.listView);
        ll_payment = (LinearLayout) view.findViewById(R.id.ll_payment);
        //支付宝支付按钮
        view.findViewById(R.id.tv_ZFB_payment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (journeysDetailsBean != null) {
                    // Taps that NoDoubleClickUtils reports as repeats are skipped so one tap sends
                    // one payment request; type "2" selects the Alipay branch in onCompleted, and
                    // the null coupon adds no couponId parameter.
                    if (!NoDoubleClickUtils.isDoubleClick()) {
                        rentOrderPaymentRequest("2", String.valueOf(journeysDetailsBean.getId()), null);
                    }
                }
            }
        });
        //微信支付按钮
        view.findViewById(R.id.tv_WX_payment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (journeysDetailsBean != null) {
                    if (!NoDoubleClickUtils.isDoubleClick()) {
                        // Type "1" sends this tap down the WeChat branch; any type other than "2"
                        // is handled as WeChat there.
                        rentOrderPaymentRequest("1", String.valueOf(journeysDetailsBean.getId()), null);
                    }
                }
            }
        });
    }

    private void setViewData(JourneysDetailsBean journeysDetailsBean) {
        tv_orderNo.setText(journeysDetailsBean.getOrderNo());
        tv_order_start_time.setText(journeysDetailsBean.getFromTime());
        tv_order_end_time.setText(journeysDetailsBean.getEndTime());
        tv_start_address.setText(journeysDetailsBean.getFromAddress());
        tv_end_address.setText(journeysDetailsBean.getEndAddress());
        tv_car_name.setText(journeysDetailsBean.getCarName());
        tv_plateNo.setText(journeysDetailsBean.getPlateNo());
        // Amounts arrive in hundredths of a yuan: for example, money 1234 becomes 12.34 before
        // getInterceptTwo formats it and 元 is appended.
        tv_driving_cost.setText(StringUtils.getInterceptTwo(journeysDetailsBean.getMoney() / 100.0) + "元");
        // A safe value other than 0 or 1 leaves tv_no_deductibles with its layout text.
        if (journeysDetailsBean.getSafe() == 0) {
            tv_no_deductibles.setText("您没有购买不计免赔");
        } else if (journeysDetailsBean.getSafe() == 1) {
            tv_no_deductibles.setText(StringUtils.getInterceptTwo(journeysDetailsBean.getSafeMoney() / 100.0) + "元");
        }
        //判断支付状态
        int state = journeysDetailsBean.getState();//1完成 2进行中 3已取消
        int payState = journeysDetailsBean.getPayState();// 0未支付 1已支付
        // Hidden first so that every branch except the unpaid-finished one leaves the buttons
        // hidden.
        ll_payment.setVisibility(View.GONE);//隐藏支付按钮
        if (state == 3) {//已取消
            tv_pay_state.setText("已取消");
            tv_pay_state.setTextColor(getResources().getColor(R.color.gray_999999));
        } else if (state == 2) {//进行中
            tv_pay_state.setText("进行中");
            tv_pay_state.setTextColor(getResources().getColor(R.color.app_main_color));
        } else if (state == 1 && payState == 1) {//已完成
            tv_pay_state.setText("已完成");
            tv_pay_state.setTextColor(getResources().getColor(R.color.gray_999999));
        } else if (state == 1 && payState == 0) {//未支付
            tv_pay_state.setText("未支付");
            tv_pay_state.setTextColor(getResources().getColor(R.color.app_main_color));
            ll_payment.setVisibility(View.VISIBLE);//显示支付按钮
        } else {
            tv_pay_state.setText("");
            tv_pay_state.setTextColor(getResources().getColor(R.color.gray_999999));
        }
        //违章内容
        if (journeysDetailsBean.getIllegals()!= null && journeysDetailsBean.getIllegals().size() > 0) {
            listView.setAdapter(new MyAdapter(journeysDetailsBean.getIllegals()));
            listView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 支付完成请求
     */
    private void paymentCompleteRequest(String orderNo) {
        Map<String, String> maps = new HashMap<>();
        // The orderNo sent here is the out_trade_no from the payment response, not the order
        // number shown on screen.
        maps.put("vipId", String.valueOf(third.getUserInfo().getId()));
        maps.put("orderNo", orderNo);
        NetWorkConvenientUtils.sentPostRequestConvenient(context, "http://app.example/api/v1", maps, "/rent/order/payment/complete", NetWorkConvenientUtils.DEFAULT_TIMEOUT, new NetWorkConvenientUtils.NewsNetWorkCallback() {
            @Override
            public void onError(String code, String msg) {//返回失败的响应码
                showToast(msg);
            }

            @Override
            public void onCompleted(String result) {
                // Only the local label changes; the order is not fetched again.
                tv_pay_state.setText("已支付");
                ll_payment.setVisibility(View.GONE);//隐藏支付按钮
                showToast("付款成功");
                Intent intent = new Intent(JourneysDetailsActivity.this, MyJourneysActivirty.class);
                intent.putExtra("state", "已支付");
                // The result, with its "已支付" extra, goes back to the activity that started this
                // one for a result once this screen finishes; the activity stays open here.
                setResult(RESULT_OK, intent);
            }

            @Override
            public void onException(String e) {
                showToast("网络异常,请重试");
            }
        });
    }

    /**
     * 支付请求
     */
    private void rentOrderPaymentRequest(final String type, String orderId, String couponId) {
        // couponId is added only when non-empty; both pay buttons pass null.
        Map<String, String> maps = new HashMap<>();
        maps.put("vipId", String.valueOf(third.getUserInfo().getId()));
        maps.put("type", type);
        maps.put("orderId", orderId);
        if (!TextUtils.isEmpty(couponId)) {
            maps.put("couponId", couponId);
        }
        NetWorkConvenientUtils.sentPostRequestConvenient(context, "http://app.example/api/v1", maps, "/rent/order/payment", NetWorkConvenientUtils.DEFAULT_TIMEOUT, new NetWorkConvenientUtils.NewsNetWorkCallback() {
            @Override
            public void onError(String code, String msg) {//返回失败的响应码
                dialog.dismiss();
                DialogUtils.createHintDialog(context, msg);
            }

            @Override
            public void onCompleted(final String response) {
                // The type decides how the response is read: Alipay needs a signed "params" string
                // plus out_trade_no.
                if ("2".equals(type)) {//点击支付宝支付
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        final String params = jsonObject.getString("params");
                        out_trade_no = jsonObject.getString("out_trade_no");
                        // Empty params start no payment and show a hint instead.
                        if (!TextUtils.isEmpty(params)) {
                            PLog.d("params------------------", params);
                            // payV2 blocks until the Alipay flow ends, so it runs on a worker
                            // thread and hands its result map to mHandler to be handled on the
                            // main thread.
                            Runnable authRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    PayTask alipay = new PayTask(JourneysDetailsActivity.this);
                                    Map<String, String> result = alipay.payV2(params, true);
                                    Message msg = new Message();
                                    msg.what = SDK_PAY_FLAG;
                                    msg.obj = result;
                                    mHandler.sendMessage(msg);
                                }
                            };
                            // 在子线程中发起支付
                            Thread authThread = new Thread(authRunnable);
                            authThread.start();
                        } else {
                            DialogUtils.createHintDialog(context, "网络异常,请重试");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        DialogUtils.createHintDialog(context, "网络异常,请重试");
                    }
                } else {//点击微信支付
                    // The dialog is dismissed at once here because the outcome is not delivered to
                    // this callback.
                    dialog.dismiss();
                    try {
                        // getString throws JSONException for any missing key, which is caught
                        // below; all eight values must also be non-empty before a PayReq is built.
                        JSONObject json = new JSONObject(response);
                        String appid = json.getString("appid");
                        String nonce_str = json.getString("nonce_str");
                        String packageValue = json.getString("package");
                        String partnerid = json.getString("partnerid");
                        String prepayid = json.getString("prepayid");
                        String sign = json.getString("sign");
                        String timestamp = json.getString("timestamp");
                        out_trade_no = json.getString("out_trade_no");
                        if (!TextUtils.isEmpty(appid) && !TextUtils.isEmpty(nonce_str) && !TextUtils.isEmpty(packageValue)
                                && !TextUtils.isEmpty(partnerid) && !TextUtils.isEmpty(prepayid) && !TextUtils.isEmpty(sign)
                                && !TextUtils.isEmpty(timestamp) && !TextUtils.isEmpty(out_trade_no)) {
                            PayReq request = new PayReq();
                            request.appId = appid;
                            request.partnerId = partnerid;
                            request.prepayId = prepayid;
                            request.packageValue = packageValue;
                            request.nonceStr = nonce_str;
                            request.timeStamp = timestamp;
                            request.sign = sign;
                            // out_trade_no is already stored, so a later success broadcast can
                            // report it to the server.
                            mWxApi.sendReq(request);
                        } else {
                            DialogUtils.createHintDialog(context, "网络异常,请重试");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        DialogUtils.createHintDialog(context, "网络异常,请重试");
                    }
                }
            }

            @Override
            public void onException(String e) {
                dialog.dismiss();
                DialogUtils.createHintDialog(context, "网络异常,请重试");
            }
        });
    }

    /**
     * 订单详情查询
     *
     * @param orderId
     */
    private void rentOrderListRequest(String orderId) {
        Map<String, String> maps = new HashMap<>();
        maps.put("vipId", String.valueOf(third.getUserInfo().getId()));
        maps.put("orderId", orderId);
        NetWorkConvenientUtils.sentPostRequestConvenient(context, "http://app.example/api/v1", maps, "rent/order/info", NetWorkConvenientUtils.DEFAULT_TIMEOUT, new NetWorkConvenientUtils.NewsNetWorkCallback() {
            @Override
            public void onError(String code, String msg) {//返回失败的响应码
                DialogUtils.createHintDialog(context, msg);
            }

            @Override
            public void onCompleted(String result) {
                // If parsing yields null, the screen stays unfilled and the pay buttons keep
                // ignoring taps.
                journeysDetailsBean = JsonPaserUtils.stringToObj(result, JourneysDetailsBean.class);
                if (journeysDetailsBean != null) {
                    setViewData(journeysDetailsBean);
                }
            }

            @Override
            public void onException(String e) {
                DialogUtils.createHintDialog(context, "网络异常,请重试");
            }
        });
    }

    /**
     * Adapter for the violation rows; setViewData only builds it with a non-null, non-empty list.
     */
    private class MyAdapter extends BaseAdapter {

        private List<JourneysDetailsBean.Illegals> data;

        public MyAdapter(List<JourneysDetailsBean.Illegals> data) {
            this.data = data;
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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row's ViewHolder from its tag so findViewById runs only when a row
            // is first inflated.
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_activity_journeys_details, null);
                holder = new ViewHolder();
                holder.tv_remark = (TextView) convertView.findViewById(R.id.tv_remark);
                holder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
                holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            JourneysDetailsBean.Illegals illegals = data.get(position);
            holder.tv_remark.setText(illegals.getRemark());
            holder.tv_money.setText(StringUtils.getInterceptTwo(illegals.getMoney() / 100.0) + "元");
            // Long.valueOf parses createTime as a number before formatting, and a non-numeric
            // value throws NumberFormatException.
            holder.tv_time.setText(FormatTimeUtils.formatTime(Long.valueOf(illegals.getCreateTime()), "yyyy-MM-dd HH:mm:ss"));
            return convertView;
        }
    }

    private class ViewHolder {
        TextView tv_remark;//说明
        TextView tv_money;//金额
        TextView tv_time;//时间
    }

    /**
     * Created with the activity on the main thread, so Alipay results posted from the worker
     * thread are handled here and turned into the same local broadcasts the Receiver listens for.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Intent intent = new Intent(ConstantStringConvenient.BROADCAST_PAYMENT_SUCCESS);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    } else {
                        showToast("支付失败");
                        // 6001 用户中途取消
                        Intent intent = new Intent(TextUtils.equals(resultStatus, "6001") ? ConstantStringConvenient.BROADCAST_PAYMENT_CANCEL : ConstantStringConvenient.BROADCAST_PAYMENT_FAIL);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    }
                    break;
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in initView so the receiver does not outlive the activity.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    /**
     * A success broadcast starts the completion request with the latest out_trade_no, while fail
     * and cancel only dismiss the loading dialog; for Alipay, mHandler has already shown the
     * failure toast.
     */
    private class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String cmdAction = intent.getAction();
            if (cmdAction.equals(ConstantStringConvenient.BROADCAST_PAYMENT_SUCCESS)) {//支付成功
                paymentCompleteRequest(out_trade_no);
            } else if (cmdAction.equals(ConstantStringConvenient.BROADCAST_PAYMENT_FAIL)) {//支付失败
                dialog.dismiss();
            } else if (cmdAction.equals(ConstantStringConvenient.BROADCAST_PAYMENT_CANCEL)) {//取消支付
                dialog.dismiss();
            }
        }
    }
}
