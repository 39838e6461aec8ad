/*
 * Plain data holder for the attachment of a file message: its local path, download URL, name,
 * size, type and how much of it has been downloaded, tied to a message by messageId.
 * ChatMessgaeFileFileEntityDao stores the first nine fields and builds instances with the
 * nine-argument constructor. The directory and file fields are not mapped to any column.
 */
package com.db.DBEntity;

import java.io.File;

/**
 * 文件消息的附属表实体类
 */
public class ChatMessgaeFileFileEntity {

	private String messageId;// 消息ID
	private Long id;// 数据库ID主键
	private String fileId;// 文件ID
	private String filePath;// 本地文件路径
	private String fileUrl;// 文件下载地址
	private String fileName;// 文件名
	private long fileSize;// 文件大小
	/**
	 * This is a NOT NULL column in the Dao, so an entity whose downloadSize was never set is saved
	 * with 0.
	 */
	private long downloadSize;// 已下载大小（断点续传）
	private int fileType;// 文件类型

	// 以下两项不存数据库
	private boolean directory;
	/**
	 * Kept in memory only. An entity loaded through the Dao has directory false and file null
	 * until the setters are called.
	 */
	private File file;

	public ChatMessgaeFileFileEntity() {
	}

	/**
	 * The Dao's readEntity calls this constructor, so its parameter order must match the cursor
	 * order used there.
	 */
	public ChatMessgaeFileFileEntity(String messageId, Long id, String fileId, String filePath, String fileUrl, String fileName, long fileSize, long downloadSize, int fileType) {
		this.messageId = messageId;
		this.id = id;
		this.fileId = fileId;
		this.filePath = filePath;
		this.fileUrl = fileUrl;
		this.fileName = fileName;
		this.fileSize = fileSize;
		this.downloadSize = downloadSize;
		this.fileType = fileType;
	}

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getFileId() {
		return fileId;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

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

	public long getDownloadSize() {
		return downloadSize;
	}

	public void setDownloadSize(long downloadSize) {
		this.downloadSize = downloadSize;
	}

	public int getFileType() {
		return fileType;
	}

	public void setFileType(int fileType) {
		this.fileType = fileType;
	}

	public void setDirectory(boolean directory) {
		this.directory = directory;
	}

	public void setFile(File file) {
		this.file = file;
	}
}
