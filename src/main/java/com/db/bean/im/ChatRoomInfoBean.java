/*
 * Serializable wrapper holding a single DBChatRoom for a room-info query result; the room stays
 * null until it is set.
 */
package com.db.bean.im;

import com.db.bean.DBChatRoom;

import java.io.Serializable;

/**
 * 查询房间信息实体类
 */
public class ChatRoomInfoBean implements Serializable {

	private DBChatRoom room;

	public DBChatRoom getRoom() {
		return room;
	}

	public void setRoom(DBChatRoom room) {
		this.room = room;
	}

}
