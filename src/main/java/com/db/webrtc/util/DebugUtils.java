package com.db.webrtc.util;

import android.util.Log;

/**
 * Debug helpers for the call code: the caller's method name, and a check that is logged, not
 * thrown.
 */
public class DebugUtils {
    private static String tag = "DebugUtils";

    public static void init(String tag) {
        DebugUtils.tag = tag;
    }

    /**
     * The name of the method that called getMethodName.
     */
    public static String getMethodName() {
        return "@[name=" + new Throwable().getStackTrace()[1].getMethodName() + "]";
    }

    /**
     * Logs an error when the condition does not hold; the caller goes on either way.
     */
    public static void setAvailable(boolean condition) {
        if (!condition) {
            Log.e(tag, "Expected condition not met at " + new Throwable().getStackTrace()[1]);
        }
    }
}
