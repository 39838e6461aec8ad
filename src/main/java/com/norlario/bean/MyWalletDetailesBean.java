/*
 * One page of wallet entries. Each entry holds a source code and name, the amount moved, the
 * balance after it and a formatted time.
 */
package com.norlario.bean;

import java.util.List;

/**
 * 钱包明细 (分页); source "2" 充电 "3" 维修保养 其他 租车收入; 金额单位: 分
 */
public class MyWalletDetailesBean {
    private int page ;
    private int totalPage ;
    private List<MyWalletDetailesContent> list ;

    public int getPage() {
        return page;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public List<MyWalletDetailesContent> getList() {
        return list;
    }

    public static class MyWalletDetailesContent {
        /**
         * A string code, so compare it with equals("2"), not ==.
         */
        private String source ;
        private String sourceName ;
        private int money ;
        /**
         * Example: money 500 with afterMoney 2500 means 5.00 yuan moved and 25.00 yuan left.
         */
        private int afterMoney ;
        private String createTimeStr ;

        public String getSource() {
            return source;
        }

        public String getSourceName() {
            return sourceName;
        }

        public int getMoney() {
            return money;
        }

        public int getAfterMoney() {
            return afterMoney;
        }

        public String getCreateTimeStr() {
            return createTimeStr;
        }
    }
}
