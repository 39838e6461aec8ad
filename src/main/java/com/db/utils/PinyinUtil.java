/*
 * Maps a name to an index letter. It gives the first pinyin letter of the name's first character,
 * "#" for an empty name, the character itself when it has no pinyin, and a fixed string for
 * characters in charExceptions, matched by position in exceptionLangs.
 */
package com.db.utils;

import android.text.TextUtils;

import net.sourceforge.pinyin4j.PinyinHelper;

public class PinyinUtil {

	private static final String[] charExceptions = { "嗯" };

	private static final String[] exceptionLangs = { "en"};

	private static PinyinUtil instance = new PinyinUtil();

	public static PinyinUtil getInstance() {
		return instance;
	}

	public static StringBuffer buffer = new StringBuffer();

	public static String getFirstLetter(String name) {
		char c;
		if (!TextUtils.isEmpty(name)) {
			c = name.charAt(0);
		} else {
			c = '#';
		}

		for (int i = 0; i < charExceptions.length; i++) {
			if (String.valueOf(c).equals(charExceptions[i]))
				return exceptionLangs[i];
		}
		buffer.setLength(0);
		// For a character with several readings only the first is used, and its first letter is
		// taken.
		String[] pingyins = PinyinHelper.toHanyuPinyinStringArray(c);
		if (pingyins != null) {
			buffer.append(pingyins[0].charAt(0));
		} else {
			buffer.append(c); // 转换不了 返回本身
		}
		return buffer.toString();
	}

}
