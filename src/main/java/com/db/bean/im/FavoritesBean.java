/*
 * Holds one saved favorite message and fills derived fields as its setters run. setMessage decodes
 * the text, reads its JSON "type" and parses a typed payload into objectBean. setTime formats a
 * display date, and setRoomid and setUserid look up the room name and the friend record in the
 * local XMPP database. Because these setters query the database and parse JSON, filling the bean
 * costs I/O, and fields filled by lookups keep their old values when nothing matches. Setter order
 * does not matter, since no setter reads a field that another setter fills.
 */
package com.db.bean.im;

import android.text.TextUtils;

import com.db.DBEntity.MyFriendsEntity;
import com.db.DBEntity.MyFriendsEntityDao;
import com.db.DBEntity.RoomInfoEntity;
import com.db.DBEntity.RoomInfoEntityDao;
import com.db.utils.DaoMasterdbUtil;
import com.db.utils.DateUtils;
import com.db.utils.MessageExtensionParser;
import com.db.utils.XmppConnectionManager;
import com.db.utils.IdGenerator;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class FavoritesBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private int id;
	private String message;
	/**
	 * Seconds, not milliseconds: setTime multiplies by 1000 before formatting.
	 */
	private long time;
	/**
	 * Display string derived by setTime; it is overwritten whenever the time changes.
	 */
	private String date;
	private String tag;
	private String messageid;
	private String roomid;
	private String userid;
	private String groupName;
	private String chartJson;
	private MyFriendsEntity myFriendsEntity;
	private String messageType;
	/**
	 * Typed payload parsed from the message JSON by getObjectBean; its runtime class depends on
	 * messageType.
	 */
	private Object objectBean;

	/**
	 * Picks a coarser format the further back the time lies: after the start of today gives HH:mm,
	 * after the start of this year gives MM-dd, otherwise yyyy-MM-dd. Both tests are strict, so a
	 * time exactly on a boundary drops to the next format.
	 */
	private String getDate(long time) {
		if (time > DateUtils.getStartOfToday().getTime()) {
			return DateUtils.formatMillis(Long.valueOf(time), "HH:mm");
		}
		if (time > DateUtils.getYearStart().getTime()) {
			return DateUtils.formatMillis(Long.valueOf(time), "MM-dd");
		}
		return DateUtils.formatMillis(Long.valueOf(time), "yyyy-MM-dd");
	}

	/**
	 * Maps a message type to its parser. Any type other than the eight listed returns null, and
	 * setMessage then keeps whatever objectBean held before.
	 */
	private Object getObjectBean(String type, String text) {
		if ("audio".equals(type)) {
			return MessageExtensionParser.parseVoiceBean(text);
		} else if ("video".equals(type)) {
			return MessageExtensionParser.parseVideoBean(text);
		} else if ("image".equals(type)) {
			return MessageExtensionParser.parseImageBean(text);
		} else if ("file".equals(type)) {
			return MessageExtensionParser.parseFileBean(text);
		} else if ("location".equals(type)) {
			return MessageExtensionParser.parseLocationChatBean(text);
		} else if ("card".equals(type)) {
			return MessageExtensionParser.parseCardChatBean(text);
		} else if ("text".equals(type)) {
			return MessageExtensionParser.parseTextMessageBean(text);
		} else if ("news".equals(type)) {
			return MessageExtensionParser.parseArticleBean(text);
		}
		return null;
	}

	public String getChartJson() {
		return chartJson;
	}

	public String getDate() {
		return date;
	}

	public String getGroupName() {
		return groupName;
	}

	public int getId() {
		return id;
	}

	public String getMessage() {
		return message;
	}

	public String getMessageType() {
		return messageType;
	}

	public String getMessageid() {
		return messageid;
	}

	public MyFriendsEntity getMyFriendsEntity() {
		return myFriendsEntity;
	}

	public Object getObjectBean() {
		return objectBean;
	}

	public String getRoomid() {
		return roomid;
	}

	public String getTag() {
		return tag;
	}

	public long getTime() {
		return time;
	}

	public String getUserid() {
		return userid;
	}

	public void setChartJson(String chartJson) {
		this.chartJson = chartJson;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setMessage(String message) {
		// The message must not be null, because getBytes runs before the empty check. JSON parsing
		// reads the stored decoded value, not the argument.
		this.message = IdGenerator.toText(message.getBytes());
		// The check is on the raw argument. An empty string skips parsing and leaves messageType
		// and objectBean as they were.
		if (!TextUtils.isEmpty(message)) {
			try {
				JSONObject jsonobject = new JSONObject(getMessage());
				// getString throws when the key is absent, so a message without a type lands in
				// the catch and sets neither field.
				String type = jsonobject.getString("type");
				if (!TextUtils.isEmpty(type)) {
					// messageType is stored even for types that getObjectBean does not recognize.
					setMessageType(type);
					Object objectBean = getObjectBean(type, getMessage());
					if (objectBean != null) {
						setObjectBean(objectBean);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}

	public void setMessageid(String messageid) {
		this.messageid = messageid;
	}

	public void setMyFriendsEntity(MyFriendsEntity myFriendsEntity) {
		this.myFriendsEntity = myFriendsEntity;
	}

	public void setObjectBean(Object objectBean) {
		this.objectBean = objectBean;
	}

	public void setRoomid(String roomid) {
		this.roomid = roomid;
		// A null or empty id skips the lookup, so groupName keeps whatever it held before.
		if (!TextUtils.isEmpty(roomid)) {
			RoomInfoEntityDao roomInfoEntityDao = DaoMasterdbUtil.getInstanceXMPP()
					.getRoomInfoEntityDao();
			RoomInfoEntity unique = roomInfoEntityDao.queryBuilder().where(RoomInfoEntityDao.Properties.RoomId.eq(roomid))
					.build().unique();
			if (unique != null) {
				setGroupName(unique.getRoomName());
			}
		}
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public void setTime(long time) {
		this.time = time;
		// Example: a stored time of 90 becomes 90000 ms, which lies before this year's start, so
		// the date is shown in yyyy-MM-dd form.
		setDate(getDate(getTime() * 1000));
	}

	public void setUserid(String userid) {
		this.userid = userid;
		if (!TextUtils.isEmpty(userid)) {
			MyFriendsEntityDao myFriendsEntityDao = DaoMasterdbUtil.getInstanceXMPP()
					.getMyFriendsEntityDao();
			// The stored id is passed through XmppConnectionManager.getUserId before it is matched
			// against the Userid column. If no row matches, myFriendsEntity is left unchanged.
			MyFriendsEntity unique = myFriendsEntityDao.queryBuilder().where(MyFriendsEntityDao.Properties.Userid.eq(XmppConnectionManager.getInstance()
					.getUserId(getUserid()))).build().unique();

			if (unique != null) {
				setMyFriendsEntity(unique);
			}
		}
	}
}
