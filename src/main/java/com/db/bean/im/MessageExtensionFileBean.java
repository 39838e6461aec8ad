/*
 * Maps a file message payload. message.file holds the name, size and type, and file.file holds the
 * uploaded file with its url. The url is reached by chaining
 * getMessage().getFile().getFile().getUrl(); a level that was never filled returns null.
 */
package com.db.bean.im;

import java.io.Serializable;

/**
 * 文件消息扩展的实体类：message.file，其中 file.file 为 /upload/file 返回的 file
 */
public class MessageExtensionFileBean implements Serializable {
	private MessageExtension message;

	public MessageExtension getMessage() {
		return message;
	}

	public class UploadFile implements Serializable {
		private String url;

		public String getUrl() {
			return url;
		}
	}

	/**
	 * Inside this class the simple name File means this inner type, not java.io.File.
	 */
	public class File implements Serializable {
		private String name;
		private long size;
		private int type;
		private UploadFile file;

		public String getName() {
			return name;
		}

		public long getSize() {
			return size;
		}

		public int getType() {
			return type;
		}

		public UploadFile getFile() {
			return file;
		}
	}

	public class MessageExtension implements Serializable {
		private File file;

		public File getFile() {
			return file;
		}
	}
}
