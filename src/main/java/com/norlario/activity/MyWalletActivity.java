/*
 * Shows the signed-in user's wallet: yesterday's and total earnings, annual rate, balance and
 * deposit, loaded from the server when the screen opens and again after each deposit, refund or
 * payment action. Tapping the deposit label branches on the deposit status: it checks unpaid fees
 * through /rent/unpaidFees, then opens a payment sheet, submits a refund, or cancels a pending
 * refund. Payment parameters from /rent/unpaid/payment go either to Alipay's PayTask on a worker
 * thread or to the WeChat SDK. Payment outcomes reach the inner Receiver as local broadcasts, and
 * the Alipay handler sends the success broadcast itself. The pending order number is kept in
 * out_trade_no from the time parameters arrive until the server confirms completion, and a single
 * loading dialog is shared by all requests.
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
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.norlario.R;
import com.norlario.bean.MyWalletBean;
import com.norlario.bean.QueryOrderBean;
import com.norlario.bean.RentUnpaidFeesBean;
import com.norlario.bean.UserBean;
import com.norlario.constant.ConstantStringConvenient;
import com.norlario.dialog.DepositOrArrearsBottomDialog;
import com.norlario.dialog.LodingDialog;
import com.norlario.payment.zfb.PayResult;
import com.norlario.utils.DialogUtils;
import com.norlario.utils.JsonPaserUtils;
import com.norlario.utils.NetWorkConvenientUtils;
import com.norlario.utils.NoDoubleClickUtils;
import com.norlario.utils.StringUtils;
import com.db.DBClient;
import com.db.bean.DBUserBean;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the details and withdraw buttons only; the deposit label gets
 * its own listener in setViewData because that listener needs the current wallet data.
 */
public class MyWalletActivity extends ActivityGlobalFrame implements View.OnClickListener {

    /**
     * Root of the inflated layout; every findViewById lookup in initView goes through it.
     */
    private View view;
    private TextView tv_yesterdayIncome, tv_income, tv_annualized, tv_balance, tv_pledge, tv_pledgeStatus;
    /**
     * User extension data parsed from the stored user record; its user id is sent as vipId with
     * every request below.
     */
    private UserBean.Third third;
    private DBUserBean dbUserBean;
    /**
     * Last wallet response parsed; null until the first load succeeds, and set back to null if a
     * later response fails to parse, so onClick and onActivityResult check it before use.
     */
    private MyWalletBean myWalletBean;
    /**
     * One loading dialog shared by every request; callers show it, and the matching callback or a
     * follow-up myIncomeRequest dismisses it.
     */
    private LodingDialog dialog;
    /**
     * Order number of the payment in progress: set when payment parameters arrive, read by the
     * success broadcast, cleared once the server confirms completion; non-null means a payment
     * that is not yet confirmed.
     */
    private String out_trade_no;
    /**
     * Kept so paymentCompleteRequest can close the payment sheet after a confirmed payment.
     */
    private DepositOrArrearsBottomDialog depositOrArrearsBottomDialog;

    /**
     * Message code the Alipay worker thread uses to hand its result to mHandler on the main
     * thread.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;

    private IWXAPI mWxApi;// 微信支付

    /**
     * Matched in onActivityResult to update the balance after a withdrawal.
     */
    private final int REQUEST_CODE_TAKE_CASH = 100;// 提现request code ，给提现写的


