/*
 * Carries a profile-update request in which each field left alone means "do not change it": null
 * for the string fields, a negative number for gender. It only holds values; whoever builds the
 * request must test for those markers.
 */
package com.db.bean;

/**
 * 修改用户资料的请求参数，为 null 的项不修改
 */
public class DBUserInfoBean {
    private String nickName;
    private String email;
    private String signature;
    /**
     * Starts at -1, so a request where setGender is never called leaves gender unchanged, and 0
     * counts as a real change.
     */
    private int gender = -1;// 小于0表示不修改
    private String birthdate;
    private String location;

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getBirthdate() {
        return birthdate;
    }

    public void setBirthdate(String birthdate) {
        this.birthdate = birthdate;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }
}
