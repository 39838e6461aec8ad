/*
 * Plain holder pairing a member's user id with a nickname; the setters store values as given, with
 * no checks.
 */
package com.db.bean;

public class DBMember {
    private String usreId;
    private String nickName;

    public String getNickName() {
        return nickName;
    }

    public String getUsreId() {
        return usreId;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setUsreId(String usreId) {
        this.usreId = usreId;
    }
}
