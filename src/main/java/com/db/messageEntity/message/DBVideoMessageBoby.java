/*
 * Video message body tagged TYPE_VIDEO by its constructor. It carries the clip's duration, width
 * and height. It also holds a local path and a remote URL for both the video file and its cover
 * image.
 */
package com.db.messageEntity.message;

import com.db.messageEntity.BaseMessageEntity;
import com.db.utils.DBChatMessageType;

import java.io.Serializable;

/**
 * Only the fields declared here are serialized, because BaseMessageEntity is not Serializable.
 * After deserialization the base no-arg constructor has run, so the id is new and the type is
 * unset.
 */
public class DBVideoMessageBoby extends BaseMessageEntity implements Serializable {
    /**
     * The cover and file fields each come as a path and URL pair. Nothing here links a path to its
     * URL; callers fill each setter separately.
     */
    private String coverPath;
    private String coverUrl;
    private int duration;
    private String filePath;
    private String fileUrl;
    /**
     * Width and height are plain ints with no unit or range check; each stays 0 until its setter
     * runs.
     */
    private int height;
    private int width;

    public DBVideoMessageBoby() {
        setChatMessageType(DBChatMessageType.TYPE_VIDEO);
    }

    public String getCoverPath() {
        return this.coverPath;
    }

    public String getCoverUrl() {
        return this.coverUrl;
    }

    public int getDuration() {
        return this.duration;
    }

    public String getFilePath() {
        return this.filePath;
    }

    public String getFileUrl() {
        return this.fileUrl;
    }

    public int getHeight() {
        return this.height;
    }

    public int getWidth() {
        return this.width;
    }

    public void setCoverPath(String coverPath2) {
        this.coverPath = coverPath2;
    }

    public void setCoverUrl(String coverUrl2) {
        this.coverUrl = coverUrl2;
    }

    public void setDuration(int duration2) {
        this.duration = duration2;
    }

    public void setFilePath(String filePath2) {
        this.filePath = filePath2;
    }

    public void setFileUrl(String fileUrl2) {
        this.fileUrl = fileUrl2;
    }

    public void setHeight(int height2) {
        this.height = height2;
    }

    public void setWidth(int width2) {
        this.width = width2;
    }
}
