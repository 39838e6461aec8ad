/*
 * Shape of a text chat message: the text plus atusers, the list of mentioned users, each an id and
 * a nickname. Atusers is a static nested class, so it can be created without an enclosing bean,
 * while MessageExtension is an inner class tied to one.
 */
package com.db.bean.im;

import java.io.Serializable;
import java.util.List;

public class MessageExtensionTextChatBean implements Serializable {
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

	public static class Atusers implements Serializable {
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

	public class MessageExtension implements Serializable {

		private String text;
		/**
		 * Null until set, so an absent mention list and an empty one are distinct states.
		 */
		private List<Atusers> atusers;

		public List<Atusers> getAtusers() {
			return atusers;
		}

		public String getText() {
			return text;
		}

		public void setAtusers(List<Atusers> atusers) {
			this.atusers = atusers;
		}

		public void setText(String text) {
			this.text = text;
		}

	}

}
