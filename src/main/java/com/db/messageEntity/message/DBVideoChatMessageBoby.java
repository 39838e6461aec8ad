/*
 * Video-chat message body tagged TYPE_VIDEO_CHAT by its constructor; it carries only a text, and
 * its base fields are outside Java serialization.
 */
package com.db.messageEntity.message;

import com.db.messageEntity.BaseMessageEntity;
import com.db.utils.DBChatMessageType;

import java.io.Serializable;

public class DBVideoChatMessageBoby extends BaseMessageEntity implements Serializable {
    private String text;

    public DBVideoChatMessageBoby() {
        setChatMessageType(DBChatMessageType.TYPE_VIDEO_CHAT);
    }

    public String getText() {
        return this.text;
    }

    public void setText(String text2) {
        this.text = text2;
    }
}
