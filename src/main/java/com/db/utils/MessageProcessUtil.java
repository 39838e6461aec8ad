/*
 * Turns incoming XMPP messages into stored chat records and listener callbacks. processMessage
 * unwraps carbon copies and decodes the JSON body. A message whose id is already stored is handled
 * as a receipt: its send state and time are updated and the registered send listener is completed.
 * Any other message is dispatched on its "type" field to build message, attachment and
 * conversation rows through the DaoSession. Media and strategy messages are written only from
 * download or HTTP callbacks, while room notices and commands join or leave rooms, send
 * invitations and call the registered listeners.
 */
package com.db.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.db.DBEntity.ChatConversationEntity;
import com.db.DBEntity.ChatMessgaeChartEntity;
import com.db.DBEntity.ChatMessgaeEntity;
import com.db.DBEntity.ChatMessgaeEntityDao;
import com.db.DBEntity.ChatMessgaeFileAudioEntity;
import com.db.DBEntity.ChatMessgaeFileFileEntity;
import com.db.DBEntity.ChatMessgaeFileImageEntity;
import com.db.DBEntity.ChatMessgaeFileLocationEntity;
import com.db.DBEntity.ChatMessgaeFileVideoEntity;
import com.db.DBEntity.DBUserEntity;
import com.db.DBEntity.DaoSession;
import com.db.DBEntity.MyFriendsEntity;
import com.db.DBEntity.MyFriendsEntityDao;
import com.db.DBEntity.RoomInfoEntity;
import com.db.bean.DBMember;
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
import com.db.bean.im.FileSendInfo;
import com.db.listener.ChangeChatRoomMemberListener;
import com.db.listener.DBMessageListener;
import com.db.listener.HttpDownloaBack;
import com.db.listener.NewsNetWorkCallback;
import com.db.messageEntity.DBMessage;
import com.db.ui.CallActivity;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.carbons.packet.CarbonExtension;
import org.jivesoftware.smackx.delay.packet.DelayInformation;
import org.jivesoftware.smackx.muc.MucEnterConfiguration;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatException;
import org.json.JSONException;
import org.json.JSONObject;
import org.jxmpp.jid.parts.Resourcepart;
import org.jxmpp.stringprep.XmppStringprepException;
import org.jxmpp.util.XmppDateTime;

/**
 * Holds no per-message state; every method works only on its arguments plus the static registries,
 * caches and managers it calls.
 */
public class MessageProcessUtil {
    /**
     * Lazily created shared instance handed out by getInstance.
     */
    private static MessageProcessUtil instance;

    /**
     * Creates the instance on the first call and returns that same object on later calls.
     */
    public static MessageProcessUtil getInstance() {
        if (instance == null) {
            if (instance == null) {
                instance = new MessageProcessUtil();
            }
        }
        return instance;
    }

    /**
     * Downloads one attachment and only then stores the chat message, the attachment row and the
     * conversation, so listeners hear about the message after its rows exist. obj is the
     * attachment entity prepared by the caller and must match msgType (image, audio, video or
     * location). For any other type the message and conversation are still saved but no attachment
     * row is written. When obj is null nothing is downloaded or stored at all. context is used
     * only for the download call.
     */
    private void downloadMediaMessage(final Context context, final DBUserEntity dbUserEntity, final DaoSession session,
                                      String fileName, String url, final String messageId, final Message message,
                                      final String msgType, final String from, final String text, final Object obj) {
        if (obj != null) {
            // The user token is appended to url and the fixed server prefix is then stripped, so
            // downloadFiles receives a server-relative path with its query. For the audio and
            // location callers, whose urls end in "&token=", a prefix plus "/a?x=1&token=" with
            // token "t" becomes "/a?x=1&token=t".
            NetWorkUtil.downloadFiles(context, (url + dbUserEntity.getUser_token()).replace("http://203.0.113.10", ""), new File(fileName),
                    NetWorkUtil.DEFAULT_TIMEOUT, new HttpDownloaBack() {
                @Override
                public void onDownloadSuccesson(File file) {
                    // The message row is built inside the callback, so it and its attachment row
                    // are written together only once the download has finished.
                    ChatMessgaeEntity chatMessgaeEntity = XmppConnectionManager.getInstance().buildChatMessage(message, msgType, from, text, messageId, "");
                    session.getChatMessgaeEntityDao().insertOrReplace(chatMessgaeEntity);
                    // Each media type keeps the downloaded file in a different column: the image
                    // thumbnail path, the audio file path, the video cover path or the location
                    // map image path. The cast relies on obj having the entity type that matches
                    // msgType.
                    if ("image".equals(msgType)) {
                        ChatMessgaeFileImageEntity entity = (ChatMessgaeFileImageEntity) obj;
                        entity.setThumbnailFilePath(file.getPath());
                        session.getChatMessgaeFileImageEntityDao().insertOrReplace(entity);
                    } else if ("audio".equals(msgType)) {
                        ChatMessgaeFileAudioEntity entity = (ChatMessgaeFileAudioEntity) obj;
                        entity.setFilePath(file.getPath());
                        session.getChatMessgaeFileAudioEntityDao().insertOrReplace(entity);
                    } else if ("video".equals(msgType)) {
                        ChatMessgaeFileVideoEntity entity = (ChatMessgaeFileVideoEntity) obj;
                        entity.setCoverPath(file.getPath());
                        session.getChatMessgaeFileVideoEntityDao().insertOrReplace(entity);
                    } else if ("location".equals(msgType)) {
                        ChatMessgaeFileLocationEntity entity = (ChatMessgaeFileLocationEntity) obj;
                        entity.setFileImagePath(file.getPath());
                        session.getChatMessgaeFileLocationEntityDao().insertOrReplace(entity);
                    }

                    // The conversation row is derived from the message that has just been saved,
                    // so it is written after the message insert.
                    ChatConversationEntity chatConversationEntity = XmppConnectionManager.getInstance().buildConversation(chatMessgaeEntity, dbUserEntity, session);
                    session.getChatConversationEntityDao().insertOrReplaceInTx(chatConversationEntity);

                    // Listeners are called last, after every row for this message is in the
                    // database.
                    DBMessage dbMessage = DBMessage.createMessage(chatMessgaeEntity);
                    notifyMessageReceived(dbMessage);
                }

                @Override
                public void onDownloadfail(String msg) {
                    // On failure the message and conversation are still stored and announced. The
                    // local path is set to null, so the attachment row keeps the remote URL and
                    // size fields that the caller filled in, but no local file.
                    ChatMessgaeEntity chatMessgaeEntity = XmppConnectionManager.getInstance().buildChatMessage(message, msgType, from, text, messageId, "");
                    session.getChatMessgaeEntityDao().insertOrReplace(chatMessgaeEntity);
                    ChatConversationEntity chatConversationEntity = XmppConnectionManager.getInstance().buildConversation(chatMessgaeEntity, dbUserEntity, session);
                    session.getChatConversationEntityDao().insertOrReplaceInTx(chatConversationEntity);
                    if ("image".equals(msgType)) {
                        ChatMessgaeFileImageEntity entity = (ChatMessgaeFileImageEntity) obj;
                        entity.setThumbnailFilePath(null);
                        session.getChatMessgaeFileImageEntityDao().insertOrReplace(entity);
                    } else if ("audio".equals(msgType)) {
                        ChatMessgaeFileAudioEntity entity = (ChatMessgaeFileAudioEntity) obj;
                        entity.setFilePath(null);
                        session.getChatMessgaeFileAudioEntityDao().insertOrReplace(entity);
                    } else if ("video".equals(msgType)) {
                        ChatMessgaeFileVideoEntity entity = (ChatMessgaeFileVideoEntity) obj;
                        entity.setCoverPath(null);
                        session.getChatMessgaeFileVideoEntityDao().insertOrReplace(entity);
                    } else if ("location".equals(msgType)) {
                        ChatMessgaeFileLocationEntity entity = (ChatMessgaeFileLocationEntity) obj;
                        entity.setFileImagePath(null);
                        session.getChatMessgaeFileLocationEntityDao().insertOrReplace(entity);
                    }
                    DBMessage dbMessage = DBMessage.createMessage(chatMessgaeEntity);
                    notifyMessageReceived(dbMessage);
                }

                // Download progress is ignored.
                @Override
                public void onLoading(long total, long current) {

                }
            });
        }
    }

