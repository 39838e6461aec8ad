/*
 * Runs the app's XMPP session as a started Android service, bridging the connection manager, the
 * local greenDAO store and the app's REST endpoints. Each start registers local receivers,
 * installs the service as connection and stanza listener, reads the signed-in user, loads contact
 * details and then retries the XMPP login every 5 seconds until it succeeds. On authentication it
 * joins the server's room list, syncs friends and their history, greets the secretary account once
 * and notifies registered listeners. Incoming presence and error stanzas update stored friends,
 * rooms and messages and resolve one-shot listeners held in ListenerRegistry. Nearly every
 * callback reads the shared currentUser, daoSession, loadingRooms and handler fields.
 */
package com.db.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.db.DBClient;
import com.db.DBEntity.ChatConversationEntity;
import com.db.DBEntity.ChatConversationEntityDao;
import com.db.DBEntity.ChatMessgaeEntity;
import com.db.DBEntity.ChatMessgaeEntityDao;
import com.db.DBEntity.DBUserEntity;
import com.db.DBEntity.DaoSession;
import com.db.DBEntity.FriendsEntity;
import com.db.DBEntity.FriendsEntityDao;
import com.db.DBEntity.MyFriendsEntity;
import com.db.DBEntity.MyFriendsEntityDao;
import com.db.DBEntity.RoomInfoEntity;
import com.db.DBEntity.RoomInfoEntityDao;
import com.db.DBOptions;
import com.db.api.BroadcastActions;
import com.db.bean.DBChatRoom;
import com.db.bean.DBContacts;
import com.db.bean.DBMember;
import com.db.listener.AddFriendAreaCodeListener;
import com.db.listener.DeleteFriendListener;
import com.db.listener.FriendsAddInvitationsListener;
import com.db.listener.GetContactsDetalisListener;
import com.db.listener.JoinChatRoomListener;
import com.db.listener.LeaveChatRoomListener;
import com.db.listener.MyConnectionListener;
import com.db.listener.NewsNetWorkCallback;
import com.db.listener.SendXMPPMessageListener;
import com.db.messageEntity.DBMessage;
import com.db.utils.AppUtils;
import com.db.utils.DBChatType;
import com.db.utils.DBError;
import com.db.utils.DateUtils;
import com.db.utils.DaoMasterdbUtil;
import com.db.utils.IdGenerator;
import com.db.utils.JsonMessageBuilder;
import com.db.utils.JsonUtils;
import com.db.utils.ListenerRegistry;
import com.db.utils.LogUtil;
import com.db.utils.MessageProcessUtil;
import com.db.utils.MessageSender;
import com.db.utils.NetStatusReceiver;
import com.db.utils.NetWorkUtil;
import com.db.utils.ProfileRequest;
import com.db.utils.RequestUtil;
import com.db.utils.RoomDaoUtil;
import com.db.utils.SPUtil;
import com.db.utils.XmppConnectionManager;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.greendao.query.QueryBuilder;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatManagerListener;
import org.jivesoftware.smack.chat.ChatMessageListener;
import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.roster.RosterListener;
import org.jivesoftware.smackx.delay.packet.DelayInformation;
import org.jivesoftware.smackx.muc.InvitationListener;
import org.jivesoftware.smackx.muc.MucEnterConfiguration;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatException;
import org.jivesoftware.smackx.muc.packet.MUCUser;
import org.json.JSONException;
import org.json.JSONObject;
import org.jxmpp.jid.EntityJid;
import org.jxmpp.jid.Jid;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Resourcepart;
import org.jxmpp.stringprep.XmppStringprepException;
import org.jxmpp.util.XmppDateTime;

/**
 * One instance serves as network listener, connection listener, message, chat and roster listener,
 * stanza listener and stanza filter, so every XMPP event for the session arrives at this object.
 * Because onBind returns null, clients cannot bind to it; it is driven by startService calls and
 * the callbacks it registers.
 */
