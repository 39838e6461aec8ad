/*
 * Read-only coupon record: kind, usability hint, value, spending threshold, display title, name,
 * and validity dates as preformatted strings.
 */
package com.norlario.bean;

import java.io.Serializable;

/**
 * 优惠券; type "1" 满减 其他 折扣; hint "0" 未使用 "1" 不可用; usedCondition "1" 有门槛; couponValue 满减单位: 分, 折扣如 80 即 8 折; fullMoney 单位: 元
 */
public class MyCouponBean implements Serializable {
    private int id ;
    private String type ;
    private String hint ;
    /**
     * Its unit differs from fullMoney's. A reduction coupon with couponValue 500 and fullMoney 50
     * takes 5.00 yuan off a bill of at least 50 yuan, which is 5000 fen.
     */
    private int couponValue ;
    private int fullMoney ;
    private String fullCutTitle ;
    /**
     * A string flag, so compare it with equals("1").
     */
    private String usedCondition ;
    private String name ;
    private String fromTimeStr ;
    private String endTimeStr ;

    public int getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getHint() {
        return hint;
    }

    public int getCouponValue() {
        return couponValue;
    }

    public int getFullMoney() {
        return fullMoney;
    }

    public String getFullCutTitle() {
        return fullCutTitle;
    }

    public String getUsedCondition() {
        return usedCondition;
    }

    public String getName() {
        return name;
    }

    public String getFromTimeStr() {
        return fromTimeStr;
    }

    public String getEndTimeStr() {
        return endTimeStr;
    }
}
