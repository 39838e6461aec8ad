package com.norlario.bean;

/**
 * 推送附加字段; type "vipCoupon" 打开优惠券
 */
public class JpushBean {
    private String type ;

    public String getType() {
        return type;
    }
}
