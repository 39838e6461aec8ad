/*
 * Thin wrappers over android.util.Log that write debug, error and info lines, each prefixed
 * "testuser_", only while the static debugEnabled flag is set.
 */
package com.db.utils;

import android.util.Log;

public class LogUtil {

	public static boolean debugEnabled = false;

	public static void logDebug(String tag, String msg) {
		if (debugEnabled) {
			Log.d(tag, "testuser_" + msg);
		}
	}

	public static void logError(String tag, String msg) {

		if (debugEnabled) {
			Log.e(tag, "testuser_" + msg);
		}
	}

	public static void logInfo(String tag, String msg) {

		if (debugEnabled) {
			Log.i(tag, "testuser_" + msg);
		}
	}

}
