/*
 * Serializable record of a rental order: ids, order number, start and end times, charges and the
 * car's Bluetooth name.
 */
package com.norlario.bean;

import java.io.Serializable;

/**
 * 租车订单 (时间为毫秒); 还车后 money 应付金额(含不计免赔) safeMoney 不计免赔 单位: 分;
 * bluetoothName 车载蓝牙的名称, 网络不通时用蓝牙开门锁门
 */
public class RentCarOrderCreateBean implements Serializable {
    private int id ;
    private String orderNo ;
    private int carId ;
    private long fromTime ;
    private long endTime ;
    private int money ;
    /**
     * Example: money 1800 with safeMoney 300 means 18.00 yuan is due, of which 3.00 yuan is the
     * waiver.
     */
    private int safeMoney ;
    private String bluetoothName ;

    public int getId() {
        return id;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public int getCarId() {
        return carId;
    }

    public long getFromTime() {
        return fromTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getMoney() {
        return money;
    }

    public int getSafeMoney() {
        return safeMoney;
    }

    public String getBluetoothName() {
        return bluetoothName;
    }
}
