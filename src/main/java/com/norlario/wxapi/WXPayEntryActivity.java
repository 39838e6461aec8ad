/*
 * Receives WeChat pay results: handleIntent passes the incoming intent to onReq or onResp, and
 * onResp turns a pay result into one of three local broadcasts, for success, cancel or failure.
 * The activity finishes after any response, whether it is a pay result or not.
 */
package com.norlario.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.norlario.constant.ConstantStringConvenient;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付结果回调页面: 把支付结果以本地广播发给发起支付的页面(押金、欠费、租车订单), 然后关闭
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that getIntent matches the result being handled when the
        // activity is reused.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // 0 成功 -2 用户取消 其他 失败
            String action = resp.errCode == BaseResp.ErrCode.ERR_OK ? ConstantStringConvenient.BROADCAST_PAYMENT_SUCCESS
                    : resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL ? ConstantStringConvenient.BROADCAST_PAYMENT_CANCEL
                    : ConstantStringConvenient.BROADCAST_PAYMENT_FAIL;
            // A local broadcast reaches only receivers registered with LocalBroadcastManager in
            // this process.
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(action));
        }
        finish();
    }
}
