/*
 * Wraps the app's HTTP API for accounts, contacts, favorites and chat groups. Each method fills a
 * string map and hands it to NetWorkUtil as a GET or POST with the default timeout, then turns the
 * NewsNetWorkCallback results into calls on a feature-specific listener. Several success paths
 * also write to local DAO sessions, either the user database from DaoMasterdbUtil.getInstanceUser
 * or the chat database from getInstanceXMPP. Group and friend flows continue over XMPP: membership
 * changes send a control message through MessageSender, while leave and add-by-mobile park the
 * listener in ListenerRegistry, send a presence, and start a 60-second Timer that fails and
 * removes the parked listener if it is still waiting. Methods that read the token or user id from
 * AppUtils' current user expect a logged-in user, and of these only changeUserInfoRequest checks
 * that user for null first.
 */
package com.db.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.db.DBClient;
import com.db.DBEntity.DBUserEntity;
import com.db.DBEntity.DaoSession;
import com.db.DBEntity.FriendsEntity;
import com.db.DBEntity.FriendsEntityDao;
import com.db.DBEntity.MyFriendsEntity;
import com.db.DBEntity.MyFriendsEntityDao;
import com.db.DBEntity.RoomInfoEntity;
import com.db.DBOptions;
import com.db.bean.DBChatRoom;
import com.db.bean.DBContacts;
import com.db.bean.DBFavorite;
import com.db.bean.DBMember;
import com.db.bean.DBUserInfoBean;
import com.db.bean.DeviceInformationBean;
import com.db.bean.SQLUserBean;
import com.db.bean.im.ChatRoomInfoBean;
import com.db.bean.im.CreateRoomBean;
import com.db.bean.im.FriendsBean;
import com.db.listener.AddFriendAreaCodeListener;
import com.db.listener.AddMembersToChatRoomListener;
import com.db.listener.AllChatRoomListener;
import com.db.listener.ChangeChatRoomAnnouncementListener;
import com.db.listener.ChangeChatRoomNameListener;
import com.db.listener.ChangeUserInfoListener;
import com.db.listener.ChatRoomInfoListener;
import com.db.listener.CreateChatRoomListener;
import com.db.listener.GetAllContactsListListener;
import com.db.listener.GetContactsDetalisListener;
import com.db.listener.GetFavoritsMessageListener;
import com.db.listener.GetNewContactsListListener;
import com.db.listener.GetQRCodeDBContactsListener;
import com.db.listener.ImgCodeListener;
import com.db.listener.JoinChatRoomListener;
import com.db.listener.LeaveChatRoomListener;
import com.db.listener.LoginListener;
import com.db.listener.NewsNetWorkCallback;
import com.db.listener.RemoveMembersToChatRoomListener;
import com.db.listener.SendXMPPMessageListener;
import com.db.listener.SingleContactsListener;
import com.db.messageEntity.DBMessage;
import com.db.utils.chat.ContactsConverter;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.jivesoftware.smack.packet.Presence;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 向服务器发送请求
 *
 */
public class RequestUtil {

    /* 类名 */
    private static final String TAG = "RequestUtil";
    /* 实例 */
    private static RequestUtil requestUtil;

    /**
     * Callback used by deviceRegisterRequest when device information is already cached locally. In
     * that case it replaces the network round trip, and netWorkCallback is not called at all.
     */
    public interface DeviceInfoListener {
        void onDeviceInformation(DeviceInformationBean bean);
    }

    /**
     * 单例模式
     *
     * @return
     */
    public static RequestUtil getInstance() {
        // Lazily creates the shared instance on the first call and returns that same instance on
        // every later call. The class holds no per-request state, so every request method can be
        // reached through this one object.
        if (requestUtil == null) {
            requestUtil = new RequestUtil();
        }
        return requestUtil;
    }

    /**
     * 加入聊天群
     *
     * @param userids
     * @param chatRoom
     * @param userid
     * @param shareNickName
     * @param listener
     */
    private void joinChatRoomRequest(final List<String> userids, final DBChatRoom chatRoom, final String userid, final String shareNickName, final JoinChatRoomListener listener) {
        // Shared tail of the QR-code join flow. The ids are serialised to a JSON array string such
        // as ["u1"], because the request map carries only strings.
        String user_ids = new JSONArray(userids).toString();

        Map<String, String> params = new HashMap<>();
        // Dereferences the current user directly, so this path needs a logged-in user with a
        // token.
        params.put("token", AppUtils.getInstance().getCurrentUser().getUser_token());
        params.put("userids", user_ids);
        params.put("roomid", chatRoom.getRoomid());
        // Uses the same /room/addmember endpoint as addMembersToChatRoomRequest. Here, though, the
        // caller is the joining user, not an inviter.
        NetWorkUtil.sentPostRequest(DBOptions.getContext(), params, "/room/addmember", NetWorkUtil.DEFAULT_TIMEOUT, new NewsNetWorkCallback() {
            @Override
            public void onError(int code, String msg) {
                // HTTP error codes are dropped here: both failure callbacks reach the listener
                // only through onException with a message.
                if (listener != null) {
                    listener.onException(msg);
                }
            }

            @Override
            public void onCompleted(String json) {
                // Success is not reported from this callback. The listener is parked in
                // ListenerRegistry under the room id, so a later lookup by room id can find it.
                ListenerRegistry.getJoinChatRoomListeners().put(chatRoom.getRoomid(), listener);
                DaoSession daoSession = DaoMasterdbUtil.getInstanceXMPP();
                // The cached member list is extended only when a RoomInfoEntity for this room
                // already exists locally. Otherwise the local update is skipped and the method
                // goes straight to the broadcast.
                RoomInfoEntity roomInfoEntity = RoomDaoUtil.getRoomInfo(chatRoom.getRoomid(), daoSession);
                if (roomInfoEntity != null) {
                    roomInfoEntity.addUserids(userids);
                    RoomDaoUtil.saveRoomInfo(roomInfoEntity, daoSession);
                }
                // After the server accepts the join, the sharer's id and nickname from the QR
                // profile go out in an XMPP share-room broadcast.
                XmppConnectionManager.getInstance().sendShareRoomBroadcast(DBOptions.getContext(), chatRoom, userid, shareNickName);
            }

            @Override
            public void onException(String error) {
                if (listener != null) {
                    listener.onException(error);
                }
            }

        });
    }

    /**
     * 通过手机号添加好友
     *
     * @param areaCode
     * @param mobile
     * @param listener
     */
    public void addFriendAreacodeRequest(String areaCode, String mobile, final AddFriendAreaCodeListener listener) {
        // Sends no token, only the mobile number and area code, as a GET to
        // /contacts/addmobilecontacts. The server resolves the number to a user id, and the friend
        // request itself is then made over XMPP.
        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("areacode", areaCode);
        NetWorkUtil.sentGetRequest(DBOptions.getContext(), params, "/contacts/addmobilecontacts", NetWorkUtil.DEFAULT_TIMEOUT, new NewsNetWorkCallback() {
            @Override
            public void onError(int code, String msg) {
                if (listener != null) {
                    listener.onError(code, msg);
                }
            }

            @Override
            public void onCompleted(String json) {
                try {
                    // getString throws JSONException when the reply has no userid field. The catch
                    // below reports that to the listener, and no timer or presence is started in
                    // that case.
                    JSONObject jsonObject = new JSONObject(json);
                    final String user_id = jsonObject.getString("userid");
                    // A one-shot watchdog that fires after 60 * 1000 = 60000 ms. If a listener is
                    // still registered under this user id by then, it receives onException and is
                    // removed. run cancels the timer so its thread ends.
                    Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            if (ListenerRegistry.getAddFriendAreaCodeListeners().get(user_id) != null) {
                                ListenerRegistry.getAddFriendAreaCodeListeners().get(user_id).onException("Not Received Add Mobile Contacts Message");
                                ListenerRegistry.getAddFriendAreaCodeListeners().remove(user_id);
                            }
                            timer.cancel();
                        }
                    }, 60 * 1000);
                    // Registered after the timer is scheduled. The timer cannot fire for 60
                    // seconds, so the entry is always in place before the watchdog looks for it.
                    ListenerRegistry.getAddFriendAreaCodeListeners().put(user_id, listener);
                    /* 调用Presence发送订阅消息 */
                    String jid = user_id + "@" + XmppConnectionManager.DOMAIN;
                    // Sends a subscribe presence as the friend request. A false result means it
                    // was not sent, so the listener fails at once and its registry entry is
                    // removed; this leaves nothing for the watchdog to report later.
                    boolean isSuccess = XmppConnectionManager.getInstance().sendPresence(jid, Presence.Type.subscribe);
                    if (!isSuccess) {
                        listener.onException("send Add Mobile Contacts Message Fail");
                        ListenerRegistry.getAddFriendAreaCodeListeners().remove(user_id);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onException(e.toString());
                    }
                }
            }

