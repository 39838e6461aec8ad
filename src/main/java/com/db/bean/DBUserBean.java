/*
 * Holds the logged-in user's profile, token and secretary fields as a mutable bean, filled through
 * setters and read through getters. The extra JSON from the login response is kept as a raw
 * string. It is parsed only on demand by getExtJsonToObj, into whatever class the caller names.
 */
package com.db.bean;

import com.db.utils.JsonUtils;

/**
 * 当前登录用户
 */
public class DBUserBean {
    private String userId;
    /**
     * Kept beside avatar and secretaryAvatar, whose full addresses already carry a token, so
     * changing this field does not rewrite those addresses.
     */
    private String token;
    private String mobile;
    private String nickName;
    private String avatar;// 头像完整地址（带 token）
    private String email;
    /**
     * A primitive int, so it reads 0 until setGender is called; this class gives no meaning to any
     * particular value.
     */
    private int gender;
    private String birthdate;
    private String location;
    private String signature;
    private String secretaryUserId;// 秘书用户ID
    private String secretaryAvatar;// 秘书头像完整地址（带 token）
    /**
     * Has a setter but no plain getter, so the text can only be read back as a parsed object
     * through getExtJsonToObj.
     */
    private String extJson;// 登录返回的 third（JSON）

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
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

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getSecretaryUserId() {
        return secretaryUserId;
    }

    public void setSecretaryUserId(String secretaryUserId) {
        this.secretaryUserId = secretaryUserId;
    }

    public String getSecretaryAvatar() {
        return secretaryAvatar;
    }

    public void setSecretaryAvatar(String secretaryAvatar) {
        this.secretaryAvatar = secretaryAvatar;
    }

    public void setExtJson(String extJson) {
        this.extJson = extJson;
    }

    /**
     * 把 extJson 解析成 clazz 对象
     */
    public <T> T getExtJsonToObj(Class<T> clazz) {
        // Nothing is cached: each call hands the current extJson to the shared JsonUtils instance
        // again, so a later setExtJson shows up on the next call.
        return JsonUtils.getInstance().fromJson(extJson, clazz);
    }
}
