/*
 * Holds one nearby parking spot from a response: coordinates kept as strings, free spaces, a
 * nearest flag and a name. It has getters only, so nothing in this class sets the fields.
 */
package com.norlario.bean;

/**
 * 附近停车场; 经纬度为字符串; parkingBalance 空余车位; recent 1 最近; name 停车点名称
 */
public class RentNearParkBean {
    private String latitude ;
    private String longitude ;
    private int parkingBalance ;
    private int recent ;
    private String name ;

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public int getParkingBalance() {
        return parkingBalance;
    }

    public int getRecent() {
        return recent;
    }

    public String getName() {
        return name;
    }
}
