/*
 * Holds a long rent car record: car id, longRent value, rentAbortDate, vipId and the strings latzh
 * and lngzh, each with a plain getter and setter and no checks or conversion.
 */
package com.norlario.bean;

public class LoadLongRentCarBean {
    private int carId ;
    private int longRent ;
    /**
     * Stored as a long; no unit or time zone conversion is done here.
     */
    private long rentAbortDate ;
    private int vipId ;
    private String latzh ;
    private String lngzh ;

    public String getLngzh() {
        return lngzh;
    }

    public void setLngzh(String lngzh) {
        this.lngzh = lngzh;
    }

    public String getLatzh() {
        return latzh;
    }

    public void setLatzh(String latzh) {
        this.latzh = latzh;
    }

    public int getVipId() {
        return vipId;
    }

    public void setVipId(int vipId) {
        this.vipId = vipId;
    }

    public long getRentAbortDate() {
        return rentAbortDate;
    }

    public void setRentAbortDate(long rentAbortDate) {
        this.rentAbortDate = rentAbortDate;
    }

    public int getLongRent() {
        return longRent;
    }

    public void setLongRent(int longRent) {
        this.longRent = longRent;
    }
    public int getCarId() {
        return carId;
    }

    public void setCarId(int carId) {
        this.carId = carId;
    }
}
