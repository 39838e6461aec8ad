/*
 * One page of the user's trips. Each entry is a summary with an id, trip status, payment status,
 * amount, creation time, and start and end addresses.
 */
package com.norlario.bean;

import java.util.List;

/**
 * 我的行程 (分页); state 1 已完成 2 进行中 3 已取消; payState 0 未支付 1 已支付; money 单位: 分
 */
public class MyJourneyBean {
    private int page ;
    private int totalPage ;
    private List<MyJourneyContent> list ;

    public int getPage() {
        return page;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public List<MyJourneyContent> getList() {
        return list;
    }

    public static class MyJourneyContent {
        private int id ;
        private int state ;
        private int payState ;
        private int money ;
        private String createTime ;
        private String fromAddress ;
        private String endAddress ;

        public int getId() {
            return id;
        }

        public int getState() {
            return state;
        }

        public int getPayState() {
            return payState;
        }

        /**
         * The only settable field, so a listed trip can be switched to paid (1) in place without
         * rebuilding the page.
         */
        public void setPayState(int payState) {
            this.payState = payState;
        }

        /**
         * For example, a money of 2399 displays as 23.99 yuan.
         */
        public int getMoney() {
            return money;
        }

        /**
         * The creation time here is a preformatted string, while the message and order pages carry
         * a long createTimeLong.
         */
        public String getCreateTime() {
            return createTime;
        }

        public String getFromAddress() {
            return fromAddress;
        }

        public String getEndAddress() {
            return endAddress;
        }
    }
}
