/*
 * One user mentioned with @ in a text message, as a nickname and user id pair. It implements
 * Serializable, so it can sit inside objects written with Java serialization.
 */
package com.db.messageEntity.message;

import java.io.Serializable;

/**
 * 文本消息中被@的用户
 */
public class DBAtUser implements Serializable {
    private String nickName;
    private String userId;

    public String getNickName() {
        return this.nickName;
    }

    public String getUserId() {
        return this.userId;
    }

    public void setNickName(String nickName2) {
        this.nickName = nickName2;
    }

    public void setUserId(String userId2) {
        this.userId = userId2;
    }
}
