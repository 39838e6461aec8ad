/*
 * Builds the JSON strings for outgoing chat messages. Each builder uses org.json to assemble a
 * typed payload, such as a location, card, text, member change, room invite or file. It then
 * passes that text to one of two wrappers, which format the outer envelope with type, id and
 * message fields, and in most cases a userjid field. On a JSONException most builders return an
 * empty string, but the location and card builders still wrap whatever was put before the failure.
 */
package com.db.utils;

import android.text.TextUtils;

import com.db.DBEntity.ChatMessgaeFileLocationEntity;
import com.db.DBEntity.DBUserEntity;
import com.db.bean.DBMember;
import com.db.bean.im.MessageExtensionImageBean;
import com.db.messageEntity.message.DBAtUser;
import com.db.messageEntity.message.DBCardMessageBoby;
import com.db.messageEntity.message.DBTextMessageBoby;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonMessageBuilder {
	/**
	 * Created on the first getInstance call and then returned on each later call.
	 */
	private static JsonMessageBuilder instance;

	public static JsonMessageBuilder getInstance() {
		if (instance == null)
			instance = new JsonMessageBuilder();
		return instance;
	}

	// /////////////////////////////////////////////////////////////
	// ////Message Json构造方法
	// ////////////////////////////////////////////////////////////

	/**
	 * 位置消息体
	 * 
	 * @param mLocation
	 * @param mid
	 * @param entity
	 * @return
	 */
	public String locationMessageJson(ChatMessgaeFileLocationEntity mLocation,
			String mid, MessageExtensionImageBean entity) {
		// A null location yields an empty string instead of an envelope. entity is read with no
		// null check, so it must carry a message with an image.
		if (mLocation == null)
			return "";
		JSONObject jsonObject = new JSONObject();
		JSONObject messageObj = new JSONObject();
		JSONObject jsonImage = new JSONObject();
		try {
			jsonImage.put("height", entity.getMessage().getImage().getHeight());
			jsonImage.put("url", entity.getMessage().getImage().getUrl());
			jsonImage.put("width", entity.getMessage().getImage().getWidth());
			jsonImage.put("id", entity.getMessage().getImage().getId());
			messageObj.put("latitude", mLocation.getLatitude()); // 纬度
			messageObj.put("longitude", mLocation.getLongitude());// 经度
			messageObj.put("name", mLocation.getName()); // 名称
			messageObj.put("address", mLocation.getAddress());// 地址
			messageObj.put("image", jsonImage);

			// Result shape: {"location":{latitude, longitude, name, address, image:{height, url,
			// width, id}}}, wrapped with type "location".
			jsonObject.put("location", messageObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return wrapMessageWithUser("location", jsonObject.toString(), mid, "");
	}

	/**
	 * hello_secretary 命令消息
	 * 
	 * @param entity
	 * @param mid
	 * @return
	 */
	public String helloSecretaryJson(DBUserEntity entity, String mid) {
		JSONObject jsonObject = new JSONObject();
		JSONObject commobj = new JSONObject();
		JSONObject roomInviteobj = new JSONObject();
		try {
			// The command nests as
			// {"command":{"type":"hello_secretary","roominvite":{"id":userid}}}, so the inner key
			// is roominvite even for this type.
			roomInviteobj.put("id", entity.getUser_userid()); // 用户id
			commobj.put("type", "hello_secretary");
			commobj.put("roominvite", roomInviteobj);
			jsonObject.put("command", commobj);
		} catch (JSONException e) {
			e.printStackTrace();
			return "";

		}
		return wrapMessageWithUser("command", jsonObject.toString(), mid, "");

	}

	/**
	 * 名片消息体
	 * 
	 * @param bean
	 * @return
	 */
	public String cardMessageJson(DBCardMessageBoby bean) {
		JSONObject jsonObject = new JSONObject();
		JSONObject cardObj = new JSONObject();
		try {
			cardObj.put("id", bean.getUserId());
			cardObj.put("nickname", bean.getNickName());
			cardObj.put("avatar", bean.getAvatar());
			jsonObject.put("card", cardObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The card's own message id becomes the envelope id.
		return wrapMessageWithUser("card", jsonObject.toString(), bean.getMessageId(), "");
	}

	/**
	 * 文本消息体
	 * 
	 * @param bean
	 * @return
	 */
	public String textMessageJson(DBTextMessageBoby bean) {
		JSONObject messageObj = new JSONObject();
		try {
			// The atusers array is added only when at least one user is mentioned, so plain text
			// carries just the text field.
			if (bean.getAtUsers() != null && bean.getAtUsers().size() > 0) {
				List<DBAtUser> tempList = bean.getAtUsers();
				JSONArray atUsers = new JSONArray();
				for (DBAtUser user : tempList) {
					JSONObject atUserJson = new JSONObject();
					atUserJson.put("id", user.getUserId());
					atUserJson.put("nickname", user.getNickName());
					atUsers.put(atUserJson);
				}
				messageObj.put("atusers", atUsers);
			}
			messageObj.put("text", bean.getText());
		} catch (JSONException e) {
			e.printStackTrace();
			return "";
		}
		// Without a user jid the envelope has no userjid field at all; otherwise that jid is
		// written into it.
		if (TextUtils.isEmpty(bean.getUserJid())) {
			return wrapMessage("text", messageObj.toString(),
					bean.getMessageId());
		} else {
			return wrapMessageWithUser("text", messageObj.toString(),
					bean.getMessageId(), bean.getUserJid());
		}
	}

	/***
	 * 发送邀请/踢删除 成员
	 * 
	 * @return
	 */
	public String memberInfoJson(List<DBMember> mList, DBUserEntity mUser,
			String mid, String type, String roomid) {
		JSONObject jsonObject = new JSONObject();
		JSONObject infoObject = new JSONObject();
		JSONObject memberObject = new JSONObject();
		JSONArray memberArray = new JSONArray();
		try {
			// A QR-code join reverses the roles: the current user is the attender and the first
			// list entry is the invitor, so mList must hold at least one member here.
			if ("joinroomwithqrcode".equals(type)) {
				JSONObject inviteeObject = new JSONObject();
				inviteeObject.put("id", mUser.getUser_userid());
				inviteeObject.put("nickname", mUser.getUser_nickname());
				memberObject.put("attender", inviteeObject);

				JSONObject mTuple = new JSONObject();
				mTuple.put("id", mList.get(0).getUsreId());
				mTuple.put("nickname", mList.get(0).getNickName());
				memberObject.put("invitor", mTuple);

			} else {
				if (mList == null || mList.size() == 0) {
					memberArray.put("[]");
				} else {
					for (DBMember mbean : mList) {
						JSONObject inviteeObject = new JSONObject();
						inviteeObject.put("id", mbean.getUsreId());
						inviteeObject.put("nickname", mbean.getNickName());
						memberArray.put(inviteeObject);
					}
				}

				// For every other type, each member becomes an {id, nickname} entry under invitee,
				// and the current user is the invitor.
				memberObject.put("invitee", memberArray);
				JSONObject mTuple = new JSONObject();
				mTuple.put("id", mUser.getUser_userid());
				mTuple.put("nickname", mUser.getUser_nickname());
				memberObject.put("invitor", mTuple);
			}

			memberObject.put("id", roomid);

			// The type string is both the key of the member object and the value of a type field.
			// For example, type "invite" gives {"info":{"invite":{...,
			// "id":roomid},"type":"invite"}}.
			infoObject.put(type, memberObject);
			infoObject.put("type", type);
			jsonObject.put("info", infoObject);
		} catch (JSONException e) {
			e.printStackTrace();
			return "";
		}
		return wrapMessageWithUser("info", jsonObject.toString(), mid, "");
	}

	/**
	 * 房间邀请
	 * 
	 * @param roomid
	 * @param mid
	 * @return
	 */
	public String roomInviteJson(String roomid, DBUserEntity mUser,
			String mid, String time) {
		JSONObject jsonObject = new JSONObject();
		JSONObject commobj = new JSONObject();
		JSONObject roomInviteobj = new JSONObject();
		JSONObject invioter = new JSONObject();
		try {
			invioter.put("id", mUser.getUser_userid());
			invioter.put("nickname", mUser.getUser_nickname());

			roomInviteobj.put("id", roomid); // 房间id

			roomInviteobj.put("time", time);
			roomInviteobj.put("invitor", invioter);
			commobj.put("type", "roominvite");
			commobj.put("roominvite", roomInviteobj);
			jsonObject.put("command", commobj);
		} catch (JSONException e) {
			e.printStackTrace();
			return "";

		}
		return wrapMessageWithUser("command", jsonObject.toString(), mid, "");

	}

	/**
	 * 文件消息
	 * 
	 * @param fileJson
	 * @return
	 */
	public String fileMessageJson(String fileJson, String filename,

			long filesize, int filetype, JSONObject file) {
		JSONObject jsonObject = new JSONObject();
		JSONObject fobject = new JSONObject();
		try {
			fobject.put("name", filename);
			fobject.put("size", filesize);
			fobject.put("type", filetype); // 文件类型枚举值
			fobject.put("file", file);
			jsonObject.put("file", fobject);

		} catch (JSONException e) {
			e.printStackTrace();
			return "";
		}

		// The fileJson argument is used as the envelope id, and the file object is nested as given
		// under file.file, beside name, size and type.
		return wrapMessageWithUser("file", jsonObject.toString(), fileJson, "");
	}

	// /////////////////////////////////////////////////////////////
	// ////Message包装方法
	// ////////////////////////////////////////////////////////////

	/**
	 * 一般消息格式包装
	 * 
	 * @param type
	 * @param messageJSON
	 * @param id
	 * @return
	 */
	public String wrapMessage(String type, String messageJSON, String id) {

		// type and id are placed inside quotes exactly as given, while messageJSON is inserted
		// bare, so it must already be a JSON value. For example, ("text", {"text":"hi"}, "m1")
		// gives {"type":"text","id":"m1","message":{"text":"hi"}}.
		String message = String
				.format("{\"type\":\"%s\",\"id\":\"%s\",\"message\":%s}", type,
						id, messageJSON);

		return message;
	}

	/**
	 * 获取消息格式包装，带参数messageJSON
	 * 
	 * @param type
	 * @param messageJSON
	 * @param id
	 * @param user
	 * @return
	 */
	public String wrapMessageWithUser(String type, String messageJSON,
			String id, String user) {

		// Same envelope as wrapMessage, with a trailing userjid string field that holds user.
		String message = String
				.format("{\"type\":\"%s\",\"id\":\"%s\",\"message\":%s,\"userjid\":\"%s\"}",
						type, id, messageJSON, user);

		return message;
	}

}
