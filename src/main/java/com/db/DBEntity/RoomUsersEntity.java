/*
 * Holds one room-membership row: which user belongs to which room, plus a database id that is null
 * until the row is inserted.
 */
package com.db.DBEntity;

/**
 * 群成员的数据库表实体类（按 roomId 对应 RoomInfoEntity）
 */
public class RoomUsersEntity {

	private Long id;// 数据库ID主键
	private String roomId;// 群ID
	private String userId;// 成员用户ID

	public RoomUsersEntity() {
	}

	/**
	 * Pass a null id for new rows so the database assigns one.
	 */
	public RoomUsersEntity(Long id, String roomId, String userId) {
		this.id = id;
		this.roomId = roomId;
		this.userId = userId;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getRoomId() {
		return roomId;
	}

	public void setRoomId(String roomId) {
		this.roomId = roomId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
