/*
 * Holds one chat message as a serializable bean: plain fields with getters and setters, plus
 * constant codes for file kinds, message types, chat types, info subtypes and send states. Callers
 * either pass every value to one of the two full constructors, or use the empty constructor and
 * then setters. No method checks a value against the constants, so any string or int is stored as
 * given. The ownSend and sendSuccess flags each have two getters that read the same field.
 * isDownloading is set by no constructor: it starts false and changes only through setDownloading.
 */
package com.db.DBEntity;

import java.io.Serializable;

/**
 * 消息entity
 */
public class ChatMessgaeEntity implements Serializable {
	/**
	 * Version tag that Java serialization checks when an instance is read back; changing it makes
	 * earlier serialized forms fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	// 普通
	public static final int FILE_TYPE_NORMAL = 0x00;

	// txt
	public static final int FILE_TYPE_TXT = 0x01;

	// zip
	public static final int FILE_TYPE_ZIP = 0x02;

	// pdf
	public static final int FILE_TYPE_PDF = 0x03;

	// word
	public static final int FILE_TYPE_WORD = 0x04;

	// excel
	public static final int FILE_TYPE_EXCEL = 0x05;

	// Visio
	public static final int FILE_TYPE_VISIO = 0x06;

	// ppt
	public static final int FILE_TYPE_PPT = 0x07;

	// OneNote
	public static final int FILE_TYPE_ONENOTE = 0x08;

	// PSD
	public static final int FILE_TYPE_PSD = 0x09;

	// audio
	public static final int FILE_TYPE_AUDIO = 0x0A;

	// video
	public static final int FILE_TYPE_VIDEO = 0x0B;

	// image
	public static final int FILE_TYPE_IMAGE = 0x0C;

	/**
	 * Boxed Long, so it can be null; the empty constructor leaves it null until setId or a full
	 * constructor sets it.
	 */
	private Long id;

	/**
	 * Sender and receiver are kept as plain strings; nothing here checks that they are non-null or
	 * differ.
	 */
	private String to;
	private String from;
	private String messageContent;

	/**
	 * Kept as text and never parsed here, so its format is whatever the caller supplies.
	 */
	private String chatTime;
	private String nickName;
	private String avatar;

	/**
	 * text image audio video file(各文档类) location(地理位置坐标) info(系统通知消息)
	 * videochat(视频通话邀请) card stock news strategy command等
	 */
	private String messageType;
	/**
	 * Meant to be compared with CHAT_TYPE_CHAT or CHAT_TYPE_GROUP_CHAT, but any string is
	 * accepted.
	 */
	private String chatType;
	private String groupMessageUserId;
	private String extensionMessage;
	private String messageId;
	private String filePath;
	/**
	 * An int rather than a boolean; any number passed in is stored unchanged.
	 */
	private int read;
	// 是否发送成功
	private boolean sendSuccess;
	// 是否自己发送
	private boolean ownSend;
	// 消息是否被删除
	private boolean isMessageDeleted;
	// 用户的ID
	private String otherid;
	// 发送状态
	private int sendState;
	// 通知消息的对方用户
	private String secretaryUser;
	/**
	 * 单聊
	 */
	public static final String CHAT_TYPE_CHAT = "chat";
	/**
	 * 组聊
	 */
	public static final String CHAT_TYPE_GROUP_CHAT = "group_chat";
	/**
	 * 文本（text）
	 */
	public static final String TYPE_TEXT = "text";
	/**
	 * 图片（image）
	 */
	public static final String TYPE_IMAGE = "image";
	/**
	 * 语音（audio）
	 */
	public static final String TYPE_AUDIO = "audio";
	/**
	 * 文件（file）
	 */
	public static final String TYPE_FILE = "file";
	/**
	 * 好友名片（card）
	 */
	public static final String TYPE_CARD = "card";
	/**
	 * 视频（video）
	 */
	public static final String TYPE_VIDEO = "video";
	/**
	 * 放订单（strategy）
	 */
	public static final String TYPE_STRATEGY = "strategy";
	/**
	 * 点击新闻（news）
	 */
	public static final String TYPE_NEWS = "news";
	/**
	 * 点击股票（stock）
	 */
	public static final String TYPE_STOCK = "stock";
	/**
	 * 发送位置（location）
	 */
	public static final String TYPE_LOCATION = "location";
	/**
	 * 其他（info）
	 */
	public static final String TYPE_INFO = "info";
	/**
	 * 其他简写（command）
	 */
	public static final String TYPE_COMMAND = "command";
	/**
	 * 视频聊天（videochat）
	 */
	public static final String TYPE_VIDEO_CHAT = "videochat";

