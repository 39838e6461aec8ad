/*
 * A card message that shares a user's avatar, nickname and id together with a text. The
 * constructor tags the BaseMessageEntity base with TYPE_CARD. getMessageJson hands the whole
 * object to JsonMessageBuilder to build its JSON.
 */
package com.db.messageEntity.message;

import com.db.messageEntity.BaseMessageEntity;
import com.db.utils.DBChatMessageType;
import com.db.utils.JsonMessageBuilder;

import java.io.Serializable;

public class DBCardMessageBoby extends BaseMessageEntity implements Serializable {
    private String avatar;
    private String nickName;
    private String text;
    private String userId;

    public DBCardMessageBoby() {
        // Tagged at construction, so every instance is a card before any field is set.
        setChatMessageType(DBChatMessageType.TYPE_CARD);
    }

    public String getAvatar() {
        return this.avatar;
    }

    public String getMessageJson() {
        // Built from the current fields on every call, so set all fields before asking for the
        // JSON.
        return JsonMessageBuilder.getInstance().cardMessageJson(this);
    }

    public String getNickName() {
        return this.nickName;
    }

    public String getText() {
        return this.text;
    }

    public String getUserId() {
        return this.userId;
    }

    public void setAvatar(String avatar2) {
        this.avatar = avatar2;
    }

    public void setNickName(String nickName2) {
        this.nickName = nickName2;
    }

    public void setText(String text2) {
        this.text = text2;
    }

    public void setUserId(String userId2) {
        this.userId = userId2;
    }
}
