/*
 * Maps a voice message payload, message.audio, holding the audio url and its duration, read
 * through getMessage().getAudio().
 */
package com.db.bean.im;

import java.io.Serializable;

/**
 * 语音消息扩展的实体类：message.audio（即 /upload/audio 的返回）
 */
public class MessageExtensionVoiceBean implements Serializable {
	private MessageExtension message;

	public MessageExtension getMessage() {
		return message;
	}

	public class Audio implements Serializable {
		private String url;
		/**
		 * No unit is given here, and the value is 0 when not filled.
		 */
		private int duration;

		public String getUrl() {
			return url;
		}

		public int getDuration() {
			return duration;
		}
	}

	public class MessageExtension implements Serializable {
		private Audio audio;

		public Audio getAudio() {
			return audio;
		}
	}
}
