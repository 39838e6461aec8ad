/*
 * Pairs a user token string with a nested UserInfo object; UserInfo declares no members, so it
 * carries no data of its own.
 */
package com.db.bean.im;

public class Third {
    private String userToken;
    private UserInfo userInfo;

    public String getUserToken()
    {
        return userToken;
    }

    public void setUserToken(String userToken)
    {
        this.userToken = userToken;
    }

    public static class UserInfo {
    }

    public UserInfo getUserInfo()
    {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo)
    {
        this.userInfo = userInfo;
    }
}
