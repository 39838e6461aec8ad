/*
 * Reads and writes chat-room records through greenDAO sessions. It looks up a room by id, saves
 * one, deletes members from a room, and converts a server room object into a stored
 * RoomInfoEntity. When the room has no name, saveChatRoom builds one from the member nicknames it
 * can resolve locally.
 */
package com.db.utils;

import android.text.TextUtils;

import com.db.DBEntity.DBUserEntity;
import com.db.DBEntity.DaoSession;
import com.db.DBEntity.MyFriendsEntity;
import com.db.DBEntity.MyFriendsEntityDao;
import com.db.DBEntity.RoomInfoEntity;
import com.db.DBEntity.RoomInfoEntityDao;
import com.db.DBEntity.RoomUsersEntity;
import com.db.DBEntity.RoomUsersEntityDao;
import com.db.bean.DBChatRoom;

import java.util.List;

public class RoomDaoUtil {
    public static void reserved(String now){

    }

    public static RoomInfoEntity getRoomInfo(String roomId, DaoSession session) {
        RoomInfoEntityDao roomInfoEntityDao = session.getRoomInfoEntityDao();
        // unique() returns null when no room matches and throws if more than one row does.
        return roomInfoEntityDao.queryBuilder().where(RoomInfoEntityDao.Properties.RoomId.eq(roomId)).build().unique();
    }

    public static void saveRoomInfo(RoomInfoEntity roomInfoEntity, DaoSession session) {
        // insertOrReplace overwrites any existing row with the same key.
        session.getRoomInfoEntityDao().insertOrReplaceInTx(roomInfoEntity);
    }

    public static void removeRoomUsers(String roomId, List<String> userIds, DaoSession session) {
        // Deletes, in one statement, the rows of this room whose user id is in userIds. Entities
        // already loaded in the session are not detached.
        session.queryBuilder(RoomUsersEntity.class).where(RoomUsersEntityDao.Properties.RoomId.eq(roomId), RoomUsersEntityDao.Properties.UserId.in(userIds)).buildDelete().executeDeleteWithoutDetachingEntities();
    }

    public static void saveChatRoom(DBChatRoom dbChatRoom, DaoSession session) {
        RoomInfoEntity roomInfoEntity = new RoomInfoEntity(session);
        roomInfoEntity.setRoomAvatar(dbChatRoom.getAvatar());
        roomInfoEntity.setRoomCreatorId(dbChatRoom.getCreator());
        roomInfoEntity.setRoomId(dbChatRoom.getRoomid());
        roomInfoEntity.setUserids(dbChatRoom.getUserids());
        String calShowName;
        if (TextUtils.isEmpty(dbChatRoom.getName())) {
            DBUserEntity dbUserEntity = AppUtils.getInstance().getCurrentUser();
            // The current user's own id contributes their nickname, and other ids contribute the
            // nickname of a matching friend from the XMPP database. Ids with no friend record are
            // skipped. Members [me, f1, x] where only f1 is a friend give "MyNick、F1Nick".
            if (roomInfoEntity.getUserIds() != null && roomInfoEntity.getUserIds().size() > 0) {
                String[] ids = new String[roomInfoEntity.getUserIds().size()];
                StringBuffer buffer = new StringBuffer();
                for (int index = 0; index < roomInfoEntity.getUserIds().size(); index++) {
                    RoomUsersEntity r = roomInfoEntity.getUserIds().get(index);
                    ids[index] = r.getUserId();
                    if (ids[index].equals(dbUserEntity.getUser_userid())) {
                        buffer.append(dbUserEntity.getUser_nickname() + "、");
                    } else {
                        MyFriendsEntity myFriendsEntity = DaoMasterdbUtil.getInstanceXMPP()
                                .getMyFriendsEntityDao()
                                .queryBuilder()
                                .where(MyFriendsEntityDao.Properties.Userid.eq(ids[index]))
                                .build()
                                .unique();
                        if (myFriendsEntity != null) {
                            buffer.append(myFriendsEntity.getNickname() + "、");
                        }
                    }
                }
                // If no nickname was resolved, the current user's mobile number is used as the
                // name; otherwise the trailing separator is cut off.
                if (TextUtils.isEmpty(buffer.toString())) {
                    calShowName = dbUserEntity.getUser_mobile();
                    roomInfoEntity.setRoomName(calShowName);
                } else {
                    calShowName = buffer.toString().substring(0, buffer.toString().length() - 1);
                    roomInfoEntity.setRoomName(calShowName);
                }
            } else {
                // A room with no member list also falls back to the current user's mobile number.
                roomInfoEntity.setRoomName(AppUtils.getInstance().getCurrentUser().getUser_mobile());
            }
        } else {
            roomInfoEntity.setRoomName(dbChatRoom.getName());
        }
        session.getRoomInfoEntityDao().insertOrReplaceInTx(roomInfoEntity);
    }
}
