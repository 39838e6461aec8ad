/*
 * Shape of a room-invitation chat message, nested as message, then command, then roominvite, then
 * invitor. The outer type string sits beside a command that has its own type and a room invite.
 * The room invite holds an id, a time kept as a string, and the inviting user's id and nickname.
 * Every class is a plain holder with no checks, so any level may be null when it was never set.
 */
package com.db.bean.im;

import java.io.Serializable;

/**
 * 聊天室邀请的扩展实体类
 */
public class MessageExtensionRoomInvitationChatBean implements Serializable {

	private MessageExtension message;
	private String type;

	public MessageExtension getMessage() {
		return message;
	}

	public String getType() {
		return type;
	}

	public void setMessage(MessageExtension message) {
		this.message = message;
	}

	public void setType(String type) {
		this.type = type;
	}

	public class Invitor implements Serializable {
		private String id;
		private String nickname;
		
		public String getId() {
			return id;
		}
		
		public String getNickname() {
			return nickname;
		}
		
		public void setId(String id) {
			this.id = id;
		}
		
		public void setNickname(String nickname) {
			this.nickname = nickname;
		}

	}

	public class RoomInvite implements Serializable {
		/**
		 * time is a String here, unlike the long times in the other beans, so callers must parse
		 * it themselves.
		 */
		private String id, time;
		private Invitor invitor;

		public String getId() {
			return id;
		}

		public Invitor getInvitor() {
			return invitor;
		}

		public String getTime() {
			return time;
		}

		public void setId(String id) {
			this.id = id;
		}

		public void setInvitor(Invitor invitor) {
			this.invitor = invitor;
		}

		public void setTime(String time) {
			this.time = time;
		}

	}

	public class Command implements Serializable {
		private RoomInvite roominvite;
		private String type;

		public RoomInvite getRoominvite() {
			return roominvite;
		}

		public String getType() {
			return type;
		}

		public void setRoominvite(RoomInvite roominvite) {
			this.roominvite = roominvite;
		}

		public void setType(String type) {
			this.type = type;
		}

	}

	public class MessageExtension implements Serializable {

		private Command command;

		public Command getCommand() {
			return command;
		}

		public void setCommand(Command command) {
			this.command = command;
		}

	}

}
