/*
 * Rejects a click that comes within one second of the last accepted click, using one timestamp
 * shared by every caller.
 */
package com.norlario.utils;

import android.os.SystemClock;

/**
 * 防止重复点击
 */
public class NoDoubleClickUtils {
    private static final int SPACE_TIME = 1000;
    private static long lastClickTime;

    /**
     * 距上一次有效点击不足 1 秒时返回 true
     */
    public synchronized static boolean isDoubleClick() {
        long time = SystemClock.elapsedRealtime();
        if (lastClickTime != 0 && time - lastClickTime < SPACE_TIME) {
            return true;
        }
        // Only accepted clicks move the timestamp: taps at 10.0 s, 10.5 s and 11.1 s give accept,
        // reject, accept.
        lastClickTime = time;
        return false;
    }
}
