/*
 * Serializable reservation record: its id, the car and plate, the parking point, its coordinates,
 * and when the hold expires.
 */
package com.norlario.bean;

import java.io.Serializable;

/**
 * 租车预约 (时间为毫秒); parkName 车辆所在停车点; 经纬度为字符串
 */
public class RentCarReserveBean implements Serializable {
    private int id ;
    private int carId ;
    private String plateNo ;
    private String parkName ;
    private String latitude ;
    private String longitude ;
    /**
     * Subtracting the current time in milliseconds gives the time left; for example, 90000 left is
     * 1.5 minutes.
     */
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

    public String getParkName() {
        return parkName;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public long getExpireTime() {
        return expireTime;
    }
}
