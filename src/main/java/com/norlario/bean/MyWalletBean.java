/*
 * Holds wallet figures: balance, income, yesterday's income and pledge as ints, an annualized
 * value as text and a pledgeStatus code, each with a plain getter and setter and no checks.
 */
package com.norlario.bean;

public class MyWalletBean {
    /**
     * Amounts are ints, and no scaling or rounding happens here.
     */
    private int balance ;
    private int income ;
    private int yesterdayIncome ;
    private int pledge ;
    private String annualized ;
    /**
     * An int code that this class stores without interpreting or validating it.
     */
    private int pledgeStatus ;

    public int getPledgeStatus() {
        return pledgeStatus;
    }

    public void setPledgeStatus(int pledgeStatus) {
        this.pledgeStatus = pledgeStatus;
    }

    public int getBalance() {
        return balance;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }

    public int getIncome() {
        return income;
    }

    public void setIncome(int income) {
        this.income = income;
    }

    public int getYesterdayIncome() {
        return yesterdayIncome;
    }

    public void setYesterdayIncome(int yesterdayIncome) {
        this.yesterdayIncome = yesterdayIncome;
    }

    public int getPledge() {
        return pledge;
    }

    public void setPledge(int pledge) {
        this.pledge = pledge;
    }

    public String getAnnualized() {
        return annualized;
    }

    public void setAnnualized(String annualized) {
        this.annualized = annualized;
    }
}
