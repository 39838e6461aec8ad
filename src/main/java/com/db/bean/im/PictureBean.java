/*
 * Describes one image from a chat message: where the full image and its thumbnail are found as
 * local paths or URLs, who sent it and when, and the DBMessage and DBFileMessageBoby it was taken
 * from. It is a plain mutable holder with a no-argument constructor and one getter and one setter
 * per field. Nothing validates or links the fields, so callers fill them in any order and must
 * keep them consistent themselves.
 */
package com.db.bean.im;

import com.db.messageEntity.DBMessage;
import com.db.messageEntity.message.DBFileMessageBoby;

public class PictureBean
{
    private String originalFilePath;
    /**
     * Not derived from originalFilePath or originalUrl; callers must keep this flag in step with
     * whichever of the two they set.
     */
    private boolean isLocalFile;
    private String originalUrl;
    private String thumbnailFilePath;
    private String thumbnailUrl;
    /**
     * Both times are plain strings, so their format and any parsing are left to the code that sets
     * and reads them.
     */
    private String chatTime;
    private String fromName;
    /**
     * Boolean fields use the JavaBean is/set form: isOpen() with setOpen(boolean), and
     * isLocalFile() with setLocalFile(boolean).
     */
    private boolean isOpen;
    private DBMessage dbMessage;
    private DBFileMessageBoby dbFileMessageBoby;
    private String messageId;
    private String fileTime;

    public PictureBean()
    {
    }

    public boolean isLocalFile()
    {
        return isLocalFile;
    }

    public boolean isOpen()
    {
        return isOpen;
    }

    public DBFileMessageBoby getDbFileMessageBoby()
    {
        return dbFileMessageBoby;
    }

    public DBMessage getDbMessage()
    {
        return dbMessage;
    }

    public String getChatTime()
    {
        return chatTime;
    }

    public String getFileTime()
    {
        return fileTime;
    }

    public String getFromName()
    {
        return fromName;
    }

    public String getMessageId()
    {
        return messageId;
    }

    public String getOriginalFilePath()
    {
        return originalFilePath;
    }

    public String getOriginalUrl()
    {
        return originalUrl;
    }

    public String getThumbnailFilePath()
    {
        return thumbnailFilePath;
    }

    public String getThumbnailUrl()
    {
        return thumbnailUrl;
    }

    public void setChatTime(String chatTime)
    {
        this.chatTime = chatTime;
    }

    public void setFileTime(String fileTime)
    {
        this.fileTime = fileTime;
    }

    public void setDbFileMessageBoby(DBFileMessageBoby dbFileMessageBoby)
    {
        this.dbFileMessageBoby = dbFileMessageBoby;
    }

    public void setDbMessage(DBMessage dbMessage)
    {
        this.dbMessage = dbMessage;
    }

    public void setFromName(String fromName)
    {
        this.fromName = fromName;
    }

    public void setLocalFile(boolean localFile)
    {
        isLocalFile = localFile;
    }

    public void setMessageId(String messageId)
    {
        this.messageId = messageId;
    }

    public void setOpen(boolean open)
    {
        isOpen = open;
    }

    public void setOriginalFilePath(String originalFilePath)
    {
        this.originalFilePath = originalFilePath;
    }

    public void setOriginalUrl(String originalUrl)
    {
        this.originalUrl = originalUrl;
    }

    public void setThumbnailFilePath(String thumbnailFilePath)
    {
        this.thumbnailFilePath = thumbnailFilePath;
    }

    public void setThumbnailUrl(String thumbnailUrl)
    {
        this.thumbnailUrl = thumbnailUrl;
    }
}
