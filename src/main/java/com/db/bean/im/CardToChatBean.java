/*
 * Mutable carrier for one contact card to start a chat from: a chat type, a time, and avatar, name
 * and user id strings. Setters store values as given with no checks, so unset strings read back as
 * null and the time as zero.
 */
package com.db.bean.im;

import com.db.utils.DBChatType;

public class CardToChatBean {
	private DBChatType dbChatType;
	private long time;
	private String avatar, name, userId;

	public String getAvatar() {
		return avatar;
	}

	public DBChatType getDbChatType() {
		return dbChatType;
	}

	public String getName() {
		return name;
	}

	public long getTime() {
		return time;
	}

	public String getUserId() {
		return userId;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setDbChatType(DBChatType dbChatType) {
		this.dbChatType = dbChatType;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

}