            @Override
            public void onException(String error) {
                if (listener != null) {
                    listener.onException(error);
                }
            }
        });
    }

    /**
     * 邀请好友进群
     *
     * @param roomid
     * @param selectedMemberList
     */
    public void addMembersToChatRoomRequest(final String roomid, final List<DBMember> selectedMemberList, final AddMembersToChatRoomListener listener) {
        // Captured as final so the callback below can use the same user's token and profile when
        // it builds the control message.
        final DBUserEntity currentUser = AppUtils.getInstance().getCurrentUser();
        /* 网络请求，然后本地数据的刷新 */
        Map<String, String> params = new HashMap<>();
        params.put("token", currentUser.getUser_token());
        // Member ids are sent as a JSON string built by MemberTextUtil. The false flag differs
        // from the true passed in createChatRoomRequest.
        params.put("userids", MemberTextUtil.getInstance().getUserIdsJson(selectedMemberList, false));
        params.put("roomid", roomid);
        // The listener's onCompleted is tied to delivery of the group control message below, not
        // to this HTTP response.
        NetWorkUtil.sentPostRequest(DBOptions.getContext(), params, "/room/addmember", NetWorkUtil.DEFAULT_TIMEOUT, new NewsNetWorkCallback() {
            @Override
            public void onError(int code, String msg) {
                if (listener != null) {
                    listener.onException(msg);
                }
            }

            @Override
            public void onCompleted(String json) {
                /* 发送一条消息（对方不显示）发送其他的文字群成员处理 */
                final String messageId = IdGenerator.nextId();
                // The server has accepted the invite, so the new member ids are merged into the
                // locally stored room info before the announcement is sent. This line dereferences
                // roomInfo without a check, so it expects a room row to exist.
                RoomInfoEntity roomInfo = RoomDaoUtil.getRoomInfo(roomid, DaoMasterdbUtil.getInstanceXMPP());
                roomInfo.addUserids(MemberTextUtil.getInstance().getUserIds(selectedMemberList));
                RoomDaoUtil.saveRoomInfo(roomInfo, DaoMasterdbUtil.getInstanceXMPP());
                // Builds the control payload with action "addusertoroom". It carries the invited
                // members, the inviter and the room id alongside the visible invite text.
                String controlInfo = JsonMessageBuilder.getInstance().memberInfoJson(selectedMemberList, currentUser, messageId, "addusertoroom", roomid);
                // Caches the invited member list under the message id. Code that later handles
                // this message can then recover who was invited.
                MemberListCache.putCache(messageId, roomid, selectedMemberList);
                // Posts the invite text to the room as a group-chat message of type "info". The
                // listener is told the outcome only through the send bean's onCompleted or
                // onException; onBeingSend does nothing.
                MessageSender.getInstance().sendTextMessage(MemberTextUtil.getInstance().getInviteText(false, selectedMemberList), roomid, true, false, controlInfo, "info", "", DBChatType.GROUP_CHAT, MessageSender.getInstance().createSendBean(messageId, new SendXMPPMessageListener() {
                    @Override
                    public void onBeingSend(DBMessage message) {

                    }

                    @Override
                    public void onCompleted(DBMessage message) {
                        if (listener != null) {
                            listener.onCompleted();
                        }
                    }

                    @Override
                    public void onException(String error, DBMessage message) {
                        if (listener != null) {
                            listener.onException(error);
                        }
                    }
                }, null));
                // Called for the room once the send has been started, the same step that
                // chatRoomInfoRequest and removeMembersToChatRoomRequest take.
                RoomDaoUtil.reserved(roomid);
            }

            @Override
            public void onException(String error) {
                if (listener != null) {
                    listener.onException(error);
                }
            }
        });

    }

    /**
     * 修改聊天群公告
     *
     * @param roomId
     * @param notification
     * @param listener
     */
    public void changeChatRoomAnnouncementRequest(String roomId, String notification, final ChangeChatRoomAnnouncementListener listener) {

        // Sends a plain GET to /room/changenotification with only the room id and text, and adds
        // no token. On success the listener is notified and nothing is stored locally.
        Map<String, String> params = new HashMap<>();
        params.put("roomid", roomId);
        params.put("notification", notification);
        NetWorkUtil.sentGetRequest(DBOptions.getContext(), params, "/room/changenotification", NetWorkUtil.DEFAULT_TIMEOUT, new NewsNetWorkCallback() {
            @Override
            public void onCompleted(String json) {
                if (listener != null) {
                    listener.onCompleted();
                }
            }

            @Override
            public void onError(int code, String msg) {
                // The HTTP error code is discarded: server errors and transport exceptions both
                // arrive at the listener as onException with a message.
                if (listener != null) {
                    listener.onException(msg);
                }
            }

            @Override
            public void onException(String error) {
                if (listener != null) {
                    listener.onException(error);
                }
            }
        });
    }

    /**
     * 修改群聊的名称
     *
     * @param roomId
     * @param name
     * @param listener
     */
    public void changeChatRoomNameRequest(String roomId, String name, final ChangeChatRoomNameListener listener) {

        // Same shape as the announcement change, but against /room/changename. The local room
        // record is not renamed here.
        Map<String, String> params = new HashMap<>();
        params.put("roomid", roomId);
        params.put("name", name);
        NetWorkUtil.sentGetRequest(DBOptions.getContext(), params, "/room/changename", NetWorkUtil.DEFAULT_TIMEOUT, new NewsNetWorkCallback() {
            @Override
            public void onCompleted(String json) {
                if (listener != null) {
                    listener.onCompleted();
                }
            }

            @Override
            public void onError(int code, String msg) {
                if (listener != null) {
                    listener.onException(msg);
                }
            }

            @Override
            public void onException(String error) {
                if (listener != null) {
                    listener.onException(error);
                }
            }
        });
    }

    /**
     * 修改手机号请求
     * /changemobile					【更换手机号】
     *
     * @param areaCode
     * @param newMobile
     */
    public void changeMobileRequest(String areaCode, String newMobile, String smsCode, String password, NewsNetWorkCallback newsNetworkCallback) {

        // The caller's callback receives the raw server reply unchanged. No token is added, so the
        // server identifies the account from the SMS code and password.
        Map<String, String> params = new HashMap<>();
        /* 使用传入的区号 */
        params.put("areacode", areaCode);
        params.put("newmobile", newMobile);
        params.put("smscode", smsCode);
        params.put("password", password);
        NetWorkUtil.sentGetRequest(DBOptions.getContext(), params, "/changemobile", NetWorkUtil.DEFAULT_TIMEOUT, newsNetworkCallback);
    }

    /**
     * 修改手机号请求发送短信验证码
     * /changemobile/smscode					修改手机
     *
     * @param mobile
     * @param imgcode
     */
    public void changeMobileSMSCodeRequest(String areaCode, String mobile, String imgcode, NewsNetWorkCallback newsNetworkCallback) {
        // Unlike changeMobileRequest, this includes the current user's token, so it needs a
        // logged-in user.
        Map<String, String> params = new HashMap<>();
        params.put("areacode", areaCode);
        params.put("mobile", mobile);
        params.put("token", AppUtils.getInstance().getCurrentUser().getUser_token());
        // The image captcha code is sent only when it is non-empty. A null or "" imgcode leaves
        // the key out entirely rather than sending it blank.
        if (!TextUtils.isEmpty(imgcode)) {
            params.put("imgcode", imgcode);
        }
        NetWorkUtil.sentGetRequest(DBOptions.getContext(), params, "/changemobile/smscode", NetWorkUtil.DEFAULT_TIMEOUT, newsNetworkCallback);
    }

    /**
     * 修改密码
     *
     * @param apptoken
     * @param areaCode
     * @param mobile
     * @param password
     * @param smsCode
     * @param newsNetworkCallback
     */
    public void changePasswordRequest(String apptoken, String areaCode, String mobile, String password, String smsCode, NewsNetWorkCallback newsNetworkCallback) {
        // Builds the same parameter set and posts to the same /resetpassword endpoint as
        // sendForgetPasswordRequest.
        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("password", password);
        params.put("areacode", areaCode);
        params.put("apptoken", apptoken);

        if (!TextUtils.isEmpty(smsCode)) {
            /* 短信验证码为空时不传 */
            params.put("smscode", smsCode);
        }

        NetWorkUtil.sentPostRequest(DBOptions.getContext(), params, "/resetpassword", NetWorkUtil.DEFAULT_TIMEOUT, newsNetworkCallback);
    }

    /**
     * 修改用户信息
     *
     * @param info
     * @param listener
     */
    public void changeUserInfoRequest(final DBUserInfoBean info, final ChangeUserInfoListener listener) {

        // The map is filled only in the else branch, so when there is no current user nothing is
        // sent.
        Map<String, String> params = new HashMap<>();

        final DBUserEntity currentUser = AppUtils.getInstance().getCurrentUser();

        // With no logged-in user there is no token, so the listener is failed immediately and no
        // request is made.
        if (currentUser == null) {
            if (listener != null) {
                listener.onException("Null exception");
            }
        } else {

            params.put("token", currentUser.getUser_token());

            // Each field is sent, and also copied onto the in-memory user entity, only when the
            // caller set it. The copy happens before the request is sent, but the database is
            // written only on success.
            if (!TextUtils.isEmpty(info.getNickName())) {
                params.put("nickname", info.getNickName());
                currentUser.setUser_nickname(info.getNickName());
            }
            // The two tests together let an explicit empty string through while skipping null. For
            // example, email "" is sent as blank and clears the field, while email null omits the
            // key and leaves it unchanged.
            if (!TextUtils.isEmpty(info.getEmail()) || "".equals(info.getEmail())) {
                params.put("email", info.getEmail());
                currentUser.setUser_email(info.getEmail());
            }
            // Same rule as email: "" clears the signature, and null leaves it untouched.
            if (!TextUtils.isEmpty(info.getSignature()) || "".equals(info.getSignature())) {
                params.put("signature", info.getSignature());
                currentUser.setUser_signature(info.getSignature());
            }
            // A negative gender such as -1 means "not changing". Zero and positive values are sent
            // as their decimal string.
            if (info.getGender() >= 0) {
                params.put("gender", String.valueOf(info.getGender()));
                currentUser.setUser_gender(info.getGender());
            }
            // Birthdate and location, unlike email and signature, are only sent when non-empty.
            // These two fields cannot be cleared through this method.
            if (!TextUtils.isEmpty(info.getBirthdate())) {
                params.put("birthdate", info.getBirthdate());
                currentUser.setUser_birthdate(info.getBirthdate());
            }
            if (!TextUtils.isEmpty(info.getLocation())) {
                params.put("location", info.getLocation());
                currentUser.setUser_location(info.getLocation());
            }

            // POSTs the collected fields to /editprofile. The token is always present, so even an
            // info bean with nothing set produces a request.
            NetWorkUtil.sentPostRequest(DBOptions.getContext(), params, "/editprofile", NetWorkUtil.DEFAULT_TIMEOUT, new NewsNetWorkCallback() {
                @Override
                public void onError(int code, String msg) {
                    if (listener != null) {
                        listener.onError(code, msg);
                    }
                }

                @Override
                public void onCompleted(String json) {
                    /* 请求成功后更新本地数据库 */
                    DaoMasterdbUtil.getInstanceUser().getDBUserEntityDao().insertOrReplace(currentUser);
                    if (listener != null) {
                        // The listener receives the user re-read through DBClient, not the local
                        // currentUser reference, together with the raw reply.
                        listener.onCompleted(DBClient.getInstance().getCurrentUser(), json);
                    }
                }

                @Override
                public void onException(String error) {
                    if (listener != null) {
                        listener.onException(error);
                    }
                }
            });
        }
    }

    /**
     * 聊天群信息
     *
     * @param roomid
     * @param listener
     */
    public void chatRoomInfoRequest(String roomid, final ChatRoomInfoListener listener) {
        // GETs /room/profile for one room with no token. The reply is checked to see whether the
        // current user is still listed as a member.
        Map<String, String> params = new HashMap<>();
        params.put("roomid", roomid);
        NetWorkUtil.sentGetRequest(DBOptions.getContext(), params, "/room/profile", NetWorkUtil.DEFAULT_TIMEOUT, new NewsNetWorkCallback() {
            @Override
            public void onCompleted(String json) {
                // The whole body is parsed into ChatRoomInfoBean. A null result goes to the else
                // branch and "chatRoomInfoBean is null".
                ChatRoomInfoBean chatRoomInfoBean = JsonUtils.getInstance().fromJson(json, ChatRoomInfoBean.class);
                if (chatRoomInfoBean != null) {
                    DBChatRoom room = chatRoomInfoBean.getRoom();
                    /* 判断当前用户是否仍在群成员列表中 */
                    boolean isRoomMember = false;
                    // Scans the member ids for the current user's id. A null userids array leaves
                    // isRoomMember false, so the room is then reported as "No Chat Group".
                    String[] userids = room.getUserids();
                    if (userids != null) {
                        for (int i = 0; i < userids.length; i++) {
                            if (AppUtils.getInstance().getCurrentUser().getUser_userid().equals(userids[i])) {
                                isRoomMember = true;
                                break;
                            }
                        }
                    }
                    // reserved and saveChatRoom run before the membership decision. The room is
                    // stored locally even when the listener is then told the user is not a member.
                    RoomDaoUtil.reserved(room.getRoomid());
                    RoomDaoUtil.saveChatRoom(chatRoomInfoBean.getRoom(), DaoMasterdbUtil.getInstanceXMPP());
                    // Non-members get onException even though the HTTP call succeeded. Only
                    // members receive the parsed room through onCompleted.
                    if (!isRoomMember) {
                        if (listener != null) {
                            listener.onException("No Chat Group");
                        }
                    } else {
                        if (listener != null) {
                            listener.onCompleted(room);
                        }
                    }
                } else {
                    if (listener != null) {
                        listener.onException("chatRoomInfoBean is null");
                    }
                }
            }

            @Override
            public void onError(int code, String msg) {
                if (listener != null) {
                    listener.onException(msg);
                }
            }

            @Override
            public void onException(String error) {
                if (listener != null) {
                    listener.onException(error);
                }
            }
        });
    }

    /**
     * 创建聊天群
     *
     * @param checkMembers
     * @param listener
     */
    public void createChatRoomRequest(final List<DBMember> checkMembers, final CreateChatRoomListener listener) {

        Map<String, String> params = new HashMap<>();
        // Needs a logged-in user; the token identifies the creator.
        params.put("token", AppUtils.getInstance().getCurrentUser().getUser_token());
        // Passes true to getUserIdsJson, whereas adding and removing members pass false.
        params.put("userids", MemberTextUtil.getInstance().getUserIdsJson(checkMembers, true));

        NetWorkUtil.sentPostRequest(DBOptions.getContext(), params, "/room/create", NetWorkUtil.DEFAULT_TIMEOUT, new NewsNetWorkCallback() {
            @Override
            public void onError(int code, String msg) {
                if (listener != null) {
                    listener.onException(msg);
                }
            }

            @Override
            public void onCompleted(final String json) {
                // createChatRoomBaseBean is dereferenced without a null check. A reply that does
                // not parse fails here rather than reaching the listener.
                CreateRoomBean createChatRoomBaseBean = JsonUtils.getInstance().fromJson(json, CreateRoomBean.class);
                // The new room is stored locally first. Success or failure is then reported by
                // MessageSender.createChatRoom, which receives the listener.
                RoomDaoUtil.saveChatRoom(createChatRoomBaseBean.getRoom(), DaoMasterdbUtil.getInstanceXMPP());
                MessageSender.getInstance().createChatRoom(createChatRoomBaseBean, checkMembers, listener);
            }

            @Override
            public void onException(String error) {
                if (listener != null) {
                    listener.onException(error);
                }
            }
        });
    }

    /**
     * 设备注册
     *
     * @param context
     * @param netWorkCallback
     * @param searchListener
     */
    public void deviceRegisterRequest(Context context, final NewsNetWorkCallback netWorkCallback, DeviceInfoListener searchListener) {

        try {
            /* 判断本地是否存有设备信息，保存起来的 */
            SPUtil.getInstance();
            // A cached DeviceInformationBean short-circuits registration. Only when the cache is
            // empty is the device registered with the server.
            DeviceInformationBean deviceInformationBean = SPUtil.queryDeviceInformation(context);
            if (deviceInformationBean == null) {
                Map<String, String> params = new HashMap<>();
                // The app credentials come from DBOptions, so DBOptions must be configured before
                // this call.
                params.put("appid", DBOptions.getAppId());
                params.put("appsecret", DBOptions.getAppSecret());
                // The app version is sent as the fixed string "1.0", not read from the package.
                params.put("appversion", "1.0");
                // TelephonyManager.getDeviceId can throw, for example without phone-state
                // permission, or return null. Either way the outer catch turns it into
                // netWorkCallback.onException.
                params.put("deviceid", ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId().toString());
                params.put("platform", "android");
                params.put("devicebrand", Build.PRODUCT);
                params.put("osversion", Build.VERSION.RELEASE);
                // The caller's callback receives the raw registration reply; this method does not
                // cache it. Build.PRODUCT supplies the brand field and Build.VERSION.RELEASE the
                // OS version.
                NetWorkUtil.sentPostRequest(context, params, "/device/register", NetWorkUtil.DEFAULT_TIMEOUT, netWorkCallback);
            } else {
                /* 本地缓存的有信息 */
                if (searchListener != null) {
                    // On the cached path only searchListener is called, and a null searchListener
                    // means no callback fires at all.
                    searchListener.onDeviceInformation(deviceInformationBean);
                }
            }
        } catch (Exception e) {
            // Catches every exception in this method, including a null context or a missing
            // telephony service. Each one is reported through the network callback as its string
            // form.
            if (netWorkCallback != null) {
                netWorkCallback.onException(e.toString());
            }
        }
    }

    /**
     * /favorites/add					【发消息到我的收藏夹】
     *
     * @param params
     * @param listener
     */
    public void favoritesAddRequest(Map<String, String> params, final NewsNetWorkCallback listener) {
        // The caller supplies the full map, including any token. Nothing is added here, and the
        // reply goes straight to the caller's callback.
        NetWorkUtil.sentPostRequest(DBOptions.getContext(), params, "/favorites/add", NetWorkUtil.DEFAULT_TIMEOUT, listener);
    }

    /**
     * /favorites/delete					【从我的收藏夹删除消息】
     *
     * @param id 消息id
     * @param listener
     */
    public void favoritesDeleteMessageRequest(String id, final NewsNetWorkCallback listener) {
        // Deletes one favorite by its message id. The current user's token is added, so a
        // logged-in user is required.
        Map<String, String> params = new HashMap<>();
        params.put("id", id);
        params.put("token", AppUtils.getInstance().getCurrentUser().getUser_token());
        NetWorkUtil.sentPostRequest(DBOptions.getContext(), params, "/favorites/delete", NetWorkUtil.DEFAULT_TIMEOUT, listener);
    }

    /**
     * 获取好友的userid和版本号
     *
     * @param context
     * @param listener
     */
    public void friendsRequest(Context context, final NewsNetWorkCallback listener) {

        // Asks for friend changes since the locally saved version. A missing version (-1) is sent
        // as "0" and any other value as its decimal string, for example 5 becomes "5".
        int version = SPUtil.queryFriendsVersion(context);
        Map<String, String> params = new HashMap<>();
        params.put("version", version == -1 ? "0" : version + "");
        NetWorkUtil.sentGetRequest(context, params, "/contacts/friends", NetWorkUtil.DEFAULT_TIMEOUT, listener);
    }

    /**
     * 获取聊天组列表
     *
     * @param listener
     */
    public void getAllChatRoomRequest(final AllChatRoomListener listener) {
        /* /room/list						【获取聊天组列表】 */
        final DBUserEntity currentUser = AppUtils.getInstance().getCurrentUser();
        // currentUser is final so the background thread below can use its id, nickname and token.
        Map<String, String> params = new HashMap<>();
        params.put("token", currentUser.getUser_token());
        NetWorkUtil.sentGetRequest(DBOptions.getContext(), params, "/room/list", NetWorkUtil.DEFAULT_TIMEOUT, new NewsNetWorkCallback() {
            @Override
            public void onCompleted(final String json) {
                // Parsing, database writes and per-member friend lookups run on a new thread. As a
                // result, listener.onCompleted and the JSON-error onException are invoked off the
                // network callback's thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            // The anonymous TypeToken subclass keeps the generic
                            // ArrayList<DBChatRoom> type, so the rooms array deserialises into
                            // typed objects.
                            Type userConversationBeanType = new TypeToken<ArrayList<DBChatRoom>>() {
                            }.getType();

                            List<DBChatRoom> rooms = (List<DBChatRoom>) JsonUtils.getInstance().fromJsonType(jsonObject.getString("rooms"), userConversationBeanType);
                            List<DBChatRoom> roomList = new ArrayList<>();
                            // A null or empty rooms array still reaches onCompleted, as an empty
                            // list.
                            if (rooms != null && rooms.size() > 0) {
                                DaoSession daoSession = DaoMasterdbUtil.getInstanceXMPP();
                                for (DBChatRoom room : rooms) {
                                    // saveChatRoom is called before the display-name fallback
                                    // below runs for that room.
                                    RoomDaoUtil.saveChatRoom(room, daoSession);
                                    /* 群没有名称时用成员昵称拼接 */
                                    if (TextUtils.isEmpty(room.getName())) {
                                        if (room.getUserids() != null && room.getUserids().length > 0) {
                                            StringBuffer nameBuffer = new StringBuffer();
                                            for (String userid : room.getUserids()) {
                                                if (userid.equals(currentUser.getUser_userid())) {
                                                    nameBuffer.append(currentUser.getUser_nickname() + "、");
                                                } else {
                                                    // Looks up each non-self member in the local friends
                                                    // table. unique() returns null when there is no row
                                                    // for that id.
                                                    MyFriendsEntity friendsEntity = DaoMasterdbUtil.getInstanceXMPP().getMyFriendsEntityDao().queryBuilder()
                                                            .where(MyFriendsEntityDao.Properties.Userid.eq(userid)).build().unique();
                                                    if (friendsEntity != null) {
                                                        nameBuffer.append(friendsEntity.getNickname() + "、");
                                                    }
                                                }
                                            }
                                            // If no member could be named, the current user's
                                            // mobile number becomes the room name.
                                            if (TextUtils.isEmpty(nameBuffer.toString())) {
                                                room.setName(AppUtils.getInstance().getCurrentUser().getUser_mobile());
                                            } else {
                                                // Drops the trailing separator. For members [me
                                                // "Bo", friend "Ann", unknown X], the buffer holds
                                                // "Bo、Ann、" and the name becomes "Bo、Ann".
                                                room.setName(nameBuffer.toString().substring(0, nameBuffer.toString().length() - 1));
                                            }
                                        } else {
                                            // Rooms with no member ids at all also fall back to
                                            // the current user's mobile number.
                                            room.setName(AppUtils.getInstance().getCurrentUser().getUser_mobile());
                                        }

                                    }
                                    roomList.add(room);
                                }
                            }
                            if (listener != null) {
                                listener.onCompleted(roomList);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (listener != null) {
                                listener.onException(e.toString());
                            }
                        }
                    }
                }).start();
            }

            @Override
            public void onError(int code, String msg) {
                if (listener != null) {
                    listener.onException(msg);
                }
            }

            @Override
            public void onException(String error) {
                if (listener != null) {
                    listener.onException(error);
                }
            }
        });
    }

    /**
     * 获取所有的好友信息
     *
     * @param listener
     */
    public void getAllContactsListRequest(final GetAllContactsListListener listener) {
        // Sends the saved friends version, with -1 mapped to "0", so the server can return changes
        // since that version.
        int version = SPUtil.queryFriendsVersion(DBOptions.getContext());
        Map<String, String> params = new HashMap<>();
        params.put("version", version == -1 ? "0" : version + "");
        NetWorkUtil.sentGetRequest(DBOptions.getContext(), params, "/contacts/friends", NetWorkUtil.DEFAULT_TIMEOUT, new NewsNetWorkCallback() {
            @Override
            public void onCompleted(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String friends = jsonObject.getString("friends");
                    // The server's new version is saved before the friend list is examined. It is
                    // saved even when friends is "null" or a later step fails.
                    int version = jsonObject.getInt("version");
                    SPUtil.saveFriendsVersion(DBOptions.getContext(), version);
                    LogUtil.logDebug(TAG, "----------" + friends);
                    // For a JSON null value, Android's JSONObject.getString returns the text
                    // "null". Comparing with "null" therefore detects an empty friends field,
                    // which is then reported as onException("null").
                    if (!friends.equals("null")) {
                        Type userConversationBeanType = new TypeToken<ArrayList<MyFriendsEntity>>() {
                        }.getType();
                        List<MyFriendsEntity> myFriendsEntities = (List<MyFriendsEntity>) JsonUtils.getInstance().fromJsonType(friends, userConversationBeanType);
                        List<DBContacts> myFriendsList = new ArrayList<>();
                        for (MyFriendsEntity friendsEntity : myFriendsEntities) {
                            // Each friend is written to the chat database before it is converted
                            // to the DBContacts form handed to the listener.
                            DaoMasterdbUtil.getInstanceXMPP().getMyFriendsEntityDao().insertOrReplaceInTx(friendsEntity);
                            DBContacts friendsBean = ContactsConverter.getInstance().toContacts(friendsEntity);
                            myFriendsList.add(friendsBean);
                        }
                        /* 排序 */
                        Collections.sort(myFriendsList, new ContactsComparator());
                        if (listener != null) {
                            listener.onCompleted(myFriendsList);
                        }
                    } else {
                        if (listener != null) {
                            listener.onException("null");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onException(e.toString());
                    }
                }
            }

            @Override
            public void onError(int code, String msg) {
                if (listener != null) {
                    listener.onError(code, msg);
                }
            }

            @Override
            public void onException(String error) {
                if (listener != null) {
                    listener.onException(error);
                }
            }
        });
    }

    /**
     * 获取好友详细信息
     *
     * @param userid
     * @param areacode
     * @param mobile
     * @param listener
     */

    public void getContactsDetalisRequest(String userid, String areacode, String mobile, final GetContactsDetalisListener listener) {
        // A non-empty userid selects lookup by id; otherwise lookup by mobile and area code is
        // used. The choice is kept in a final copy so the callback knows which reply shape to
        // expect.
        String url;
        boolean isMobileContacts = false;
        Map<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(userid)) {
            params.put("id", userid);
            url = "/contacts/profile";
        } else {
            params.put("mobile", mobile);
            params.put("areacode", areacode);
            url = "/contacts/mobileprofile";
            isMobileContacts = true;
        }
        final boolean finalIsMobileContacts = isMobileContacts;
        NetWorkUtil.sentGetRequest(DBOptions.getContext(), params, url, NetWorkUtil.DEFAULT_TIMEOUT, new NewsNetWorkCallback() {
            @Override
            public void onError(int code, String msg) {
                if (listener != null) {
                    listener.onError(code, msg);
                }
            }

            @Override
            public void onCompleted(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    MyFriendsEntity friendsEntity;
                    String contacts = jsonObject.getString("contacts");
                    // The two endpoints reply differently: the mobile lookup returns one contact
                    // object, while the id lookup returns an array, of which only the first
                    // element is used.
                    if (finalIsMobileContacts) {
                        friendsEntity = JsonUtils.getInstance().fromJson(contacts, MyFriendsEntity.class);
                    } else {
                        Type userConversationBeanType = new TypeToken<ArrayList<MyFriendsEntity>>() {
                        }.getType();
                        List<MyFriendsEntity> myFriendsList = (List<MyFriendsEntity>) JsonUtils.getInstance().fromJsonType(contacts, userConversationBeanType);
                        if (myFriendsList != null && myFriendsList.size() > 0) {
                            friendsEntity = myFriendsList.get(0);
                        } else {
                            friendsEntity = null;
                        }
                    }
                    // The contact is stored in the friends table only inside this listener != null
                    // branch. A call with a null listener fetches the contact but saves nothing.
                    if (listener != null) {
                        if (friendsEntity != null) {
                            DaoMasterdbUtil.getInstanceXMPP().getMyFriendsEntityDao().insertOrReplace(friendsEntity);
                            listener.onCompleted(ContactsConverter.getInstance().toContacts(friendsEntity));
                        } else {
                            // An empty array or an unparseable contact ends here, with the HTTP
                            // call itself having succeeded.
                            listener.onException("Servers Not Found Contacts Detalis");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onException(e.toString());
                    }
                }
            }

            @Override
            public void onException(String error) {
                if (listener != null) {
                    listener.onException(error);
                }
            }
        });
    }

    /**
     * /favorites/list					【获取我的收藏夹列表】
     *
     * @param type     NEWS 对应 1，MORE 对应 2，BEFORE 对应 3
     * @param favoriid 作为参照的收藏消息id
     * @param listener
     */
    public void getFavoritsMessageRequest(DBRefreshType type, String favoriid, final GetFavoritsMessageListener listener) {
        // Maps the refresh direction to the server's numeric code. A null or other type leaves
        // favoriType as "", which is still sent.
        String favoriType = "";
        if (DBRefreshType.NEWS == type) {
            favoriType = "1";
        } else if (DBRefreshType.MORE == type) {
            favoriType = "2";
        } else if (DBRefreshType.BEFORE == type) {
            favoriType = "3";
        }
        Map<String, String> params = new HashMap<>();
        params.put("type", favoriType);
        // favoriid is the reference message the page is fetched relative to.
        params.put("id", favoriid);
        NetWorkUtil.sentGetRequest(DBOptions.getContext(), params, "/favorites/list", NetWorkUtil.DEFAULT_TIMEOUT, new NewsNetWorkCallback() {
            @Override
            public void onCompleted(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String favorites = jsonObject.getString("favorites");
                    Type userConversationBeanType = new TypeToken<ArrayList<DBFavorite>>() {
                    }.getType();
                    // Parses the favorites array into typed DBFavorite objects with a TypeToken.
                    List<DBFavorite> myFriendsEntities = (List<DBFavorite>) JsonUtils.getInstance().fromJsonType(favorites, userConversationBeanType);
                    List<DBFavorite> favoriteMessageList = new ArrayList<>();
                    // Each parsed favorite is copied into a new list. A null parse result gives an
                    // empty list rather than an exception.
                    if (myFriendsEntities != null) {
                        for (DBFavorite db : myFriendsEntities) {
                            db.setMessage(db.getMessage());
                            db.setUserid(db.getUserid());
                            db.setRoomid(db.getRoomid());
                            db.setTime(db.getTime());
                            favoriteMessageList.add(db);
                        }
                    }
                    if (listener != null) {
                        listener.onCompleted(favoriteMessageList);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onException(e.toString());
                    }
                }
            }

            @Override
            public void onError(int code, String msg) {
                if (listener != null) {
                    listener.onError(code, msg);
                }
            }

            @Override
            public void onException(String error) {
                if (listener != null) {
                    listener.onException(error);
                }
            }
        });
    }

    /**
     * 获取新的联系人
     *
     * @param listener
     */
    public void getFriendsInfoRequest(final GetNewContactsListListener listener) {
        /* 数据库查询，然后用用户的ID构造请求数据，然后修改数据库，做缓存 */
        final DaoSession daoSession = DaoMasterdbUtil.getInstanceXMPP();
        // Loads all locally stored contact requests, newest InsertTime first. This order is also
        // the order of the list handed to the listener.
        List<FriendsEntity> friendsEntities = daoSession.getFriendsEntityDao().queryBuilder().orderDesc(FriendsEntityDao.Properties.InsertTime).build().list();

        // With nothing stored, the listener receives null rather than an empty list, and no
        // request is made.
        if (friendsEntities == null || friendsEntities.size() == 0) {
            if (listener != null) {
                listener.onCompleted(null);
            }
        } else {
            final DBUserEntity userEntity = AppUtils.getInstance().getCurrentUser();
            StringBuffer sb = new StringBuffer();
            for (FriendsEntity clickFriendsEntity : friendsEntities) {
                String userId = clickFriendsEntity.getUserid();
                // Entries whose id contains the current user's id are left out of the request.
                if (!userId.contains(userEntity.getUser_userid())) {
                    // Ids longer than 32 characters are cut to their first 32, for example a
                    // 40-character id sends only its first 32.
                    if (userId.length() > 32) {
                        // Each id is quoted and followed by a comma. For ids a and b this builds
                        // "a","b", and the trailing comma is removed below.
                        sb.append("\"" + userId.substring(0, 32) + "\",");
                    } else {
                        sb.append("\"" + userId + "\",");
                    }
                }
            }
            String userId_s = "";
            if (sb.length() > 0) {
                userId_s = sb.substring(0, sb.length() - 1);
            }
            // If every entry was filtered out, no request is sent and no listener callback fires.
            if (!userId_s.isEmpty()) {
                Map<String, String> params = new HashMap<>();
                // The id list goes out as a bare comma-separated list of quoted ids, without
                // surrounding brackets.
                params.put("id", userId_s);
                NetWorkUtil.sentGetRequest(DBOptions.getContext(), params, "/contacts/profile", NetWorkUtil.DEFAULT_TIMEOUT, new NewsNetWorkCallback() {
                    @Override
                    public void onError(int code, String msg) {
                        if (listener != null) {
                            listener.onError(code, msg);
                        }
                    }

                    @Override
                    public void onCompleted(String json) {
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            String contacts = jsonObject.getString("contacts");
                            Type userConversationBeanType = new TypeToken<ArrayList<FriendsEntity>>() {
                            }.getType();
                            List<FriendsEntity> requestFriendsEntities = (List<FriendsEntity>) JsonUtils.getInstance().fromJsonType(contacts, userConversationBeanType);
                            if (requestFriendsEntities != null) {
                                if (requestFriendsEntities.size() > 0) {
                                    for (FriendsEntity friendsEntity : requestFriendsEntities) {
                                        // Keeps the locally owned InsertTime and IsLook values
                                        // from the stored row. The server copy would otherwise
                                        // overwrite them and reset the ordering and read state.
                                        FriendsEntity friendsEntity1 = daoSession.getFriendsEntityDao().queryBuilder()
                                                .where(FriendsEntityDao.Properties.Userid.eq(friendsEntity.getUserid())).build().unique();
                                        if (friendsEntity1 != null) {
                                            friendsEntity.setInsertTime(friendsEntity1.getInsertTime());
                                            friendsEntity.setIsLook(friendsEntity1.getIsLook());
                                        }
                                        daoSession.getFriendsEntityDao().insertOrReplace(friendsEntity);
                                    }
                                    if (listener != null) {
                                        List<DBContacts> contactsList = new ArrayList<>();
                                        // The listener gets the rows loaded before the request,
                                        // not the refreshed entities just saved. Their contents
                                        // reflect the earlier local copies.
                                        for (FriendsEntity friendsEntity : friendsEntities) {
                                            DBContacts contacts1 = ContactsConverter.getInstance().toContacts(friendsEntity);
                                            contactsList.add(contacts1);
                                        }
                                        listener.onCompleted(contactsList);
                                    }
                                    // Only after the listener has the list is each stored row
                                    // marked as seen. The listener therefore observes the earlier
                                    // IsLook values.
                                    for (FriendsEntity friendsEntity : friendsEntities) {
                                        FriendsEntity storedEntity = daoSession.getFriendsEntityDao().queryBuilder()
                                                .where(FriendsEntityDao.Properties.Userid.eq(friendsEntity.getUserid())).build().unique();
                                        if (storedEntity != null) {
                                            storedEntity.setIsLook(true);
                                            daoSession.getFriendsEntityDao().insertOrReplace(storedEntity);
                                        }
                                    }
                                    // Leaves the callback so the "Servers Not Found Contacts"
                                    // fallback below is reached only when the parse result was
                                    // null or empty.
                                    return;
                                }
                            }
                            if (listener != null) {
                                listener.onException("Servers Not Found Contacts");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (listener != null) {
                                listener.onException(e.toString());
                            }
                        }
                    }

                    @Override
                    public void onException(String error) {
                        if (listener != null) {
                            listener.onException(error);
                        }
                    }
                });
            }
        }
    }

    /**
     * 获取图像验证码
     *
     * @param devicetoken
     * @param listener
     */
    public void getImgCodeRequest(String devicetoken, final ImgCodeListener listener) {

        // POSTs the device token to /captcha and hands the raw reply to the listener without
        // parsing it.
        Map<String, String> params = new HashMap<>();
        params.put("devicetoken", devicetoken);
        NetWorkUtil.sentPostRequest(DBOptions.getContext(), params, "/captcha", NetWorkUtil.DEFAULT_TIMEOUT, new NewsNetWorkCallback() {
            @Override
            public void onCompleted(String json) {
                if (listener != null) {
                    listener.onCompleted(json);
                }
            }

            @Override
            public void onError(int code, String msg) {
                if (listener != null) {
                    listener.onError(code, msg);
                }
            }

            @Override
            public void onException(String error) {
                if (listener != null) {
                    listener.onException(error);
                }
            }
        });
    }

    /**
     * 通过扫描二维码获取好友信息
     *
     * @param qrcodeUrl
     * @param listener
     */
    public void getQRCodeDBContactsRequest(String qrcodeUrl, final GetQRCodeDBContactsListener listener) {
        final Map<String, String> params = new HashMap<>();
        // Only the profile query parameter of the scanned link is used. If it is absent,
        // getQueryParameter returns null and that null is put into the map.
        Uri uri = Uri.parse(qrcodeUrl);
        /* 取二维码链接中的 profile 参数 */
        params.put("profile", uri.getQueryParameter("profile"));
        NetWorkUtil.sentGetRequest(DBOptions.getContext(), params, "/user/profile", NetWorkUtil.DEFAULT_TIMEOUT, new NewsNetWorkCallback() {
            @Override
            public void onCompleted(String json) {
                // The whole reply body is parsed as a FriendsBean and converted to DBContacts for
                // the listener.
                FriendsBean friendsBean = JsonUtils.getInstance().fromJson(json, FriendsBean.class);
                if (friendsBean != null) {
                    if (listener != null) {
                        listener.onCompleted(ContactsConverter.getInstance().toContacts(friendsBean));
                    }
                } else {
                    if (listener != null) {
                        listener.onException("Result Is Null");
                    }
                }
            }

            @Override
            public void onError(int code, String msg) {
                if (listener != null) {
                    listener.onError(code, msg);
                }
            }

            @Override
            public void onException(String error) {
                if (listener != null) {
                    listener.onException(error);
                }
            }
        });
    }

    /**
     * 通过邀请码进入群
     *
     * @param profile
     * @param share
     * @param listener
     */
    public void joinChatRoomQRCodeProfileRequest(final String profile, final String share, final JoinChatRoomListener listener) {
        final Map<String, String> params = new HashMap<>();
        // profile identifies the room and share identifies who shared it. The reply carries both
        // the room and the sharing user.
        params.put("profile", profile);
        params.put("share", share);
        NetWorkUtil.sentGetRequest(DBOptions.getContext(), params, "/room/qrcode/profile", NetWorkUtil.DEFAULT_TIMEOUT, new NewsNetWorkCallback() {
            @Override
            public void onCompleted(String json) {
                try {
                    DBUserEntity currentUser = AppUtils.getInstance().getCurrentUser();
                    JSONObject jsonObject = new JSONObject(json);
                    // shareuser is read as a string and parsed again as its own object. Its id and
                    // nickname are later passed on for the share broadcast.
                    JSONObject userObject = new JSONObject(jsonObject.getString("shareuser"));
                    final String userid = userObject.getString("id");
                    final String nickName = userObject.getString("nickname");
                    DBChatRoom room = JsonUtils.getInstance().fromJson(jsonObject.getString("room"), DBChatRoom.class);
                    // If the current user is already a member, the listener gets
                    // onExistentChatRoom and nothing is saved or joined. room.getUserids() is
                    // dereferenced, so the room must include a member array.
                    for (int i = 0; i < room.getUserids().length; i++) {
                        if (room.getUserids()[i].equals(currentUser.getUser_userid())) {
                            if (listener != null) {
                                listener.onExistentChatRoom();
                            }
                            return;
                        }
                    }
                    // The room is saved locally before joining. The join request then adds only
                    // the current user's id.
                    RoomDaoUtil.saveChatRoom(room, DaoMasterdbUtil.getInstanceXMPP());
                    List<String> userids = new ArrayList<>();
                    userids.add(currentUser.getUser_userid());
                    // Hands off to joinChatRoomRequest, which reports failures to the same
                    // listener and parks it under the room id on success.
                    joinChatRoomRequest(userids, room, userid, nickName, listener);
                } catch (JSONException e) {
                    if (listener != null) {
                        listener.onException(e.toString());
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int code, String msg) {
                if (listener != null) {
                    listener.onException(msg);
                }
            }

            @Override
            public void onException(String error) {
                if (listener != null) {
                    listener.onException(error);
                }
            }
        });
    }

    /**
     * 离开聊天群
     *
     * @param roomId
     * @param listener
     */
    public void leaveChatRoomRequest(final String roomId, final LeaveChatRoomListener listener) {
        final DBUserEntity currentUser = AppUtils.getInstance().getCurrentUser();
        // Leaving is a removemember call with a one-element list holding the current user's id,
        // serialised as a JSON array string.
        List<String> userids = new ArrayList<>();
        userids.add(currentUser.getUser_userid());
        String user_ids = new JSONArray(userids).toString();

        final Map<String, String> params = new HashMap<>();
        params.put("token", currentUser.getUser_token());
        params.put("userids", user_ids);
        params.put("roomid", roomId);

        NetWorkUtil.sentPostRequest(DBOptions.getContext(), params, "/room/removemember", NetWorkUtil.DEFAULT_TIMEOUT, new NewsNetWorkCallback() {
            @Override
            public void onError(int code, String msg) {
                if (listener != null) {
                    listener.onException(msg);
                }
            }

            @Override
            public void onCompleted(String json) {
                // The group's XMPP address is the room id on the muc subdomain, for example room
                // "r1" becomes "r1@muc." plus the domain.
                String jid = roomId + "@muc." + XmppConnectionManager.DOMAIN;

                // Same 60-second watchdog as adding a friend by mobile, keyed by room id. It fails
                // and removes the parked listener if no leave receipt has cleared it by then.
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (ListenerRegistry.getLeaveChatRoomListeners().get(roomId) != null) {
                            ListenerRegistry.getLeaveChatRoomListeners().get(roomId).onException("Not Received Leave Chat Room Receipt Message");
                            ListenerRegistry.getLeaveChatRoomListeners().remove(roomId);
                        }
                        timer.cancel();
                    }
                }, 60 * 1000);

                // The listener is parked, not called. Success is expected to be reported by
                // whatever later reads ListenerRegistry for this room id.
                ListenerRegistry.getLeaveChatRoomListeners().put(roomId, listener);
                // Sends unavailable presence to the room to leave it over XMPP. If it is not sent,
                // the listener fails at once and its entry is removed, so the timer finds nothing.
                boolean isSuccess = XmppConnectionManager.getInstance().sendPresence(jid, Presence.Type.unavailable);
                if (!isSuccess) {
                    listener.onException("send Leave Chat Room Message Fail");
                    ListenerRegistry.getLeaveChatRoomListeners().remove(roomId);
                }
            }

            @Override
            public void onException(String error) {
                if (listener != null) {
                    listener.onException(error);
                }
            }
        });
    }

    /**
     * 登陆请求
     *
     * @param apptoken
     * @param areaCode
     * @param mobile
     * @param password
     * @param listener
     */

    public void loginRequest(String apptoken, String areaCode, String mobile, String password, final LoginListener listener) {

        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("password", password);
        params.put("areacode", areaCode);
        params.put("apptoken", apptoken);
        // Always sends "android" as the platform.
        params.put("platform", "android");
        NetWorkUtil.sentPostRequest(DBOptions.getContext(), params, "/login", NetWorkUtil.DEFAULT_TIMEOUT, new NewsNetWorkCallback() {
            @Override
            public void onCompleted(String json) {

                // The reply is parsed twice: once as SQLUserBean for the profile, and once as raw
                // JSON to pull out the optional "third" field.
                SQLUserBean sqlUserBean = JsonUtils.getInstance().fromJson(json, SQLUserBean.class);
                String third = null;
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // getString throws when "third" is missing. The catch leaves third as null, so
                    // login continues without it.
                    third = jsonObject.getString("third");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (sqlUserBean != null) {
                    DBUserEntity userEntity = new DBUserEntity();
                    // Flattens the nested config, secretary and user sections into one
                    // DBUserEntity row. These getters are dereferenced directly, so each section
                    // must be present in the reply.
                    userEntity.setConfig_domain(sqlUserBean.getConfig().getDomain());
                    userEntity.setConfig_port(sqlUserBean.getConfig().getPort());
                    userEntity.setConfig_serverip(sqlUserBean.getConfig().getServerip());
                    userEntity.setSecretary_avatar(sqlUserBean.getSecretary().getAvatar());
                    userEntity.setSecretary_userid(sqlUserBean.getSecretary().getUserid());
                    userEntity.setTime(sqlUserBean.getTime());
                    userEntity.setTradingday(sqlUserBean.getTradingday());
                    userEntity.setUser_areacode(sqlUserBean.getUser().getAreacode());
                    userEntity.setUser_avatar(sqlUserBean.getUser().getAvatar());
                    userEntity.setUser_birthdate(sqlUserBean.getUser().getBirthdate());
                    userEntity.setUser_email(sqlUserBean.getUser().getEmail());
                    userEntity.setUser_gender(sqlUserBean.getUser().getGender());
                    userEntity.setUser_location(sqlUserBean.getUser().getLocation());
                    userEntity.setUser_mobile(sqlUserBean.getUser().getMobile());
                    userEntity.setUser_name(sqlUserBean.getUser().getName());
                    userEntity.setUser_nickname(sqlUserBean.getUser().getNickname());
                    userEntity.setUser_signature(sqlUserBean.getUser().getSignature());
                    userEntity.setUser_token(sqlUserBean.getUser().getToken());
                    userEntity.setUser_userid(sqlUserBean.getUser().getUserid());
                    // The "third" JSON is stored as the entity's extension only when present and
                    // non-empty.
                    if (!TextUtils.isEmpty(third)) {
                        userEntity.setExtJson(third);
                    }
                    /* 存入本地数据库 */
                    DaoMasterdbUtil.getInstanceUser().getDBUserEntityDao().insertOrReplace(userEntity);
                    if (listener != null) {
                        /* 本地未保存过时记录secretary信息 */
                        if (SPUtil.querySecretary(DBOptions.getContext()) == -1) {
                            SPUtil.saveSecretary(DBOptions.getContext(), userEntity.getTime(), userEntity.getUser_userid());
                        }
                        // The user is re-read through DBClient after the insert rather than
                        // handing back the local userEntity.
                        listener.onCompleted(DBClient.getInstance().getCurrentUser());
                    }
                } else {
                    if (listener != null) {
                        listener.onException("Null exception");
                    }
                }
            }

            @Override
            public void onError(int code, String msg) {
                if (listener != null) {
                    listener.onError(code, msg);
                }
            }

            @Override
            public void onException(String error) {
                if (listener != null) {
                    listener.onException(error);
                }
            }
        });
    }

    /**
     * 注册
     *
     * @param apptoken
     * @param areaCode
     * @param mobile
     * @param password
     * @param newsNetworkCallback
     */
    public void registerRequest(String apptoken, String areaCode, String mobile, String password, String smsCode, NewsNetWorkCallback newsNetworkCallback) {
        // Posts a new account to /register. The SMS code is optional, and the reply goes unchanged
        // to the caller's callback.
        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("password", password);
        params.put("areacode", areaCode);
        params.put("apptoken", apptoken);
        if (!TextUtils.isEmpty(smsCode)) {
            /* 短信验证码为空时不传 */
            params.put("smscode", smsCode);
        }
        NetWorkUtil.sentPostRequest(DBOptions.getContext(), params, "/register", NetWorkUtil.DEFAULT_TIMEOUT, newsNetworkCallback);
    }

    /**
     * 移除群成员
     *
     * @param roomId
     * @param selectedMemberList
     */
    public void removeMembersToChatRoomRequest(final String roomId, final List<DBMember> selectedMemberList, final RemoveMembersToChatRoomListener listener) {
        /* /room/removemember					【移除群成员】
		必填参数
		token	用户token
		userids	群成员用户ID的可变长度数组   ["userid1","userid2"]
		roomid	群聊ID
*/
        final DBUserEntity currentUser = AppUtils.getInstance().getCurrentUser();
        // Needs a logged-in user; the token authorises the removal, and the removed ids are sent
        // as a JSON string.
        Map<String, String> params = new HashMap<>();
        params.put("token", currentUser.getUser_token());
        params.put("userids", MemberTextUtil.getInstance().getUserIdsJson(selectedMemberList, false));
        params.put("roomid", roomId);
        NetWorkUtil.sentPostRequest(DBOptions.getContext(), params, "/room/removemember", NetWorkUtil.DEFAULT_TIMEOUT, new NewsNetWorkCallback() {
            @Override
            public void onError(int code, String msg) {
                if (listener != null) {
                    listener.onException(msg);
                }
            }

            @Override
            public void onCompleted(String json) {
                /* 发送一条消息（对方不显示）发送其他的文字群成员处理 */
                RoomDaoUtil.removeRoomUsers(roomId, MemberTextUtil.getInstance().getUserIds(selectedMemberList), DaoMasterdbUtil.getInstanceXMPP());
                final String messageId = IdGenerator.nextId();
                // Same control-message scheme as adding members, with action "removeuserfromroom".
                // This path puts nothing in MemberListCache.
                String controlInfo = JsonMessageBuilder.getInstance().memberInfoJson(selectedMemberList, currentUser, messageId, "removeuserfromroom", roomId);
                // As with adding members, the listener's outcome follows delivery of this group
                // message, not the HTTP reply.
                MessageSender.getInstance().sendTextMessage(MemberTextUtil.getInstance().getRemoveText(selectedMemberList), roomId, true, false, controlInfo, "info", "", DBChatType.GROUP_CHAT, MessageSender.getInstance().createSendBean(messageId, new SendXMPPMessageListener() {
                    @Override
                    public void onBeingSend(DBMessage message) {

                    }

                    @Override
                    public void onCompleted(DBMessage message) {
                        if (listener != null) {
                            listener.onCompleted();
                        }
                    }

                    @Override
                    public void onException(String error, DBMessage message) {
                        if (listener != null) {
                            listener.onException(error);
                        }
                    }
                }, null));
                // Called for the room after the send has been started, matching the add-members
                // flow.
                RoomDaoUtil.reserved(roomId);
            }

            @Override
            public void onException(String error) {
                if (listener != null) {
                    listener.onException(error);
                }
            }
        });
    }

    /**
     * 搜索好友详情
     *
     * @param mobile
     * @param listener
     */
    public void searchContactsByMobileRequest(String mobile, final SingleContactsListener listener) {

        Map<String, String> params = new HashMap<>();
        // Searches by mobile number alone; no area code or token is sent.
        params.put("mobile", mobile);
        NetWorkUtil.sentGetRequest(DBOptions.getContext(), params, "/contacts/search", NetWorkUtil.DEFAULT_TIMEOUT, new NewsNetWorkCallback() {
            @Override
            public void onCompleted(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String contacts = jsonObject.getString("contacts");
                    // A JSON null contacts field arrives as the text "null" and is treated the
                    // same as an empty result.
                    if (!contacts.equals("null")) {
                        Type userConversationBeanType = new TypeToken<ArrayList<DBContacts>>() {
                        }.getType();
                        List<DBContacts> myFriendsList = (List<DBContacts>) JsonUtils.getInstance().fromJsonType(contacts, userConversationBeanType);
                        if (myFriendsList != null && myFriendsList.size() > 0) {
                            if (listener != null) {
                                // Only the first match is returned, even if the server lists
                                // several.
                                listener.onCompleted(myFriendsList.get(0));
                            }
                        } else {
                            if (listener != null) {
                                // A missing user is reported through onError with code -100001 and
                                // the message "user does not exist", not through onException.
                                listener.onError(-100001, "该用户不存在");
                            }
                        }
                    } else {
                        if (listener != null) {
                            listener.onError(-100001, "该用户不存在");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onException(e.toString());
                    }
                }
            }

            @Override
            public void onError(int code, String msg) {
                if (listener != null) {
                    listener.onError(code, msg);
                }
            }

            @Override
            public void onException(String error) {
                if (listener != null) {
                    listener.onException(error);
                }
            }
        });
    }

    /**
     * 发送修改密码短信验证码请求
     *
     * @param apptoken
     * @param areaCode
     * @param mobile
     * @param imgcode
     * @param newsNetworkCallback
     */
    public void sendChangePasswordSMSCodeRequest(String apptoken, String areaCode, String mobile, String imgcode, NewsNetWorkCallback newsNetworkCallback) {
        // Uses the same /resetpassword/smscode endpoint and parameters as
        // sendForgetSMSCodeRequest.
        Map<String, String> params = new HashMap<>();
        params.put("areacode", areaCode);
        params.put("mobile", mobile);
        params.put("apptoken", apptoken);

        if (!TextUtils.isEmpty(imgcode)) {
            /* 没有图片验证码 可以不传 */
            params.put("imgcode", imgcode);
        }

        NetWorkUtil.sentGetRequest(DBOptions.getContext(), params, "/resetpassword/smscode", NetWorkUtil.DEFAULT_TIMEOUT, newsNetworkCallback);
    }

    /**
     * 忘记密码
     *
     * @param apptoken
     * @param areaCode
     * @param mobile
     * @param password
     * @param smsCode
     * @param newsNetworkCallback
     */
    public void sendForgetPasswordRequest(String apptoken, String areaCode, String mobile, String password, String smsCode, NewsNetWorkCallback newsNetworkCallback) {
        // Posts the new password to /resetpassword. The SMS code proves ownership of the mobile
        // number.
        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("password", password);
        params.put("areacode", areaCode);
        params.put("apptoken", apptoken);
        if (!TextUtils.isEmpty(smsCode)) {
            /* 短信验证码为空时不传 */
            params.put("smscode", smsCode);
        }
        NetWorkUtil.sentPostRequest(DBOptions.getContext(), params, "/resetpassword", NetWorkUtil.DEFAULT_TIMEOUT, newsNetworkCallback);
    }

    /**
     * 忘记密码发送短信验证请求
     *
     * @param apptoken
     * @param areaCode
     * @param mobile
     * @param newsNetworkCallback
     */
    public void sendForgetSMSCodeRequest(String apptoken, String areaCode, String mobile, String imgCode, NewsNetWorkCallback newsNetworkCallback) {
        // Requests the SMS code needed by the password reset. apptoken is sent instead of a user
        // token, so no login is needed.
        Map<String, String> params = new HashMap<>();
        params.put("areacode", areaCode);
        params.put("mobile", mobile);
        params.put("apptoken", apptoken);
        if (!TextUtils.isEmpty(imgCode)) {
            /* 没有图片验证码 可以不传 */
            params.put("imgcode", imgCode);
        }
        NetWorkUtil.sentGetRequest(DBOptions.getContext(), params, "/resetpassword/smscode", NetWorkUtil.DEFAULT_TIMEOUT, newsNetworkCallback);
    }

    /**
     * 发送注册短信验证码请求
     *
     * @param apptoken
     * @param areaCode
     * @param mobile
     * @param newsNetworkCallback
     */
    public void sendRegisterSMSCodeRequest(String apptoken, String areaCode, String mobile, String imgCode, NewsNetWorkCallback newsNetworkCallback) {
        // Requests the SMS code for registration from /register/smscode. Like the other code
        // requests, it takes an optional image captcha.
        Map<String, String> params = new HashMap<>();
        params.put("areacode", areaCode);
        params.put("mobile", mobile);
        params.put("apptoken", apptoken);
        if (!TextUtils.isEmpty(imgCode)) {
            /* 没有图片验证码 可以不传 */
            params.put("imgcode", imgCode);
        }
        NetWorkUtil.sentGetRequest(DBOptions.getContext(), params, "/register/smscode", NetWorkUtil.DEFAULT_TIMEOUT, newsNetworkCallback);
    }

}
