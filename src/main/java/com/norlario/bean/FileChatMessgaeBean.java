/*
 * Describes one entry from device storage offered when choosing a file to send: its name, size,
 * File handle, whether it is a folder, whether it is ticked, and a type code. It is Serializable,
 * and java.io.File is too, so a list of chosen entries can be passed between screens.
 */
package com.norlario.bean;

import java.io.File;
import java.io.Serializable;

/**
 * 手机存储中的文件 (发送文件时选择)
 */
public class FileChatMessgaeBean implements Serializable {
    private String fileName ;
    /**
     * A long, so sizes above the int limit of 2147483647 still fit.
     */
    private long fileSize ;
    private File file ;
    private boolean directory ;
    /**
     * The selection is kept on the bean itself, so a recycled row can restore its tick by calling
     * isSelected.
     */
    private boolean selected ;
    private Integer fileType ;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public boolean isDirectory() {
        return directory;
    }

    public void setDirectory(boolean directory) {
        this.directory = directory;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setFileType(Integer fileType) {
        this.fileType = fileType;
    }
}
