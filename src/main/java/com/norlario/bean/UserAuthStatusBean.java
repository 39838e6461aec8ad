/*
 * Read-only snapshot of a user's three verification statuses and account state. Its fields match
 * the auth fields of UserBean.Third.UserInfo.
 */
package com.norlario.bean;

/**
 * 认证状态: 0 未认证 1 通过 2 审核中 3 未通过; state 0 黑名单 1 正常
 */
public class UserAuthStatusBean {
    private int imgAuth ;
    private int driverAuth ;
    private int idAuth ;
    private int state ;

    public int getImgAuth() {
        return imgAuth;
    }

    public int getDriverAuth() {
        return driverAuth;
    }

    public int getIdAuth() {
        return idAuth;
    }

    public int getState() {
        return state;
    }
}
