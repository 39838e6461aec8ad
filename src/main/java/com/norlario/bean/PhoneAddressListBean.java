/*
 * Mutable name and number for one contact read from the phone; the name decides the contact's
 * letter group in the contact list adapter.
 */
package com.norlario.bean;

/**
 * 手机通讯录联系人
 */
public class PhoneAddressListBean {
    private String name ;
    private String number ;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
