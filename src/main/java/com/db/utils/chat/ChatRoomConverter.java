/*
 * Turns a stored room into a DBChatRoom for display: it copies the creator, avatar and id,
 * collects member ids, and derives a name when the room has none. The name joins the nicknames of
 * the given user and of members found in the local friends table. Members not found there keep
 * their id but add no name.
 */
package com.db.utils.chat;

import android.text.TextUtils;

import com.db.DBEntity.DBUserEntity;
import com.db.DBEntity.DaoSession;
import com.db.DBEntity.MyFriendsEntity;
import com.db.DBEntity.MyFriendsEntityDao;
import com.db.DBEntity.RoomInfoEntity;
import com.db.DBEntity.RoomUsersEntity;
import com.db.bean.DBChatRoom;
import com.db.utils.AppUtils;
import com.db.utils.DaoMasterdbUtil;

public class ChatRoomConverter {

    private static ChatRoomConverter instance;

    public static ChatRoomConverter getInstance() {
        if (instance == null)
            instance = new ChatRoomConverter();
        return instance;
    }

    public DBChatRoom toChatRoom(RoomInfoEntity bean, DBUserEntity mUserInfo) {
        DBChatRoom mChatRoomInfo = new DBChatRoom();
        mChatRoomInfo.setCreator(bean.getRoomCreatorId());
        mChatRoomInfo.setAvatar(bean.getRoomAvatar());
        mChatRoomInfo.setRoomid(bean.getRoomId());
        // Collects "nickname、" for each member with a known nickname; the trailing separator is
        // cut off below.
        StringBuffer userNames = new StringBuffer();
        if (bean.getUserIds() != null && bean.getUserIds().size() > 0) {
            String[] newuserids = new String[bean.getUserIds().size()];
            for (int i = 0; i < bean.getUserIds().size(); i++) {
                String userid = bean.getUserIds().get(i).getUserId();
                newuserids[i] = userid;
                if (userid.equals(mUserInfo.getUser_userid())) {
                    String name = mUserInfo.getUser_nickname();
                    userNames.append(name + "、");
                }else{
                    // Each member other than the given user costs one lookup by user id in the
                    // friends table.
                    DaoSession mSession = DaoMasterdbUtil.getInstanceXMPP();
                    MyFriendsEntity friends = mSession.getMyFriendsEntityDao()
                            .queryBuilder().where(MyFriendsEntityDao.Properties.Userid.eq(userid))
                            .build().unique();
                    if (friends != null) {
                        userNames.append(friends.getNickname() + "、");
                    }
                }
            }
            mChatRoomInfo.setUserids(newuserids);
        }
        if (TextUtils.isEmpty(bean.getRoomName())) {
            if (TextUtils.isEmpty(userNames.toString())) {
                // With no room name and no member names found, the name falls back to the current
                // user's mobile number.
                mChatRoomInfo.setName(AppUtils.getInstance().getCurrentUser().getUser_mobile());
            } else {
                // 去掉末尾的分隔符
                String name = userNames.toString()
                        .substring(0, userNames.toString().length() - 1);
                mChatRoomInfo.setName(name);
            }
        } else {
            mChatRoomInfo.setName(bean.getRoomName());
        }
        return mChatRoomInfo;
    }


}
