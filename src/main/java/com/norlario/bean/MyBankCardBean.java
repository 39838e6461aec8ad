/*
 * Serializable, read-only bank card record with an id, a bank name and the card number as a
 * string, so it can be passed between screens.
 */
package com.norlario.bean;

import java.io.Serializable;

/**
 * 银行卡
 */
public class MyBankCardBean implements Serializable {
    private int id ;
    private String bankName ;
    private String cardNo ;

    public int getId() {
        return id;
    }

    public String getBankName() {
        return bankName;
    }

    public String getCardNo() {
        return cardNo;
    }
}
