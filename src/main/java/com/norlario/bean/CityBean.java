/*
 * Serializable, read-only id and name for one province, city or district.
 */
package com.norlario.bean;

import java.io.Serializable;

/**
 * 省市区; id 为地区编码
 */
public class CityBean implements Serializable {
    private int id ;
    private String name ;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
