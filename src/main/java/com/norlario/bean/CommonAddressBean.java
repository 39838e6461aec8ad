/*
 * Pairs the saved home and company addresses; either getter returns null when that address was
 * never set.
 */
package com.norlario.bean;

/**
 * 常用地址: 家 / 公司 (任一可为空)
 */
public class CommonAddressBean {
    private Address home ;
    private Address company ;

    public Address getHome() {
        return home;
    }

    public Address getCompany() {
        return company;
    }

    /**
     * 经纬度为字符串
     */
    public static class Address {
        private String name ;
        /**
         * Both coordinates are strings and must be parsed before use; for example,
         * Double.parseDouble throws NumberFormatException on an empty string.
         */
        private String longitude ;
        private String latitude ;

        public String getName() {
            return name;
        }

        public String getLongitude() {
            return longitude;
        }

        public String getLatitude() {
            return latitude;
        }
    }
}
