/*
 * Shared string keys: one preference key for the first-open guide check, and three broadcast
 * action names that tell apart success, failure and cancellation of a payment.
 */
package com.norlario.constant;

/**
 * 常量
 */
public class ConstantStringConvenient {
    // 引导页: SPutils.isFirstOpen 的 key
    public static final String GUIDE_KEY_GUIDE_PAGE = "guide_page";

    // 支付结果广播 (LocalBroadcastManager)
    public static final String BROADCAST_PAYMENT_SUCCESS = "com.norlario.payment.success";
    public static final String BROADCAST_PAYMENT_FAIL = "com.norlario.payment.fail";
    public static final String BROADCAST_PAYMENT_CANCEL = "com.norlario.payment.cancel";
}
