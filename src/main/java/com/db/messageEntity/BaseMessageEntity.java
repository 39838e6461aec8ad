/*
 * Holds the fields every chat message body shares: a message type, an id, a recipient and a user
 * JID. Each instance gets an id from IdGenerator.nextId() when it is constructed. Subclasses set
 * the type in their constructors through the public setter.
 */
package com.db.messageEntity;

import com.db.utils.DBChatMessageType;
import com.db.utils.IdGenerator;

public class BaseMessageEntity {
    private DBChatMessageType chatMessageType;
    /**
     * Drawn once per construction, so every new body starts with its own id; subclasses and
     * classes in this package can replace it through the protected setter.
     */
    private String messageId = IdGenerator.nextId();
    private String to;
    private String userJid;

    public DBChatMessageType getChatMessageType() {
        return this.chatMessageType;
    }

    public String getMessageId() {
        return this.messageId;
    }

    public String getTo() {
        return this.to;
    }

    public String getUserJid() {
        return this.userJid;
    }

    public void setChatMessageType(DBChatMessageType chatMessageType2) {
        this.chatMessageType = chatMessageType2;
    }

    /**
     * Protected, like setTo and setUserJid, so only subclasses and code in com.db.messageEntity
     * can change id, recipient or JID.
     */
    protected void setMessageId(String messageId2) {
        this.messageId = messageId2;
    }

    protected void setTo(String to2) {
        this.to = to2;
    }

    protected void setUserJid(String userJid2) {
        this.userJid = userJid2;
    }
}
