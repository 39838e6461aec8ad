package com.db.DBEntity;

import org.greenrobot.greendao.DaoException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 群信息的数据库表实体类，群成员在 RoomUsersEntity 表中（按 roomId 关联）
 */
public class RoomInfoEntity {

	private Long id;// 数据库ID主键
	private String roomId;// 群ID
	private String roomName;// 群名称
	private String roomAvatar;// 群头像
	private String roomCreatorId;// 群主ID

	/** Used to resolve relations */
	private transient DaoSession daoSession;

	public RoomInfoEntity() {
	}

	/**
	 * 新建的群信息，用 session 读写群成员
	 */
	public RoomInfoEntity(DaoSession session) {
		__setDaoSession(session);
	}

	public RoomInfoEntity(Long id, String roomId, String roomName, String roomAvatar, String roomCreatorId) {
		this.id = id;
		this.roomId = roomId;
		this.roomName = roomName;
		this.roomAvatar = roomAvatar;
		this.roomCreatorId = roomCreatorId;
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

	public String getRoomName() {
		return roomName;
	}

	public void setRoomName(String roomName) {
		this.roomName = roomName;
	}

	public String getRoomAvatar() {
		return roomAvatar;
	}

	public void setRoomAvatar(String roomAvatar) {
		this.roomAvatar = roomAvatar;
	}

	public String getRoomCreatorId() {
		return roomCreatorId;
	}

	public void setRoomCreatorId(String roomCreatorId) {
		this.roomCreatorId = roomCreatorId;
	}

	/**
	 * To-many relationship: the members of this room. Read from the table on every call, since
	 * members are also removed by bulk deletes on ROOM_USERS_ENTITY that a cached list would miss.
	 */
	public List<RoomUsersEntity> getUserIds() {
		__throwIfDetached();
		return daoSession.getRoomUsersEntityDao()._queryRoomInfoEntity_UserIds(roomId);
	}

	/**
	 * 替换群成员
	 */
	public void setUserids(String[] userids) {
		__throwIfDetached();
		daoSession.getRoomUsersEntityDao().queryBuilder().where(RoomUsersEntityDao.Properties.RoomId.eq(roomId))
				.buildDelete().executeDeleteWithoutDetachingEntities();
		if (userids != null) {
			addUserids(Arrays.asList(userids));
		}
	}

	/**
	 * 添加群成员（已在群中的不重复添加）
	 */
	public void addUserids(List<String> userids) {
		__throwIfDetached();
		List<RoomUsersEntity> users = new ArrayList<>();
		for (String userid : userids) {
			users.add(new RoomUsersEntity(null, roomId, userid));
		}
		daoSession.getRoomUsersEntityDao().insertOrReplaceInTx(users);
	}

	public void addUserid(String userid) {
		addUserids(Collections.singletonList(userid));
	}

	/** called by internal mechanisms, do not call yourself. */
	public void __setDaoSession(DaoSession daoSession) {
		this.daoSession = daoSession;
	}

	private void __throwIfDetached() {
		if (daoSession == null) {
			throw new DaoException("Entity is detached from DAO context");
		}
	}
}