public class XService extends Service implements NetStatusReceiver.NetStatusListener, ConnectionListener, MessageListener,
        StanzaListener, ChatManagerListener, ChatMessageListener, StanzaFilter, RosterListener, InvitationListener {

    private ActivityManager activityManager;


    /**
     * Refreshed on each onStartCommand and read by almost every callback; methods such as
     * authenticated, syncFriends and processStanza dereference it without a null check, so they
     * rely on a start with a signed-in user having happened first.
     */
    private DBUserEntity currentUser;
    private String tag = XService.class.getSimpleName();
    /**
     * Assigned only when onStartCommand finds a user; the profile upsert in loadFriendsInfo, the
     * error-stanza branch and the room-leave cleanup read this field, while other methods fetch
     * their own session from DaoMasterdbUtil.
     */
    private DaoSession daoSession;
    private NetStatusReceiver netStatusReceiver = new NetStatusReceiver();

    private CaptureReceiver captureReceiver = new CaptureReceiver();

    private boolean reconnectEnabled = true;

    /**
     * Created while the service is constructed, so it is tied to the main looper; it handles no
     * messages itself and is only used to post delayed retries and handed to the message and
     * history utilities. onDestroy clears every pending post.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    //用于获取聊天室列表的请求参数
    private Map<String, String> requestParams = new HashMap<>();
    //加入聊天室请求进行中
    private boolean loadingRooms;
    /**
     * Set before the first registration so repeated onStartCommand calls do not register the same
     * receivers and listener again.
     */
    private boolean receiversRegistered;

    /**
     * Called through netStatusReceiver, which registerReceivers subscribes this service to; a
     * change in availability triggers no action here.
     */
    @Override
    public void onNetStatusChanged(Context context, boolean available) {
    }

    /**
     * Subscribes the service to network changes and the receiver for room-share intents; called at
     * the start of every onStartCommand and guarded by receiversRegistered.
     */
    private void registerReceivers() {
        if (receiversRegistered) {
            return;
        }
        receiversRegistered = true;
        netStatusReceiver.addListener(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered with LocalBroadcastManager, so the receiver only gets intents sent through
        // that manager inside this app, including any CONNECTIVITY_ACTION intent posted there.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(netStatusReceiver, filter);
        IntentFilter filter2 = new IntentFilter();
        filter2.addAction(BroadcastActions.captureAction);
        // captureAction intents carry a room shared by another user; CaptureReceiver handles them.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(captureReceiver, filter2);
    }

    /**
     * Joins a room shared by another user, then posts a notice into that room and settles the
     * pending JoinChatRoomListener registered under the room id. The work runs on a new thread
     * because joinMucRoom blocks for up to 10 seconds.
     */
    public class CaptureReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            // The "roomBean" extra must be present; a missing room makes room.getRoomid() throw on
            // the worker thread.
            final DBChatRoom room = (DBChatRoom) intent.getSerializableExtra("roomBean");
            final String invitor = intent.getStringExtra("shareUserId");
            final String invitorNickName = intent.getStringExtra("shareUserNickName");
            new Thread(new Runnable() {
                @Override
                public void run() {
            // Passing null for since joins without asking the room for any history.
            if (joinMucRoom(room.getRoomid(), null)) {
                List<DBMember> members = new ArrayList<>();
                DBMember member = new DBMember();
                member.setUsreId(invitor);
                member.setNickName(invitorNickName);
                members.add(member);
                // The same id is used for the outgoing message and embedded in its JSON body, so
                // the notice and its payload can be matched.
                String messageid = IdGenerator.generateId();
                String messageContentJson = JsonMessageBuilder.getInstance().memberInfoJson(members,
                        AppUtils.getInstance().getCurrentUser(), messageid, "joinroomwithqrcode", room.getRoomid());

                // Sends an "info" group-chat text to the room carrying the inviter's member JSON
                // with the "joinroomwithqrcode" tag; the listener passed in decides whether the
                // join is reported as completed or failed.
                MessageSender.getInstance().sendTextMessage("你通过扫描" + invitorNickName + "分享的二维码加入群聊", room.getRoomid(),
                        true, false, messageContentJson, "info", "", DBChatType.GROUP_CHAT, MessageSender.getInstance()
                                .createSendBean(messageid, new SendXMPPMessageListener() {
                                    @Override
                                    public void onBeingSend(DBMessage message) {

                                    }

                                    @Override
                                    public void onCompleted(DBMessage message) {
                                        // Each registered join listener is a one-shot: it is
                                        // fetched, called and removed, so a later join of the same
                                        // room needs a new registration.
                                        if (ListenerRegistry.getJoinChatRoomListeners().get(room.getRoomid()) != null) {
                                            ListenerRegistry.getJoinChatRoomListeners().get(room.getRoomid()).onCompleted();
                                            ListenerRegistry.getJoinChatRoomListeners().remove(room.getRoomid());
                                        }
                                    }

                                    @Override
                                    public void onException(String error, DBMessage message) {
                                        if (ListenerRegistry.getJoinChatRoomListeners().get(room.getRoomid()) != null) {
                                            ListenerRegistry.getJoinChatRoomListeners().get(room.getRoomid()).onException(error);
                                            ListenerRegistry.getJoinChatRoomListeners().remove(room.getRoomid());
                                        }
                                    }
                                }, null));
                // Runs as soon as sendTextMessage returns, without waiting for the send listener's
                // result.
                RoomDaoUtil.reserved(room.getRoomid());
            }else{
                // A failed join reports the fixed text "Join Chat Room Fail" to the pending
                // listener for that room, if one exists.
                if (ListenerRegistry.getJoinChatRoomListeners().get(room.getRoomid()) != null) {
                    ListenerRegistry.getJoinChatRoomListeners().get(room.getRoomid()).onException("Join Chat Room Fail");
                    ListenerRegistry.getJoinChatRoomListeners().remove(room.getRoomid());
                }
            }
                }
            }).start();

        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
    }

    /**
     * Fetches the rooms the user belongs to from /room/list, stores each and joins it through
     * XmppConnectionManager. loadingRooms is set on entry and cleared only after a successful
     * parse; authenticated checks it so two loads do not run at once. hxPassword is carried
     * through to retries.
     */
    public void joinChatRooms(final String dbUserId, final String hxPassword, final Context context) {
        loadingRooms = true;
        // The flag is checked when the retry fires, not when it is scheduled, so a connection
        // close during the 5-second wait cancels the next attempt.
        final Runnable retry = new Runnable() {
            @Override
            public void run() {
                if (loadingRooms) {
                    joinChatRooms(dbUserId, hxPassword, context);
                }
            }
        };
        NetWorkUtil.sentGetRequest(context, requestParams, "/room/list", NetWorkUtil.DEFAULT_TIMEOUT, new NewsNetWorkCallback() {
            @Override
            public void onCompleted(final String json) {
                // Parsing, database writes and the room joins run on a fresh thread so the network
                // callback thread is not held during them.
                new Thread(
                        new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject jsonObject = new JSONObject(json);
                                    // The response must hold a "rooms" field; without it getString
                                    // throws JSONException, which is only logged.
                                    final String json1 = jsonObject.getString("rooms");
                                    Type type = new TypeToken<ArrayList<DBChatRoom>>() {
                                    }.getType();
                                    List<DBChatRoom> rooms = (List<DBChatRoom>) JsonUtils.getInstance().fromJsonType(json1, type);
                                    // A null or empty list saves nothing, but loadingRooms is
                                    // still cleared below, so the load counts as finished.
                                    if (rooms != null && rooms.size() > 0) {
                                        DaoSession daoSession = DaoMasterdbUtil.getInstanceXMPP();
                                        for (DBChatRoom room : rooms) {
                                            RoomDaoUtil.saveChatRoom(room, daoSession);
                                            // Rooms are saved before they are joined, so the room
                                            // row exists when joining begins.
                                            XmppConnectionManager.getInstance().joinChatRoom(room.getRoomid(), dbUserId, context);
                                        }
                                    }
                                    LogUtil.logDebug(tag, "加入聊天室-------------------全部走完");
                                    loadingRooms = false;
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                ).start();
            }

            @Override
            public void onError(int stateCode, String msg) {
                // The request is retried after 5000 ms for as long as
                // loadingRooms is true. Clearing the flag on connection close is what ends the
                // loop.
                handler.postDelayed(retry, 5000L);
            }

            @Override
            public void onException(String errorMsg) {
                // A thrown request failure uses the same 5-second retry as an error status.
                handler.postDelayed(retry, 5000L);
            }
        });
    }


    /**
     * Joins one MUC room with the current user's id as nickname and reports success as a boolean;
     * returns false when the manager yields no MultiUserChat or any listed exception occurs.
     * Requires currentUser to be set.
     */
    private boolean joinMucRoom(String chatId, String since) {
        // For example, chatId "r1" becomes "r1@muc." followed by the domain.
        String roomid = chatId + "@muc." + XmppConnectionManager.DOMAIN;
        try {
            MultiUserChat multiUserChat = XmppConnectionManager.getInstance().getMultiUserChat(roomid);
            if (multiUserChat != null) {
                // The service receives the room's group messages through processMessage(Message).
                multiUserChat.addMessageListener(this);
                Date since1 = null;
                // since must be an XEP-0082 date string; an empty or unparseable value leaves
                // since1 null, so the join asks for no history.
                if (since != null && since.length() > 0) {
                    try {
                        since1 = XmppDateTime.parseXEP0082Date(since);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                // Resourcepart.from rejects an invalid user id with XmppStringprepException, which
                // the last catch handles.
                MucEnterConfiguration.Builder mucEnterConfigurationBuilder = multiUserChat.getEnterConfigurationBuilder(Resourcepart.from(currentUser.getUser_userid()));
                if (since1 != null) {
                    mucEnterConfigurationBuilder.requestHistorySince(since1);
                }
                // Bounds the wait for the server's join answer to 10000 ms; when it passes, join
                // throws NoResponseException and the method returns false.
                mucEnterConfigurationBuilder.timeoutAfter(10000);//添加入房间超时时间
                // Blocks the calling thread until the join is confirmed or fails.
                multiUserChat.join(mucEnterConfigurationBuilder.build());
                RoomInfoEntity roomInfo = RoomDaoUtil.getRoomInfo(chatId, DaoMasterdbUtil.getInstanceXMPP());
                // A known room only gets the user added to its member list followed by an update
                // broadcast; an unknown one is fetched from the server instead.
                if (roomInfo != null) {
                    roomInfo.addUserid(currentUser.getUser_userid());
                    XmppConnectionManager.sendUpdateMessageBroadcast(getApplicationContext(), null);
                } else {
                    ProfileRequest.fetchRoomIfAbsent(
                            getApplicationContext(),
                            chatId,
                            null);
                }
                return true;
            }
        } catch (SmackException.NoResponseException e) {
            e.printStackTrace();
        } catch (XMPPException.XMPPErrorException e) {
            e.printStackTrace();
        } catch (SmackException.NotConnectedException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (MultiUserChatException.NotAMucServiceException e) {
            e.printStackTrace();
        } catch (XmppStringprepException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Order matters: receivers first, then the service installs itself as connection and stanza
     * listener, and only after that loads contacts, which in turn starts the login, so no
     * connection event arrives before a listener is in place. The returned value is Service's
     * default, START_STICKY on current platforms.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        //广播注册
        registerReceivers();
        //事件注册
        XmppConnectionManager.getInstance().setConnectionListener(this);
        // The service is passed both as listener and as filter, so accept decides which stanzas
        // reach processStanza.
        XmppConnectionManager.getInstance().setStanzaListener(this, this);
        // currentUser is read on every start, so a start after login or an account switch uses
        // the signed-in user. Without a user, no contact load and no login are started.
        currentUser = AppUtils.getInstance().getCurrentUser();
        if (currentUser != null) {
            daoSession = DaoMasterdbUtil.getInstanceXMPP();
            loadContactDetails();
        }
        return super.onStartCommand(intent, flags, startId);
    }


    Timer loginTimer;
    private int retryCount = 0;

    /**
     * Logs in to XMPP on a Timer thread, first at once and then every 5000 ms, until login returns
     * true. The user is captured once at call time, and any earlier timer is cancelled so only one
     * retry loop runs.
     */
    private void startLoginRetry() {
        // With no signed-in user, user.getUser_userid() throws inside the task's try block; the
        // exception is logged and the next tick tries again.
        final DBUserEntity user = AppUtils.getInstance().getCurrentUser();
        if (loginTimer != null) {
            loginTimer.cancel();
        }
        // The local copy lets the task cancel its own timer even after loginTimer has been
        // replaced by a newer call.
        final Timer timer = new Timer();
        loginTimer = timer;
        loginTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                LogUtil.logDebug("timer线程ID", Thread.currentThread().getId() + "");
                try {
                    LogUtil.logDebug("XmppService", "用户名：" + user.getUser_userid());
                    LogUtil.logDebug("XmppService", "密码：******");
                    LogUtil.logDebug("Thread线程ID", Thread.currentThread().getId() + "");

                    // The stored user token is passed as the XMPP password.
                    if (XmppConnectionManager.getInstance().login(
                            user.getUser_userid(),
                            user.getUser_token()
                    )) {
                        LogUtil.logDebug("XmppService", "登录XMPP成功");
                        timer.cancel();
                        // The field is cleared only if it still points at this timer, so a newer
                        // retry loop started meanwhile is not forgotten.
                        if (loginTimer == timer) {
                            loginTimer = null;
                        }
                    } else {
                        LogUtil.logDebug("XmppService", "登录XMPP失败");
                    }
                } catch (Exception e) {
                    // Exceptions do not stop the timer; the next tick runs 5000 ms later.
                    LogUtil.logDebug("XmppService", e.toString());
                    e.printStackTrace();
                }
            }

        }, 0L, 5000L);
    }

    /**
     * Any error except TOKEN_INVALID still starts the XMPP login. An invalid token stops here. An
     * exception repeats the request after 5000 ms.
     */
    private void loadContactDetails() {
        // The contacts result is not read here; a successful call only gates the start of the XMPP
        // login.
        DBClient.getInstance().getContactsDetalis(
                currentUser.getUser_userid(),
                "",
                "",
                new GetContactsDetalisListener() {
                    @Override
                    public void onCompleted(DBContacts contacts) {
                        startLoginRetry();
                    }

                    @Override
                    public void onError(int code, String error) {
                        if (code != NetWorkUtil.TOKEN_INVALID) {
                            startLoginRetry();
                        }
                    }

                    @Override
                    public void onException(String msg) {
                        // The retry is posted on the handler, so onDestroy's
                        // removeCallbacksAndMessages cancels it.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadContactDetails();
                            }
                        }, 5000L);
                    }
                }
        );
    }

    /**
     * Registered in authenticated but takes no action; rooms are joined from /room/list and from
     * shared QR intents instead.
     */
    @Override
    public void invitationReceived(
            XMPPConnection conn,
            MultiUserChat room,
            EntityJid inviter,
            String reason,
            String password,
            org.jivesoftware.smack.packet.Message message,
            MUCUser.Invite invitation
    ) {

    }

    /**
     * 建立连接时的回调
     */
    @Override
    public void connected(XMPPConnection connection) {
        // Each registered MyConnectionListener gets onConnected; the size check only skips an
        // empty loop.
        LogUtil.logDebug("XmppService", "connected");
        if (ListenerRegistry.getConnectionListeners().size() > 0) {
            for (MyConnectionListener myConnectionListener : ListenerRegistry.getConnectionListeners()) {
                myConnectionListener.onConnected();
            }
        }
    }

    /**
     * SASL认证通过时的回调
     */
    @Override
    public void authenticated(XMPPConnection connection, boolean resumed) {
        // Runs after every successful login. Listeners for chats, roster, invitations and messages
        // are added before rooms are joined and history is requested, so replies to those requests
        // have a handler in place. Registered MyConnectionListeners are told last, after the sync
        // broadcast.
        LogUtil.logDebug("XmppService", "authenticated");
        XmppConnectionManager.getInstance().enableAutoArchive();
        XmppConnectionManager.getInstance().enableCarbons();
        XmppConnectionManager.getInstance().addChatListener(this);
        XmppConnectionManager.getInstance().addRosterListener(this);
        XmppConnectionManager.getInstance().addInvitationListener(this);
        XmppConnectionManager.getInstance().setMessageListener(this);
        // Skips the room load when one is already running or waiting on a retry, for example when
        // a reconnect authenticates during the 5-second wait.
        if (!loadingRooms) {
            joinChatRooms(currentUser.getUser_userid(), currentUser.getUser_token(), getApplicationContext());
        }
        //同步好友
        syncFriends(connection);
        //向小秘书打招呼
        long chatTime = SPUtil.querySecretary(DBOptions.getContext());
        // A stored value of -1 marks a user who has not greeted the secretary yet; saving the
        // login time before sending means later authentications skip this block, and that saved
        // time is the lower bound syncFriends uses for history.
        if (chatTime == -1) {
            SPUtil.saveSecretary(DBOptions.getContext(),
                    currentUser.getTime(),
                    currentUser.getUser_userid());
            String messageid = IdGenerator.generateId();
            String messageContentJson = JsonMessageBuilder.getInstance().helloSecretaryJson(currentUser, messageid);
            // Sent as a single-chat "command" message to the secretary's JID, built as the
            // secretary user id plus "@" and the domain.
            MessageSender.getInstance().sendTextMessage("小秘书",
                    currentUser.getSecretary_userid() + "@" + XmppConnectionManager.DOMAIN,
                    true, true, messageContentJson,
                    "command", "", DBChatType.SINGLE_CHAT, MessageSender.getInstance().createSendBean(messageid, null, null));
        }

        // Sent on every authentication, including reconnects, after the room load and friend sync
        // have been started.
        XmppConnectionManager.sendSyncBroadcast(getApplicationContext());

        if (ListenerRegistry.getConnectionListeners().size() > 0) {
            for (MyConnectionListener myConnectionListener : ListenerRegistry.getConnectionListeners()) {
                myConnectionListener.authenticated();
            }
        }
    }

    /**
     * Filter for the stanza listener installed in onStartCommand: only presence, message and IQ
     * stanzas reach processStanza.
     */
    @Override
    public boolean accept(Stanza stanza) {
        return stanza instanceof Presence || stanza instanceof org.jivesoftware.smack.packet.Message || stanza instanceof IQ;
    }

    /**
     * Fetches the friend list, stores its version and each friend, then asks the server for recent
     * one-to-one history with each friend. Request errors and exceptions are ignored, so a failed
     * sync is not retried here.
     */
    private void syncFriends(final XMPPConnection connection) {
        RequestUtil.getInstance().friendsRequest(getApplicationContext(), new NewsNetWorkCallback() {
            @Override
            public void onCompleted(String json) {
                LogUtil.logDebug("请求好友线程ID", Thread.currentThread().getId() + "");
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    final String json1 = jsonObject.getString("friends");
                    // The version is saved before the friend list is checked, so it is updated
                    // even when the list is null.
                    int verson = jsonObject.getInt("version");
                    SPUtil.saveFriendsVersion(getApplicationContext(), verson);
                    final DaoSession daoSession = DaoMasterdbUtil.getInstanceXMPP();
                    // org.json's getString turns a JSON null into the text "null", which is how an
                    // absent friend list shows up here.
                    if (!json1.equals("null")) {

                        Type type = new TypeToken<ArrayList<MyFriendsEntity>>() {
                        }.getType();
                        List<MyFriendsEntity> myFriendsEntityList = (List<MyFriendsEntity>) JsonUtils.getInstance().fromJsonType(json1, type);

                        for (MyFriendsEntity f : myFriendsEntityList) {
                            String user = currentUser.getUser_userid() + "@" + XmppConnectionManager.DOMAIN;
                            String friend = f.getUserid() + "@" + XmppConnectionManager.DOMAIN;
                            // The user's own entry in the list is skipped, so it is neither stored
                            // nor queried for history.
                            if (!user.equals(friend)) {
                                // insertOrReplace keys on the entity's primary key, so a friend
                                // already stored is overwritten with the fresh server data.
                                daoSession.getMyFriendsEntityDao().insertOrReplaceInTx(f);
                                // Finds the single most recent message in either direction between
                                // the user and this friend.
                                QueryBuilder<ChatMessgaeEntity> query = daoSession.queryBuilder(ChatMessgaeEntity.class);
                                //获取当前用户与好友的聊天记录。
                                query.whereOr(
                                        query.and(
                                                ChatMessgaeEntityDao.Properties.From.eq(friend),
                                                ChatMessgaeEntityDao.Properties.To.eq(user)
                                        ),
                                        query.and(
                                                ChatMessgaeEntityDao.Properties.From.eq(user),
                                                ChatMessgaeEntityDao.Properties.To.eq(friend)
                                        )
                                ).orderDesc(ChatMessgaeEntityDao.Properties.ChatTime).limit(1);
                                // With limit(1), unique returns that newest message or null when
                                // there is no chat yet.
                                ChatMessgaeEntity friendChatMsg = query.unique();
                                LogUtil.logDebug("获取历史消息_", friendChatMsg == null ? "null" : friendChatMsg.getMessageContent());
                                long chatTime;
                                if (friendChatMsg == null) {
                                    // With no local chat, history starts 30 days before the user's
                                    // stored time: 60*60*24*30*1000 = 2,592,000,000 ms back.
                                    chatTime = currentUser.getTime() - 60l * 60 * 24 * 30 * 1000;
                                } else {
                                    // getChatTime holds epoch milliseconds as text.
                                    chatTime = Long.parseLong(friendChatMsg.getChatTime());
                                    // Starting 300,000 ms (5 minutes) before the newest local
                                    // message overlaps the fetch with what is already stored.
                                    chatTime = chatTime - 5 * 60 * 1000l;
                                }
                                LogUtil.logDebug("五分钟时间_", chatTime + "");
                                long secretaryTime = SPUtil.querySecretary(getApplicationContext());
                                LogUtil.logDebug("首次登陆时间_", secretaryTime + "");
                                // The later of the two times wins: with chatTime 1,000,000,000,000
                                // and secretaryTime 1,000,000,100,000, since is the secretary
                                // time, so no history older than the first greeting is requested.
                                Date since = new Date(chatTime > secretaryTime ? chatTime : secretaryTime);
                                String historyLog = "获取历史消息内容---" + (friendChatMsg == null ? "null" : (TextUtils.isEmpty(friendChatMsg.getExtensionMessage()) ? "内容：null" : friendChatMsg.getExtensionMessage())) + "五分钟时间---" +
                                        DateUtils.formatMillis(chatTime, "yyyy-MM-dd HH:mm") + "首次登陆时间---" + DateUtils.formatMillis(secretaryTime, "yyyy-MM-dd HH:mm") + "最终时间---";
                                // Repeats the max only so the log below shows the final time;
                                // since has already been built.
                                chatTime = chatTime > secretaryTime ? chatTime : secretaryTime;
                                LogUtil.logDebug("单聊历史消息时间_", historyLog + DateUtils.formatMillis(chatTime, "yyyy-MM-dd HH:mm"));
                                // One history request per friend; the service and handler are
                                // passed so fetched messages go through the same processing as
                                // live ones.
                                XmppConnectionManager.getInstance().syncHistoryMessages(friend, since, currentUser,
                                        getApplication(), XService.this, handler);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int stateCode, String msg) {
            }

            @Override
            public void onException(String errorMsg) {

            }
        });
    }

    /**
     * Clearing loadingRooms stops any pending joinChatRooms retry and lets the next authentication
     * start a fresh room load.
     */
    @Override
    public void connectionClosed() {
        loadingRooms = false;
        LogUtil.logDebug("XmppService", "connectionClosed");
    }

    /**
     * Tears down what onStartCommand and authenticated set up: local receivers, the roster
     * listener, the XMPP connection, the login timer and every pending handler post such as
     * room-list or contact retries.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.logDebug("XmppService", "onDestroy");
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(netStatusReceiver);
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(captureReceiver);
        XmppConnectionManager.getInstance().removeRosterListener(this);
        LogUtil.logDebug("XmppService", "onDestroy_开始要退出");
        // The result is only logged; teardown continues either way.
        boolean disconnectResult = XmppConnectionManager.getInstance().disconnect();
        if (loginTimer != null) {
            loginTimer.cancel();
            loginTimer = null;
        }
        handler.removeCallbacksAndMessages(null);
        if (disconnectResult) {
            LogUtil.logDebug("XmppService", "退出XMPP成功");
        } else {
            LogUtil.logDebug("XmppService", "退出XMPP失败");
        }

    }

    /**
     * Classifies a failed connection by its exception message text. A message containing
     * "conflict" is reported as SER_LOGIN_ANOTHER_DEVICE and the connection is closed; "Connection
     * timed out" is reported as TIMED_OUT with the connection left as is. A null message or any
     * other text is only logged.
     */
    @Override
    public void connectionClosedOnError(Exception e) {
        // Clearing loadingRooms here has the same role as in connectionClosed: any pending
        // room-list retry stops.
        loadingRooms = false;
        LogUtil.logDebug("XmppService", "connectionClosedOnError:" + e.getMessage());
        if (e.getMessage() != null && e.getMessage().contains("conflict")) {
            LogUtil.logError("XmppService", "被挤下线");
            if (ListenerRegistry.getConnectionListeners().size() > 0) {
                for (MyConnectionListener myConnectionListener : ListenerRegistry.getConnectionListeners()) {
                    myConnectionListener.onDisconnected(DBError.SER_LOGIN_ANOTHER_DEVICE);
                }
            }
            // Disconnects after the listeners have been told.
            XmppConnectionManager.getInstance().disconnect();
        } else if (e.getMessage() != null && e.getMessage().contains("Connection timed out")) {
            // Only MyConnectionListeners are informed; the connection is not closed in this case.
            LogUtil.logError("XmppService", "连接超时");
            if (ListenerRegistry.getConnectionListeners().size() > 0) {
                for (MyConnectionListener myConnectionListener : ListenerRegistry.getConnectionListeners()) {
                    myConnectionListener.onDisconnected(DBError.TIMED_OUT);
                }
            }
        }
    }

    /**
     * Reconnection progress is only logged; the login timer and authenticated handle session
     * setup.
     */
    @Override
    public void reconnectingIn(int seconds) {
        LogUtil.logDebug("XmppService", "reconnectingIn");
    }

    @Override
    public void reconnectionSuccessful() {
        LogUtil.logDebug("XmppService", "reconnectionSuccessful");
    }

    @Override
    public void reconnectionFailed(Exception e) {
        LogUtil.logDebug("XmppService", "reconnectionFailed");
    }

    /**
     * One-to-one chat messages go through the same path as room messages.
     */
    @Override
    public void processMessage(Chat chat, org.jivesoftware.smack.packet.Message message) {
        processMessage(message);
    }

    /**
     * Chats opened locally and by others both get the service as their message listener.
     */
    @Override
    public void chatCreated(Chat chat, boolean createdLocally) {
        chat.addMessageListener(this);
    }


    private boolean listenerActive = true;

    /**
     * Delegates all parsing and storage to MessageProcessUtil, passing currentUser as it is at the
     * moment the message arrives.
     */
    @Override
    public void processMessage(org.jivesoftware.smack.packet.Message message) {
        MessageProcessUtil.getInstance().processMessage(
                message,
                currentUser,
                getApplicationContext(),
                DaoMasterdbUtil.getInstanceXMPP(),
                XService.this,
                handler
        );
    }

    /**
     * New roster entries only trigger a profile refresh for those addresses; no callback runs
     * afterwards.
     */
    @Override
    public void entriesAdded(Collection<Jid> addresses) {
        LogUtil.logDebug(tag, "监听好友申请消息_RosterListener");
        loadFriendsInfo(addresses, null);
    }

    @Override
    public void entriesUpdated(Collection<Jid> addresses) {
        LogUtil.logDebug(tag, "监听好友同意添加消息____RosterListener" + addresses.toString());
        loadFriendsInfo(addresses, null);
    }

    /**
     * Deleted entries are refreshed like added ones; nothing is removed from the local friend
     * table here.
     */
    @Override
    public void entriesDeleted(Collection<Jid> addresses) {
        LogUtil.logDebug(tag, "监听好友删除消息_RosterListener");
        loadFriendsInfo(addresses, null);
    }

    /**
     * Refreshes the stored profile of the sender of a presence change; the JID is rebuilt from the
     * extracted user id, and a value JidCreate rejects is only logged.
     */
    @Override
    public void presenceChanged(Presence presence) {
        if (presence != null && !TextUtils.isEmpty(presence.getFrom().toString())) {
            LogUtil.logDebug(tag, "监听好友状态改变消息_RosterListener");
            LogUtil.logDebug(tag, presence.getStatus());
            String userid = XmppConnectionManager.getInstance().getUserId(presence.getFrom().toString());
            Collection<Jid> addresses = new ArrayList<>();
            try {
                addresses.add(JidCreate.from(userid));
                loadFriendsInfo(addresses, null);
            } catch (XmppStringprepException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles presence stanzas for friendship and room changes and message error stanzas for
     * failed sends; IQ stanzas pass the filter but are not handled. The presence cases differ by
     * type and by whether the stanza carries a delay extension, which marks a stanza delivered
     * later rather than live.
     */
    @Override
    public void processStanza(Stanza packet) {
        //好友消息处理
        if (packet instanceof Presence) {
            final DaoSession daoSession = DaoMasterdbUtil.getInstanceXMPP();
            Presence presence = (Presence) packet;
            // A presence without both sender and recipient cannot be matched to a user and is
            // dropped after logging.
            if (packet.getFrom() == null || packet.getTo() == null) {
                LogUtil.logDebug("processStanza错误消息", packet.toString());
                return;
            }
            // An XEP-0203 delay element ("urn:xmpp:delay") marks the presence as delivered after
            // the fact; the subscribed and unsubscribe branches branch on its presence.
            final DelayInformation extension = (DelayInformation) (presence.getExtension("urn:xmpp:delay"));
            final String from = presence.getFrom().toString();
            final String to = presence.getTo().toString();
            final String fromUserId = XmppConnectionManager.getInstance().getUserId(from);
            final String toUserId = XmppConnectionManager.getInstance().getUserId(to);
            Collection<Jid> userlist = new ArrayList<>();
            try {
                // Picks the other party's full JID: the sender when the current user is the
                // recipient, otherwise the recipient.
                String userId = currentUser.getUser_userid().equals(toUserId)
                        ? presence.getFrom().toString()
                        : presence.getTo().toString();
                userlist.add(JidCreate.from(userId));
            } catch (XmppStringprepException e) {
                e.printStackTrace();
            }
            switch (presence.getType()) {
                case subscribe:
                    // A friend request refreshes the requester's profile, then settles the add
                    // listener registered under the other party's id and tells every invitation
                    // listener. These run only when the profile request succeeds.
                    loadFriendsInfo(userlist, new FriendsCallback() {
                        @Override
                        public void onFriendsLoaded(List<FriendsEntity> friendsEntityList) {
                            String user = currentUser.getUser_userid().equals(toUserId) ? fromUserId : toUserId;
                            if (ListenerRegistry.getAddFriendAreaCodeListeners().get(user) != null) {
                                ListenerRegistry.getAddFriendAreaCodeListeners().get(user).onCompleted(user);
                                ListenerRegistry.getAddFriendAreaCodeListeners().remove(user);
                            }
                            if (ListenerRegistry.getFriendsAddInvitationsListeners() != null) {
                                for (FriendsAddInvitationsListener friendsAddInvitationsListener : ListenerRegistry.getFriendsAddInvitationsListeners()) {
                                    if (friendsAddInvitationsListener != null) {
                                        friendsAddInvitationsListener.onCompleted(user);
                                    }
                                }
                            }
                        }
                    });
                    break;
                // A live subscription approval is answered with our own subscribed presence to the
                // sender; a delayed one instead settles the pending add listener after the profile
                // refresh.
                case subscribed:
                    if (extension == null) XmppConnectionManager.getInstance().sendPresence(
                            presence.getFrom().toString(), Presence.Type.subscribed);
                    loadFriendsInfo(userlist, new FriendsCallback() {
                        @Override
                        public void onFriendsLoaded(List<FriendsEntity> friendsEntityList) {
                            if (extension != null) {
                                String user = currentUser.getUser_userid().equals(toUserId) ? fromUserId : toUserId;
                                if (ListenerRegistry.getAddFriendAreaCodeListeners().get(user) != null) {
                                    ListenerRegistry.getAddFriendAreaCodeListeners().get(user).onCompleted(user);
                                    ListenerRegistry.getAddFriendAreaCodeListeners().remove(user);
                                }
                            }
                        }
                    });
                    break;
                // Only a delayed unsubscribe sent by the current user to a user of this domain,
                // with a delete listener registered for the recipient, changes anything: the
                // stored friend's relationship becomes "from" and the listener is called once and
                // removed.
                case unsubscribe:
                    loadFriendsInfo(userlist, new FriendsCallback() {
                        @Override
                        public void onFriendsLoaded(List<FriendsEntity> friendsEntityList) {
                            if (extension != null) {
                                if (fromUserId.equals(currentUser.getUser_userid())) {
                                    if (to.contains("@" + XmppConnectionManager.DOMAIN)) {
                                        if (ListenerRegistry.getDeleteFriendListeners().get(toUserId) != null) {
                                            DeleteFriendListener deleteFriendListener = ListenerRegistry.getDeleteFriendListeners().get(toUserId);
                                            MyFriendsEntity friend = DaoMasterdbUtil.getInstanceXMPP().getMyFriendsEntityDao().queryBuilder()
                                                    .where(MyFriendsEntityDao.Properties.Userid.eq(XmppConnectionManager.getInstance().getUserId(toUserId))).build().unique();
                                            // A friend with no local row is skipped, but the
                                            // delete listener is still told the removal is done.
                                            if (friend != null) {
                                                friend.setRelationship("from");
                                                DaoMasterdbUtil.getInstanceXMPP().getMyFriendsEntityDao().insertOrReplace(friend);
                                            }
                                            deleteFriendListener.onCompleted(toUserId);
                                            ListenerRegistry.getDeleteFriendListeners().remove(toUserId);
                                        }
                                    }
                                }
                            }


                        }
                    });
                    break;
                // A refused or revoked subscription only refreshes the other party's profile.
                case unsubscribed:
                    loadFriendsInfo(userlist, null);
                    break;
                // Both ends must be the current user and either JID must contain "desktop"; then a
                // desktop-online broadcast is sent.
                case available:
                    //本人在桌面端上线时通知桌面登录状态
                    if (fromUserId.equals(currentUser.getUser_userid())
                            && (toUserId.equals(currentUser.getUser_userid()))
                            && (to.contains("desktop") || from.contains("desktop"))) {
                        XmppConnectionManager.sendDesktopLoginStateBroadcast(
                                getApplicationContext(),
                                true
                        );
                    }
                    break;
                // Applies only to presences addressed to the current user: from the user's own
                // other resource it reports the desktop as offline; from a room whose resource
                // equals the user's id it is the user's own leave.
                case unavailable:
                    LogUtil.logDebug("unavailable", "unavailable");
                    LogUtil.logDebug("unavailable", from.toString());
                    LogUtil.logDebug("unavailable", to.toString());
                    if (toUserId.equals(currentUser.getUser_userid())) {
                        if (fromUserId.equals(currentUser.getUser_userid())) {
                            if (to.contains("desktop") || from.contains("desktop")) {
                                XmppConnectionManager.sendDesktopLoginStateBroadcast(
                                        getApplicationContext(),
                                        false
                                );
                            }
                        } else {
                            //本人离开群聊时删除聊天室数据
                            if (from.contains("@muc.") &&
                                    (from.substring(from.indexOf("/") + 1, from.length())).equals(currentUser.getUser_userid())) {
                                LogUtil.logDebug("unavailable", "发送广播");
                                // Cleanup runs only when a LeaveChatRoomListener is waiting under
                                // the id extracted from the room JID, so leaves nobody asked for
                                // are ignored.
                                if (ListenerRegistry.getLeaveChatRoomListeners().get(fromUserId) != null) {
                                    // Without a stored room row for fromUserId, fromUserId is
                                    // used as the room id.
                                    RoomInfoEntity roomInfo = daoSession.getRoomInfoEntityDao().queryBuilder()
                                            .where(RoomInfoEntityDao.Properties.RoomId.eq(fromUserId)).unique();
                                    // Reads the user afresh for this cleanup; the local variable
                                    // shadows the field inside the block.
                                    DBUserEntity currentUser = AppUtils.getInstance().getCurrentUser();
                                    String roomid = roomInfo != null ? roomInfo.getRoomId() : fromUserId;
                                    String roomJid = roomid + "@muc." + XmppConnectionManager.DOMAIN;
                                    String userJid = currentUser.getUser_userid() + "@" + XmppConnectionManager.DOMAIN;
                                    List<String> userIds = new ArrayList<>();
                                    userIds.add(currentUser.getUser_userid());
                                    // Removes only the current user from the stored member list,
                                    // then stops room messages from reaching the app.
                                    RoomDaoUtil.removeRoomUsers(roomid, userIds, DaoMasterdbUtil.getInstanceXMPP());
                                    RoomDaoUtil.reserved(roomid);
                                    XmppConnectionManager.getInstance().removeRoomMessageListener(roomJid);
                                    // The room's conversation row, looked up by the room JID, is
                                    // deleted if present.
                                    ChatConversationEntity chatConversationEntity = daoSession.getChatConversationEntityDao().queryBuilder().where(
                                            ChatConversationEntityDao.Properties.Otherid.eq(roomJid)
                                    ).build().unique();
                                    if (chatConversationEntity != null) {
                                        daoSession.getChatConversationEntityDao().delete(chatConversationEntity);
                                    }
                                    // Deletes every stored message between the user and the room
                                    // in either direction in one statement; greenDAO's
                                    // executeDeleteWithoutDetachingEntities leaves any cached
                                    // entity objects in memory.
                                    QueryBuilder<ChatMessgaeEntity> query = daoSession.queryBuilder(ChatMessgaeEntity.class);
                                    //删除当前用户在该群的聊天记录。
                                    query.whereOr(
                                            query.and(
                                                    ChatMessgaeEntityDao.Properties.From.eq(userJid),
                                                    ChatMessgaeEntityDao.Properties.To.eq(roomJid)
                                            ),
                                            query.and(
                                                    ChatMessgaeEntityDao.Properties.From.eq(roomJid),
                                                    ChatMessgaeEntityDao.Properties.To.eq(userJid)
                                            )
                                    ).buildDelete().executeDeleteWithoutDetachingEntities();
                                    // The listener is notified only after all local data for the
                                    // room is gone.
                                    ListenerRegistry.getLeaveChatRoomListeners().get(fromUserId).onCompleted();
                                    ListenerRegistry.getLeaveChatRoomListeners().remove(
                                            XmppConnectionManager.getInstance().getUserId(fromUserId)
                                    );
                                }
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        } else if (packet instanceof org.jivesoftware.smack.packet.Message) {
            org.jivesoftware.smack.packet.Message message = (org.jivesoftware.smack.packet.Message) packet;
            LogUtil.logDebug(tag, "收到消息 packet:" + message.toString());
            // Only error stanzas are handled in this branch; the English descriptive text chooses
            // the case, and a stanza without an id cannot be matched to a stored message.
            if (message.getError() != null) {
                String errorMessage = message.getError().getDescriptiveText("en");
                String messageId = message.getStanzaId();
                if (!TextUtils.isEmpty(messageId)) {
                    // "not-friend" and "not-in-chatroom" are handled alike: the stored message
                    // with the same stanza id gets send state 3 and a relationship broadcast
                    // carries the reason.
                    if (!TextUtils.isEmpty(errorMessage) && errorMessage.equals("not-friend")) {
                        ChatMessgaeEntity chatMessgaeEntity = daoSession.getChatMessgaeEntityDao().queryBuilder()
                                .where(ChatMessgaeEntityDao.Properties.MessageId.eq(messageId)).build().unique();
                        if (chatMessgaeEntity != null) {
                            // State 3 is what both error cases write; the row is saved before the
                            // broadcast, so receivers read the updated state.
                            chatMessgaeEntity.setSendState(3);
                            daoSession.getChatMessgaeEntityDao().insertOrReplace(chatMessgaeEntity);
                            XmppConnectionManager.sendRelationshipBroadcast(
                                    getApplicationContext(),
                                    chatMessgaeEntity,
                                    "not-friend"
                            );
                        }
                    } else if (!TextUtils.isEmpty(errorMessage) && errorMessage.equals("not-in-chatroom")) {
                        ChatMessgaeEntity chatMessgaeEntity = daoSession.getChatMessgaeEntityDao().queryBuilder()
                                .where(ChatMessgaeEntityDao.Properties.MessageId.eq(messageId)).build().unique();
                        if (chatMessgaeEntity != null) {
                            chatMessgaeEntity.setSendState(3);
                            daoSession.getChatMessgaeEntityDao().insertOrReplace(chatMessgaeEntity);
                            XmppConnectionManager.sendRelationshipBroadcast(
                                    getApplicationContext(),
                                    chatMessgaeEntity,
                                    "not-in-chatroom"
                            );
                        }
                    }
                }
            }

        } else if (packet instanceof IQ) {
        }

    }


    /**
     * Fetches profiles for the given JIDs from /contacts/profile and upserts them into the friend
     * table, then calls the callback once with the whole list. Null or empty input returns at once
     * with no request and no callback, and request failures or a null list also skip the callback.
     */
    private void loadFriendsInfo(Collection<Jid> addresses, final FriendsCallback friendsCallback) {
        StringBuffer stringBuffer = new StringBuffer();
        LogUtil.logDebug("XmppService", "getFriendsInfo");

        if (addresses == null || addresses.size() == 0) {
            return;
        }
        // Builds a quoted, comma-separated id list: ids u1 and u2 give "u1","u2", with a trailing
        // comma.
        for (Jid jid : addresses) {
            stringBuffer.append("\"" + XmppConnectionManager.getInstance().getUserId(jid.toString()) + "\",");
        }
        if (TextUtils.isEmpty(stringBuffer) || !(stringBuffer.length() > 0)) {
            return;
        }
        // Drops the trailing comma, so the example becomes "u1","u2".
        stringBuffer.deleteCharAt((stringBuffer.length()) - 1);
        Map<String, String> map = new HashMap<>();
        map.put("id", String.valueOf(stringBuffer));
        NetWorkUtil.sentGetRequest(getApplicationContext(), map, "/contacts/profile", NetWorkUtil.DEFAULT_TIMEOUT, new NewsNetWorkCallback() {
            @Override
            public void onCompleted(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String json1 = jsonObject.getString("contacts");
                    Type typeFriends = new TypeToken<ArrayList<FriendsEntity>>() {
                    }.getType();
                    List<FriendsEntity> list = (List<FriendsEntity>) JsonUtils.getInstance().fromJsonType(json1, typeFriends);
                    if (list == null) {
                        return;
                    }
                    for (FriendsEntity friendsEntity : list) {
                        // An existing row supplies values the server does not send: the isLook
                        // flag and the first insert time.
                        FriendsEntity entityFriend = daoSession.getFriendsEntityDao().queryBuilder()
                                .where(FriendsEntityDao.Properties.Userid.eq(friendsEntity.getUserid()))
                                .build().unique();
                        boolean isLook = false;
                        long insertTime = System.currentTimeMillis();
                        if (entityFriend != null) {
                            isLook = entityFriend.getIsLook();
                            // An insert time of 0 counts as unset and is replaced by the current
                            // time; for new friends both values default to false and now.
                            insertTime = entityFriend.getInsertTime() == 0 ? insertTime : entityFriend.getInsertTime();
                        }
                        friendsEntity.setIsLook(isLook);
                        friendsEntity.setInsertTime(insertTime);
                        daoSession.getFriendsEntityDao().insertOrReplace(friendsEntity);
                    }
                    // Runs after all rows are written, so callbacks that read the friend table see
                    // the new data.
                    if (friendsCallback != null) friendsCallback.onFriendsLoaded(list);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            // Request errors and exceptions are ignored: nothing is stored and the callback is
            // never called.
            @Override
            public void onError(int stateCode, String msg) {

            }

            @Override
            public void onException(String errorMsg) {

            }
        });
    }

    /**
     * Callback given to loadFriendsInfo; it receives the freshly stored profiles and is where
     * processStanza settles pending friend listeners.
     */
    public interface FriendsCallback {
        void onFriendsLoaded(List<FriendsEntity> friendsEntityList);
    }

}
