/*
 * Full record of one rental trip: order number, start and end times and places, car and plate, the
 * charge, the deductible-waiver flag and its cost, the trip and payment status, and its traffic
 * violations. Money fields are int amounts in fen, so a money of 1250 displays as 12.50 yuan.
 */
package com.norlario.bean;

import java.util.List;

/**
 * 行程详情; state 1 已完成 2 进行中 3 已取消; payState 0 未支付 1 已支付; safe 1 购买了不计免赔; 金额单位: 分
 */
public class JourneysDetailsBean {
    private int id ;
    private String orderNo ;
    /**
     * The trip times are strings as delivered, unlike the millisecond long createTime on each
     * violation.
     */
    private String fromTime ;
    private String endTime ;
    private String fromAddress ;
    private String endAddress ;
    private String carName ;
    private String plateNo ;
    private int money ;
    private int safe ;
    /**
     * The waiver cost in fen; for example, 300 displays as 3.00 yuan.
     */
    private int safeMoney ;
    private int state ;
    private int payState ;
    /**
     * Stays null unless it is filled in, so check for both null and empty before listing
     * violations.
     */
    private List<Illegals> illegals ;

    public int getId() {
        return id;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getFromTime() {
        return fromTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getFromAddress() {
        return fromAddress;
    }

    public String getEndAddress() {
        return endAddress;
    }

    public String getCarName() {
        return carName;
    }

    public String getPlateNo() {
        return plateNo;
    }

    public int getMoney() {
        return money;
    }

    public int getSafe() {
        return safe;
    }

    public int getSafeMoney() {
        return safeMoney;
    }

    public int getState() {
        return state;
    }

    public int getPayState() {
        return payState;
    }

    public List<Illegals> getIllegals() {
        return illegals;
    }

    /**
     * 违章; createTime 毫秒
     */
    public static class Illegals {
        private String remark ;
        /**
         * The fine for this violation, kept apart from the trip's money.
         */
        private int money ;
        private long createTime ;

        public String getRemark() {
            return remark;
        }

        public int getMoney() {
            return money;
        }

        public long getCreateTime() {
            return createTime;
        }
    }
}
