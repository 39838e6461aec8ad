/*
 * Keeps one process-wide Smack XMPP TCP connection for chat and wraps everything done over it:
 * connecting and logging in, sending one-to-one and room messages with an encoded body, joining or
 * creating rooms, and fetching archived history. Incoming stanzas are mapped into greenDAO message
 * and conversation rows, and local broadcasts tell in-process receivers what changed. The message,
 * stanza and connection listeners must be set through the setters before connect() or a room join,
 * because those calls read the fields at that moment. The shared connection field is replaced by
 * every connect() and set to null by disconnect(). Sends that are checked schedule a 60-second
 * check that marks messages with no receipt as failed.
 */
package com.db.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.db.DBClient;
import com.db.DBEntity.ChatConversationEntity;
import com.db.DBEntity.ChatConversationEntityDao;
import com.db.DBEntity.ChatMessgaeEntity;
import com.db.DBEntity.ChatMessgaeEntityDao;
import com.db.DBEntity.DBUserEntity;
import com.db.DBEntity.DaoSession;
import com.db.DBOptions;
import com.db.api.BroadcastActions;
import com.db.bean.DBChatRoom;
import com.db.bean.im.MessageExtensionTextChatBean;
import com.db.iq.ChatMessagesIQ;
import com.db.iq.SaveMessageIQ;
import com.db.messageEntity.DBMessage;
import com.db.xmpp.ChatHistoryIq;
import com.db.xmpp.ChatHistoryIqProvider;
import com.db.xmpp.MsgInfoProvider;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.ReconnectionManager;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaCollector;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.chat.ChatManagerListener;
import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterListener;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.carbons.CarbonManager;
import org.jivesoftware.smackx.carbons.provider.CarbonManagerProvider;
import org.jivesoftware.smackx.delay.packet.DelayInformation;
import org.jivesoftware.smackx.forward.provider.ForwardedProvider;
import org.jivesoftware.smackx.muc.InvitationListener;
import org.jivesoftware.smackx.muc.MucEnterConfiguration;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatException;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jivesoftware.smackx.ping.PingManager;
import org.jivesoftware.smackx.receipts.DeliveryReceipt;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.jivesoftware.smackx.receipts.DeliveryReceiptRequest;
import org.jivesoftware.smackx.xdata.Form;
import org.jivesoftware.smackx.xdata.FormField;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Resourcepart;
import org.jxmpp.stringprep.XmppStringprepException;
import org.jxmpp.util.XmppDateTime;

/**
 * xmpp 长连接工具
 */
public class XmppConnectionManager extends Binder {

    /** xmpp 域名：单聊 userid@DOMAIN，群聊 roomid@muc.DOMAIN */
    public static final String DOMAIN = "im.example";

    /**
     * Published through volatile so the double-checked locking in getInstance never hands another
     * thread a partly built object.
     */
    private static volatile XmppConnectionManager instance = null;
    /**
     * Null before the first connect(), replaced with a fresh object on each connect() and set to
     * null by disconnect(); most methods read it directly, so callers must connect first.
     */
    private XMPPTCPConnection connection;
    /**
     * Read at the moment a room is joined or created and attached to that room; calling
     * setMessageListener later does not swap listeners already attached, and
     * removeRoomMessageListener removes whatever this field holds then.
     */
    private MessageListener messageListener;
    /**
     * Added, together with stanzaFilter, to each new connection inside connect(), so it must be
     * set beforehand to take effect.
     */
    private StanzaListener stanzaListener;
    /**
     * Added to each new connection in connect(); setting it after connect() affects only the next
     * connection.
     */
    private ConnectionListener connectionListener;
    private StanzaFilter stanzaFilter;

    /**
     * Double-checked locking: the unsynchronized check skips the lock once the instance exists,
     * and the second check inside the lock stops two racing threads from each building one.
     */
    public static XmppConnectionManager getInstance() {
        if (instance == null) {
            synchronized (XmppConnectionManager.class) {
                if (instance == null) {
                    instance = new XmppConnectionManager();
                }
            }
        }

        return instance;
    }


    /**
     * Throws instead of returning null when offline, so addInvitationListener fails loudly rather
     * than silently doing nothing.
     */
    public MultiUserChatManager getMultiUserChatManager() {
        if (isConnected()) {
            return MultiUserChatManager.getInstanceFor(connection);
        } else {
            throw new NullPointerException("服务器连接失败，请先连接服务器");
        }
    }

    /**
     * True once the socket is open; it says nothing about whether login has succeeded.
     */
    private boolean isConnected() {
        return connection != null && connection.isConnected();
    }


