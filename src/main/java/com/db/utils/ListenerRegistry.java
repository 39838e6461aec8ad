/*
 * Process-wide static registry of IM callbacks plus file-send info kept by string key. Each getter
 * returns the live collection itself, so callers add, remove and iterate by changing what they get
 * back, and all callers share the same instances. Maps hold one entry per key, a later put
 * replacing the earlier one; lists keep insertion order and accept duplicates.
 */
package com.db.utils;

import com.db.bean.im.FileSendInfo;
import com.db.listener.AddFriendAreaCodeListener;
import com.db.listener.AgreeFriendListener;
import com.db.listener.ChangeChatRoomMemberListener;
import com.db.listener.DBMessageListener;
import com.db.listener.DeleteFriendListener;
import com.db.listener.FriendsAddInvitationsListener;
import com.db.listener.JoinChatRoomListener;
import com.db.listener.LeaveChatRoomListener;
import com.db.listener.MyConnectionListener;
import com.db.listener.TokenInvalidListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListenerRegistry {

	/**
	 * Holds FileSendInfo records rather than callbacks, each under a string key chosen by the
	 * caller.
	 */
	private static Map<String, FileSendInfo> messageMap = new HashMap<String, FileSendInfo>();
	/**
	 * Chat-room and friend listeners are kept per string key, so registering a second one under
	 * the same key replaces the first.
	 */
	private static Map<String, LeaveChatRoomListener> leaveChatRoomListeners = new HashMap<String, LeaveChatRoomListener>();
	private static Map<String, JoinChatRoomListener> joinChatRoomListeners = new HashMap<String, JoinChatRoomListener>();
	private static Map<String, AddFriendAreaCodeListener> addFriendAreaCodeListeners = new HashMap<String, AddFriendAreaCodeListener>();
	private static Map<String, DeleteFriendListener> deleteFriendListeners = new HashMap<String, DeleteFriendListener>();
	private static Map<String, AgreeFriendListener> agreeFriendListeners = new HashMap<String, AgreeFriendListener>();
	/**
	 * A listener added twice stays in the list twice, and List.remove(Object) takes out only the
	 * first copy.
	 */
	private static List<DBMessageListener> dbMessageListeners = new ArrayList<DBMessageListener>();
	private static List<MyConnectionListener> connectionListeners = new ArrayList<MyConnectionListener>();
	private static List<FriendsAddInvitationsListener> friendsAddInvitationsListeners = new ArrayList<FriendsAddInvitationsListener>();
	private static List<ChangeChatRoomMemberListener> chatRoomMemberListeners = new ArrayList<ChangeChatRoomMemberListener>();
	private static List<TokenInvalidListener> tokenInvalidListeners = new ArrayList<TokenInvalidListener>();

	public static Map<String, FileSendInfo> getMessageMap() {
		// Every call logs at debug level under the tag "ListenerUtil" before returning the shared
		// map.
		LogUtil.logDebug("ListenerUtil", "getMessageMap");
		return messageMap;
	}

	public static List<DBMessageListener> getDbMessageListeners() {
		return dbMessageListeners;
	}

	public static List<MyConnectionListener> getConnectionListeners() {
		return connectionListeners;
	}

	public static Map<String, LeaveChatRoomListener> getLeaveChatRoomListeners() {
		return leaveChatRoomListeners;
	}

	public static Map<String, JoinChatRoomListener> getJoinChatRoomListeners() {
		return joinChatRoomListeners;
	}

	public static Map<String, AddFriendAreaCodeListener> getAddFriendAreaCodeListeners() {
		return addFriendAreaCodeListeners;
	}

	public static Map<String, DeleteFriendListener> getDeleteFriendListeners() {
		return deleteFriendListeners;
	}

	public static List<FriendsAddInvitationsListener> getFriendsAddInvitationsListeners() {
		return friendsAddInvitationsListeners;
	}

	public static List<ChangeChatRoomMemberListener> getChatRoomMemberListeners() {
		return chatRoomMemberListeners;
	}

	public static List<TokenInvalidListener> getTokenInvalidListeners() {
		return tokenInvalidListeners;
	}
}
