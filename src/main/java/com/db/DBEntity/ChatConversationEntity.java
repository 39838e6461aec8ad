/*
 * Holds one chat conversation row: who the other side or group is, the latest message's details,
 * pin state, unread count and an @-mention flag, which ChatConversationEntityDao stores in
 * CHAT_CONVERSATION_ENTITY. The DAO builds instances with the full constructor when it reads a
 * cursor. It refills existing instances through the no-arg constructor and the setters. The two
 * lookup methods store no related friend or room data; each call passes a Context to
 * DaoMasterdbUtil to fetch that record.
 */
package com.db.DBEntity;

import android.content.Context;

import com.db.utils.DaoMasterdbUtil;

public class ChatConversationEntity {

    /**
     * Null until the row is inserted, when the DAO's updateKeyAfterInsert writes the generated row
     * id back here.
     */
    private Long id;  //数据库ID主键

    private String to;  //消息接收方
    private String from; //消息发送方

    private String messageContent; //消息内容
    private String chatTime; //消息发送的时间

    /**
     * Stored as INTEGER NOT NULL, and an instance made with the no-arg constructor starts at 0.
     */
    private int topType; // 是否置顶

    private String topTime; //置顶 时间

    private String messageType; //消息类型

    private String chatType;  //聊天类型

    private String groupMessageUserId; // 群聊 如果是群聊的话 显示是群聊中的id

    /**
     * Must be set before insert: the DAO binds it without a null check, the column is NOT NULL,
     * and a unique index allows only one conversation row per value.
     */
    private String otherid; //对方或者群聊的id

    private int unreadNumber; //未读消息的数量
    private boolean isAt; // 是否有人@我，或者@所有人

    public ChatConversationEntity(Long id, String to, String from,
            String messageContent, String chatTime, int topType, String topTime,
            String messageType, String chatType, String groupMessageUserId,
            String otherid, int unreadNumber, boolean isAt) {
        this.id = id;
        this.to = to;
        this.from = from;
        this.messageContent = messageContent;
        this.chatTime = chatTime;
        this.topType = topType;
        this.topTime = topTime;
        this.messageType = messageType;
        this.chatType = chatType;
        this.groupMessageUserId = groupMessageUserId;
        this.otherid = otherid;
        this.unreadNumber = unreadNumber;
        this.isAt = isAt;
    }

    public ChatConversationEntity() {
    }

    public String getChatTime() {
        return chatTime;
    }

    public String getChatType() {
        return chatType;
    }

    public String getFrom() {
        return from;
    }

    public String getGroupMessageUserId() {
        return groupMessageUserId;
    }

    public Long getId() {
        return id;
    }


    /**
     * Reads the same field as isAt(). The DAO uses this getter, and setAt and setIsAt write the
     * same field.
     */
    public boolean getIsAt() {
        return isAt;
    }

    public String getMessageContent() {
        return messageContent;
    }

    public String getMessageType() {
        return messageType;
    }

    /**
     * Looks up the friend by the giverUserId argument, not by any field of this entity. Each call
     * goes through DaoMasterdbUtil again.
     */
    public MyFriendsEntity getMyFriendsEntity(Context mContext, String giverUserId) {
        return DaoMasterdbUtil.getMyFriendsEntity(mContext,giverUserId);
    }

    public String getOtherid() {
        return otherid;
    }

    /**
     * Uses this entity's otherid as the room key, so it depends on otherid being set, and nothing
     * is cached between calls.
     */
    public RoomInfoEntity getRoomInfoEntity(Context mContext) {
        return DaoMasterdbUtil.getRoomInfoEntity(mContext,otherid);
    }

    public String getTo() {
        return to;
    }

    public String getTopTime() {
        return topTime;
    }

    public int getTopType() {
        return topType;
    }

    public int getUnreadNumber() {
        return unreadNumber;
    }

    public boolean isAt() {
        return isAt;
    }

    public void setAt(boolean at) {
        isAt = at;
    }

    public void setChatTime(String chatTime) {
        this.chatTime = chatTime;
    }

    public void setChatType(String chatType) {
        this.chatType = chatType;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setGroupMessageUserId(String groupMessageUserId) {
        this.groupMessageUserId = groupMessageUserId;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setIsAt(boolean isAt) {
        this.isAt = isAt;
    }

    public void setMessageContent(String messageContent) {
        this.messageContent = messageContent;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public void setOtherid(String otherid) {
        this.otherid = otherid;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public void setTopTime(String topTime) {
        this.topTime = topTime;
    }

    public void setTopType(int topType) {
        this.topType = topType;
    }

    public void setUnreadNumber(int unreadNumber) {
        this.unreadNumber = unreadNumber;
    }
}
