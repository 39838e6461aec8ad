/*
 * An image message with an original and a thumbnail, each known by a local file path and a remote
 * url, plus the thumbnail's width and height. The constructor tags the base entity with
 * TYPE_IMAGE.
 */
package com.db.messageEntity.message;

import com.db.messageEntity.BaseMessageEntity;
import com.db.utils.DBChatMessageType;

import java.io.Serializable;

public class DBImageMessageBoby extends BaseMessageEntity implements Serializable {
    /**
     * Each path and url pair is set separately, so either side can be null while the other is
     * filled.
     */
    private String originalFilePath;
    private String originalUrl;
    private String thumbnailFilePath;
    /**
     * Only the thumbnail has dimensions here; both are ints that stay 0 until set, so a layout
     * ratio needs a zero check.
     */
    private int thumbnailHeight;
    private String thumbnailUrl;
    private int thumbnailWidth;

    public DBImageMessageBoby() {
        // Tagged at construction, so every instance is an image message before any field is set.
        setChatMessageType(DBChatMessageType.TYPE_IMAGE);
    }

    public String getOriginalFilePath() {
        return this.originalFilePath;
    }

    public String getOriginalUrl() {
        return this.originalUrl;
    }

    public String getThumbnailFilePath() {
        return this.thumbnailFilePath;
    }

    public int getThumbnailHeight() {
        return this.thumbnailHeight;
    }

    public String getThumbnailUrl() {
        return this.thumbnailUrl;
    }

    public int getThumbnailWidth() {
        return this.thumbnailWidth;
    }

    public void setOriginalFilePath(String originalFilePath2) {
        this.originalFilePath = originalFilePath2;
    }

    public void setOriginalUrl(String originalUrl2) {
        this.originalUrl = originalUrl2;
    }

    public void setThumbnailFilePath(String thumbnailFilePath2) {
        this.thumbnailFilePath = thumbnailFilePath2;
    }

    public void setThumbnailHeight(int thumbnailHeight2) {
        this.thumbnailHeight = thumbnailHeight2;
    }

    public void setThumbnailUrl(String thumbnailUrl2) {
        this.thumbnailUrl = thumbnailUrl2;
    }

    public void setThumbnailWidth(int thumbnailWidth2) {
        this.thumbnailWidth = thumbnailWidth2;
    }
}
