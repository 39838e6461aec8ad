/*
 * Read-only mirror of the user object in the login response: id, names, area code, mobile, email,
 * gender, birth date, location, signature, token and avatar. There are no setters. Field names are
 * lowercase where DBUserBean uses camel case, as nickname against nickName.
 */
package com.db.bean.im;

/**
 * 登录返回的用户信息
 */
public class User
{
    private String userid;
    /**
     * Both name and nickname are held, and nothing here relates one to the other.
     */
    private String name;
    private String nickname;
    private String areacode;
    private String mobile;
    private String email;
    /**
     * A primitive int, so it reads 0 when the response carries no gender.
     */
    private int gender;
    private String birthdate;
    private String location;
    private String signature;
    private String token;
    private String avatar;

    public String getUserid()
    {
        return userid;
    }

    public String getName()
    {
        return name;
    }

    public String getNickname()
    {
        return nickname;
    }

    public String getAreacode()
    {
        return areacode;
    }

    public String getMobile()
    {
        return mobile;
    }

    public String getEmail()
    {
        return email;
    }

    public int getGender()
    {
        return gender;
    }

    public String getBirthdate()
    {
        return birthdate;
    }

    public String getLocation()
    {
        return location;
    }

    public String getSignature()
    {
        return signature;
    }

    public String getToken()
    {
        return token;
    }

    public String getAvatar()
    {
        return avatar;
    }
}
