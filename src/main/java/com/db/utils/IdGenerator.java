package com.db.utils;

import android.util.Base64;

import java.nio.charset.Charset;
import java.util.UUID;

/**
 * 消息ID生成及消息体编码
 */
public class IdGenerator {

	/**
	 * A random UUID without dashes: 32 hex digits, usable as stanza id, JSON id, DB key and file
	 * name.
	 */
	public static String generateId() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	public static String nextId() {
		return generateId();
	}

	/**
	 * The chat body's transport form: Base64 (NO_WRAP) of the UTF-8 JSON, safe inside XML.
	 */
	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	/**
	 * The inverse of encode, applied to the received body's bytes.
	 */
	public static String toText(byte[] data) {
		return new String(Base64.decode(data, Base64.DEFAULT), Charset.forName("UTF-8"));
	}
}
