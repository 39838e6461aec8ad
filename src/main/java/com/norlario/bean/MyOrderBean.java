/*
 * One page of car purchase orders. Each order holds its number, a status string, an amount in fen,
 * a creation time, the car and plate, and a purchase quota flag. It also lists the add-on products
 * bought with it and its contracts, modelled as the nested GoodContent and ContractContent types.
 */
package com.norlario.bean;

import java.util.List;

/**
 * 购车订单 (分页)
 */
public class MyOrderBean {
    private int page ;
    private int totalPage ;
    private List<MyOrderContent> list ;

    public int getPage() {
        return page;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public List<MyOrderContent> getList() {
        return list;
    }

    /**
     * state "0" 进行中 "1" 已完成 "2" 已取消; money 单位: 分; plateNoOfOwen 1 有购车指标
     */
    public static class MyOrderContent {
        private int id ;
        private String orderNo ;
        private String state ;
        private int money ;
        private long createTimeLong ;
        private String carName ;
        private String plateNo ;
        private int plateNoOfOwen ;
        /**
         * Either list stays null when it is not filled in, so check for null before iterating.
         */
        private List<GoodContent> goodList ;
        private List<ContractContent> contractList ;

        public int getId() {
            return id;
        }

        public String getOrderNo() {
            return orderNo;
        }

        public String getState() {
            return state;
        }

        /**
         * The only mutable field on an order, so a listed order can be shown as cancelled by
         * setting it to "2" in place.
         */
        public void setState(String state) {
            this.state = state;
        }

        /**
         * For example, 12000000 fen displays as 120000.00 yuan.
         */
        public int getMoney() {
            return money;
        }

        public long getCreateTimeLong() {
            return createTimeLong;
        }

        public String getCarName() {
            return carName;
        }

        public String getPlateNo() {
            return plateNo;
        }

        /**
         * An int, unlike the string state, so it is compared with 1 as a number.
         */
        public int getPlateNoOfOwen() {
            return plateNoOfOwen;
        }

        public List<GoodContent> getGoodList() {
            return goodList;
        }

        public List<ContractContent> getContractList() {
            return contractList;
        }
    }

    /**
     * 周边产品; buyPrice 单位: 分
     */
    public static class GoodContent {
        private String goodsName ;
        /**
         * A String in fen, unlike the order's int money, so parse it before dividing by 100; for
         * example, "150000" is 1500.00 yuan.
         */
        private String buyPrice ;

        public String getGoodsName() {
            return goodsName;
        }

        public String getBuyPrice() {
            return buyPrice;
        }
    }

    /**
     * 合同
     */
    public static class ContractContent {
        private String name ;
        /**
         * Has the same name and link shape as CarBuyingContractDetailsBelowBean.
         */
        private String url ;

        public String getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }
    }
}
