package com.norlario.bean;

import java.io.Serializable;

/**
 * 租车预约 (时间为毫秒)
 */
public class RentCarReserveBean implements Serializable {
    private int id ;
    private int carId ;
    private String plateNo ;
    private int parkId ;
    private long reserveTime ;
    private long expireTime ;

    public int getId() {
        return id;
    }

    public int getCarId() {
        return carId;
    }

    public String getPlateNo() {
        return plateNo;
    }

    public int getParkId() {
        return parkId;
    }

    public long getReserveTime() {
        return reserveTime;
    }

    public long getExpireTime() {
        return expireTime;
    }
}
