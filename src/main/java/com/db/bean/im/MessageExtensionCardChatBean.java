/*
 * Maps the card payload of a message, nested as message.card, holding an id, nickname and avatar.
 * The values are read with getMessage().getCard(), and every level has getters only.
 */
package com.db.bean.im;

import java.io.Serializable;

/**
 * 名片消息扩展的实体类：message.card
 */
public class MessageExtensionCardChatBean implements Serializable {
	private MessageExtension message;

	public MessageExtension getMessage() {
		return message;
	}

	/**
	 * A non-static inner class, so each Card keeps a hidden reference to its outer bean, which is
	 * also Serializable.
	 */
	public class Card implements Serializable {
		private String id;
		private String nickname;
		private String avatar;

		public String getId() {
			return id;
		}

		public String getNickname() {
			return nickname;
		}

		public String getAvatar() {
			return avatar;
		}
	}

	public class MessageExtension implements Serializable {
		private Card card;

		public Card getCard() {
			return card;
		}
	}
}