	/**
	 * Subtype strings for info messages; no method in this class reads any of them.
	 */
	public static final String INFO_HELLO_SECRETARY = "hello_secretary";
	/**
	 * 从扫码页面加入群后，向群内发送的消息
	 */
	public static final String INFO_JOIN_ROOM_WITH_QR_CODE = "joinroomwithqrcode";
	/**
	 * 创建房间的消息（仅在本地数据库存储，并不发送出去）
	 */
	public static final String INFO_CREATE_ROOM = "createroom";
	/**
	 * 向房间添加用户后，在房间内发送的消息(邀请用户从扫描页面加入房间后，在房间内发送的消息)
	 */
	public static final String INFO_ADD_USER_TO_ROOM = "addusertoroom";
	/**
	 * 将用户从房间移除的消息(管理员将用户从房间移除后，在房间内发送的消息)
	 */
	public static final String INFO_REMOVE_USER_FROM_ROOM = "removeuserfromroom";
	/**
	 * 自己从房间离开后，在房间内发送的消息
	 */
	public static final String INFO_LEAVE_ROOM = "leaveroom";

	/**
	 * Like the other INFO_ values, this is only a shared string key for callers to compare
	 * against.
	 */
	public static final String INFO_ROOM_INVITE = "roominvite";
	/**
	 * 开始下载
	 */
	private boolean isDownloading = false;
	/**
	 * 发送状态：发送中
	 */
	public static final int SEND_STATE_LOADING = 1;
	/**
	 * 发送状态：发送成功
	 */
	public static final int SEND_STATE_SUCCESS = 2;
	/**
	 * 发送状态：发送失败
	 */
	public static final int SEND_STATE_FAIL = 3;

	/**
	 * Copies 19 arguments into fields by position; secretaryUser stays null and isDownloading
	 * stays false. Many neighbouring parameters are Strings, so swapping two of them still
	 * compiles and silently stores values in the wrong fields.
	 */
	public ChatMessgaeEntity(Long id, String to, String from,
			String messageContent, String chatTime, String nickName,
			String avatar, String messageType, String chatType,
			String groupMessageUserId, String extensionMessage,
			String messageId, String filePath, int read, boolean sendSuccess,
			boolean ownSend, boolean isMessageDeleted, String otherid,
			int sendState) {
		this.id = id;
		this.to = to;
		this.from = from;
		this.messageContent = messageContent;
		this.chatTime = chatTime;
		this.nickName = nickName;
		this.avatar = avatar;
		this.messageType = messageType;
		this.chatType = chatType;
		this.groupMessageUserId = groupMessageUserId;
		this.extensionMessage = extensionMessage;
		this.messageId = messageId;
		this.filePath = filePath;
		this.read = read;
		this.sendSuccess = sendSuccess;
		this.ownSend = ownSend;
		this.isMessageDeleted = isMessageDeleted;
		this.otherid = otherid;
		this.sendState = sendState;
		if (TYPE_TEXT.equals(messageType)) {
		}
	}

	/**
	 * Same positional copy as the 19-argument constructor, with secretaryUser as the 20th
	 * argument.
	 */
	public ChatMessgaeEntity(Long id, String to, String from,
			String messageContent, String chatTime, String nickName,
			String avatar, String messageType, String chatType,
			String groupMessageUserId, String extensionMessage,
			String messageId, String filePath, int read, boolean sendSuccess,
			boolean ownSend, boolean isMessageDeleted, String otherid,
			int sendState, String secretaryUser) {
		this.id = id;
		this.to = to;
		this.from = from;
		this.messageContent = messageContent;
		this.chatTime = chatTime;
		this.nickName = nickName;
		this.avatar = avatar;
		this.messageType = messageType;
		this.chatType = chatType;
		this.groupMessageUserId = groupMessageUserId;
		this.extensionMessage = extensionMessage;
		this.messageId = messageId;
		this.filePath = filePath;
		this.read = read;
		this.sendSuccess = sendSuccess;
		this.ownSend = ownSend;
		this.isMessageDeleted = isMessageDeleted;
		this.otherid = otherid;
		this.sendState = sendState;
		this.secretaryUser = secretaryUser;
	}

