/*
 * Fetches friend and room profiles from the server and stores them in the local database before
 * reporting to the caller. Each request goes through NetWorkUtil's GET helper with the default
 * timeout. An anonymous network callback parses the reply, stores the entities through the
 * DaoSession, then forwards success, error or exception to the caller's callback, which may be
 * null. Room fetching can first check the local database, so a room that is already known triggers
 * no request.
 */
package com.db.utils;

import android.content.Context;
import android.text.TextUtils;

import com.db.DBEntity.DaoSession;
import com.db.DBEntity.MyFriendsEntity;
import com.db.DBEntity.RoomInfoEntity;
import com.db.DBEntity.RoomInfoEntityDao;
import com.db.bean.im.CreateRoomBean;
import com.db.listener.NewsNetWorkCallback;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileRequest {

    /**
     * Receives the outcome of loadFriendProfile: the server's error text, the parsed friends, or
     * an exception message.
     */
    public interface FriendsCallback {
        void onError(String error);
        void onFriendsLoaded(List<MyFriendsEntity> friends);
        void onException(String result);
    }

    public static void loadFriendProfile(Context mContext, String receiver, final FriendsCallback callback) {
        // The session is taken before the request so that the callback below can store results
        // into it.
        final DaoSession mSession = DaoMasterdbUtil.getInstanceXMPP();
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", receiver);
        NetWorkUtil.sentGetRequest(mContext, params, "/contacts/profile",
                NetWorkUtil.DEFAULT_TIMEOUT, new NewsNetWorkCallback() {
                    @Override
                    public void onError(int type, String error) {
                        if (callback != null) {
                            callback.onError(error);
                        }
                    }

                    @Override
                    public void onCompleted(String result) {
                        try {
                            JSONObject jo = new JSONObject(result);
                            // The reply must be a JSON object with a contacts field; if the field
                            // is missing, a JSONException is raised and reported through
                            // onException.
                            String jsonUsers = jo.getString("contacts");
                            // The anonymous TypeToken subclass keeps the full generic type
                            // ArrayList<MyFriendsEntity>, which erasure would otherwise lose, so
                            // Gson builds MyFriendsEntity elements.
                            Type collectionType = new TypeToken<ArrayList<MyFriendsEntity>>() {}.getType();
                            List<MyFriendsEntity> users = (List<MyFriendsEntity>) JsonUtils.getInstance().fromJsonType(jsonUsers, collectionType);
                            if (users != null && users.size() > 0) {
                                for (MyFriendsEntity e : users) {
                                    LogUtil.logDebug("RequestChatInfo", "nickname_" + TextUtils.isEmpty(e.getNickname()));
                                    LogUtil.logDebug("RequestChatInfo", "Userid_" + e.getUserid());
                                    // Each friend is written in its own transaction, replacing any
                                    // stored row with the same key.
                                    mSession.getMyFriendsEntityDao().insertOrReplaceInTx(e);
                                }
                            }
                            if (callback != null) {
                                // users is passed on even when it is null or empty.
                                callback.onFriendsLoaded(users);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (callback != null) {
                                callback.onException(e.toString());
                            }
                        }
                    }

                    @Override
                    public void onException(String result) {
                        if (callback != null) {
                            callback.onException(result);
                        }
                    }
                });
    }

    public interface RoomCallback {
        void onError(String error);
        void onRoomLoaded(CreateRoomBean bean);
        void onException(String result);
    }

    public static void fetchRoomIfAbsent(final Context mContext, final String roomid, final RoomCallback callback) {
        DaoSession mSession = DaoMasterdbUtil.getInstanceXMPP();
        // Looks up the room locally by its id; unique() returns null when no row matches.
        RoomInfoEntity mRoom = mSession.getRoomInfoEntityDao()
                .queryBuilder()
                .where(RoomInfoEntityDao.Properties.RoomId.eq(roomid))
                .build().unique();
        // When the room is already stored nothing happens and the callback is never called, so
        // callers must not wait on it in that case.
        if (mRoom == null) {
            fetchRoomProfile(mContext, roomid, callback, mSession);
        }
    }

    public static void fetchRoomProfile(final Context mContext, final String roomid,
                                        final RoomCallback callback, final DaoSession mSession) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("roomid", roomid);
        NetWorkUtil.sentGetRequest(mContext, params, "/room/profile",
                NetWorkUtil.DEFAULT_TIMEOUT, new NewsNetWorkCallback() {
                    @Override
                    public void onError(int type, String error) {
                        if (callback != null) {
                            callback.onError(error);
                        }
                    }

                    @Override
                    public void onCompleted(String result) {
                        // The whole reply body is parsed as a CreateRoomBean. Its room is saved
                        // only when a session was supplied, and the callback gets the bean either
                        // way.
                        CreateRoomBean crBean = JsonUtils.getInstance().fromJson(result, CreateRoomBean.class);
                        if (mSession != null) {
                            RoomDaoUtil.saveChatRoom(crBean.getRoom(), mSession);
                        }
                        if (callback != null) {
                            callback.onRoomLoaded(crBean);
                        }
                    }

                    @Override
                    public void onException(String result) {
                        if (callback != null) {
                            callback.onException(result);
                        }
                    }
                });
    }
}
