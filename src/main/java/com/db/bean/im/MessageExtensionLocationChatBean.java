/*
 * Maps a location message payload, message.location. It holds latitude, longitude, a name and an
 * address, plus an attached picture given by url, width and height. Read it through
 * getMessage().getLocation(), then getImage() for the picture.
 */
package com.db.bean.im;

import java.io.Serializable;

/**
 * 位置消息扩展的实体类：message.location
 */
public class MessageExtensionLocationChatBean implements Serializable {
	private MessageExtension message;

	public MessageExtension getMessage() {
		return message;
	}

	/**
	 * A separate type from MessageExtensionImageBean.Image, and it has no id.
	 */
	public class Image implements Serializable {
		private String url;
		private int width;
		private int height;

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

	public class Location implements Serializable {
		/**
		 * Primitive doubles read 0.0 when not filled, and 0.0 is also a valid coordinate, so a
		 * missing value cannot be told apart from zero.
		 */
		private double latitude;
		private double longitude;
		private String name;
		private String address;
		private Image image;

		public double getLatitude() {
			return latitude;
		}

		public double getLongitude() {
			return longitude;
		}

		public String getName() {
			return name;
		}

		public String getAddress() {
			return address;
		}

		public Image getImage() {
			return image;
		}
	}

	public class MessageExtension implements Serializable {
		private Location location;

		public Location getLocation() {
			return location;
		}
	}
}
