/*
 * Plain data holder for the attachment of an image message: local paths and URLs for the original
 * and the thumbnail, plus the thumbnail size, tied to a message by messageId.
 * ChatMessgaeFileImageEntityDao stores all eight fields and builds instances with the
 * eight-argument constructor.
 */
package com.db.DBEntity;

/**
 * 图片消息的附属表实体类
 */
public class ChatMessgaeFileImageEntity {

	private String messageId;// 消息ID
	private Long id;// 数据库ID主键
	private String originalFilePath;// 原图本地路径
	private String originalUrl;// 原图地址
	private String thumbnailFilePath;// 缩略图本地路径
	private String thumbnailUrl;// 缩略图地址
	/**
	 * Width and height are NOT NULL columns in the Dao, so an entity whose size was never set is
	 * saved with 0 for both.
	 */
	private int thumbnailWidth;// 缩略图宽
	private int thumbnailHeight;// 缩略图高

	/**
	 * Leaves the strings and the id null and both dimensions 0.
	 */
	public ChatMessgaeFileImageEntity() {
	}

	/**
	 * The Dao's readEntity calls this constructor with the columns in this order. Swapping two
	 * arguments of the same type, such as width and height, still compiles but stores the wrong
	 * values.
	 */
	public ChatMessgaeFileImageEntity(String messageId, Long id, String originalFilePath, String originalUrl, String thumbnailFilePath, String thumbnailUrl, int thumbnailWidth, int thumbnailHeight) {
		this.messageId = messageId;
		this.id = id;
		this.originalFilePath = originalFilePath;
		this.originalUrl = originalUrl;
		this.thumbnailFilePath = thumbnailFilePath;
		this.thumbnailUrl = thumbnailUrl;
		this.thumbnailWidth = thumbnailWidth;
		this.thumbnailHeight = thumbnailHeight;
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
}
