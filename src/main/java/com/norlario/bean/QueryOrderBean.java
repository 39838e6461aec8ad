/*
 * Payment query result holding one int status code.
 */
package com.norlario.bean;

/**
 * 支付订单状态; result 1 已支付
 */
public class QueryOrderBean {
    private int result ;

    public int getResult() {
        return result;
    }
}