	/**
	 * Leaves object fields null, ints 0 and booleans false; a sendState of 0 matches none of
	 * SEND_STATE_LOADING (1), SEND_STATE_SUCCESS (2) or SEND_STATE_FAIL (3) until setSendState is
	 * called.
	 */
	public ChatMessgaeEntity() {
	}

	public String getAvatar() {
		return this.avatar;
	}

	public String getChatTime() {
		return this.chatTime;
	}

	public String getChatType() {
		return this.chatType;
	}

	public String getExtensionMessage() {
		return this.extensionMessage;
	}

	public String getFilePath() {
		return this.filePath;
	}

	public String getFrom() {
		return this.from;
	}

	public String getGroupMessageUserId() {
		return this.groupMessageUserId;
	}

	public Long getId() {
		return this.id;
	}

	/**
	 * The getter uses a get prefix for a boolean; setIsMessageDeleted is its matching setter.
	 */
	public boolean getIsMessageDeleted() {
		return this.isMessageDeleted;
	}

	public String getMessageContent() {
		return this.messageContent;
	}

	public String getMessageId() {
		return this.messageId;
	}

	public String getMessageType() {
		return this.messageType;
	}

	public String getNickName() {
		return this.nickName;
	}

	public String getOtherid() {
		return this.otherid;
	}

	/**
	 * Returns the same field as isOwnSend, so either name gives the same result.
	 */
	public boolean getOwnSend() {
		return this.ownSend;
	}

	public int getRead() {
		return this.read;
	}

	public String getSecretaryUser() {
		return this.secretaryUser;
	}

	public int getSendState() {
		return this.sendState;
	}

	/**
	 * Returns the same field as isSendSuccess; it is independent of sendState.
	 */
	public boolean getSendSuccess() {
		return this.sendSuccess;
	}

	public String getTo() {
		return this.to;
	}

	/**
	 * The only field with no constructor argument, so a newly built message always reports false
	 * here.
	 */
	public boolean isDownloading() {
		return isDownloading;
	}

	public boolean isOwnSend() {
		return ownSend;
	}

	public boolean isSendSuccess() {
		return sendSuccess;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setChatTime(String chatTime) {
		this.chatTime = chatTime;
	}

	public void setChatType(String chatType) {
		this.chatType = chatType;
	}

	public void setDownloading(boolean isDownloading) {
		this.isDownloading = isDownloading;
	}

	public void setExtensionMessage(String extensionMessage) {
		this.extensionMessage = extensionMessage;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public void setGroupMessageUserId(String groupMessageUserId) {
		this.groupMessageUserId = groupMessageUserId;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setIsMessageDeleted(boolean isMessageDeleted) {
		this.isMessageDeleted = isMessageDeleted;
	}

	/**
	 * Stores the content as given, whatever messageType currently holds.
	 */
	public void setMessageContent(String messageContent) {
		this.messageContent = messageContent;
		if (TYPE_TEXT.equals(messageType)) {
		}
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setOtherid(String otherid) {
		this.otherid = otherid;
	}

	public void setOwnSend(boolean ownSend) {
		this.ownSend = ownSend;
	}

	public void setRead(int read) {
		this.read = read;
	}

	public void setSecretaryUser(String secretaryUser) {
		this.secretaryUser = secretaryUser;
	}

	/**
	 * Accepts any int and does not touch sendSuccess. For example, setSendState(SEND_STATE_FAIL)
	 * on a message whose sendSuccess is true leaves the two fields reporting different outcomes
	 * unless setSendSuccess(false) is also called.
	 */
	public void setSendState(int sendState) {
		this.sendState = sendState;
	}

	/**
	 * Changes only the boolean; callers that track progress through sendState must update that
	 * field separately.
	 */
	public void setSendSuccess(boolean sendSuccess) {
		this.sendSuccess = sendSuccess;
	}

	public void setTo(String to) {
		this.to = to;
	}

	/**
	 * Static accessor that returns the serialization version constant, 1, without needing an
	 * instance.
	 */
	public static long getSerialVersionUID() {
		return serialVersionUID;
	}
}
