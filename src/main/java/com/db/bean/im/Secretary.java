/*
 * Holds the secretary's user id and avatar from the login response, with getters only.
 */
package com.db.bean.im;

/**
 * 登录返回的秘书信息
 */
public class Secretary
{
    private String userid;
    private String avatar;

    public String getUserid()
    {
        return userid;
    }

    public String getAvatar()
    {
        return avatar;
    }
}
