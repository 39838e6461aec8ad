/*
 * Plain data holder for the attachment of an audio message, linked to that message by messageId.
 * It has no logic beyond getters and setters. The full constructor takes its arguments in field
 * declaration order, so messageId is passed before the database id.
 */
package com.db.DBEntity;

/**
 * 语音消息的附属表实体类，按 messageId 对应一条语音消息
 */
public class ChatMessgaeFileAudioEntity {

	private String messageId;// 消息ID
	private Long id;// 数据库ID主键
	private String filePath;// 本地文件路径
	private String fileUrl;// 文件下载地址
	/**
	 * Because this is an int, any fraction of a second cannot be stored.
	 */
	private int duration;// 时长（秒）

	public ChatMessgaeFileAudioEntity() {
	}

	public ChatMessgaeFileAudioEntity(String messageId, Long id, String filePath, String fileUrl, int duration) {
		this.messageId = messageId;
		this.id = id;
		this.filePath = filePath;
		this.fileUrl = fileUrl;
		this.duration = duration;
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

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}
}
