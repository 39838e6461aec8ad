/*
 * Plain serializable holder for a chat room's fields: room id, name, avatar, creator, notification
 * text, push time and an array of user ids. It has no logic beyond getters and setters.
 */
package com.db.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape, and changing the
 * fields stops previously serialized instances from being read back.
 */
public class DBChatRoom implements Serializable {

    private String avatar;

    private String creator;

    private String name;

    private String notification;

    private long pushtime;

    private String roomid;

    private String[] userids;

    public String getAvatar() {
        return this.avatar;
    }

    public String getCreator() {
        return this.creator;
    }

    public String getName() {
        return this.name;
    }

    public String getNotification() {
        return this.notification;
    }

    public long getPushtime() {
        return this.pushtime;
    }

    public String getRoomid() {
        return this.roomid;
    }

    /**
     * Returns the stored array itself, so a caller that changes its elements changes this room's
     * user id list too; setUserids likewise keeps the array it is given.
     */
    public String[] getUserids() {
        return this.userids;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNotification(String notification) {
        this.notification = notification;
    }

    public void setPushtime(long pushtime) {
        this.pushtime = pushtime;
    }

    public void setRoomid(String roomid) {
        this.roomid = roomid;
    }

    public void setUserids(String[] userids) {
        this.userids = userids;
    }
}
