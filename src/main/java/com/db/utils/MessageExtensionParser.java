/*
 * Turns a message's extension JSON into the bean for its kind, one static method per kind, each a
 * single call through the shared Gson in JsonUtils. The caller must already know the kind, since
 * nothing here looks at the JSON to choose a class. With Gson, a null string gives null, malformed
 * JSON throws JsonSyntaxException, JSON fields with no matching bean field are ignored, and bean
 * fields missing from the JSON keep their default values.
 */
package com.db.utils;

import com.db.bean.im.MessageExtensionArticleBean;
import com.db.bean.im.MessageExtensionCardChatBean;
import com.db.bean.im.MessageExtensionFileBean;
import com.db.bean.im.MessageExtensionImageBean;
import com.db.bean.im.MessageExtensionLocationChatBean;
import com.db.bean.im.MessageExtensionRoomInvitationChatBean;
import com.db.bean.im.MessageExtensionStrategyBean;
import com.db.bean.im.MessageExtensionSystemChatBean;
import com.db.bean.im.MessageExtensionTextChatBean;
import com.db.bean.im.MessageExtensionVideoBean;
import com.db.bean.im.MessageExtensionVideoChatBean;
import com.db.bean.im.MessageExtensionVoiceBean;

public class MessageExtensionParser {

	/**
	 * 获取语音实体
	 */
	public static MessageExtensionVoiceBean parseVoiceBean(String extension) {
		// A null extension yields null rather than an exception, so callers must check before
		// reading fields.
		return JsonUtils.getInstance().fromJson(extension, MessageExtensionVoiceBean.class);
	}

	/**
	 * 获取图片实体
	 */
	public static MessageExtensionImageBean parseImageBean(String extension) {
		return JsonUtils.getInstance().fromJson(extension, MessageExtensionImageBean.class);
	}

	/**
	 * 获取文件实体
	 */
	public static MessageExtensionFileBean parseFileBean(String extension) {
		return JsonUtils.getInstance().fromJson(extension, MessageExtensionFileBean.class);
	}

	/**
	 * 获取文字聊天实体
	 */
	public static MessageExtensionTextChatBean parseTextChatBean(String extension) {
		// parseTextMessageBean further down maps to this same class, so both give the same kind of
		// object with the same fields for the same input.
		return JsonUtils.getInstance().fromJson(extension, MessageExtensionTextChatBean.class);
	}

	/**
	 * 获取地址聊天实体
	 */
	public static MessageExtensionLocationChatBean parseLocationChatBean(String extension) {
		return JsonUtils.getInstance().fromJson(extension, MessageExtensionLocationChatBean.class);
	}

	/**
	 * 获取视频实体
	 */
	public static MessageExtensionVideoBean parseVideoBean(String extension) {
		return JsonUtils.getInstance().fromJson(extension, MessageExtensionVideoBean.class);
	}

	/**
	 * 获取卡片聊天实体
	 */
	public static MessageExtensionCardChatBean parseCardChatBean(String extension) {
		return JsonUtils.getInstance().fromJson(extension, MessageExtensionCardChatBean.class);
	}

	/**
	 * 获取视频聊天实体
	 */
	public static MessageExtensionVideoChatBean parseVideoChatBean(String extension) {
		return JsonUtils.getInstance().fromJson(extension, MessageExtensionVideoChatBean.class);
	}

	/**
	 * 获取群组创建实体
	 */
	public static MessageExtensionSystemChatBean.CreateRoom parseCreateRoomBean(String extension) {
		// The nested CreateRoom type is the target, so the extension JSON must be the create-room
		// object itself, not wrapped inside an outer system-chat object.
		return JsonUtils.getInstance().fromJson(extension, MessageExtensionSystemChatBean.CreateRoom.class);
	}

	/**
	 * 获取文字消息实体
	 */
	public static MessageExtensionTextChatBean parseTextMessageBean(String extension) {
		return JsonUtils.getInstance().fromJson(extension, MessageExtensionTextChatBean.class);
	}

	/**
	 * 获取群聊邀请卡片信息实体
	 */
	public static MessageExtensionRoomInvitationChatBean parseRoomInvitationBean(String extension) {
		// Room invitation cards get their own bean, separate from the generic card bean parsed by
		// parseCardChatBean.
		return JsonUtils.getInstance().fromJson(extension, MessageExtensionRoomInvitationChatBean.class);
	}

	/**
	 * 获取文章实体
	 */
	public static MessageExtensionArticleBean parseArticleBean(String extension) {
		return JsonUtils.getInstance().fromJson(extension, MessageExtensionArticleBean.class);
	}

	/**
	 * 获取攻略实体
	 */
	public static MessageExtensionStrategyBean parseStrategyBean(String extension) {
		return JsonUtils.getInstance().fromJson(extension, MessageExtensionStrategyBean.class);
	}
}