    /**
     * Fetches the strategy's chart history over HTTP and stores the message together with a chart
     * row only when a non-empty response arrives and parses. The request sends the strategy id as
     * "id", unitnet as "type" and the strategy end time as "enddate". Nothing is written and no
     * broadcast is sent in three cases: the response is empty, it lacks a "strategy" field, or the
     * request reports an error or exception.
     */
    private void saveStrategyChart(final Context context, String strategyId, String unitnet, final ChatMessgaeEntity chatMessgaeEntity,
                                   final DaoSession session, final MessageExtensionStrategyBean bean) {
        Map<String, String> params = new HashMap<>();
        params.put("id", strategyId);
        params.put("type", unitnet);
        // String concatenation turns the end time into text for the query parameter.
        params.put("enddate", bean.getMessage().getStrategy().getEndtime() + "");
        String strUrl = "/market/strategy/unitnet/history";
        NetWorkUtil.sentGetRequest(context, params, strUrl, NetWorkUtil.DEFAULT_TIMEOUT, new NewsNetWorkCallback() {
            @Override
            public void onCompleted(String strMessage) {
                if (!TextUtils.isEmpty(strMessage)) {
                    try {
                        JSONObject jsonObject = new JSONObject(strMessage);
                        // getString throws when "strategy" is absent, which jumps to the catch
                        // below before any row is written.
                        String chartMessage = jsonObject.getString("strategy");
                        // The message row is written first, and the chart row carries the same
                        // message id, so the chart can be found from the message.
                        session.getChatMessgaeEntityDao().insertOrReplace(chatMessgaeEntity);
                        ChatMessgaeChartEntity chatMessgaeChartEntity = new ChatMessgaeChartEntity();
                        chatMessgaeChartEntity.setMessageId(chatMessgaeEntity.getMessageId());
                        chatMessgaeChartEntity.setChartJson(chartMessage);
                        chatMessgaeChartEntity.setDescription(bean.getMessage().getStrategy().getDescription());
                        chatMessgaeChartEntity.setStrategyName(bean.getMessage().getStrategy().getName());
                        chatMessgaeChartEntity.setStrategyId(bean.getMessage().getStrategy().getId());
                        chatMessgaeChartEntity.setEndtime(bean.getMessage().getStrategy().getEndtime());
                        chatMessgaeChartEntity.setUnitnet(bean.getMessage().getStrategy().getUnitnet());
                        session.getChatMessgaeChartEntityDao().insertOrReplace(chatMessgaeChartEntity);
                        // Strategy messages are announced only through this broadcast; the message
                        // listeners in the registry are not called here.
                        XmppConnectionManager.sendMessageBroadcast(context, chatMessgaeEntity);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }

            // Errors and exceptions from the request are dropped, so in those cases the strategy
            // message is never stored.
            @Override
            public void onError(int errorCode, String error) {

            }

            @Override
            public void onException(String msg) {

            }
        });
    }

    /**
     * Calls every registered message listener on the calling thread, in the registry's iteration
     * order. The size check only skips the loop when no listener is registered.
     */
    private void notifyMessageReceived(DBMessage dbMessage) {
        if (ListenerRegistry.getDbMessageListeners().size() > 0) {
            for (DBMessageListener dbMessageListener : ListenerRegistry.getDbMessageListeners()) {
                dbMessageListener.onMessageReceived(dbMessage);
            }
        }
    }

    /**
     * Same fan-out as notifyMessageReceived, but for room-member listeners, passing the room id
     * without the MUC domain.
     */
    private void notifyChatRoomMemberChanged(String roomId) {
        if (ListenerRegistry.getChatRoomMemberListeners().size() > 0) {
            for (ChangeChatRoomMemberListener changeChatRoomMemberListener : ListenerRegistry.getChatRoomMemberListeners()) {
                changeChatRoomMemberListener.onChangeChatRoomMember(roomId);
            }
        }
    }

    /**
     * Starts a profile load for a sender who has no row in the local friends table. A group
     * message identifies its sender by the resource part of the room JID, and a one-to-one message
     * by the user id taken from its sender JID. Other message types and empty ids are ignored.
     */
    private void ensureFriendAdded(Message message, Context context, DaoSession session) {
        String userId = "";
        if (Message.Type.groupchat == message.getType()) {
            // In a room JID of the form room@service/resource, the resource names the participant
            // who sent the message.
            userId = XmppConnectionManager.getInstance().getResource(message.getFrom().toString());
        } else if (Message.Type.chat == message.getType()) {
            userId = XmppConnectionManager.getInstance().getUserId(message.getFrom().toString());
        } else {
            return;
        }
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        // unique() expects at most one friend row per user id.
        MyFriendsEntity friendsEntity = session.getMyFriendsEntityDao().queryBuilder()
                .where(MyFriendsEntityDao.Properties.Userid.eq(userId)).build().unique();
        if (friendsEntity == null) {
            ProfileRequest.loadFriendProfile(context, userId, null);
        }
    }

    /**
     * Joins a multi-user chat room, using the current user id as the room nickname. Returns true
     * once join has returned, and false when no MultiUserChat is available. It also returns false
     * when any of the caught Smack, interruption or stringprep exceptions occurs; those are
     * printed and not rethrown. After a successful join, a room already known locally records this
     * user, and an unknown room is fetched.
     */
    private boolean joinRoom(String roomId, String timeStamp, MessageListener messageListener,
                             DBUserEntity user, Context context, DaoSession session) {
        // Room JIDs are the bare room id at the "muc." subdomain of the XMPP domain, so id "r1"
        // gives "r1@muc." + DOMAIN.
        String to = roomId + "@muc." + XmppConnectionManager.DOMAIN;
        LogUtil.logDebug("ProcessMessageUtil", "roomId_" + roomId);
        try {
            MultiUserChat muc2 = XmppConnectionManager.getInstance().getMultiUserChat(to);
            if (muc2 != null) {
                // The listener is attached before join, so history messages sent by the room
                // during the join already reach it.
                muc2.addMessageListener(messageListener);
                Date d = null;
                // The timestamp comes from the room invitation. When it is null, empty or not a
                // valid XEP-0082 date, d stays null and no history start is requested, which
                // leaves the room's default history behaviour.
                if (timeStamp != null && timeStamp.length() > 0) {
                    try {
                        d = XmppDateTime.parseXEP0082Date(timeStamp);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                // Resourcepart.from throws XmppStringprepException if the user id is not a valid
                // nickname, which is caught below.
                MucEnterConfiguration.Builder mucEnterConfigurationBuilder = muc2.getEnterConfigurationBuilder(Resourcepart.from(user.getUser_userid()));
                if (d != null) {
                    mucEnterConfigurationBuilder.requestHistorySince(d);
                }
                // join waits at most 10 000 ms for the room's reply before throwing
                // NoResponseException.
                mucEnterConfigurationBuilder.timeoutAfter(10 * 1000);
                MucEnterConfiguration mucEnterConfiguration = mucEnterConfigurationBuilder.build();
                muc2.join(mucEnterConfiguration);
                // A known room adds this user to its member ids and an update broadcast without a
                // message is sent; otherwise the room details are requested.
                RoomInfoEntity roomInfoEntity = RoomDaoUtil.getRoomInfo(roomId, session);
                if (roomInfoEntity != null) {
                    roomInfoEntity.addUserid(user.getUser_userid());
                    XmppConnectionManager.sendUpdateMessageBroadcast(context, null);
                } else {
                    ProfileRequest.fetchRoomIfAbsent(context, roomId, null);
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
     * Posts the start of the call screen to the given handler, so the activity is started on the
     * thread that owns that handler's looper rather than on the thread calling this method.
     */
    public void showCallActivity(MessageExtensionVideoChatBean bean, final Context context, Handler handler, final ChatMessgaeEntity chatMessgaeEntity) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // "to" is the user id taken from the other party's JID, "isGroupChat" is true only
                // when the chat type is exactly "group_chat", and "message" carries the parsed
                // call bean.
                Intent intent = new Intent(context, CallActivity.class);
                intent.putExtra("to", XmppConnectionManager.getInstance().getUserId(chatMessgaeEntity.getOtherid()));
                intent.putExtra("isGroupChat", chatMessgaeEntity.getChatType().equals("group_chat"));
                intent.putExtra("message", bean);
                // 0x10000000 is Intent.FLAG_ACTIVITY_NEW_TASK, which Android requires when
                // startActivity is called from a context that is not an Activity.
                intent.setFlags(0x10000000);
                context.startActivity(intent);
            }
        });
    }

    /**
     * Entry point for each received stanza. Some work finishes before this method returns: text,
     * card, info, file and command messages and receipts are written synchronously. Media
     * downloads and strategy charts finish later in callbacks. Any Exception thrown while handling
     * is caught and logged at the end, so it does not reach the caller. messageListener is used
     * only when a room invitation makes this client join a room, and handler only to open the call
     * screen.
     */
    public void processMessage(Message message, DBUserEntity user, Context context, DaoSession session, MessageListener messageListener, Handler handler) {
        try {
            LogUtil.logDebug("ProcessMessageUtil", "收到消息 processMessage:" + message.toString());
            // Carbon copies wrap the actual message in a forwarded packet
            CarbonExtension carbon = (CarbonExtension) message.getExtension("urn:xmpp:carbons:2");
            // forwardMessage is the stanza actually processed: either the packet wrapped inside a
            // carbon copy or the received message itself.
            Message forwardMessage;
            if (carbon != null) {
                // Carbon copies are only accepted when sent by the user's own bare JID
                if (message.getFrom() == null || !XmppConnectionManager.getInstance().stripResource(message.getFrom().toString())
                        .equals(user.getUser_userid() + "@" + XmppConnectionManager.DOMAIN)) {
                    // A carbon with no sender, or one sent by any other address, is dropped here.
                    return;
                }
                // The forwarded packet is cast to Message; a carbon wrapping any other stanza kind
                // fails the cast and is handled by the outer catch.
                forwardMessage = (Message) carbon.getForwarded().getForwardedPacket();
            } else {
                forwardMessage = message;
            }
            if (forwardMessage != null) {
                // A group message without a resource part comes from the room address rather than
                // from a participant, and it is skipped.
                if (Message.Type.groupchat == forwardMessage.getType() &&
                        TextUtils.isEmpty(XmppConnectionManager.getInstance().getResource(forwardMessage.getFrom().toString()))) {
                    return;
                }
                // Runs before the body check, so a stanza with no body still triggers a profile
                // load for an unknown sender.
                ensureFriendAdded(forwardMessage, context, session);
                // Despite its name, subject holds the message body, which carries the encoded JSON
                // payload; a stanza with an empty body goes no further.
                String subject = forwardMessage.getBody();
                if (!TextUtils.isEmpty(subject)) {
                    String type = "";
                    String msgText = "";
                    String messageId = "";
                    String userJid = "";
                    // The body bytes are turned back into the JSON text by IdGenerator.toText, and
                    // that text is what the parsers below receive.
                    String text = IdGenerator.toText(subject.getBytes());
                    try {
                        // The payload needs "type", "id", "message" and "userjid". Without "type"
                        // the stanza is dropped. A missing later field throws, which leaves that
                        // field and all later fields empty. With an empty messageId nothing
                        // further happens, because the whole block below depends on it.
                        JSONObject object = new JSONObject(text);
                        if (object.has("type")) {
                            type = object.getString("type");
                        } else {
                            return;
                        }
                        messageId = object.getString("id");
                        msgText = object.getString("message");
                        userJid = object.getString("userjid");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The XEP-0203 delay element, when present, supplies the stamp that becomes
                    // the stored time of a receipt and that decides below whether a call is live.
                    DelayInformation inf = (DelayInformation) forwardMessage.getExtension("urn:xmpp:delay");
                    // An id already in the database is treated as a receipt for that stored
                    // message; any other id is handled as a new message of the given type.
                    if (!TextUtils.isEmpty(messageId)) {
                        ChatMessgaeEntity localMessageEntity = session.getChatMessgaeEntityDao().queryBuilder()
                                .where(ChatMessgaeEntityDao.Properties.MessageId.eq(messageId)).build().unique();
                        if (localMessageEntity != null) {
                            LogUtil.logDebug("回执消息", localMessageEntity.getMessageContent());
                            if (inf != null) {
                                // Only a receipt with a delay stamp moves the send state to 2 and
                                // syncs the time. Without a stamp the row is saved again
                                // unchanged, and the send listener still completes.
                                localMessageEntity.setSendState(2);
                                Date date = inf.getStamp();
                                // chatTime holds milliseconds since the epoch as text, so a stamp
                                // whose getTime() is 1500 is compared with and stored as "1500".
                                // Room invitations are sent only when this value changes.
                                if (!localMessageEntity.getChatTime().equals(date.getTime() + "")) {
                                    localMessageEntity.setChatTime(date.getTime() + "");
                                    // For a room creation or member-add notice started by this
                                    // user, invitations to the chosen members are sent only once
                                    // the receipt confirms the notice. They use the confirmed
                                    // time.
                                    if ("info".equals(localMessageEntity.getMessageType())) {
                                        String infoText = null;
                                        MessageExtensionSystemChatBean.CreateRoom createRoom;
                                        try {
                                            // msgText holds nested JSON. Its "info" field is
                                            // itself JSON whose "type" names a further field with
                                            // the notice details, e.g.
                                            // {"type":"createroom","createroom":{...}}. A parse
                                            // failure leaves createRoom null, so no invitations
                                            // are sent.
                                            JSONObject jsonObject = new JSONObject(msgText);
                                            String info = jsonObject.getString("info");
                                            JSONObject object = new JSONObject(info);
                                            infoText = object.getString("type");
                                            String infoContent = object.getString(infoText);
                                            createRoom = MessageExtensionParser.parseCreateRoomBean(infoContent);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            createRoom = null;
                                        }
                                        // The member cache is keyed by the notice's message id and
                                        // holds the members to invite and the room title. When no
                                        // entry exists, no invitations are sent.
                                        MemberListCache cache = MemberListCache.getCache(messageId);
                                        if (("createroom".equals(infoText) || "addusertoroom".equals(infoText))
                                                && createRoom != null && createRoom.getInvitor().getId().equals(user.getUser_userid()) && cache != null) {
                                            for (DBMember friendsEntity : cache.members) {
                                                // Each invitation gets its own generated id and goes
                                                // out as a one-to-one "command" message to the
                                                // member's bare JID. The invite JSON is built from
                                                // the cached title, this user, that id and the
                                                // confirmed time.
                                                String textId = IdGenerator.generateId();
                                                final String time = XmppDateTime.formatXEP0082Date(date);
                                                String roomInviteJson = JsonMessageBuilder.getInstance().roomInviteJson(cache.title, user, textId, time);
                                                MessageSender.getInstance().sendTextMessage("[加入聊天室]", friendsEntity.getUsreId() + "@" + XmppConnectionManager.DOMAIN,
                                                        true, true, roomInviteJson, "command", "", DBChatType.SINGLE_CHAT, MessageSender.getInstance().createSendBean(textId, null, null));
                                            }
                                            // Removing the cache entry stops the same member list
                                            // from being invited again by a later stanza with this
                                            // id.
                                            MemberListCache.removeCache(messageId);
                                        }
                                    }
                                }
                            }


                            // The receipt row is saved whether or not its stamp or send state
                            // changed.
                            session.getChatMessgaeEntityDao().insertOrReplace(localMessageEntity);
                            DBMessage dbMessage = DBMessage.createMessage(localMessageEntity);
                            // The registry entry for this id holds the send callback. The callback
                            // is called once with the stored message and then removed, so a later
                            // receipt for the same id finds no listener.
                            if (ListenerRegistry.getMessageMap().get(messageId) != null && ListenerRegistry.getMessageMap().get(messageId).getListener() != null){
                                ListenerRegistry.getMessageMap().get(messageId).getListener().onCompleted(dbMessage);
                                ListenerRegistry.getMessageMap().remove(messageId);
                            }
                        } else {
                            // Stops when the payload's type value or the decoded text is empty; a
                            // type that matches none of the branches below is also dropped without
                            // storing anything.
                            if (type.isEmpty() || text.isEmpty()) {
                                return;
                            }
                            // Audio: the voice file itself is downloaded, and the message is
                            // stored when the download ends. The url is the prefix plus the server
                            // path plus "&token=", and downloadMediaMessage completes it with the
                            // token.
                            if ("audio".equals(type)) {
                                MessageExtensionVoiceBean voiceBean = MessageExtensionParser.parseVoiceBean(text);
                                if (voiceBean == null) {
                                    return;
                                }
                                String url = "http://203.0.113.10" + voiceBean.getMessage().getAudio().getUrl() + "&token=";
                                // Each downloaded file is saved under a freshly generated name in
                                // the matching media folder.
                                String fileName = GetFilePathUtil.getInstance().getFilesDirMessageVoiceNamePath(context, IdGenerator.generateId());
                                ChatMessgaeFileAudioEntity chatMessgaeFileAudioEntity = new ChatMessgaeFileAudioEntity();
                                chatMessgaeFileAudioEntity.setMessageId(messageId);
                                chatMessgaeFileAudioEntity.setFileUrl(url);
                                chatMessgaeFileAudioEntity.setDuration(voiceBean.getMessage().getAudio().getDuration());
                                // The audio entity already carries message id, remote URL and
                                // duration; the local file path is filled in by the download
                                // callback.
                                downloadMediaMessage(context, user, session, fileName, url, messageId, forwardMessage, type, text, "[语音]", chatMessgaeFileAudioEntity);
                            } else if ("video".equals(type)) {
                                // Video: only the cover thumbnail is downloaded; the full video
                                // URL is just stored on the entity.
                                MessageExtensionVideoBean bean = MessageExtensionParser.parseVideoBean(text);
                                if (bean == null) {
                                    return;
                                }
                                int width = bean.getMessage().getVideo().getWidth();
                                int height = bean.getMessage().getVideo().getHeight();

                                // The stored width and height are the display size computed by
                                // MediaSizeUtils from the source size, not the source size itself.
                                int thumbnailWidth = MediaSizeUtils.scaleWidth(width, height);
                                int thumbnailHeight = MediaSizeUtils.scaleHeight(width, height);

                                // The full video URL ends in "&token=" without a token, because
                                // only the thumbnail URL goes through downloadMediaMessage.
                                String videoUrl = "http://203.0.113.10" + bean.getMessage().getVideo().getUrl() + "&token=";
                                String thumbnailUrl = MediaSizeUtils.getVideoThumbnailUrl(bean.getMessage().getVideo());
                                String fileName = GetFilePathUtil.getInstance().getFilesDirMessageVideoNamePath(context, IdGenerator.generateId());
                                ChatMessgaeFileVideoEntity chatMessgaeFileVideoEntity = new ChatMessgaeFileVideoEntity();
                                chatMessgaeFileVideoEntity.setMessageId(messageId);
                                chatMessgaeFileVideoEntity.setFileUrl(videoUrl);
                                chatMessgaeFileVideoEntity.setCoverUrl(thumbnailUrl);
                                chatMessgaeFileVideoEntity.setWidth(thumbnailWidth);
                                chatMessgaeFileVideoEntity.setHeight(thumbnailHeight);
                                downloadMediaMessage(context, user, session, fileName, thumbnailUrl, messageId, forwardMessage, type, text, "[视频]", chatMessgaeFileVideoEntity);
                            } else if ("image".equals(type)) {
                                // Image: same pattern as video, with the thumbnail downloaded and
                                // the original URL stored on the entity.
                                MessageExtensionImageBean imageBean = MessageExtensionParser.parseImageBean(text);
                                if (imageBean == null) {
                                    return;
                                }
                                int width = imageBean.getMessage().getImage().getWidth();
                                int height = imageBean.getMessage().getImage().getHeight();
                                int thumbnailWidth = MediaSizeUtils.scaleWidth(width, height);
                                int thumbnailHeight = MediaSizeUtils.scaleHeight(width, height);
                                String originalUrl = "http://203.0.113.10" + imageBean.getMessage().getImage().getUrl() + "&token=";
                                String thumbnailUrl = MediaSizeUtils.getImageThumbnailUrl(imageBean.getMessage().getImage());
                                String fileName = GetFilePathUtil.getInstance().getFilesDirMessageImageThumbnailNamePath(context, IdGenerator.generateId());
                                ChatMessgaeFileImageEntity chatMessgaeFileImageEntity = new ChatMessgaeFileImageEntity();
                                chatMessgaeFileImageEntity.setMessageId(messageId);
                                chatMessgaeFileImageEntity.setOriginalUrl(originalUrl);
                                chatMessgaeFileImageEntity.setThumbnailUrl(thumbnailUrl);
                                chatMessgaeFileImageEntity.setThumbnailWidth(thumbnailWidth);
                                chatMessgaeFileImageEntity.setThumbnailHeight(thumbnailHeight);
                                downloadMediaMessage(context, user, session, fileName, thumbnailUrl, messageId, forwardMessage, type, text, "[图片]", chatMessgaeFileImageEntity);
                            } else if ("file".equals(type)) {
                                // File: nothing is downloaded; the message and its file row are
                                // written at once, and both the broadcast and the message
                                // listeners are notified. This branch writes no conversation row.
                                MessageExtensionFileBean bean = MessageExtensionParser.parseFileBean(text);
                                ChatMessgaeEntity chatMessgaeEntity = XmppConnectionManager.getInstance().buildChatMessage(forwardMessage, "file", text, "[文件]", messageId, userJid);
                                String fileUrl = "http://203.0.113.10" + bean.getMessage().getFile().getFile().getUrl() + "&token=";
                                ChatMessgaeFileFileEntity file = new ChatMessgaeFileFileEntity();
                                file.setMessageId(messageId);
                                file.setFileUrl(fileUrl);
                                file.setFileType(bean.getMessage().getFile().getType());
                                file.setFileName(bean.getMessage().getFile().getName());
                                file.setFileSize(bean.getMessage().getFile().getSize());
                                // The message row is written before the file row; both share the
                                // same message id.
                                session.getChatMessgaeEntityDao().insertOrReplace(chatMessgaeEntity);
                                session.getChatMessgaeFileFileEntityDao().insertOrReplace(file);
                                XmppConnectionManager.sendMessageBroadcast(context, chatMessgaeEntity);
                                DBMessage dbMessage = DBMessage.createMessage(chatMessgaeEntity);
                                notifyMessageReceived(dbMessage);
                            } else if ("location".equals(type)) {
                                // Location: the map image is downloaded, and its URL may be
                                // changed below to ask the server for a narrower image.
                                MessageExtensionLocationChatBean bean = MessageExtensionParser.parseLocationChatBean(text);
                                if (bean == null) {
                                    return;
                                }
                                String originalUrl = "http://203.0.113.10" + bean.getMessage().getLocation().getImage().getUrl() + "&token=";
                                int thumbnailWidth = bean.getMessage().getLocation().getImage().getWidth();
                                int thumbnailHeight = bean.getMessage().getLocation().getImage().getHeight();
                                // The maximum width is (screen width − 70dp in pixels) × 0.66. On
                                // a 1080 px screen where 70dp is 210 px, this gives (1080 − 210) ×
                                // 0.66 = 574.2.
                                double thumbnailMaxWidth = ((double) AppUtils.getInstance().getScreenWidth() - AppUtils.getInstance().dpToPx(70.0F)) * 0.66;

                                String fileName = GetFilePathUtil.getInstance().getFilesDirMessageLocationThumbnailNamePath(context, IdGenerator.generateId());
                                // Continuing that example, an image 1000 px wide exceeds 574.2.
                                // The ratio becomes 1000 / 574.2 ≈ 1.74 (a double division, since
                                // the divisor is a double) and the width becomes 574. scaleValue2
                                // rescales the height by that ratio, and "&width=574" is added to
                                // the URL. Narrower images keep their own size and URL.
                                if (bean.getMessage().getLocation().getImage().getWidth() > thumbnailMaxWidth) {
                                    double ratio = thumbnailWidth / thumbnailMaxWidth;
                                    thumbnailWidth = (int) thumbnailMaxWidth;
                                    thumbnailHeight = MediaSizeUtils.scaleValue2(thumbnailHeight, ratio);
                                    originalUrl = "http://203.0.113.10" + bean.getMessage().getLocation().getImage().getUrl() + "&width=" + thumbnailWidth + "&token=";
                                }
                                ChatMessgaeFileLocationEntity chatMessgaeFileLocationEntity = new ChatMessgaeFileLocationEntity();
                                chatMessgaeFileLocationEntity.setMessageId(messageId);
                                chatMessgaeFileLocationEntity.setFileImageUrl(originalUrl);
                                chatMessgaeFileLocationEntity.setWidth(thumbnailWidth);
                                chatMessgaeFileLocationEntity.setHeight(thumbnailHeight);
                                chatMessgaeFileLocationEntity.setName(bean.getMessage().getLocation().getName());
                                chatMessgaeFileLocationEntity.setAddress(bean.getMessage().getLocation().getAddress());
                                chatMessgaeFileLocationEntity.setLatitude(bean.getMessage().getLocation().getLatitude());
                                chatMessgaeFileLocationEntity.setLongitude(bean.getMessage().getLocation().getLongitude());
                                // The URL stored on the entity, original or width-limited, is also
                                // the one downloaded.
                                downloadMediaMessage(context, user, session, fileName, originalUrl, messageId, forwardMessage, type, text, "[位置]", chatMessgaeFileLocationEntity);
                            } else if ("videochat".equals(type)) {
                                // Own video chat messages are only handled when they arrive as carbon copies
                                if (carbon != null || !XmppConnectionManager.getInstance().stripResource(forwardMessage.getFrom().toString())
                                        .equals(user.getUser_userid() + "@" + XmppConnectionManager.DOMAIN)) {
                                    // Any JSON or other failure inside this block is printed and
                                    // the call message is abandoned without storing it.
                                    try {
                                        // The call details are a JSON string under "videochat"
                                        // inside msgText, and they are parsed into the call bean.
                                        JSONObject jsonObject = new JSONObject(msgText);
                                        String info = jsonObject.getString("videochat");
                                        LogUtil.logDebug("视频聊天Json", info);
                                        LogUtil.logDebug("视频聊天Json", message.toString());
                                        MessageExtensionVideoChatBean bean = MessageExtensionParser.parseVideoChatBean(info);
                                        ChatMessgaeEntity chatMessgaeEntity = XmppConnectionManager.getInstance().buildChatMessage(forwardMessage, "videochat", msgText, "[视频聊天]", messageId, userJid);
                                        // Call messages start hidden (marked deleted) and become
                                        // visible only in the cases below where this user is
                                        // listed. Hidden rows are still saved, but they get no
                                        // conversation row, broadcast or listener call.
                                        chatMessgaeEntity.setIsMessageDeleted(true);
                                        // A call without a delay stamp is live. Its call screen
                                        // opens unless a CallActivity is already registered in the
                                        // activity map or the stanza is a carbon copy.
                                        if (inf == null && bean != null && bean.getType().equals("call")) {
                                            if (AppUtils.getActivities().get(CallActivity.class.getSimpleName()) == null && carbon == null) {
                                                showCallActivity(bean, context, handler, chatMessgaeEntity);
                                            }
                                            // A live call with no room id is shown in the chat
                                            // only if this user's id appears in the users list.
                                            if (TextUtils.isEmpty(bean.getRoomId())) {
                                                //检查是否包含userId,如果包含,会议依旧显示
                                                for (String s : bean.getUsers()) {
                                                    if (user.getUser_userid().equals(s)) {
                                                        chatMessgaeEntity.setIsMessageDeleted(false);
                                                    }
                                                }
                                            }
                                        } else {
                                            // Delayed calls and every non-call video chat message
                                            // go out as a forwarded broadcast, flagged with
                                            // whether the stanza arrived as a carbon.
                                            XmppConnectionManager.sendForwardedMessageBroadcast(context, chatMessgaeEntity, carbon != null);
                                        }
                                        // Whether live or not, a group-chat call that names a room
                                        // becomes visible when this user is in its users list.
                                        if (bean != null && bean.getType().equals("call")) {
                                            String roomId = bean.getRoomId();
                                            //检查是否是"指定会议室"群交流
                                            if (chatMessgaeEntity.getChatType().equals("group_chat") && !TextUtils.isEmpty(roomId)) {
                                                for (String s : bean.getUsers()) {
                                                    if (user.getUser_userid().equals(s)) {
                                                        chatMessgaeEntity.setIsMessageDeleted(false);
                                                    }
                                                }
                                            }
                                        }
                                        session.getChatMessgaeEntityDao().insertOrReplace(chatMessgaeEntity);
                                        // Only a visible call message updates the conversation
                                        // list and reaches the broadcast and the message
                                        // listeners.
                                        if (!chatMessgaeEntity.getIsMessageDeleted()) {
                                            ChatConversationEntity chatConversationEntity = XmppConnectionManager.getInstance().buildConversation(chatMessgaeEntity, user, session);
                                            session.getChatConversationEntityDao().insertOrReplaceInTx(chatConversationEntity);
                                            XmppConnectionManager.sendMessageBroadcast(context, chatMessgaeEntity);
                                            DBMessage dbMessage = DBMessage.createMessage(chatMessgaeEntity);
                                            notifyMessageReceived(dbMessage);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else if ("command".equals(type)) {
                                // Commands nest like info notices: msgText's "command" field is
                                // JSON whose "type" names the command. On a parse failure
                                // commandType stays empty and no branch below matches. A
                                // "hello_secretary" command matches but does nothing and is not
                                // stored.
                                String commandType = "";
                                try {
                                    JSONObject object = new JSONObject(msgText);
                                    String commandText = object.getString(type);
                                    object = new JSONObject(commandText);
                                    commandType = object.getString("type");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // A room invitation makes this client join the named room, asking
                                // for history since the invitation's time.
                                if (commandType.equals("roominvite")) {
                                    //加入会议命令
                                    MessageExtensionRoomInvitationChatBean invitationChatBean = MessageExtensionParser.parseRoomInvitationBean(text);
                                    String roomJIDId = invitationChatBean.getMessage().getCommand().getRoominvite().getId();
                                    String timeStamp = invitationChatBean.getMessage().getCommand().getRoominvite().getTime();
                                    // joinRoom runs on this thread and can block for up to 10
                                    // seconds waiting for the room, so storing the command row
                                    // waits for it.
                                    joinRoom(roomJIDId, timeStamp, messageListener, user, context, session);
                                    ChatMessgaeEntity chatMessgaeEntity = XmppConnectionManager.getInstance().buildChatMessage(forwardMessage, "command", text, "command", messageId, userJid);
                                    chatMessgaeEntity.setIsMessageDeleted(true);
                                    // The command is stored marked deleted.
                                    session.getChatMessgaeEntityDao().insertOrReplace(chatMessgaeEntity);
                                } else if (commandType.equals("hello_secretary")) {
                                }
                            } else if ("card".equals(type)) {
                                // Card: when the card parses, the stored content names who
                                // recommended whom; otherwise the raw text is stored as content.
                                MessageExtensionCardChatBean cardChatBean = MessageExtensionParser.parseCardChatBean(text);
                                ChatMessgaeEntity chatMessgaeEntity;
                                String otherside;
                                if (cardChatBean != null) {
                                    // otherside is the sender's user id, and nickname comes from
                                    // the friends table, staying empty when the sender has no row.
                                    otherside = XmppConnectionManager.getInstance().getUserId(forwardMessage.getFrom().toString());
                                    MyFriendsEntity friendsEntity = session.getMyFriendsEntityDao().queryBuilder()
                                            .where(MyFriendsEntityDao.Properties.Userid.eq(otherside)).build().unique();
                                    String nickname = "";
                                    if (friendsEntity != null) {
                                        nickname = friendsEntity.getNickname();
                                    }
                                    String strTitle = "";
                                    // The wording with this user as the recommender is used when
                                    // the sender is this user's own account, as with a carbon of a
                                    // card sent elsewhere.
                                    if (user.getUser_userid().equals(otherside)) {
                                        strTitle = "你" + "向" + nickname + "推荐了" + cardChatBean.getMessage().getCard().getNickname();
                                    } else {
                                        strTitle = nickname + "向你推荐了" + cardChatBean.getMessage().getCard().getNickname();
                                    }
                                    chatMessgaeEntity = XmppConnectionManager.getInstance().buildChatMessage(forwardMessage, "card", text, strTitle, messageId, userJid);
                                } else {
                                    chatMessgaeEntity = XmppConnectionManager.getInstance().buildChatMessage(forwardMessage, "card", text, text, messageId, userJid);
                                }
                                // Cards are stored with a conversation row and passed to the
                                // message listeners, but no broadcast is sent.
                                session.getChatMessgaeEntityDao().insertOrReplace(chatMessgaeEntity);
                                ChatConversationEntity chatConversationEntity = XmppConnectionManager.getInstance().buildConversation(chatMessgaeEntity, user, session);
                                session.getChatConversationEntityDao().insertOrReplaceInTx(chatConversationEntity);
                                DBMessage dbMessage = DBMessage.createMessage(chatMessgaeEntity);
                                notifyMessageReceived(dbMessage);
                            } else if ("info".equals(type)) {
                                // Info notices describe room membership. The nested type selects
                                // removal, joining by QR code, or creation and invitation.
                                // Leaveroom notices match none of the branches and are dropped
                                // without storing anything.
                                String infoText = null;
                                MessageExtensionSystemChatBean.CreateRoom createRoom = null;
                                try {
                                    JSONObject jsonObject = new JSONObject(msgText);
                                    String info = jsonObject.getString("info");
                                    JSONObject object = new JSONObject(info);
                                    infoText = object.getString("type");
                                    String infoContent = object.getString(infoText);
                                    createRoom = MessageExtensionParser.parseCreateRoomBean(infoContent);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // For a removal notice, the text names the remover and the removed
                                // members, and the local room membership is updated.
                                if (!TextUtils.isEmpty(infoText) && "removeuserfromroom".equals(infoText)) {
                                    List<String> ids = new ArrayList<>();
                                    ChatMessgaeEntity chatMessgaeEntity;
                                    if (createRoom != null) {
                                        List<MessageExtensionSystemChatBean.Creator> creators = createRoom.getInvitee();
                                        StringBuffer buffer = new StringBuffer();
                                        // The "you" wording is used when this user did the
                                        // removing; otherwise the remover's nickname starts the
                                        // text.
                                        if (createRoom.getInvitor().getId().equals(user.getUser_userid())) {
                                            buffer.append("你将");
                                        } else {
                                            buffer.append(createRoom.getInvitor().getNickname());
                                            buffer.append("将");
                                        }
                                        // Names are joined with a separator, and the closing
                                        // phrase follows the last name. With removed members A and
                                        // B, the loop appends A, a separator, B and then the
                                        // closing phrase. An empty invitee list adds nothing after
                                        // the opening words.
                                        for (int i = 0; i < creators.size(); i++) {
                                            MessageExtensionSystemChatBean.Creator creator = creators.get(i);
                                            ids.add(creator.getId());
                                            // When this user is among those removed, an
                                            // unavailable presence leaves the room and its message
                                            // listener is detached, so later room messages are no
                                            // longer received through it.
                                            if (user.getUser_userid().equals(creator.getId())) {
                                                buffer.append("你");
                                                String roomId = createRoom.getId() + "@muc." + XmppConnectionManager.DOMAIN;
                                                XmppConnectionManager.getInstance().sendPresence(roomId, Presence.Type.unavailable);
                                                XmppConnectionManager.getInstance().removeRoomMessageListener(roomId);
                                            } else {
                                                buffer.append(creator.getNickname());
                                            }
                                            buffer.append(i == creators.size() - 1 ? "移除群聊" : "、");
                                        }
                                        // Removed ids are deleted from the stored room member list
                                        // before the notice itself is saved.
                                        RoomDaoUtil.removeRoomUsers(createRoom.getId(), ids, session);
                                        chatMessgaeEntity = XmppConnectionManager.getInstance().buildChatMessage(forwardMessage, "info", text, buffer.toString(), messageId, userJid);
                                    } else {
                                        chatMessgaeEntity = XmppConnectionManager.getInstance().buildChatMessage(forwardMessage, "info", text, text, messageId, userJid);
                                    }
                                    if (createRoom != null) {
                                        RoomDaoUtil.reserved(createRoom.getId());
                                    }
                                    session.getChatMessgaeEntityDao().insertOrReplace(chatMessgaeEntity);
                                    ChatConversationEntity chatConversationEntity = XmppConnectionManager.getInstance().buildConversation(chatMessgaeEntity, user, session);
                                    session.getChatConversationEntityDao().insertOrReplaceInTx(chatConversationEntity);
                                    // Removal sends the update broadcast and, after the message
                                    // listeners, also tells room-member listeners which room
                                    // changed.
                                    XmppConnectionManager.sendUpdateMessageBroadcast(context, chatMessgaeEntity);
                                    DBMessage dbMessage = DBMessage.createMessage(chatMessgaeEntity);
                                    notifyMessageReceived(dbMessage);
                                    if (createRoom != null) {
                                        notifyChatRoomMemberChanged(createRoom.getId());
                                    }
                                } else if (!TextUtils.isEmpty(infoText) && "joinroomwithqrcode".equals(infoText)) {
                                    // QR-code join: the text names the person who scanned and the
                                    // person whose code was shared, using the "you" form for this
                                    // user; the stored member list is not changed here.
                                    ChatMessgaeEntity chatMessgaeEntity;
                                    if (createRoom != null) {
                                        StringBuffer buffer = new StringBuffer();
                                        buffer.append((createRoom.getAttender().getId().equals(user.getUser_userid()) ? "你" : createRoom.getAttender().getNickname()) + "通过扫描");
                                        buffer.append((createRoom.getInvitor().getId().equals(user.getUser_userid()) ? "你" : createRoom.getInvitor().getNickname()) + "分享的二维码加入群聊");
                                        chatMessgaeEntity = XmppConnectionManager.getInstance().buildChatMessage(forwardMessage, "info", text, buffer.toString(), messageId, userJid);
                                    } else {
                                        chatMessgaeEntity = XmppConnectionManager.getInstance().buildChatMessage(forwardMessage, "info", text, text, messageId, userJid);
                                    }
                                    if (createRoom != null) {
                                        RoomDaoUtil.reserved(createRoom.getId());
                                    }
                                    session.getChatMessgaeEntityDao().insertOrReplace(chatMessgaeEntity);
                                    ChatConversationEntity chatConversationEntity = XmppConnectionManager.getInstance().buildConversation(chatMessgaeEntity, user, session);
                                    session.getChatConversationEntityDao().insertOrReplaceInTx(chatConversationEntity);
                                    DBMessage dbMessage = DBMessage.createMessage(chatMessgaeEntity);
                                    notifyMessageReceived(dbMessage);
                                } else if (TextUtils.isEmpty(infoText) || !"leaveroom".equals(infoText)) {
                                    // Every other notice except leaveroom ends up here, including
                                    // one whose type could not be parsed. Creation and member-add
                                    // notices that have a member cache send their room invitations
                                    // first.
                                    ChatMessgaeEntity chatMessgaeEntity = null;
                                    if (createRoom != null) {
                                        if ("createroom".equals(infoText) || "addusertoroom".equals(infoText)) {
                                            MemberListCache cache = MemberListCache.getCache(messageId);
                                            if (cache != null) {
                                                // The invite time is the delay stamp when one is
                                                // present; otherwise an empty string is passed into
                                                // the invite JSON.
                                                String time = "";
                                                if (inf != null) {
                                                    time = XmppDateTime.formatXEP0082Date(inf.getStamp());
                                                }
                                                for (DBMember friendsEntity : cache.members) {
                                                    String textId = IdGenerator.generateId();
                                                    String roomInviteJson = JsonMessageBuilder.getInstance().roomInviteJson(cache.title, user, textId, time);
                                                    MessageSender.getInstance().sendTextMessage("[加入聊天室]", friendsEntity.getUsreId() + "@" + XmppConnectionManager.DOMAIN,
                                                            true, true, roomInviteJson, "command", "", DBChatType.SINGLE_CHAT, MessageSender.getInstance().createSendBean(textId, null, null));
                                                }
                                                MemberListCache.removeCache(messageId);
                                            }
                                        }
                                        // The text is inviter, invite word, invitee names joined
                                        // like the removal list, then the join phrase, each using
                                        // the "you" form for this user.
                                        StringBuffer buffer = new StringBuffer();
                                        if (createRoom.getInvitor().getId().equals(user.getUser_userid())) {
                                            buffer.append("你邀请");
                                        } else {
                                            buffer.append(createRoom.getInvitor().getNickname());
                                            buffer.append("邀请");
                                        }
                                        List<MessageExtensionSystemChatBean.Creator> creators = createRoom.getInvitee();
                                        for (int i = 0; i < creators.size(); i++) {
                                            MessageExtensionSystemChatBean.Creator creator = creators.get(i);
                                            buffer.append(creator.getId().equals(user.getUser_userid()) ? "你" : creator.getNickname());
                                            buffer.append(i == creators.size() - 1 ? "加入群聊" : "、");
                                        }
                                        chatMessgaeEntity = XmppConnectionManager.getInstance().buildChatMessage(forwardMessage, "info", text, buffer.toString(), messageId, userJid);
                                    } else {
                                        chatMessgaeEntity = XmppConnectionManager.getInstance().buildChatMessage(forwardMessage, "info", text, text, messageId, userJid);
                                    }
                                    if (createRoom != null) {
                                        RoomDaoUtil.reserved(createRoom.getId());
                                    }
                                    session.getChatMessgaeEntityDao().insertOrReplace(chatMessgaeEntity);
                                    ChatConversationEntity chatConversationEntity = XmppConnectionManager.getInstance().buildConversation(chatMessgaeEntity, user, session);
                                    session.getChatConversationEntityDao().insertOrReplaceInTx(chatConversationEntity);
                                    DBMessage dbMessage = DBMessage.createMessage(chatMessgaeEntity);
                                    notifyMessageReceived(dbMessage);
                                }
                            } else if ("text".equals(type)) {
                                // Plain text: the stored content is the parsed text field, and the
                                // message is stored with its conversation and passed to the
                                // listeners.
                                MessageExtensionTextChatBean chatBean = MessageExtensionParser.parseTextMessageBean(text);
                                ChatMessgaeEntity chatMessgaeEntity = XmppConnectionManager.getInstance().buildChatMessage(forwardMessage, "text", text, chatBean.getMessage().getText(), messageId, userJid);
                                session.getChatMessgaeEntityDao().insertOrReplace(chatMessgaeEntity);
                                ChatConversationEntity chatConversationEntity = XmppConnectionManager.getInstance().buildConversation(chatMessgaeEntity, user, session);
                                session.getChatConversationEntityDao().insertOrReplaceInTx(chatConversationEntity);
                                DBMessage dbMessage = DBMessage.createMessage(chatMessgaeEntity);
                                notifyMessageReceived(dbMessage);
                            } else if ("news".equals(type)) {
                                // News, like stock below, is stored with a conversation row under
                                // a fixed label, but no broadcast or listener call is made.
                                MessageExtensionParser.parseArticleBean(text);
                                ChatMessgaeEntity chatMessgaeEntity = XmppConnectionManager.getInstance().buildChatMessage(forwardMessage, "news", text, "[文章]", messageId, userJid);
                                session.getChatMessgaeEntityDao().insertOrReplace(chatMessgaeEntity);
                                ChatConversationEntity chatConversationEntity = XmppConnectionManager.getInstance().buildConversation(chatMessgaeEntity, user, session);
                                session.getChatConversationEntityDao().insertOrReplaceInTx(chatConversationEntity);
                            } else if ("stock".equals(type)) {
                                ChatMessgaeEntity chatMessgaeEntity = XmppConnectionManager.getInstance().buildChatMessage(forwardMessage, "stock", text, "[股票]", messageId, userJid);
                                session.getChatMessgaeEntityDao().insertOrReplace(chatMessgaeEntity);
                                ChatConversationEntity chatConversationEntity = XmppConnectionManager.getInstance().buildConversation(chatMessgaeEntity, user, session);
                                session.getChatConversationEntityDao().insertOrReplaceInTx(chatConversationEntity);
                            } else if ("strategy".equals(type)) {
                                // "4" is passed through unchanged as the chart request's "type"
                                // parameter.
                                String unitnet = "4";
                                MessageExtensionStrategyBean bean = MessageExtensionParser.parseStrategyBean(text);
                                ChatMessgaeEntity chatMessgaeEntity = XmppConnectionManager.getInstance().buildChatMessage(forwardMessage, "strategy", text, "[组合]", messageId, userJid);
                                // The message row is not written here; saveStrategyChart writes it
                                // only when the chart data arrives and parses.
                                saveStrategyChart(context, "" + bean.getMessage().getStrategy().getId(), unitnet, chatMessgaeEntity, session, bean);
                            }
                        }
                    }
                }

            }
        } catch (Exception e) {
            // Catches any Exception from the handling above, such as failed casts, missing JSON
            // objects or null dereferences, so processMessage itself never throws an Exception to
            // its caller.
            LogUtil.logDebug("ProcessMessageUtil", "收到消息异常信息_" + e.toString());
            e.printStackTrace();
        }
    }
}
