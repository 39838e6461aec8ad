/*
 * Audio message body: the constructor tags it TYPE_AUDIO, and it carries a duration plus a local
 * file path and a remote URL for the recording.
 */
package com.db.messageEntity.message;

import com.db.messageEntity.BaseMessageEntity;
import com.db.utils.DBChatMessageType;

import java.io.Serializable;

/**
 * Java serialization writes only the fields declared here, because BaseMessageEntity is not
 * Serializable. On reading, the base no-arg constructor runs again, so a new id is drawn and the
 * type is left unset.
 */
public class DBAudioMessageBoby extends BaseMessageEntity implements Serializable {
    private int duration;
    private String originalFilePath;
    private String originalFileUrl;

    public DBAudioMessageBoby() {
        setChatMessageType(DBChatMessageType.TYPE_AUDIO);
    }

    public int getDuration() {
        return this.duration;
    }

    public String getOriginalFilePath() {
        return this.originalFilePath;
    }

    public String getOriginalFileUrl() {
        return this.originalFileUrl;
    }

    public void setDuration(int duration2) {
        this.duration = duration2;
    }

    public void setOriginalFilePath(String originalFilePath2) {
        this.originalFilePath = originalFilePath2;
    }

    public void setOriginalFileUrl(String originalFileUrl2) {
        this.originalFileUrl = originalFileUrl2;
    }
}
