/*
 * Maps a video message payload, message.video, holding the video url, a cover image url, and width
 * and height, read through getMessage().getVideo().
 */
package com.db.bean.im;

import java.io.Serializable;

/**
 * 视频消息扩展的实体类：message.video（即 /upload/video 的返回）
 */
public class MessageExtensionVideoBean implements Serializable {
	private MessageExtension message;

	public MessageExtension getMessage() {
		return message;
	}

	public class Video implements Serializable {
		private String url;
		private String coverurl;
		/**
		 * Primitive ints that stay 0 when not filled.
		 */
		private int width;
		private int height;

		public String getUrl() {
			return url;
		}

		public String getCoverurl() {
			return coverurl;
		}

		public int getWidth() {
			return width;
		}

		public int getHeight() {
			return height;
		}
	}

	public class MessageExtension implements Serializable {
		private Video video;

		public Video getVideo() {
			return video;
		}
	}
}
