/*
 * Holds the attachment row for one video message: local and remote addresses for the video file
 * and its cover image, the duration and the frame size. It is a plain mutable bean with no logic.
 * Its DAO fills it through the nine-argument constructor, whose argument order matches the table's
 * column order, or through the setters.
 */
package com.db.DBEntity;

/**
 * 视频消息的附属表实体类
 */
public class ChatMessgaeFileVideoEntity {

	private String messageId;// 消息ID
	/**
	 * Boxed so that null marks an unsaved row. The DAO then lets the database assign the id and
	 * writes it back after insert.
	 */
	private Long id;// 数据库ID主键
	private String filePath;// 视频本地路径
	private String fileUrl;// 视频地址
	private String coverPath;// 封面本地路径
	private String coverUrl;// 封面地址
	/**
	 * Primitive, so it is 0 when never set and is always stored. This class does not fix its unit.
	 */
	private int duration;// 时长
	private int width;// 宽
	private int height;// 高

	public ChatMessgaeFileVideoEntity() {
	}

	/**
	 * messageId comes before id here because the DAO's readEntity passes columns 0 to 8 in table
	 * order.
	 */
	public ChatMessgaeFileVideoEntity(String messageId, Long id, String filePath, String fileUrl, String coverPath, String coverUrl, int duration, int width, int height) {
		this.messageId = messageId;
		this.id = id;
		this.filePath = filePath;
		this.fileUrl = fileUrl;
		this.coverPath = coverPath;
		this.coverUrl = coverUrl;
		this.duration = duration;
		this.width = width;
		this.height = height;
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

	public String getCoverPath() {
		return coverPath;
	}

	public void setCoverPath(String coverPath) {
		this.coverPath = coverPath;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}
}
