/*
 * Describes one car owned by the user: plate, model name, last operating cycle and income, its
 * parking point and its status codes. It also holds the terms for transferring the car or
 * disposing of its residual value. The status codes are strings, so compare them with equals and
 * not ==. Being Serializable, the bean can be passed between screens.
 */
package com.norlario.bean;

import java.io.Serializable;

/**
 * 我的车辆; state "0" 购车中 "1" 运营中 "3" 转让完成 "4" 残值处理完成; carHandle "1" 转让中 "2" 残值处理中; disabledSet "1" 可残值处理; 金额单位: 分
 */
public class MyCarBean implements Serializable {
    private int id ;
    private String plateNo ;
    private String carName ;
    private int lastOperatingCycle ;
    /**
     * An int in fen; for example, 35000 displays as 350.00 yuan.
     */
    private int income ;
    private String parkName ;
    private String state ;
    private String carHandle ;
    private String disabledSet ;
    private String handlePrice ;
    private String handleContact ;
    private String handlePhone ;
    private String handleRange ;
    private String handleAddress ;

    public int getId() {
        return id;
    }

    public String getPlateNo() {
        return plateNo;
    }

    public String getCarName() {
        return carName;
    }

    public int getLastOperatingCycle() {
        return lastOperatingCycle;
    }

    public int getIncome() {
        return income;
    }

    public String getParkName() {
        return parkName;
    }

    public String getState() {
        return state;
    }

    /**
     * state, carHandle and disabledSet are the only fields with setters, so they are the only ones
     * that can change after loading.
     */
    public void setState(String state) {
        this.state = state;
    }

    public String getCarHandle() {
        return carHandle;
    }

    public void setCarHandle(String carHandle) {
        this.carHandle = carHandle;
    }

    public String getDisabledSet() {
        return disabledSet;
    }

    public void setDisabledSet(String disabledSet) {
        this.disabledSet = disabledSet;
    }

    /**
     * The handling price is a String, unlike the int income, so it must be parsed before any
     * arithmetic.
     */
    public String getHandlePrice() {
        return handlePrice;
    }

    public String getHandleContact() {
        return handleContact;
    }

    public String getHandlePhone() {
        return handlePhone;
    }

    public String getHandleRange() {
        return handleRange;
    }

    public String getHandleAddress() {
        return handleAddress;
    }
}
