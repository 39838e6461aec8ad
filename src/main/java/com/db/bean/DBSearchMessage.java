/*
 * Carries one search result row: a target id, its name and avatar, chat type, chat time, a message
 * count and the first message's content. It holds values only; nothing here checks or computes
 * them.
 */
package com.db.bean;

import com.db.utils.DBChatType;

public class DBSearchMessage {

    private String to;
    private String name;
    private String avatar;
    /**
     * Fully qualified although DBChatType is imported; both name the same type.
     */
    private com.db.utils.DBChatType dbChatType;
    /**
     * A raw long with no conversion here, so its unit is whatever the caller supplies.
     */
    private long chatTime;
    private int messageCount;
    private String firstMessageContent;

    public String getAvatar() {
        return avatar;
    }

    public long getChatTime() {
        return chatTime;
    }

    public com.db.utils.DBChatType getDbChatType() {
        return dbChatType;
    }

    public String getFirstMessageContent() {
        return firstMessageContent;
    }

    public int getMessageCount() {
        return messageCount;
    }

    public String getName() {
        return name;
    }

    public String getTo() {
        return to;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setChatTime(long chatTime) {
        this.chatTime = chatTime;
    }

    public void setDbChatType(com.db.utils.DBChatType dbChatType) {
        this.dbChatType = dbChatType;
    }

    public void setFirstMessageContent(String firstMessageContent) {
        this.firstMessageContent = firstMessageContent;
    }

    public void setMessageCount(int messageCount) {
        this.messageCount = messageCount;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTo(String to) {
        this.to = to;
    }
}
