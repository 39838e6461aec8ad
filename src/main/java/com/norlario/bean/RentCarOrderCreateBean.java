package com.norlario.bean;

import java.io.Serializable;

/**
 * 租车订单 (时间为毫秒); state 2 进行中
 */
public class RentCarOrderCreateBean implements Serializable {
    private int id ;
    private String orderNo ;
    private int carId ;
    private String plateNo ;
    private long fromTime ;
    private int state ;

    public int getId() {
        return id;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public int getCarId() {
        return carId;
    }

    public String getPlateNo() {
        return plateNo;
    }

    public long getFromTime() {
        return fromTime;
    }

    public int getState() {
        return state;
    }
}
