/*
 * Serializable holder for a chosen location: its longitude and latitude as doubles, a short name
 * and a detailed address string. Because it is Serializable, it can be placed in an Intent extra
 * or a Bundle.
 */
package com.norlario.bean;

import java.io.Serializable;

/**
 * 地址
 */
public class AddressBean implements Serializable {
    private double longitude ;
    private double latitude ;
    private String addressName ;
    private String detaileAddress ;

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public String getAddressName() {
        return addressName;
    }

    public void setAddressName(String addressName) {
        this.addressName = addressName;
    }

    public void setDetaileAddress(String detaileAddress) {
        this.detaileAddress = detaileAddress;
    }
}
