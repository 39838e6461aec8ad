/*
 * Shape of a system chat message, nested as message, then info, then createroom. Info carries its
 * own type and a room-creation record with the room id, an attender, an invitor and a list of
 * invitees. All of these use the same Creator type of id plus nickname. The classes only hold
 * values, so any level can be null.
 */
package com.db.bean.im;

import java.io.Serializable;
import java.util.List;

/**
 * 系统消息扩展的实体类
 */
public class MessageExtensionSystemChatBean implements Serializable {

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

	public class Creator implements Serializable {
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

	public class CreateRoom implements Serializable {
		private String id;
		private Creator attender;
		private Creator invitor;
		private List<Creator> invitee;

		public Creator getAttender() {
			return attender;
		}

		public String getId() {
			return id;
		}

		public List<Creator> getInvitee() {
			return invitee;
		}

		public Creator getInvitor() {
			return invitor;
		}

		public void setAttender(Creator attender) {
			this.attender = attender;
		}

		public void setId(String id) {
			this.id = id;
		}

		public void setInvitee(List<Creator> invitee) {
			this.invitee = invitee;
		}

		public void setInvitor(Creator invitor) {
			this.invitor = invitor;
		}

	}

	public class Info implements Serializable {

		private String type;
		/**
		 * The field is lower-case createroom while its accessors are getCreateRoom and
		 * setCreateRoom, so any field-based mapper sees the key createroom.
		 */
		private CreateRoom createroom;

		public CreateRoom getCreateRoom() {
			return createroom;
		}

		public String getType() {
			return type;
		}

		public void setCreateRoom(CreateRoom createRoom) {
			this.createroom = createRoom;
		}

		public void setType(String type) {
			this.type = type;
		}

	}

	public class MessageExtension implements Serializable {
		private Info info;

		public Info getInfo() {
			return info;
		}

		public void setInfo(Info info) {
			this.info = info;
		}

	}

}
