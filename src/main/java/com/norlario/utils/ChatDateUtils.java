/*
 * Formats chat message times relative to the current day and year, and decides whether two
 * messages are close enough in time to share one time label.
 */
package com.norlario.utils;

import java.util.Date;

/**
 * 聊天时间
 */
public class ChatDateUtils {
    // 两条消息相隔不足 5 分钟时不再显示时间
    private static final long INTERVAL_IN_MILLISECONDS = 5 * 60 * 1000;

    /**
     * 今天 HH:mm, 昨天 "昨天 HH:mm", 今年 MM-dd HH:mm, 更早 yyyy-MM-dd HH:mm
     */
    public static String getTimestampString(Date messageDate) {
        long time = messageDate.getTime();
        // Checked from the newest boundary backwards, so each time falls into the first range it
        // reaches; e.g. yesterday 23:10 fails the today check and gives "昨天 23:10".
        if (time >= FormatTimeUtils.getDayBegin().getTime()) {
            return FormatTimeUtils.formatTime(time, "HH:mm");
        } else if (time >= FormatTimeUtils.getBeginDayOfYesterday().getTime()) {
            return "昨天 " + FormatTimeUtils.formatTime(time, "HH:mm");
        } else if (time >= FormatTimeUtils.getBeginDayOfYear().getTime()) {
            return FormatTimeUtils.formatTime(time, "MM-dd HH:mm");
        }
        return FormatTimeUtils.formatTime(time, "yyyy-MM-dd HH:mm");
    }

    public static boolean isCloseEnough(long time1, long time2) {
        // The comparison is strict: 299999 ms apart counts as close, but exactly 300000 ms does
        // not.
        return Math.abs(time1 - time2) < INTERVAL_IN_MILLISECONDS;
    }
}