    public static void sendSyncBroadcast(Context context) {
        // LocalBroadcastManager keeps these intents inside the app process; receivers must
        // register for the same action through LocalBroadcastManager.
        Intent intent = new Intent(BroadcastActions.xmppLogin);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void sendMessageBroadcast(Context context, ChatMessgaeEntity chatMessgaeEntity) {
        Intent intent = new Intent(BroadcastActions.newMessageAction);
        // putExtra only accepts Serializable or Parcelable objects here, so the entity travels as
        // one of those under the key "chatMessgaeEntity".
        intent.putExtra("chatMessgaeEntity", chatMessgaeEntity);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void sendRelationshipBroadcast(Context context, ChatMessgaeEntity entity, String relationship) {
        Intent intent = new Intent(BroadcastActions.changeSendMessageState);
        intent.putExtra("chatMessgaeEntity", entity);
        // Receivers see the "relationship" extra as absent, not as an empty string, when none is
        // given.
        if (!TextUtils.isEmpty(relationship)) {
            intent.putExtra("relationship", relationship);
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void sendForwardedMessageBroadcast(Context context, ChatMessgaeEntity chatMessgaeEntity, boolean isForwarded) {
        // Sent under the videochatCmdAction action; isForwarded lets the receiver tell forwarded
        // messages from direct ones.
        Intent intent = new Intent(BroadcastActions.videochatCmdAction);
        intent.putExtra("chatMessgaeEntity", chatMessgaeEntity);
        intent.putExtra("isForwarded", isForwarded);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void sendDesktopLoginStateBroadcast(Context context, boolean isExit) {
        Intent intent = new Intent(BroadcastActions.desktopLoginState);
        // The boolean passed in as isExit is stored under "desktopLoginState".
        intent.putExtra("desktopLoginState", isExit);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * 异常消息处理
     *
     * @param stanzaId 消息 ID
     * @param enAction 为 2 时本地无消息不回调
     */
    private void handleExceptionMessage(String stanzaId, int enAction) {
        // Called by the 60-second check in sendMessageWithRetry and at once when that method finds
        // no connection.
        LogUtil.logDebug("SmackManager", "exceptionChatMessageHandle_" + stanzaId);
        DaoSession instanceXMPP = DaoMasterdbUtil.getInstanceXMPP();
        // unique() returns null when no row matches and throws if several rows share this
        // MessageId.
        ChatMessgaeEntity chatMessgaeEntity = instanceXMPP.getChatMessgaeEntityDao().queryBuilder().where(ChatMessgaeEntityDao.Properties.MessageId.eq(stanzaId)).build().unique();
        if (chatMessgaeEntity != null) {
            // State 2 is what buildChatMessage stores for built messages and stays as it is; any
            // other state becomes 3. Example: a send still at 1 after 60 s is stored as 3 and its
            // listener is told.
            if (chatMessgaeEntity.getSendState() == 2) {
                chatMessgaeEntity.setSendState(2);
            } else {
                chatMessgaeEntity.setSendState(3);
            }
            // The row is written back even when the state did not change.
            instanceXMPP.getChatMessgaeEntityDao().update(chatMessgaeEntity);
            // The registry is keyed by stanza id; the entry is removed only after its listener is
            // called, so a message whose state is 2 keeps its entry.
            if (ListenerRegistry.getMessageMap().get(stanzaId) != null)
                if (ListenerRegistry.getMessageMap().get(stanzaId).getListener() != null) {
                    if (chatMessgaeEntity.getSendState() != 2) {
                        ListenerRegistry.getMessageMap().get(stanzaId).getListener().onException("No receipt of the message", DBMessage.createMessage(chatMessgaeEntity));
                        ListenerRegistry.getMessageMap().remove(stanzaId);
                    }
                }
        } else if (enAction != 2) {
            if (ListenerRegistry.getMessageMap().get(stanzaId) != null)
                if (ListenerRegistry.getMessageMap().get(stanzaId).getListener() != null) {
                    ListenerRegistry.getMessageMap().get(stanzaId).getListener().onException("Local no message", DBMessage.createMessage(chatMessgaeEntity));
                    ListenerRegistry.getMessageMap().remove(stanzaId);
                }
        }

    }

    public static void sendUpdateMessageBroadcast(Context context, ChatMessgaeEntity chatMessgaeEntity) {
        // Uses the changeRoomAction action, so receivers of room changes also get message updates.
        Intent intent = new Intent(BroadcastActions.changeRoomAction);
        intent.putExtra("chatMessgaeEntity", chatMessgaeEntity);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * 构建会话
     */
    public ChatConversationEntity buildConversation(ChatMessgaeEntity entity, DBUserEntity userEntity, DaoSession daoSession) {
        ChatConversationEntity conversation = new ChatConversationEntity();
        String from = entity.getFrom();
        String to = entity.getTo();
        // otherid is the peer's local part with the domain removed, which is the key for the
        // lookup below.
        conversation.setOtherid(getUserId(entity.getOtherid()));
        conversation.setChatTime(entity.getChatTime());
        conversation.setFrom(from);
        conversation.setTo(to);
        conversation.setMessageContent(entity.getMessageContent());
        conversation.setChatType(entity.getChatType());
        conversation.setMessageType(entity.getMessageType());
        conversation.setGroupMessageUserId(entity.getGroupMessageUserId());
        //查询本地是否存有会话
        List<ChatConversationEntity> list = daoSession.getChatConversationEntityDao().queryBuilder().where(ChatConversationEntityDao.Properties.Otherid.eq(conversation.getOtherid())).build().list();
        if (list != null && list.size() > 0) {
            // Messages of type "info" never change the unread count; the new entity then keeps its
            // field default. Example: stored count 3, an incoming text from the peer gives 4, an
            // own send keeps 3.
            if (!"info".equals(entity.getMessageType())) {
                int unreadNumer = list.get(0).getUnreadNumber();
                conversation.setUnreadNumber(entity.isOwnSend() ? unreadNumer : unreadNumer + 1);
            }
            conversation.setTopType(list.get(0).getTopType());
            conversation.setTopTime(list.get(0).getTopTime());
            //判断@
            boolean isAt = isAtUser(entity, userEntity);
            if (isAt) {
                conversation.setIsAt(isAt);
            } else {
                conversation.setIsAt(list.get(0).isAt());
            }
        } else {
            if (!"info".equals(entity.getMessageType())) {
                // A first conversation starts at 1 unread for an incoming message and 0 for an own
                // send.
                conversation.setUnreadNumber(entity.isOwnSend() ? 0 : 1);
            }
            // New conversations start unpinned, with topTime as the string "0".
            conversation.setTopType(0);
            conversation.setTopTime("0");
        }
        return conversation;
    }

    /**
     * 构建消息
     *
     * @param message     收到的消息
     * @param type        消息类型
     * @param bean        扩展消息
     * @param content     消息内容
     * @param stanzaId    消息 ID
     * @param groupUserId 会话 ID
     */
    public ChatMessgaeEntity buildChatMessage(Message message, String type, String bean, String content, String stanzaId, String groupUserId) {
        // Needs a logged-in user and a message with non-null from and to, since both are read
        // without checks.
        DBUserEntity userEntity = AppUtils.getInstance().getCurrentUser();
        ChatMessgaeEntity chatMessgaeEntity = new ChatMessgaeEntity();
        String from = message.getFrom().toString();
        String to = message.getTo().toString();

        if (!TextUtils.isEmpty(groupUserId)) {//@人或引用 from=群ID/别人ID  to=自己名称
            if ((userEntity.getUser_userid() + "@" + DOMAIN).equals(from)) {
                to = groupUserId + "/" + getUserId(to);
            } else {
                from = groupUserId + "/" + getUserId(from);
            }
            chatMessgaeEntity.setSecretaryUser(DBClient.getInstance().getCurrentUser().getSecretaryUserId());
            // "@muc.im.example" does not contain "@im.example", so room ids force groupchat and
            // user ids force chat.
            message.setType(groupUserId.contains("@" + DOMAIN) ? Message.Type.chat : Message.Type.groupchat);
        }
        //消息时间
        DelayInformation inf = (DelayInformation) message.getExtension("urn:xmpp:delay");
        if (inf != null) {
            chatMessgaeEntity.setChatTime(inf.getStamp().getTime() + "");
        } else {
            chatMessgaeEntity.setChatTime(System.currentTimeMillis() + "");
        }

        //群聊
        if (Message.Type.groupchat == message.getType()) {
            chatMessgaeEntity.setChatType("group_chat");

            //聊天对象 或者 群ID
            if (from.contains("/")) {
                chatMessgaeEntity.setFrom(from.substring(0, from.indexOf("/")));
                chatMessgaeEntity.setGroupMessageUserId(from.substring(from.indexOf("/") + 1, from.length()));
            } else {
                chatMessgaeEntity.setFrom(from);
            }
            if (to.contains("/")) {
                chatMessgaeEntity.setTo(to.substring(0, to.indexOf("/")));
            } else {
                chatMessgaeEntity.setTo(to);
            }

            //判断是否自己发的
            if (!TextUtils.isEmpty(groupUserId)) {
                chatMessgaeEntity.setOwnSend(false);
            } else {
                chatMessgaeEntity.setOwnSend(userEntity.getUser_userid().equals(chatMessgaeEntity.getGroupMessageUserId()));
            }
        } else if (Message.Type.chat == message.getType()) {//单聊
            chatMessgaeEntity.setChatType("chat");

            //聊天对象
            if (from.contains("/")) {
                chatMessgaeEntity.setFrom(from.substring(0, from.indexOf("/")));
            } else {
                chatMessgaeEntity.setFrom(from);
            }
            if (to.contains("/")) {
                chatMessgaeEntity.setTo(to.substring(0, to.indexOf("/")));
            } else {
                chatMessgaeEntity.setTo(to);
            }
            //判断是否自己发的
            chatMessgaeEntity.setOwnSend(getUserId(chatMessgaeEntity.getFrom()).equals(userEntity.getUser_userid()));
        }

        //会话 对象 ID
        if (chatMessgaeEntity.getFrom().equals(userEntity.getUser_userid() + "@" + DOMAIN)) {
            //自己给别人
            chatMessgaeEntity.setOtherid(getUserId(chatMessgaeEntity.getTo()));
        } else {
            //别人给自己
            chatMessgaeEntity.setOtherid(getUserId(chatMessgaeEntity.getFrom()));
        }

        chatMessgaeEntity.setMessageType(type);
        chatMessgaeEntity.setMessageContent(content);
        // Voice messages are stored as read whoever sent them.
        if ("audio".equals(type)) {// 自己和别人发的语音都默认已读
            chatMessgaeEntity.setRead(1);
        }
        // Every message built here is stored as sent with state 2, the state
        // handleExceptionMessage leaves untouched.
        chatMessgaeEntity.setSendSuccess(true);
        chatMessgaeEntity.setExtensionMessage(bean);
        chatMessgaeEntity.setMessageId(stanzaId);
        chatMessgaeEntity.setSendState(2);
        return chatMessgaeEntity;
    }

    /**
     * 发送屏幕共享广播
     *
     * @param context      上下文
     * @param roomBean     聊天室信息
     * @param shareUserId  分享人 ID
     * @param shareNickame 分享人 昵称
     */
    public void sendShareRoomBroadcast(Context context, DBChatRoom roomBean, String shareUserId, String shareNickame) {
        // Carries the room and the sharer's id and nickname to in-process receivers of
        // captureAction.
        Intent intent = new Intent(BroadcastActions.captureAction);
        intent.putExtra("roomBean", roomBean);
        intent.putExtra("shareUserId", shareUserId);
        intent.putExtra("shareUserNickName", shareNickame);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * 移除监听
     *
     * @param jid 聊天室 jid
     */
    public void removeRoomMessageListener(String jid) {
        // Removes the listener now held in messageListener; a listener attached before a later
        // setMessageListener call stays on the room. A malformed jid is only logged.
        try {
            MultiUserChat chat = MultiUserChatManager.getInstanceFor(connection).getMultiUserChat(JidCreate.entityBareFrom(jid));
            chat.removeMessageListener(messageListener);
        } catch (XmppStringprepException e) {
            e.printStackTrace();
        }
    }


    /**
     * 加入聊天室
     *
     * @param roomname 聊天室名
     * @param nickname 昵称
     */
    public synchronized void joinChatRoom(String roomname, String nickname, Context context) {
        // Synchronized on the singleton, so concurrent joins run one at a time.
        String roomId = roomname + "@muc." + DOMAIN;
        String userId = nickname + "@" + DOMAIN;
        try {
            MultiUserChat multiUserChat = MultiUserChatManager.getInstanceFor(connection).getMultiUserChat(JidCreate.entityBareFrom(roomId));
            // Attached before join so history stanzas the server sends while entering reach the
            // listener.
            multiUserChat.addMessageListener(messageListener);


            //加入房间时获取最新聊天记录
            String roomString = multiUserChat.getRoom().toString();
            // Finds the newest stored message between this user and the room in either direction,
            // used to limit how much history the server resends.
            QueryBuilder builder = DaoMasterdbUtil.getInstanceXMPP().queryBuilder(ChatMessgaeEntity.class);
            WhereCondition whereCondition1 = ChatMessgaeEntityDao.Properties.From.eq(userId);
            WhereCondition whereCondition2 = ChatMessgaeEntityDao.Properties.To.eq(roomString);
            WhereCondition and = builder.and(whereCondition1, whereCondition2);
            WhereCondition whereCondition3 = ChatMessgaeEntityDao.Properties.From.eq(roomString);
            WhereCondition whereCondition4 = ChatMessgaeEntityDao.Properties.To.eq(userId);
            WhereCondition and2 = builder.and(whereCondition3, whereCondition4);
            builder.whereOr(and, and2).orderDesc(ChatMessgaeEntityDao.Properties.ChatTime).limit(1);
            ChatMessgaeEntity query = (ChatMessgaeEntity) builder.unique();
            LogUtil.logDebug("获取历史消息_聊天室", query == null ? "null" : query.getMessageContent());

            long _fiveMinuteTime;    //五分钟 时间
            // No local message: start from login time minus 30 days. The 30L keeps the product in
            // long arithmetic; as int, 2,592,000,000 ms would overflow past 2,147,483,647.
            if (query == null) {
                long currentTime = AppUtils.getInstance().getCurrentUser().getTime();  //重新登录的时间
                _fiveMinuteTime = currentTime - 30L * 24 * 60 * 60 * 1000;
            } else {
                // With a local message, start 5 minutes (300,000 ms) before it so messages near
                // that time are requested again.
                _fiveMinuteTime = Long.parseLong(query.getChatTime()) - 1000 * 60 * 5;
            }

            LogUtil.logDebug("五分钟时间_聊天室", "" + _fiveMinuteTime);
            LogUtil.logDebug("登录时间", "" + AppUtils.getInstance().getCurrentUser().getTime());

            //获取 secretary首次登陆的时间
            SPUtil spUtil = SPUtil.getInstance();
            // First-login time for the secretary account, read from SPUtil with the given context.
            long firstTime = spUtil.querySecretary(context);
            LogUtil.logDebug("首次登陆时间_", "" + firstTime);

            //最终拉取时间 从后台服务器
            Date date = new Date(_fiveMinuteTime > firstTime ? _fiveMinuteTime : firstTime);

            LogUtil.logDebug("群聊历史消息时间_", "获取历史消息内容---" + (query == null ? "null" : TextUtils.isEmpty(query.getExtensionMessage()) ? "内容：null" : query.getExtensionMessage())
                    + "五分钟时间---" + DateUtils.formatMillis(_fiveMinuteTime, "yyyy-MM-dd HH:mm")
                    + "首次登陆时间---" + DateUtils.formatMillis(firstTime, "yyyy-MM-dd HH:mm")
                    + "最终时间---" + DateUtils.formatMillis(_fiveMinuteTime > firstTime ? _fiveMinuteTime : firstTime, "yyyy-MM-dd HH:mm"));

            // The nickname becomes the occupant resource; the join waits up to 10 s for the
            // server.
            MucEnterConfiguration.Builder enterConfigurationBuilder = multiUserChat.getEnterConfigurationBuilder(Resourcepart.from(nickname));
            enterConfigurationBuilder.requestHistorySince(date);
            enterConfigurationBuilder.timeoutAfter(10 * 1000);
            MucEnterConfiguration mucEnterConfiguration = enterConfigurationBuilder.build();
            multiUserChat.join(mucEnterConfiguration);

            LogUtil.logDebug("加入聊天室成功", "聊天室jid_" + roomId);
        } catch (SmackException.NoResponseException e) {
            LogUtil.logDebug("加入聊天室失败", "聊天室jid_" + roomId + "错误：——" + e.toString());
            e.printStackTrace();
        } catch (XMPPException.XMPPErrorException e) {
            LogUtil.logDebug("加入聊天室失败", "聊天室jid_" + roomId + "错误：——" + e.toString());
            e.printStackTrace();
        } catch (SmackException.NotConnectedException e) {
            LogUtil.logDebug("加入聊天室失败", "聊天室jid_" + roomId + "错误：——" + e.toString());
            e.printStackTrace();
        } catch (XmppStringprepException e) {
            LogUtil.logDebug("加入聊天室失败", "聊天室jid_" + roomId + "错误：——" + e.toString());
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (MultiUserChatException.NotAMucServiceException e) {
            e.printStackTrace();
        }
    }

    /**
     * 拉取指定时间之后的单聊历史消息
     */
    public void syncHistoryMessages(final String friendID, final Date currentDate, final DBUserEntity userEntity, final Context context, final MessageListener messageListener, final Handler handler) {
        // Each call starts its own thread and returns at once; results arrive only through the
        // given listener and handler.
        Thread mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    LogUtil.logDebug("SmackManager", "sendSingleChatHistoryMessage_" + (TextUtils.isEmpty(friendID) ? "null" : friendID));
                    // An archive retrieve request in "urn:xmpp:archive" for one peer, starting at
                    // currentDate.
                    ChatHistoryIq iq = new ChatHistoryIq("retrieve", "urn:xmpp:archive");
                    iq.setWithUser(friendID);
                    // Formatted as an XEP-0082 date, then its zone is rewritten into RFC 822 form
                    // before it goes into the request.
                    String startTime = XmppDateTime.formatXEP0082Date(currentDate);
                    startTime = XmppDateTime.convertXep82TimezoneToRfc822(startTime);
                    iq.setStartTime(startTime);
                    iq.setType(IQ.Type.get);

                    // Blocks this worker thread until a reply or the 20 s reply timeout set in
                    // connect().
                    StanzaCollector mystanza = connection.createStanzaCollectorAndSend(iq);
                    // A reply of another type fails the cast and is caught by the final catch.
                    ChatMessagesIQ chatMessagesIQ = (ChatMessagesIQ) mystanza.nextResultOrThrow();
                    if (chatMessagesIQ != null) {
                        List<Message> messageList = chatMessagesIQ.getMessages();
                        if (messageList != null && messageList.size() > 0) {
                            for (Message message : messageList) {
                                // Each archived message goes through the same processing path as
                                // live ones, using the listener passed in rather than the field.
                                MessageProcessUtil.getInstance().processMessage(message, userEntity, context, DaoMasterdbUtil.getInstanceXMPP(), messageListener, handler);
                            }
                        }
                    }
                } catch (SmackException.NoResponseException e) {
                    e.printStackTrace();
                } catch (XMPPException.XMPPErrorException e) {
                    e.printStackTrace();
                } catch (SmackException.NotConnectedException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        mThread.start();

    }

    /**
     * Must be called before connect() to be registered on the new connection.
     */
    public void setConnectionListener(ConnectionListener connectionListener) {
        this.connectionListener = connectionListener;
    }

    public void setMessageListener(MessageListener messageListener) {
        this.messageListener = messageListener;
    }

    /**
     * Listener and filter are stored together because connect() registers them as one pair.
     */
    public void setStanzaListener(StanzaListener stanzaListener, StanzaFilter stanzaFilter) {
        this.stanzaListener = stanzaListener;
        this.stanzaFilter = stanzaFilter;
    }

    /**
     * Does nothing when offline, and the listener belongs to the current connection only, so it is
     * lost when connect() replaces it.
     */
    public void addChatListener(ChatManagerListener listener) {
        if (isConnected()) {
            ChatManager.getInstanceFor(connection).addChatListener(listener);
        }
    }


    public void addRosterListener(RosterListener rosterListener) {
        if (isConnected()) {
            Roster.getInstanceFor(connection).addRosterListener(rosterListener);
        }
    }


    public void addInvitationListener(InvitationListener invitationListener) {
        // Throws NullPointerException when not connected, through getMultiUserChatManager.
        getMultiUserChatManager().addInvitationListener(invitationListener);
    }


    /**
     * True when the parsed extension lists the user's id among the mentioned users; a missing
     * bean, message or list gives false.
     */
    public boolean isAtUser(ChatMessgaeEntity chatMessgaeEntity, DBUserEntity dbUserEntity) {
        MessageExtensionTextChatBean bean = MessageExtensionParser.parseTextChatBean(chatMessgaeEntity.getExtensionMessage());
        if (bean != null && bean.getMessage() != null && bean.getMessage().getAtusers() != null) {
            List<MessageExtensionTextChatBean.Atusers> atusers = bean.getMessage().getAtusers();
            for (MessageExtensionTextChatBean.Atusers atuser : atusers) {
                if (dbUserEntity.getUser_userid().equals(atuser.getId())) {
                    return true;
                }
            }
        }
        return false;
    }

    /************************************************Smack管理*****************************************************************/
    /**
     * 登陆。
     */
    public boolean login(String userId, String password){
        // Always builds a fresh connection through connect() before logging in; true only when
        // both connecting and login succeed.
        boolean result = false;
        if(!connect()){
            LogUtil.logDebug("SmackManager", "连接异常，直接返回");
            result = false;
        } else {
            LogUtil.logDebug("SmackManager", "连接正常，去登陆");
            try {
                connection.login(userId, password);
                result=true;
            } catch (Exception e) {
                // A failed login closes the new socket, so isConnected reports false afterwards.
                disconnectIfConnected();
                LogUtil.logDebug("SmackManager", "登陆异常");
                LogUtil.logDebug("SmackManager", e.toString());
            }
        }
        return result;
    }


    /**
     * Sends one message and, when enAction is not 2, schedules the receipt check. When offline it
     * tries one login on the calling thread, marks the message at once and returns false without
     * resending.
     */
    public boolean sendMessageWithRetry(String body, String partnerJid, final String stanzaId, final int enAction) {
        LogUtil.logDebug("SmackManager", "发送消息 ,to=[" + partnerJid + "]," + "json= " +  body);
        boolean success = true;
        if (!isConnected()) {
            LogUtil.logDebug("SmackManager", "未连接，发送消息 失败！！");
            success = false;
            DBUserEntity userEntity = AppUtils.getInstance().getCurrentUser();
            // Uses the stored user id and token; login and connect do network I/O on the calling
            // thread.
            login(userEntity.getUser_userid(),userEntity.getUser_token());
            handleExceptionMessage(stanzaId, enAction);
        } else {
            Message message = new Message();
            // getBytes() uses the platform default charset; receivers must undo IdGenerator.encode
            // on the body.
            byte[] bODY = body.getBytes();
            String encodeString = IdGenerator.encode(bODY);
            message.setBody(encodeString);
            // Setting the caller's id keeps the stanza id equal to the ListenerRegistry key and
            // the MessageId that handleExceptionMessage looks up.
            if (!TextUtils.isEmpty(stanzaId)) {
                message.setStanzaId(stanzaId);
            }
            try {
                // Only when enAction is not 2 is the message checked 60 s (60000 ms) after
                // sending. Each checked send creates its own Timer thread, and cancel() inside the task
                // ends that thread after its single run.
                if (2 != enAction) {
                    final Timer timer = new Timer();
                    // 60 秒后检查消息是否已收到回执
                    timer.schedule(new TimerTask() {

                        @Override
                        public void run() {
                            // Signed out in the meantime: no user database holds the message to mark.
                            if (AppUtils.getInstance().getCurrentUser() != null) handleExceptionMessage(stanzaId, enAction);
                            timer.cancel();
                        }
                    }, 60000L);
                }
                // Any jid containing "@muc." is sent to the room; others go through a one-to-one
                // Chat created for each send.
                if (partnerJid.contains("@muc.")) {
                    MultiUserChat multiUserChat = MultiUserChatManager.getInstanceFor(connection).getMultiUserChat(JidCreate.entityBareFrom(partnerJid));
                    multiUserChat.sendMessage(message);
                } else {
                    ChatManager chatmanager = ChatManager.getInstanceFor(connection);
                    Chat newChat = chatmanager.createChat(JidCreate.entityBareFrom(partnerJid));
                    newChat.sendMessage(message);
                }
            } catch (InterruptedException | XmppStringprepException | SmackException.NotConnectedException e) {
                e.printStackTrace();
                success = false;
                LogUtil.logDebug("SmackManager", "发送消息 sendMessage异常:" + e.toString());
                DBUserEntity userEntity = AppUtils.getInstance().getCurrentUser();
                login(userEntity.getUser_userid(),userEntity.getUser_token());
            }
        }
        return success;
    }


    /**
     * 消息发送
     */
    public boolean sendChatMessage(String partnerJid, String dbMessage, String x32String, String body, String stanzaId) {
        LogUtil.logDebug("SmackManager", "发送消息 sendMessage:[" + stanzaId + "],to=[" + partnerJid + "]," + "body=[" + dbMessage + "],json= " + body);
        boolean success = true;
        if (!isConnected()) {
            LogUtil.logDebug("SmackManager", "未连接，发送消息 失败！！");
            success = false;
        } else {
            Message message = new Message();
            byte[] bODY = body.getBytes();
            String encodeString = IdGenerator.encode(bODY);
            message.setBody(encodeString);
            if (!TextUtils.isEmpty(stanzaId)) {
                message.setStanzaId(stanzaId);
            }
            try {
                if (partnerJid.contains("@muc.")) {
                    MultiUserChat multiUserChat = MultiUserChatManager.getInstanceFor(connection).getMultiUserChat(JidCreate.entityBareFrom(partnerJid));
                    multiUserChat.sendMessage(message);
                } else {
                    ChatManager chatmanager = ChatManager.getInstanceFor(connection);
                    Chat newChat = chatmanager.createChat(JidCreate.entityBareFrom(partnerJid));
                    newChat.sendMessage(message);
                }
            } catch (XmppStringprepException | InterruptedException | SmackException.NotConnectedException e) {
                e.printStackTrace();
                success = false;
                LogUtil.logDebug("SmackManager", "发送消息 sendMessage异常:" + e.toString());

            }
        }
        return success;
    }

    /**
     * 向对方发送presence
     */
    public boolean sendPresence(String partnerJid, Presence.Type type) {
        boolean success = false;
        DBUserEntity userEntity = AppUtils.getInstance().getCurrentUser();
        if (partnerJid.contains("@muc.")) {
            partnerJid = partnerJid + "/" + userEntity.getUser_userid();
        }
        try {
            Presence comPresence = new Presence(type);
            comPresence.setTo(partnerJid);
            // Only the two caught exceptions give false; any other error goes up to the caller.
            connection.sendStanza(comPresence);
            success = true;
            return success;
        } catch (SmackException.NotConnectedException e) {
            e.printStackTrace();
            LogUtil.logDebug("SmackManager", "发送消息 sendMessage异常:" + e.toString());
        } catch (InterruptedException e) {
            e.printStackTrace();
            LogUtil.logDebug("SmackManager", "发送消息 sendMessage异常:" + e.toString());
        }
        return success;
    }

    /**
     * 获取房间实例
     */
    public MultiUserChat getMultiUserChat(String roomId){
        MultiUserChat multiUserChat = null;
        if (isConnected()) {
            try {
                multiUserChat = MultiUserChatManager.getInstanceFor(connection).getMultiUserChat(JidCreate.entityBareFrom(roomId));
            } catch (XmppStringprepException e) {
                e.printStackTrace();
            }
        }
        return multiUserChat;
    }


    /**
     * Creates or joins the room, then submits a configuration form; any failure gives null, so a
     * non-null result means the form was accepted.
     */
    public MultiUserChat createRoom(String roomName, String description, String fullRoomId, String parentId, String nickName) {
        MultiUserChat multiUserChat=null;
        if(!isConnected()){
            return multiUserChat;
        }
        try {

            multiUserChat = MultiUserChatManager.getInstanceFor(connection).getMultiUserChat(JidCreate.entityBareFrom(fullRoomId));
            Resourcepart nickname;
            nickname = Resourcepart.from(nickName);
            multiUserChat.createOrJoin(nickname);

            Form form = multiUserChat.getConfigurationForm();
            Form submitForm = form.createAnswerForm();
            List<FormField> fields = form.getFields();
            // Copies defaults for every visible field with a variable name so the answer form only
            // overrides what is set below.
            for (int i = 0; fields != null && i < fields.size(); i++) {
                Log.d("表单数据 :__", fields.get(i).getVariable());
                if (FormField.Type.hidden != fields.get(i).getType() && fields.get(i).getVariable() != null) {
                    submitForm.setDefaultAnswer(fields.get(i).getVariable());
                }
            }
            List<String> owners = new ArrayList<>();
            // The same single jid, nickName@DOMAIN, is made both owner and admin.
            owners.add(nickName + "@" + DOMAIN);
            // Set owner privileges
            FormField ff = new FormField("muc#roomconfig_roomowners");
            ff.setType(FormField.Type.text_single);
            ff.addValues(owners);
            submitForm.addField(ff);
            // Set admin privileges
            ff = new FormField("muc#roomconfig_roomadmins");
            ff.setType(FormField.Type.text_single);
            ff.addValues(owners);
            submitForm.addField(ff);

            //设置聊天室是持久聊天室
            submitForm.setAnswer("muc#roomconfig_persistentroom", true);
            //允许邀请其他人
            ff = new FormField("muc#roomconfig_allowinvites");
            ff.setType(FormField.Type.text_single);
            ff.addValue("1");
            submitForm.addField(ff);
            //房间不设置密码
            submitForm.setAnswer("muc#roomconfig_passwordprotectedroom", false);
            //房间名称
            submitForm.setAnswer("muc#roomconfig_roomname", roomName);

            multiUserChat.sendConfigurationForm(submitForm);

            // The listener is only attached once configuration succeeded.
            multiUserChat.addMessageListener(messageListener);
        } catch (XMPPException | SmackException | XmppStringprepException | InterruptedException e) {
            e.printStackTrace();
            LogUtil.logDebug("SmackManager", "创建group异常_" + e.toString());
            multiUserChat = null;
        }
        return multiUserChat;
    }


    public void enableAutoArchive() {
        // Asks the server to archive messages automatically; it blocks until the reply and
        // swallows every failure.
        SaveMessageIQ archiveIq = new SaveMessageIQ("auto", "urn:xmpp:archive");
        archiveIq.setType(IQ.Type.set);
        try {
            connection.createStanzaCollectorAndSend(archiveIq).nextResultOrThrow();
        } catch (SmackException.NoResponseException e) {
            e.printStackTrace();
        } catch (XMPPException.XMPPErrorException e) {
            e.printStackTrace();
        } catch (SmackException.NotConnectedException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

    public void logout(Context context) {
        // Uses disconnect(), which also sets the connection to null, so a later send needs login
        // first.
        getInstance().disconnect();
    }

    public void removeRosterListener(RosterListener mRosterListener) {
        // Has effect only while connected, like addRosterListener.
        if (isConnected()) {
            Roster.getInstanceFor(connection).removeRosterListener(mRosterListener);
        }

    }

    /**
     * 获取jid第一部分
     */
    public String stripResource(String jid) {
        if (jid.contains("/")) {
            int end = jid.indexOf("/");
            return jid.substring(0, end);
        }
        return jid;
    }


    /**
     * 与服务器端建立连接。
     *
     * host 和端口取自当前登录用户保存的 config（登录返回），连接不需提前指定账户信息。
     */
    public boolean connect(){
        // Each call builds a new connection; returns true once the socket and TLS are up, before
        // any login.
        boolean connected = false;
        LogUtil.logDebug("SmackManager", "XMPPTCPConnection");
        XMPPTCPConnectionConfiguration.Builder builder = null;
        try {
            builder = XMPPTCPConnectionConfiguration.builder();
            DBUserEntity userEntity = AppUtils.getInstance().getCurrentUser();
            // Host and port come from the current user's saved config; getByName may resolve a
            // name over the network.
            builder.setHostAddress(InetAddress.getByName(userEntity.getConfig_serverip()));
            builder.setPort((int) userEntity.getConfig_port());
            builder.setXmppDomain(DOMAIN);
            //使用TLS加密连接
            builder.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
            builder.setCompressionEnabled(false);
            // The app id is used as the resource, so this device appears as userId@DOMAIN/appId.
            builder.setResource(DBOptions.getAppId());
            builder.setDebuggerEnabled(true);
            XMPPTCPConnectionConfiguration config = builder.build();
            if (connection != null) {
                // Automatic reconnection is switched off on the old connection before closing it
                // so it cannot reconnect in parallel with the new one.
                ReconnectionManager.getInstanceFor(connection).disableAutomaticReconnection();
                disconnectIfConnected();
            }
            connection = new XMPPTCPConnection(config);
            // Stream management with resumption lets a dropped stream resume without losing
            // stanzas in flight.
            connection.setUseStreamManagement(true);
            connection.setUseStreamManagementResumption(true);

            // 添加自动重连管理类
            ReconnectionManager reconnectionManager = ReconnectionManager.getInstanceFor(connection);
            // After an unexpected drop the library retries every 5 seconds.
            reconnectionManager.enableAutomaticReconnection();
            reconnectionManager.setReconnectionPolicy(ReconnectionManager.ReconnectionPolicy.FIXED_DELAY);
            reconnectionManager.setFixedDelay(5);

            // Subscription requests are not auto-accepted; the roster loads at login.
            Roster.getInstanceFor(connection).setSubscriptionMode(Roster.SubscriptionMode.manual);
            Roster.getInstanceFor(connection).setRosterLoadedAtLogin(true);
            PingManager pingManager = PingManager.getInstanceFor(connection);
            // A ping every 20 seconds keeps the link alive and detects dead sockets.
            pingManager.setPingInterval(20);
            // ProviderManager is static, so these registrations apply to every connection;
            // repeating them on each connect replaces the same entries.
            ProviderManager.addExtensionProvider("forwarded", "urn:xmpp:forward:0", new ForwardedProvider());
            ProviderManager.addExtensionProvider("enable", "urn:xmpp:carbons:2", new CarbonManagerProvider());
            ProviderManager.addExtensionProvider("disable", "urn:xmpp:carbons:2", new CarbonManagerProvider());
            ProviderManager.addExtensionProvider("received", "urn:xmpp:receipts", new DeliveryReceipt.Provider());
            ProviderManager.addExtensionProvider("request", "urn:xmpp:receipts", new DeliveryReceiptRequest.Provider());

            // Receipts are sent for every incoming message that asks, and outgoing messages ask
            // for one.
            DeliveryReceiptManager.getInstanceFor(connection).setAutoReceiptMode(DeliveryReceiptManager.AutoReceiptMode.always);
            DeliveryReceiptManager.getInstanceFor(connection).autoAddDeliveryReceiptRequests();
            ProviderManager.addExtensionProvider("msginfo", "urn:xmpp:dingbull:msginfo", new MsgInfoProvider());
            // Parses archive "chat" replies, which syncHistoryMessages expects as ChatMessagesIQ.
            ProviderManager.addIQProvider("chat", "urn:xmpp:archive", new ChatHistoryIqProvider());

            // Added before connect() so no stanza received during connection is missed.
            connection.addSyncStanzaListener(stanzaListener, stanzaFilter);
            connection.addConnectionListener(connectionListener);
            // The 20 s reply timeout applies to every blocking request, including history sync and
            // archive setup.
            connection.setPacketReplyTimeout(20000);
            connection.connect();
            connected = true;
        } catch (Exception e) {
            LogUtil.logDebug("SmackManager", "连接异常：" + e.toString());
            connected = false;
            return connected;
        }
        return connected;
    }

    /**
     * 获取userId
     */
    public String getUserId(String jid){
        if(TextUtils.isEmpty(jid)){
            return null;
        } else if (jid.contains("@")) {
            return jid.substring(0, jid.indexOf("@"));
        }
        return jid;
    }



    /**
     * Asks the server to copy messages sent by the user's other clients here; it needs a logged-in
     * connection and swallows failures.
     */
    public void enableCarbons() {
        try {
            CarbonManager carbonManager = CarbonManager.getInstanceFor(connection);
            carbonManager.enableCarbons();
        } catch (XMPPException e) {
            e.printStackTrace();
        } catch (SmackException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取jid第二部分
     */
    public String getResource(String jid){
        if(TextUtils.isEmpty(jid)){
            return null;
        } else if (jid.contains("/")){
            return jid.substring(jid.indexOf("/")+1, jid.length());
        }
        return  "";
    }

    /**
     * The field is always null afterwards; true only when disconnect() did not throw, so a null
     * connection yields false.
     */
    public boolean disconnect() {
        boolean disconnected = false;
        try {
            connection.disconnect();
            connection = null;
            disconnected = true;
        } catch (Exception e) {
            e.printStackTrace();
            connection = null;
        }
        return disconnected;
    }

    /**
     * Unlike disconnect(), keeps the object reference, so isConnected() turns false but the
     * connection can still be reached.
     */
    public boolean disconnectIfConnected(){
        boolean disconnected = false;
        if(!isConnected()){
            disconnected = false;
        }else {
            connection.disconnect();
            disconnected = true;
        }
        return disconnected;
    }

}
