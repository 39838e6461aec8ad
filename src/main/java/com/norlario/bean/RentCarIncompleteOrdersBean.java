/*
 * Wraps an unfinished rental, which is either a reservation or an order; either field stays null
 * when it is not filled in, so check both.
 */
package com.norlario.bean;

/**
 * 未完成的租车: 预约 或 订单
 */
public class RentCarIncompleteOrdersBean {
    private RentCarReserveBean reserve ;
    private RentCarOrderCreateBean order ;

    public RentCarReserveBean getReserve() {
        return reserve;
    }

    public RentCarOrderCreateBean getOrder() {
        return order;
    }
}
