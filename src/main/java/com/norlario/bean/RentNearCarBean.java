/*
 * Describes one parking point: its coordinates, a flag for the nearest point, and the cars parked
 * there. Each car has a brand, an image, an estimated charge, battery and range figures, and its
 * billing rules in the nested LeaseBilling type.
 */
package com.norlario.bean;

import java.util.List;

/**
 * 附近车辆: 一个停车点及停在那里的车辆; 经纬度为字符串; recent 1 最近
 */
public class RentNearCarBean {
    private String latitude ;
    private String longitude ;
    private int recent ;
    /**
     * Stays null unless it is filled in, so check for null before listing cars.
     */
    private List<CarContent> cars ;

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public int getRecent() {
        return recent;
    }

    public List<CarContent> getCars() {
        return cars;
    }

    /**
     * money 预估金额 单位: 分 (选了目的地才有); power 电量 %; mileage 续航 km
     */
    public static class CarContent {
        private int id ;
        private String brand ;
        private LeaseBilling leaseBilling ;
        /**
         * A long in fen, while LeaseBilling.safeMoney is an int; for example, 2560 displays as
         * 25.60 yuan.
         */
        private long money ;
        private int power ;
        /**
         * Example: power 80 and mileage 200 read as 80% charge and 200 km of range.
         */
        private int mileage ;
        private String image ;

        public int getId() {
            return id;
        }

        public String getBrand() {
            return brand;
        }

        public LeaseBilling getLeaseBilling() {
            return leaseBilling;
        }

        public long getMoney() {
            return money;
        }

        public int getPower() {
            return power;
        }

        public int getMileage() {
            return mileage;
        }

        public String getImage() {
            return image;
        }
    }

    /**
     * 计费; remark 计费说明; safeMoney 不计免赔 单位: 分
     */
    public static class LeaseBilling {
        private String remark ;
        /**
         * An int in fen; for example, 500 displays as 5.00 yuan.
         */
        private int safeMoney ;

        public String getRemark() {
            return remark;
        }

        public int getSafeMoney() {
            return safeMoney;
        }
    }
}
