/*
 * Mutable record for one chat message: content, chat time as a string, avatar, nickname, sender,
 * recipient, a numeric type, a read value and whether it was sent. MESSAGE_TYPE_TEXT is the only
 * type constant defined here.
 */
package com.db.bean.im;

import java.io.Serializable;

public class MessgaeBean implements Serializable {
	public static final int MESSAGE_TYPE_TEXT = 1;
	private int type;
	private String messageContent, chatTime, avatar, nickName, from, to;
	/**
	 * read is an int, not a boolean, and nothing here limits its values.
	 */
	private int read;
	/**
	 * The accessors for this flag are isSend and setSend, the usual bean naming for a boolean
	 * field.
	 */
	private boolean isSend;

	public String getAvatar() {
		return avatar;
	}

	public String getChatTime() {
		return chatTime;
	}

	public String getFrom() {
		return from;
	}

	public String getMessageContent() {
		return messageContent;
	}

	public String getNickName() {
		return nickName;
	}

	public int getRead() {
		return read;
	}

	public String getTo() {
		return to;
	}

	public int getType() {
		return type;
	}

	public boolean isSend() {
		return isSend;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setChatTime(String chatTime) {
		this.chatTime = chatTime;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public void setMessageContent(String messageContent) {
		this.messageContent = messageContent;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setRead(int read) {
		this.read = read;
	}

	public void setSend(boolean isSend) {
		this.isSend = isSend;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public void setType(int type) {
		this.type = type;
	}

}
