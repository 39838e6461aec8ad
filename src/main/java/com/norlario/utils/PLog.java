/*
 * Short aliases for the debug and error logging of LogUtil.
 */
package com.norlario.utils;

import com.db.utils.LogUtil;

/**
 * 调试日志, 即 com.db 的 LogUtil
 */
public class PLog extends LogUtil {

    public static void d(String tag, String msg) {
        logDebug(tag, msg);
    }

    public static void e(String tag, String msg) {
        logError(tag, msg);
    }
}
