/*
 * Turns a friend-relation string into the Chinese label to show for it, with constants naming each
 * relation value.
 */
package com.db.utils;

import android.text.TextUtils;

public class FriendStatusUtils {

	/**
	 * 初始状态
	 */
	public static final String NONE = "none";
	/**
	 * 主动方向—申请中
	 */
	public static final String NONE_PENDING_OUT = "none_pending_out";
	public static final String NONE_PENDING_IN = "none_pending_in";
	public static final String NONE_PENDING_OUT_IN = "none_pending_out_in";
	/**
	 * 主动方—已经邀请
	 */
	public static final String TO = "to";
	public static final String TO_PENDING_IN = "to_pending_in";
	/**
	 * 被动方-被邀请
	 */
	public static final String FROM = "from";
	public static final String FROM_PENDING_OUT = "from_pending_out";
	/**
	 * 双方—互为好友
	 */
	public static final String BOTH = "both";
	/**
	 * 移除状态
	 */
	public static final String REMOVE = "remove";

	/**
	 * 获取好友状态
	 */
	public static String getFriendStatusText(String friendStatus) {

		//{both:已添加,none=>同意,from=>同意,to=>已发送,none_pending_in=>同意,none_pending_out_in=>同意,
		// none_pending_out=>已发送,to_pending_in=>已同意,from_pending_out=>已添加,remove=>已删除}
		String friendStatusText = "陌生人";
		// Null, empty and unrecognized values keep the default "陌生人"; matching is exact and
		// case-sensitive, so "BOTH" falls through.
		if ( !TextUtils.isEmpty(friendStatus) ) {
			// Several relations share a label: none, none_pending_in, none_pending_out_in and from
			// all give "同意", while both and from_pending_out both give "已添加".
			if ( NONE.equals(friendStatus) ) {
				friendStatusText = "同意";
			} else if ( NONE_PENDING_OUT.equals(friendStatus) || TO.equals(friendStatus) ) {
				friendStatusText = "已发送";
			} else if ( NONE_PENDING_IN.equals(friendStatus) || NONE_PENDING_OUT_IN.equals(friendStatus) || FROM.equals(friendStatus) ) {
				friendStatusText = "同意";
			} else if ( TO_PENDING_IN.equals(friendStatus) ) {
				// to_pending_in is the only value labeled "已同意", distinct from the "同意" shown for
				// incoming requests.
				friendStatusText = "已同意";
			} else if ( BOTH.equals(friendStatus) ) {
				friendStatusText = "已添加";
			} else if ( REMOVE.equals(friendStatus) ) {
				friendStatusText = "已删除";
			} else if ( FROM_PENDING_OUT.equals(friendStatus) ) {
				friendStatusText = "已添加";
			}
		}
		return friendStatusText;
	}
}