    @Override
    public View initView(Bundle savedInstanceState) {

        view = View.inflate(context, R.layout.activity_my_wallet, null);
        // The receiver is registered before any payment can start so no result broadcast is
        // missed; onDestroy unregisters it.
        receiver = new Receiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConstantStringConvenient.BROADCAST_PAYMENT_SUCCESS);
        filter.addAction(ConstantStringConvenient.BROADCAST_PAYMENT_FAIL);
        filter.addAction(ConstantStringConvenient.BROADCAST_PAYMENT_CANCEL);
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);

        getTitleMain().titleSetTitleText("我的收益");
        getTitleMain().showChatAndClickListener(R.mipmap.button_chat);
        getTitleMain().titleLeftShowBack();
        getTitleMain().titleLeftShowBackOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The WeChat API object must be created and registered here before
        // rentUnpaidPaymentRequest calls sendReq on it.
        mWxApi = WXAPIFactory.createWXAPI(context, null);// 微信支付
        mWxApi.registerApp("YOUR_WX_APP_ID");

        // Must run before myIncomeRequest, because the request reads third for vipId and dismisses
        // the dialog created here.
        initView();
        // Type 0 loads the wallet without any toast.
        myIncomeRequest(0);


        return view;
    }

    private void initView() {

        // Shown at once; the first myIncomeRequest callback dismisses it.
        dialog = DialogUtils.createLodingDialog(context);
        dialog.show();
        // Requires a signed-in user stored in the database, since third is read from it on the
        // next line and used by every request.
        dbUserBean = DBClient.getInstance().getCurrentUser();// 数据库实例
        third = dbUserBean.getExtJsonToObj(UserBean.Third.class);

        view.findViewById(R.id.tv_wallet_detailes).setOnClickListener(this);
        view.findViewById(R.id.tv_take_cash).setOnClickListener(this);
        tv_yesterdayIncome = (TextView) view.findViewById(R.id.tv_yesterdayIncome);
        tv_income = (TextView) view.findViewById(R.id.tv_income);
        tv_annualized = (TextView) view.findViewById(R.id.tv_annualized);
        tv_balance = (TextView) view.findViewById(R.id.tv_balance);
        tv_pledge = (TextView) view.findViewById(R.id.tv_pledge);
        tv_pledgeStatus = (TextView) view.findViewById(R.id.tv_pledgeStatus);

    }

    private void setViewData(final MyWalletBean myWalletBean) {
        // Amounts arrive in hundredths and are divided by 100.0 before formatting; for example
        // 12345 becomes 123.45.
        tv_yesterdayIncome.setText(StringUtils.getInterceptTwo(myWalletBean.getYesterdayIncome() / 100.0));// 昨日收益
        tv_income.setText(StringUtils.getInterceptTwo(myWalletBean.getIncome() / 100.0) + "元");//累计收益

        // The annual rate is shown as returned, with no scaling.
        tv_annualized.setText(myWalletBean.getAnnualized() + "%");

        tv_balance.setText(StringUtils.getInterceptTwo(myWalletBean.getBalance() / 100.0));// 余额
        tv_pledge.setText(StringUtils.getInterceptTwo(myWalletBean.getPledge() / 100.0));// 交押金


        // Any status other than 0, 1 or 2 leaves the label empty and makes the tap do nothing.
        String pledgeStatusContent = "";
        switch (myWalletBean.getPledgeStatus()) {
            case 0:// 交押金
                pledgeStatusContent = "交押金";
                break;
            case 1:// 退押金
                pledgeStatusContent = "退押金";
                break;
            case 2:// 退押金中
                pledgeStatusContent = "退押金中";
                break;
        }
        tv_pledgeStatus.setText(pledgeStatusContent);
        // Replaced on every refresh, and it reads the status from the bean passed in, so a tap
        // always acts on the latest loaded status.
        tv_pledgeStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (myWalletBean.getPledgeStatus()) {
                    case 0:// 状态一   交押金
                        if (!NoDoubleClickUtils.isDoubleClick()) {
                            dialog.show();
                            // Paying the deposit goes through the unpaid-fees check: with type 0 a
                            // positive total opens the payment sheet, and a zero total ends the
                            // flow after the dialog is dismissed.
                            rentUnpaidFeesRequest(0);

                        }
                        break;
                    case 1:// 状态二退押金
                        if (!NoDoubleClickUtils.isDoubleClick()) {
                            // The refund continues only if the right button is confirmed; the left
                            // button just closes the dialog.
                            DialogUtils.createNormalDialog(context, "便便不会因为伤心就不理人的。只是我们需要15个工作日来看看有没有违章，如果没有会原路退还押金。"
                                    , "", "取消", "确定", new DialogUtils.DialogClickListener() {
                                        @Override
                                        public void onClickLeft() {

                                        }

                                        @Override
                                        public void onClickRight() {
                                            MyWalletActivity.this.dialog.show();
                                            // A refund first checks unpaid fees;
                                            // rentUnpaidFeesRequest calls retreatDepositRequest
                                            // only when none are owed.
                                            rentUnpaidFeesRequest(1);
                                        }
                                    });
                        }
                        break;
                    case 2:// 状态三退押金中
                        if (!NoDoubleClickUtils.isDoubleClick()) {
                            DialogUtils.createNormalDialog(context, "是否取消退押金", "", "取消", "确定", new DialogUtils.DialogClickListener() {
                                @Override
                                public void onClickLeft() {

                                }

                                @Override
                                public void onClickRight() {
                                    // cancelRetreatDepositRequest shows the loading dialog itself,
                                    // so this branch does not show it.
                                    cancelRetreatDepositRequest();
                                }
                            });
                        }
                        break;

                }

            }
        });

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_take_cash:// 提现

                // Withdrawal needs a loaded wallet and passes the balance in hundredths as
                // "money"; the result comes back through onActivityResult with
                // REQUEST_CODE_TAKE_CASH.
                if (myWalletBean != null && !NoDoubleClickUtils.isDoubleClick())
                    startActivityForResult(new Intent(context, TakeCashActivity.class).putExtra("money", myWalletBean.getBalance()), REQUEST_CODE_TAKE_CASH);

                break;
            case R.id.tv_wallet_detailes:// 明细
                if (!NoDoubleClickUtils.isDoubleClick())
                    startActivity(MyWalletDetailesActivity.class);
                break;
        }
    }

    /**
     * 获取钱包详情
     */
    private void myIncomeRequest(final int type) {

        // type selects the message shown after a successful refresh. 0 is a silent load, 1
        // is payment confirmed, 2 is refund requested (also opens the refund progress page), and 3
        // is refund cancelled.
        Map<String, String> maps = new HashMap<>();
        // Every request in this class sends the same vipId key built from the stored user id.
        maps.put("vipId", String.valueOf(third.getUserInfo().getId()));
        NetWorkConvenientUtils.sentPostRequestConvenient(context, "https://app.example/api/v1", maps, "/user/myIncome",
                NetWorkConvenientUtils.DEFAULT_TIMEOUT, new NetWorkConvenientUtils.NewsNetWorkCallback() {
                    @Override
                    public void onError(String code, String msg) {
                        dialog.dismiss();
                        DialogUtils.createHintDialog(context, msg);
                    }

                    @Override
                    public void onCompleted(String result) {

                        dialog.dismiss();
                        // The field is overwritten even with null, so a bad response also clears
                        // the data that onClick depends on.
                        myWalletBean = JsonPaserUtils.stringToObj(result, MyWalletBean.class);// 我的收益bean

                        if (myWalletBean != null) {
                            setViewData(myWalletBean);

                            // The toast and the optional page launch come after the views are
                            // updated, so they describe data already on screen.
                            switch (type) {
                                case 1:
                                    showToast("支付成功");
                                    break;
                                case 2:
                                    showToast("退押金申请成功");
                                    startActivity(ApplicationForRefundsActivity.class);// 退押金流程页
                                    break;
                                case 3:
                                    showToast("已取消退押金");
                                    break;
                            }

                        } else {
                            if (context == null)
                                Log.i("", "");
                            else
                                DialogUtils.createHintDialog(context, "网络异常,请重试");
                        }

                    }

                    @Override
                    public void onException(String e) {
                        // A transport failure leaves myWalletBean as it was and shows a generic
                        // retry hint.
                        dialog.dismiss();
                        DialogUtils.createHintDialog(context, "网络异常,请重试");
                    }
                });

    }

    /**
     * 取消退押金
     */
    private void cancelRetreatDepositRequest() {
        dialog.show();
        Map<String, String> maps = new HashMap<>();
        maps.put("vipId", String.valueOf(third.getUserInfo().getId()));
        NetWorkConvenientUtils.sentPostRequestConvenient(context, "https://app.example/api/v1", maps, "/user/cancelRetreatDeposit",
                NetWorkConvenientUtils.DEFAULT_TIMEOUT, new NetWorkConvenientUtils.NewsNetWorkCallback() {
                    @Override
                    public void onError(String code, String msg) {
                        dialog.dismiss();
                        DialogUtils.createHintDialog(context, msg);
                    }

                    @Override
                    public void onCompleted(String result) {
                        // The dialog stays up on success because myIncomeRequest(3) dismisses it
                        // when the refreshed wallet arrives.
                        myIncomeRequest(3);
                    }

                    @Override
                    public void onException(String e) {
                        dialog.dismiss();
                        DialogUtils.createHintDialog(context, "网络异常,请重试");
                    }
                });

    }

    /**
     * 退押金的接口
     */
    private void retreatDepositRequest() {
        dialog.show();
        Map<String, String> maps = new HashMap<>();
        maps.put("vipId", String.valueOf(third.getUserInfo().getId()));
        NetWorkConvenientUtils.sentPostRequestConvenient(context, "https://app.example/api/v1", maps, "/user/retreatDeposit",
                NetWorkConvenientUtils.DEFAULT_TIMEOUT, new NetWorkConvenientUtils.NewsNetWorkCallback() {
                    @Override
                    public void onError(String code, String msg) {
                        dialog.dismiss();
                        DialogUtils.createHintDialog(context, msg);
                    }

                    @Override
                    public void onCompleted(String result) {
                        // As above, the refresh dismisses the dialog; type 2 also opens the refund
                        // progress page.
                        myIncomeRequest(2);
                    }

                    @Override
                    public void onException(String e) {
                        dialog.dismiss();
                        DialogUtils.createHintDialog(context, "网络异常,请重试");
                    }
                });

    }

    /**
     * 交押金或者退押金 "/rent/unpaidFees"
     *
     * @param type 0代表交押金，1代表退押金
     */
    private void rentUnpaidFeesRequest(final int type) {

        // The caller has already shown the loading dialog before this request.
        Map<String, String> maps = new HashMap<>();
        maps.put("vipId", String.valueOf(third.getUserInfo().getId()));
        NetWorkConvenientUtils.sentPostRequestConvenient(context, "https://app.example/api/v1", maps, "/rent/unpaidFees",
                NetWorkConvenientUtils.DEFAULT_TIMEOUT, new NetWorkConvenientUtils.NewsNetWorkCallback() {
                    @Override
                    public void onError(String code, String msg) {
                        dialog.dismiss();
                        DialogUtils.createHintDialog(context, msg);
                    }

                    @Override
                    public void onCompleted(String result) {
                        // Dismissed first because every outcome below either opens another dialog
                        // or chains to a request that shows its own.
                        dialog.dismiss();
                        final RentUnpaidFeesBean rentUnpaidFeesBean = JsonPaserUtils.stringToObj(result, RentUnpaidFeesBean.class);

                        if (rentUnpaidFeesBean != null) {
                            // A positive total means fees are still owed; they must be paid
                            // through the sheet before a refund or as the deposit payment.
                            if (rentUnpaidFeesBean.getTotalAmount() > 0) {

                                // For a refund, a confirmation explains that fees come first, and
                                // only confirming opens the payment sheet.
                                if (type == 1) {// 退押金
                                    DialogUtils.createNormalDialog(context, "要先处理完未支付费用才可以退押金哦。", "", "取消", "确定", new DialogUtils.DialogClickListener() {
                                        @Override
                                        public void onClickLeft() {

                                        }

                                        @Override
                                        public void onClickRight() {
                                            // On the sheet, the WeChat button sends type "1" and
                                            // the Alipay button sends type "2";
                                            // rentUnpaidPaymentRequest uses the same codes.
                                            depositOrArrearsBottomDialog = DialogUtils.createDepositOrArrearsBottomDialog(context, rentUnpaidFeesBean, new DepositOrArrearsBottomDialog.OnPaymentClickListener() {
                                                @Override
                                                public void onWXClickListener() {
                                                    if (!NoDoubleClickUtils.isDoubleClick())
                                                        dialog.show();
                                                    rentUnpaidPaymentRequest("1");
                                                }

                                                @Override
                                                public void onZFBClickListener() {
                                                    if (!NoDoubleClickUtils.isDoubleClick())
                                                        dialog.show();
                                                    rentUnpaidPaymentRequest("2");
                                                }
                                            });
                                        }
                                    });

                                } else {
                                    // For a deposit payment (type 0) the sheet opens directly,
                                    // with no confirmation.
                                    depositOrArrearsBottomDialog = DialogUtils.createDepositOrArrearsBottomDialog(context, rentUnpaidFeesBean, new DepositOrArrearsBottomDialog.OnPaymentClickListener() {
                                        @Override
                                        public void onWXClickListener() {
                                            if (!NoDoubleClickUtils.isDoubleClick())
                                                dialog.show();
                                            rentUnpaidPaymentRequest("1");
                                        }

                                        @Override
                                        public void onZFBClickListener() {
                                            if (!NoDoubleClickUtils.isDoubleClick())
                                                dialog.show();
                                            rentUnpaidPaymentRequest("2");
                                        }
                                    });

                                }


                            } else {
                                // With nothing owed, a refund goes straight to
                                // retreatDepositRequest, while a deposit request needs no further
                                // step.
                                if (type == 1)
                                    retreatDepositRequest();
                            }

                        } else
                            DialogUtils.createHintDialog(context, "网络异常,请重试");


                    }

                    @Override
                    public void onException(String e) {
                        dialog.dismiss();
                        DialogUtils.createHintDialog(context, "网络异常,请重试");
                    }
                });

    }

    /**
     * 获取欠费或者押金付款参数
     */
    private void rentUnpaidPaymentRequest(final String type) {
        Map<String, String> maps = new HashMap<>();
        maps.put("vipId", String.valueOf(third.getUserInfo().getId()));
        maps.put("type", type);// 1是微信支付  2是支付宝支付

        NetWorkConvenientUtils.sentPostRequestConvenient(context, "https://app.example/api/v1", maps, "/rent/unpaid/payment",
                NetWorkConvenientUtils.DEFAULT_TIMEOUT, new NetWorkConvenientUtils.NewsNetWorkCallback() {
                    @Override
                    public void onError(String code, String msg) {
                        dialog.dismiss();
                        DialogUtils.createHintDialog(context, msg);
                    }

                    @Override
                    public void onCompleted(final String r) {

                        // Any type other than "2" takes the WeChat branch.
                        if ("2".equals(type)) {// 支付宝
                            // Alipay's payV2 blocks until the user finishes paying, so it runs on
                            // a new thread and not on the main thread.
                            Runnable authRunnable = new Runnable() {

                                @Override
                                public void run() {

                                    try {
                                        JSONObject jsonObject = new JSONObject(r);
                                        final String params = jsonObject.getString("params");
                                        // The order number is stored before paying so the success
                                        // broadcast can report it to paymentCompleteRequest.
                                        out_trade_no = jsonObject.getString("out_trade_no");

                                        if (!TextUtils.isEmpty(params)) {
                                            PayTask alipay = new PayTask(MyWalletActivity.this);

                                            Map<String, String> result = alipay.payV2(params, true);
                                            Log.i("msp", result.toString());

                                            // The result map goes to mHandler because the dialog
                                            // and toast must be handled on the main thread.
                                            Message msg = new Message();
                                            msg.what = SDK_PAY_FLAG;
                                            msg.obj = result;
                                            mHandler.sendMessage(msg);
                                        } else {
                                            // On empty params or bad JSON the worker thread cannot
                                            // touch views, so postPaymentParamsError moves the
                                            // error display to the main thread.
                                            postPaymentParamsError();
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        postPaymentParamsError();
                                    }

                                }
                            };

                            Thread authThread = new Thread(authRunnable);
                            authThread.start();
                        } else {// 走微信
                            // getString throws JSONException for any missing key, which the catch
                            // below turns into the retry hint; present but empty values are caught
                            // by the isEmpty checks.
                            org.json.JSONObject json = null;
                            try {
                                json = new org.json.JSONObject(r);

                                String appid = json.getString("appid");
                                String nonce_str = json.getString("nonce_str");
                                String packageValue = json.getString("package");
                                String partnerid = json.getString("partnerid");
                                String prepayid = json.getString("prepayid");
                                String sign = json.getString("sign");
                                String timestamp = json.getString("timestamp");
                                // Saved before sending so a later success broadcast or
                                // onSaveInstanceState can refer to this order.
                                out_trade_no = json.getString("out_trade_no");

                                if (!TextUtils.isEmpty(appid) && !TextUtils.isEmpty(nonce_str) && !TextUtils.isEmpty(packageValue) && !TextUtils.isEmpty(partnerid)
                                        && !TextUtils.isEmpty(prepayid) && !TextUtils.isEmpty(sign) && !TextUtils.isEmpty(timestamp) && !TextUtils.isEmpty(out_trade_no)) {
                                    // The dialog is closed before handing off to WeChat; the
                                    // outcome reaches this screen later as a broadcast.
                                    dialog.dismiss();
                                    PayReq request = new PayReq();
                                    request.appId = appid;
                                    request.partnerId = partnerid;
                                    request.prepayId = prepayid;
                                    request.packageValue = packageValue;
                                    request.nonceStr = nonce_str;
                                    request.timeStamp = timestamp;
                                    request.sign = sign;
                                    mWxApi.sendReq(request);


                                } else {
                                    dialog.dismiss();
                                    DialogUtils.createHintDialog(context, "网络异常,请重试");
                                }


                            } catch (JSONException e) {
                                e.printStackTrace();
                                dialog.dismiss();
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
     * Called from the Alipay worker thread; mHandler was created with the activity on the main
     * thread, so the posted runnable can update views.
     */
    private void postPaymentParamsError() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
                DialogUtils.createHintDialog(context, "网络异常,请重试");
            }
        });
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initView(Bundle).
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    private Receiver receiver;

    private class Receiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Success reports completion using the stored out_trade_no; failure and cancel only
            // dismiss the dialog and keep out_trade_no, so onSaveInstanceState can still query
            // that order.
            String cmdAction = intent.getAction();
            if (cmdAction.equals(ConstantStringConvenient.BROADCAST_PAYMENT_SUCCESS)) {// 成功
                // The order number comes from the field, not the intent, so this depends on
                // rentUnpaidPaymentRequest having set it first.
                paymentCompleteRequest(out_trade_no);
            } else if (cmdAction.equals(ConstantStringConvenient.BROADCAST_PAYMENT_FAIL)) {// 失败
                dialog.dismiss();
            } else if (cmdAction.equals(ConstantStringConvenient.BROADCAST_PAYMENT_CANCEL)) {// 取消
                dialog.dismiss();
            }

        }
    }

    /**
     * 支付成功请求
     */
    private void paymentCompleteRequest(String orderNo) {
        Log.e("张三啊", orderNo);

        Map<String, String> maps = new HashMap<>();
        maps.put("vipId", String.valueOf(third.getUserInfo().getId()));
        maps.put("orderNo", orderNo);

        NetWorkConvenientUtils.sentPostRequestConvenient(context, "https://app.example/api/v1", maps, "/rent/order/payment/complete",
                NetWorkConvenientUtils.DEFAULT_TIMEOUT, new NetWorkConvenientUtils.NewsNetWorkCallback() {
                    @Override
                    public void onError(String code, String msg) {
                        dialog.dismiss();
                        DialogUtils.createHintDialog(context, msg);
                    }

                    @Override
                    public void onCompleted(String result) {

                        // Cleared before the refresh so onSaveInstanceState stops querying an
                        // order that is already confirmed.
                        out_trade_no = null;
                        // Type 1 shows the payment success toast and dismisses the loading dialog
                        // when the wallet reloads.
                        myIncomeRequest(1);

                        // The sheet exists only if the payment started from it, hence the null
                        // check.
                        if (depositOrArrearsBottomDialog != null)
                            depositOrArrearsBottomDialog.dismiss();
                    }

                    @Override
                    public void onException(String e) {
                        dialog.dismiss();
                        DialogUtils.createHintDialog(context, "网络异常,请重试");
                    }
                });


    }

    // 支付宝支付流程

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // msg.obj is the result map that payV2 returned on the worker thread.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();


                    // Only status "9000" counts as success; it becomes the same local success
                    // broadcast the Receiver handles, so both payment routes share one completion
                    // path.
                    if (TextUtils.equals(resultStatus, "9000")) {

                        Intent intent1 = new Intent(ConstantStringConvenient.BROADCAST_PAYMENT_SUCCESS);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent1);

                    } else {
                        // Any other status only shows a toast and keeps out_trade_no, so a later
                        // state save can still query the order.
                        showToast("支付失败");
                    }
                    // Dismissed for both outcomes; the completion request started by the broadcast
                    // does not show the dialog again.
                    dialog.dismiss();
                    break;
                }

                default:
                    break;
            }
        }
    };

    /**
     * 查询 订单
     */
    private void Queryorder(String orderNo) {
        Map<String, String> maps = new HashMap<>();
        maps.put("vipId", String.valueOf(third.getUserInfo().getId()));
        maps.put("orderNo", orderNo);

        // Failures here are ignored, and out_trade_no stays set so the next state save queries
        // again.
        NetWorkConvenientUtils.sentPostRequestConvenient(context, "https://app.example/api/v1", maps, "rent/payment/order/status",
                NetWorkConvenientUtils.DEFAULT_TIMEOUT, new NetWorkConvenientUtils.NewsNetWorkCallback() {
                    @Override
                    public void onError(String code, String msg) {

                    }

                    @Override
                    public void onCompleted(String result) {
                        QueryOrderBean queryOrderBean = JsonPaserUtils.stringToObj(result, QueryOrderBean.class);
                        if (queryOrderBean == null)
                            return;
                        int result1 = queryOrderBean.getResult();
                        // Only result 1 counts as paid; the refresh then shows the same success
                        // toast as paymentCompleteRequest.
                        if (result1 == 1) {// 订单支付完成
                            out_trade_no = null;
                            myIncomeRequest(1);
                        }
                    }

                    @Override
                    public void onException(String e) {

                    }
                });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Updates the balance text at once, then refetches so myWalletBean gets the new balance.
        if (requestCode == REQUEST_CODE_TAKE_CASH && resultCode == RESULT_OK && data != null) {
            if (myWalletBean != null) {
                // The withdrawn amount is in hundredths like the balance, and a missing extra
                // counts as 0; for example a balance of 10000 minus 2500 shows 75.00.
                int takeCashMoney = data.getIntExtra("takeCashMoney", 0);
                tv_balance.setText(StringUtils.getInterceptTwo((myWalletBean.getBalance() - takeCashMoney) / 100.0));
                myIncomeRequest(0);
            }

        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // This runs whenever the activity saves state, for example when another app's screen
        // covers it. A pending order's status is then queried, so a payment that already completed
        // still refreshes the wallet.
        if (out_trade_no != null)
            Queryorder(out_trade_no);
    }
}
