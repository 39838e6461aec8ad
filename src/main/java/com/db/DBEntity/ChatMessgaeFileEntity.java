/*
 * Plain data holder that puts image fields, an audio length and file name, size and type into one
 * object, tied to a message by messageId. The image fields are the original and thumbnail paths,
 * their URLs and the thumbnail size. It only stores and returns values. Nothing checks that the
 * fields suit a particular kind of message, so fields that are never set keep their defaults of
 * null or 0.
 */
package com.db.DBEntity;

/**
 * 文件消息的通用附属表实体类
 */
public class ChatMessgaeFileEntity {

	private String messageId;// 消息ID
	private Long id;// 数据库ID主键
	private String originalFilePath;// 原图本地路径
	private String originalUrl;// 原图地址
	private String thumbnailFilePath;// 缩略图本地路径
	private String thumbnailUrl;// 缩略图地址
	private int thumbnailWidth;// 缩略图宽
	private int thumbnailHeight;// 缩略图高
	private int voiceTime;// 语音时长
	private String fileName;// 文件名
	/**
	 * Being a long, this holds sizes above Integer.MAX_VALUE without overflow.
	 */
	private long fileSize;// 文件大小
	private int fileType;// 文件类型

	/**
	 * Leaves every reference field null and every number 0.
	 */
	public ChatMessgaeFileEntity() {
	}

	/**
	 * Arguments follow field declaration order, with messageId before id. Swapping two arguments
	 * of the same type, such as the two local paths or the width and height, still compiles but
	 * stores the wrong values.
	 */
	public ChatMessgaeFileEntity(String messageId, Long id, String originalFilePath, String originalUrl, String thumbnailFilePath, String thumbnailUrl, int thumbnailWidth, int thumbnailHeight, int voiceTime, String fileName, long fileSize, int fileType) {
		this.messageId = messageId;
		this.id = id;
		this.originalFilePath = originalFilePath;
		this.originalUrl = originalUrl;
		this.thumbnailFilePath = thumbnailFilePath;
		this.thumbnailUrl = thumbnailUrl;
		this.thumbnailWidth = thumbnailWidth;
		this.thumbnailHeight = thumbnailHeight;
		this.voiceTime = voiceTime;
		this.fileName = fileName;
		this.fileSize = fileSize;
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

	public String getOriginalFilePath() {
		return originalFilePath;
	}

	public void setOriginalFilePath(String originalFilePath) {
		this.originalFilePath = originalFilePath;
	}

	public String getOriginalUrl() {
		return originalUrl;
	}

	public void setOriginalUrl(String originalUrl) {
		this.originalUrl = originalUrl;
	}

	public String getThumbnailFilePath() {
		return thumbnailFilePath;
	}

	public void setThumbnailFilePath(String thumbnailFilePath) {
		this.thumbnailFilePath = thumbnailFilePath;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}

	public int getThumbnailWidth() {
		return thumbnailWidth;
	}

	public void setThumbnailWidth(int thumbnailWidth) {
		this.thumbnailWidth = thumbnailWidth;
	}

	public int getThumbnailHeight() {
		return thumbnailHeight;
	}

	public void setThumbnailHeight(int thumbnailHeight) {
		this.thumbnailHeight = thumbnailHeight;
	}

	public int getVoiceTime() {
		return voiceTime;
	}

	public void setVoiceTime(int voiceTime) {
		this.voiceTime = voiceTime;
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

	public int getFileType() {
		return fileType;
	}

	public void setFileType(int fileType) {
		this.fileType = fileType;
	}
}
