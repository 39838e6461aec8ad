/*
 * Holds one favorited chat message and fills derived fields as its setters run. setMessage decodes
 * the text, reads its JSON type and turns it into a typed bean, and setTime turns seconds into a
 * display date. setRoomid and setUserid look up the group name and the friend row in the local
 * database. Each setter works only from its own argument, so they can be called in any order. A
 * lookup that finds nothing leaves the derived field as it was.
 */
package com.db.bean;

import android.text.TextUtils;

import com.db.DBEntity.MyFriendsEntity;
import com.db.DBEntity.MyFriendsEntityDao;
import com.db.DBEntity.RoomInfoEntity;
import com.db.DBEntity.RoomInfoEntityDao;
import com.db.utils.DaoMasterdbUtil;
import com.db.utils.DateUtils;
import com.db.utils.IdGenerator;
import com.db.utils.MessageExtensionParser;
import com.db.utils.XmppConnectionManager;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class DBFavorite implements Serializable {
    private static final long serialVersionUID = 1L;

    private MyFriendsEntity myFriendsEntity;
    private String userid;
    private String message;
    private int id;//收藏Id
    private String date;//收藏时间
    private String chartJson;

    private String messageType;
    private Object objectBean;
    private String roomid;//群Id
    private String groupName;
    private String tag;

    /**
     * Seconds value set through setTime; date holds its formatted text.
     */
    private long time;

    private String messageid;

    /**
     * Picks a pattern by age: after today's start gives HH:mm, after this year's start gives
     * MM-dd, and anything older gives yyyy-MM-dd. The comparisons are strictly greater-than, so a
     * time exactly at today's start falls to MM-dd.
     */
    private String getDate(long time) {
        if (time > DateUtils.getStartOfToday().getTime()) {//今天
            return DateUtils.formatMillis(time, "HH:mm");
        } else if (time > DateUtils.getYearStart().getTime()) {//今年
            return DateUtils.formatMillis(time, "MM-dd");
        } else {//其他时间
            return DateUtils.formatMillis(time, "yyyy-MM-dd");
        }
    }

    /**
     * Maps the type name to its MessageExtensionParser method and parses the whole message JSON
     * with it; an unknown type, or null, returns null.
     */
    private Object getObjectBean(String defaultValue, String userJson) {
        String type = defaultValue;
        if ("audio".equals(type)) {
            return MessageExtensionParser.parseVoiceBean(userJson);
        } else if ("video".equals(type)) {
            return MessageExtensionParser.parseVideoBean(userJson);
        } else if ("image".equals(type)) {
            return MessageExtensionParser.parseImageBean(userJson);
        } else if ("file".equals(type)) {
            return MessageExtensionParser.parseFileBean(userJson);
        } else if ("location".equals(type)) {
            return MessageExtensionParser.parseLocationChatBean(userJson);
        } else if ("card".equals(type)) {
            return MessageExtensionParser.parseCardChatBean(userJson);
        } else if ("text".equals(type)) {
            return MessageExtensionParser.parseTextMessageBean(userJson);
        } else if ("news".equals(type)) {
            return MessageExtensionParser.parseArticleBean(userJson);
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
        // Runs before the empty check, so message must not be null. The server keeps the
        // IdGenerator.encode'd envelope; the stored and parsed text is its decoded form.
        this.message = IdGenerator.toText(message.getBytes());
        // Tests the raw argument, not the decoded text, so an empty argument skips parsing and
        // leaves messageType and objectBean as they were.
        if (!TextUtils.isEmpty(message)) {
            try {
                JSONObject jsonObject = new JSONObject(this.getMessage());
                // getString throws JSONException when the key is absent; the catch below then
                // leaves messageType and objectBean unchanged.
                String type = jsonObject.getString("type");
                if (!TextUtils.isEmpty(type)) {
                    this.setMessageType(type);
                    Object objectBean = getObjectBean(type, this.getMessage());
                    // A null bean from an unknown type does not clear a bean set by an earlier
                    // call.
                    if (objectBean != null)
                        this.setObjectBean(objectBean);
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
        if (!TextUtils.isEmpty(roomid)) {
            // unique() expects at most one room row for the id; when there is none, groupName
            // keeps its previous value.
            RoomInfoEntity roomInfoEntity = DaoMasterdbUtil.getInstanceXMPP().getRoomInfoEntityDao().queryBuilder().where(RoomInfoEntityDao.Properties.RoomId.eq(roomid)).build()
                    .unique();
            if (roomInfoEntity != null) {
                this.setGroupName(roomInfoEntity.getRoomName());
            }
        }
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setTime(long time) {
        this.time = time;
        // time is in seconds and is multiplied by 1000 to milliseconds before a pattern is chosen,
        // e.g. 90 becomes 90000.
        this.setDate(getDate(this.getTime() * 1000));
    }

    public void setUserid(String userid) {
        this.userid = userid;
        if (!TextUtils.isEmpty(userid)) {
            // The lookup key is the result of XmppConnectionManager.getUserId on the given id, not
            // the id itself; a missing friend row leaves myFriendsEntity as before.
            MyFriendsEntity myFriendsEntity = DaoMasterdbUtil.getInstanceXMPP().getMyFriendsEntityDao().queryBuilder().where(MyFriendsEntityDao.Properties.Userid.eq(XmppConnectionManager.getInstance().getUserId(this.getUserid()))).build()
                    .unique();
            if (myFriendsEntity != null) {
                this.setMyFriendsEntity(myFriendsEntity);
            }
        }
    }

}
