/*
 * Flat serializable holder for a video-chat message's type, room id, chat id and array of user
 * strings.
 */
package com.db.bean.im;

import java.io.Serializable;

/**
 * 视频聊天扩展实体类
 */
public class MessageExtensionVideoChatBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String type, roomid, chatid;
	/**
	 * The setter stores the caller's array reference itself, so later changes to that array show
	 * through getUsers.
	 */
	private String[] users;

	public String getChatId() {
		return chatid;
	}

	public String getRoomId() {
		return roomid;
	}

	public String getType() {
		return type;
	}

	public String[] getUsers() {
		return users;
	}

	public void setChatId(String chatid) {
		this.chatid = chatid;
	}

	public void setRoomId(String roomid) {
		this.roomid = roomid;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setUsers(String[] users) {
		this.users = users;
	}

}
