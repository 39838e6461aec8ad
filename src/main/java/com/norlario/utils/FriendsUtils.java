/*
 * Maps a friendship status string to the label shown for it, comparing against the status
 * constants defined here.
 */
package com.norlario.utils;

import android.text.TextUtils;

/**
 * Describe:处理好友列表
 */
public class FriendsUtils {
    /**
     * Statuses are matched by exact, case-sensitive string equality.
     */
    public static final String BOTH = "both";
    public static final String FROM = "from";
    public static final String TO = "to";
    public static final String NONE = "none";
    public static final String NONE_PENDING_OUT = "none_pending_out";
    public static final String NONE_PENDING_IN = "none_pending_in";
    public static final String TO_PENDING_IN = "to_pending_in";
    public static final String FROM_PENDING_OUT = "from_pending_out";
    public static final String NONE_PENDING_OUT_IN = "none_pending_out_in";
    public static final String REMOVE = "remove";

    /**
     * 根据好友关系返回显示的状态文字
     */
    public static String getFriendsState(String status) {
        // A null, empty or unrecognized status keeps this default stranger label. Several statuses
        // share a label: none, none_pending_in, none_pending_out_in and from all give the same
        // agree label.
        String state = "陌生人";
        if (!TextUtils.isEmpty(status)) {
            if (NONE.equals(status)) {
                state = "同意";
            } else if (NONE_PENDING_OUT.equals(status)) {
                state = "已发送";
            } else if (NONE_PENDING_IN.equals(status)) {
                state = "同意";
            } else if (NONE_PENDING_OUT_IN.equals(status)) {
                state = "同意";
            } else if (TO.equals(status)) {
                state = "已发送";
            } else if (TO_PENDING_IN.equals(status)) {
                state = "已同意";
            } else if (FROM.equals(status)) {
                state = "同意";
            } else if (FROM_PENDING_OUT.equals(status)) {
                // from_pending_out and both show the added label, while to_pending_in shows the
                // already-agreed label.
                state = "已添加";
            } else if (BOTH.equals(status)) {
                state = "已添加";
            } else if (REMOVE.equals(status)) {
                state = "已删除";
            }
        }

        return state;
    }
}
