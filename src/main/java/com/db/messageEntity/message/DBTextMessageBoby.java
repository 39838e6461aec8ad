/*
 * Text message body tagged TYPE_TEXT that carries the text and a list of @-mentioned users. It
 * turns itself into JSON through the JsonMessageBuilder singleton. setAtUsers can redirect the
 * message to the current user's secretary.
 */
package com.db.messageEntity.message;

import com.db.DBEntity.DBUserEntity;
import com.db.messageEntity.BaseMessageEntity;
import com.db.utils.AppUtils;
import com.db.utils.DBChatMessageType;
import com.db.utils.DBChatType;
import com.db.utils.JsonMessageBuilder;
import com.db.utils.XmppConnectionManager;

import java.io.Serializable;
import java.util.List;

public class DBTextMessageBoby extends BaseMessageEntity implements Serializable {
    private List<DBAtUser> atUsers;
    private String text;

    public DBTextMessageBoby() {
        setChatMessageType(DBChatMessageType.TYPE_TEXT);
    }

    public List<DBAtUser> getAtUsers() {
        return this.atUsers;
    }

    public String getMessageJson() {
        return JsonMessageBuilder.getInstance().textMessageJson(this);
    }

    public String getText() {
        return this.text;
    }

    /**
     * Stores the list, then scans it for the current user's secretary id. On the first match it
     * keeps the old recipient as userJid and sends the message to the secretary. Example: with to
     * "1001" in a group chat, userJid becomes "1001@muc." plus DOMAIN, and to becomes the
     * secretary id plus "@" plus DOMAIN. Call this after the recipient is set, because it reads
     * getTo(). The list must not be null, since the loop iterates it.
     */
    public void setAtUsers(List<DBAtUser> atUsers2, DBChatType chatType) {
        this.atUsers = atUsers2;
        DBUserEntity userEntity = AppUtils.getInstance().getCurrentUser();
        for (DBAtUser user : atUsers2) {
            if (userEntity != null && userEntity.getSecretary_userid().equals(user.getUserId())) {
                String chaType = chatType == DBChatType.SINGLE_CHAT ? "@" : "@muc.";
                setUserJid(getTo() + chaType + XmppConnectionManager.DOMAIN);
                setTo(userEntity.getSecretary_userid() + "@" + XmppConnectionManager.DOMAIN);
                // Stops at the first match, so a repeated secretary entry cannot rewrite userJid
                // from the already-changed recipient.
                return;
            }
        }
    }

    public void setText(String text2) {
        this.text = text2;
    }
}
