/*
 * Holds the state of one file being sent in a chat: its file entity, remote URL and local path,
 * name, MIME and type strings, thumbnail path and URL, a progress integer, sent and finished
 * flags, and the DBMessage and SendXMPPMessageListener it goes with. Callers either fill the first
 * six fields through the six-argument constructor or start from the empty one and use setters.
 * Nothing here checks values, so any field can stay null, false or 0. Apart from getMessageId,
 * every accessor returns its field unchanged.
 */
package com.db.bean.im;

import android.text.TextUtils;

import com.db.DBEntity.ChatMessgaeFileEntity;
import com.db.listener.SendXMPPMessageListener;
import com.db.messageEntity.DBMessage;

public class FileSendInfo
{
    private ChatMessgaeFileEntity fileEntity;
    private boolean sent;
    private String url;
    private String localPath;
    private String fileName;
    private String mimeType;
    private String fileType;
    private String thumbnailPath;
    private String thumbnailUrl;
    private int progress;
    /**
     * Kept apart from sent; the class holds no rule linking the two flags, so callers set each one
     * themselves.
     */
    private boolean finished;
    private DBMessage message;
    private SendXMPPMessageListener listener;
    /**
     * Untyped payload; whoever reads it through getExtraData must cast it back to the type that
     * was stored.
     */
    private Object extraData;
    /**
     * Read only through getMessageId, which substitutes a time-based value when this is null or
     * empty.
     */
    private String messageId;

    public FileSendInfo() {}

    /**
     * Sets only the first six fields; type, thumbnails, progress, finished, message, listener and
     * extra data keep their defaults until their setters run.
     */
    public FileSendInfo(ChatMessgaeFileEntity fileEntity, boolean sent, String url, String localPath, String fileName, String mimeType)
    {
        this.fileEntity = fileEntity;
        this.sent = sent;
        this.url = url;
        this.localPath = localPath;
        this.fileName = fileName;
        this.mimeType = mimeType;
    }

    public String getMimeType()
    {
        return mimeType;
    }

    public void setFileEntity(ChatMessgaeFileEntity fileEntity)
    {
        this.fileEntity = fileEntity;
    }

    public void setListener(SendXMPPMessageListener listener)
    {
        this.listener = listener;
    }

    public void setMessage(DBMessage message)
    {
        this.message = message;
    }

    public void setExtraData(Object extraData)
    {
        this.extraData = extraData;
    }

    public void setMimeType(String mimeType)
    {
        this.mimeType = mimeType;
    }

    public void setSent(boolean sent)
    {
        this.sent = sent;
    }

    public ChatMessgaeFileEntity getFileEntity()
    {
        return fileEntity;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    public void setFinished(boolean finished)
    {
        this.finished = finished;
    }

    public void setLocalPath(String localPath)
    {
        this.localPath = localPath;
    }

    public boolean isSent()
    {
        return sent;
    }

    public String getUrl()
    {
        return url;
    }

    public void setFileName(String fileName)
    {
        this.fileName = fileName;
    }

    public String getLocalPath()
    {
        return localPath;
    }

    public void setFileType(String fileType)
    {
        this.fileType = fileType;
    }

    public String getFileName()
    {
        return fileName;
    }

    public void setThumbnailPath(String path)
    {
        this.thumbnailPath = path;
    }

    public String getMessageId()
    {
        // TextUtils.isEmpty treats null and "" alike. In that case the current
        // System.currentTimeMillis() value is turned into a decimal string and is not stored, so
        // calls in different milliseconds return different ids.
        return TextUtils.isEmpty(this.messageId) ? System.currentTimeMillis() + "" : this.messageId;
    }

    public void setThumbnailUrl(String thumbUrl)
    {
        this.thumbnailUrl = thumbUrl;
    }

    public int getProgress()
    {
        return this.progress;
    }

    public String getFileType()
    {
        return this.fileType;
    }

    public String getThumbnailPath()
    {
        return this.thumbnailPath;
    }

    public boolean isFinished()
    {
        return this.finished;
    }

    public Object getExtraData()
    {
        return this.extraData;
    }

    public String getThumbnailUrl()
    {
        return this.thumbnailUrl;
    }

    public SendXMPPMessageListener getListener()
    {
        return this.listener;
    }
}
