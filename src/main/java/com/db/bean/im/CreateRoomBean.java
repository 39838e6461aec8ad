/*
 * Serializable wrapper holding one DBChatRoom returned when a chat room is created; it is null
 * until set.
 */
package com.db.bean.im;

import com.db.bean.DBChatRoom;

import java.io.Serializable;

/**
 * 新建聊天室返回实体类
 */
public class CreateRoomBean implements Serializable {

	private DBChatRoom room;

	public DBChatRoom getRoom() {
		return room;
	}

	public void setRoom(DBChatRoom room) {
		this.room = room;
	}

}
