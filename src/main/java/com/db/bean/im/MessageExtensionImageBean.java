/*
 * Maps an image message payload, message.image, with an id, url, width and height, read through
 * getMessage().getImage().
 */
package com.db.bean.im;

import java.io.Serializable;

/**
 * 图片消息扩展的实体类：message.image（即 /upload/image 的返回）
 */
public class MessageExtensionImageBean implements Serializable {
	private MessageExtension message;

	public MessageExtension getMessage() {
		return message;
	}

	public class Image implements Serializable {
		private String id;
		private String url;
		/**
		 * Both are primitive ints that stay 0 when not filled, so a width-to-height ratio needs a
		 * zero check.
		 */
		private int width;
		private int height;

		public String getId() {
			return id;
		}

		public String getUrl() {
			return url;
		}

		public int getWidth() {
			return width;
		}

		public int getHeight() {
			return height;
		}
	}

	public class MessageExtension implements Serializable {
		private Image image;

		public Image getImage() {
			return image;
		}
	}
}
