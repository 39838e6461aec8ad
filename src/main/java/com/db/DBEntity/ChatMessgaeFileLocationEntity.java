/*
 * Holds the attachment row for one location message: where the map snapshot is stored locally and
 * remotely, its pixel size, the coordinates, and the place name and address. It is a plain mutable
 * bean with no logic. The DAO in this package fills it through the ten-argument constructor or the
 * setters and reads it back through the getters.
 */
package com.db.DBEntity;

/**
 * 位置消息的附属表实体类
 */
public class ChatMessgaeFileLocationEntity {

	private String messageId;// 消息ID
	/**
	 * Boxed so that null can mean the row is not stored yet. The DAO binds nothing for a null id
	 * and writes the generated row id back after insert.
	 */
	private Long id;// 数据库ID主键
	private String fileImagePath;// 位置截图本地路径
	private String fileImageUrl;// 位置截图地址
	private int width;// 截图宽
	private int height;// 截图高
	private double latitude;// 纬度
	private double longitude;// 经度
	private String name;// 名称
	private String address;// 地址

	public ChatMessgaeFileLocationEntity() {
	}

	/**
	 * The argument order follows table columns 0 to 9, so messageId comes before id. The DAO's
	 * readEntity depends on this order.
	 */
	public ChatMessgaeFileLocationEntity(String messageId, Long id, String fileImagePath, String fileImageUrl, int width, int height, double latitude, double longitude, String name, String address) {
		this.messageId = messageId;
		this.id = id;
		this.fileImagePath = fileImagePath;
		this.fileImageUrl = fileImageUrl;
		this.width = width;
		this.height = height;
		this.latitude = latitude;
		this.longitude = longitude;
		this.name = name;
		this.address = address;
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

	public String getFileImagePath() {
		return fileImagePath;
	}

	public void setFileImagePath(String fileImagePath) {
		this.fileImagePath = fileImagePath;
	}

	public String getFileImageUrl() {
		return fileImageUrl;
	}

	public void setFileImageUrl(String fileImageUrl) {
		this.fileImageUrl = fileImageUrl;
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

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
