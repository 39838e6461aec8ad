package com.norlario.bean;

/**
 * 附近车辆
 */
public class RentNearCarBean {

    /**
     * money 预估金额 单位: 分; power 电量 %; mileage 续航 km
     */
    public static class CarContent {
        private String brand ;
        private LeaseBilling leaseBilling ;
        private long money ;
        private int power ;
        private int mileage ;
        private String image ;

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
     * 计费
     */
    public static class LeaseBilling {
        private String remark ;

        public String getRemark() {
            return remark;
        }
    }
}
