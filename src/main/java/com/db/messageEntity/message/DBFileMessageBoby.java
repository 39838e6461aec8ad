/*
 * A file message holding the file's name, size, type, local path, remote url and id, plus a
 * download count. The constructor tags the base entity with TYPE_FILE.
 */
package com.db.messageEntity.message;

import com.db.messageEntity.BaseMessageEntity;
import com.db.utils.DBChatMessageType;

import java.io.Serializable;

public class DBFileMessageBoby extends BaseMessageEntity implements Serializable {
    /**
     * Both downloadSize and fileSize are longs set independently; nothing here keeps downloadSize
     * within fileSize.
     */
    private long downloadSize;
    /**
     * fileId and fileUrl have setters but no getters in this class, so they can be written here
     * but not read back through it.
     */
    private String fileId;
    private String fileName;
    private String filePath;
    private long fileSize;
    /**
     * An int whose meaning this class does not define; it reads 0 until set.
     */
    private int fileType;
    private String fileUrl;

    public DBFileMessageBoby() {
        // Tagged at construction, so every instance is a file message before any field is set.
        setChatMessageType(DBChatMessageType.TYPE_FILE);
    }

    public long getDownloadSize() {
        return this.downloadSize;
    }

    public String getFileName() {
        return this.fileName;
    }

    public String getFilePath() {
        return this.filePath;
    }

    public long getFileSize() {
        return this.fileSize;
    }

    public int getFileType() {
        return this.fileType;
    }

    public void setDownloadSize(long downloadSize2) {
        this.downloadSize = downloadSize2;
    }

    public void setFileId(String fileId2) {
        this.fileId = fileId2;
    }

    public void setFileName(String fileName2) {
        this.fileName = fileName2;
    }

    public void setFilePath(String filePath2) {
        this.filePath = filePath2;
    }

    public void setFileSize(long fileSize2) {
        this.fileSize = fileSize2;
    }

    public void setFileType(int fileType2) {
        this.fileType = fileType2;
    }

    public void setFileUrl(String fileUrl2) {
        this.fileUrl = fileUrl2;
    }
}
