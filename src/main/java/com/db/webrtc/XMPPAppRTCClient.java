/*
 * Carries WebRTC call signaling over XMPP chat messages. Each outgoing step (offer, answer, ICE
 * candidate, candidate removal, call, connected, hangup) becomes a JSON object with a type, chat
 * id, room id and user list. That object is nested under a "videochat" key, wrapped by
 * JsonMessageBuilder, sent through XmppConnectionManager, and also stored locally as a
 * ChatMessgaeEntity. Incoming messages arrive as broadcasts, and onReceive passes only videochat
 * messages for the current chat id on to the matching CallEvents callback. The chat id, room id,
 * user list and remote user setters should be called before sending, since every message reads
 * them.
 */
package com.db.webrtc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;

import com.db.DBEntity.ChatConversationEntity;
import com.db.DBEntity.ChatMessgaeEntity;
import com.db.DBEntity.DBUserEntity;
import com.db.bean.im.FileSendInfo;
import com.db.listener.DBMessageListener;
import com.db.messageEntity.DBMessage;
import com.db.utils.AppUtils;
import com.db.utils.DaoMasterdbUtil;
import com.db.utils.IdGenerator;
import com.db.utils.JsonMessageBuilder;
import com.db.utils.ListenerRegistry;
import com.db.utils.LogUtil;
import com.db.utils.XmppConnectionManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;

public class XMPPAppRTCClient extends BroadcastReceiver implements CallSignaling {
    private CallEvents events;
    /**
     * Runs on its own HandlerThread; disconnect() quits that thread's looper.
     */
    private final Handler handler;

    private String roomId;
    private boolean initiator;
    /**
     * Written into every message's users array; sendCall also messages each listed user when a
     * room id is set.
     */
    private List<String> users = new ArrayList<>();
    /**
     * Full XMPP address used as the recipient by sendCall, sendConnected and sendHangup, and as
     * the "to" of every stored message.
     */
    private String remoteUser;
    /**
     * Written into every outgoing message; only incoming messages carrying the same chatid are
     * dispatched.
     */
    private String chatId;
    private Context context;
    /**
     * Read once at construction for sendCall's conversation; buildChatMessage fetches the current
     * user again on each call.
     */
    private DBUserEntity localUser = AppUtils.getInstance().getCurrentUser();

    public XMPPAppRTCClient(CallEvents events) {
        this.events = events;
        HandlerThread handlerThread = new HandlerThread("XMPPAppRTCClient");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Reports CallEvents.onConnectedToRoom at once, with one fixed TURN server and empty room id,
     * client id and room url. No offer or candidates are included.
     */
    public void connectToRoom(RoomConnectionParameters connectionParameters) {
        List<PeerConnection.IceServer> iceServers = new ArrayList<>();
        iceServers.add(new PeerConnection.IceServer("turn:203.0.113.10:3478"));

        // The initiator flag handed to CallEvents is the negation of the one in
        // connectionParameters.
        boolean initiator = !connectionParameters.initiator;

        getRoomId();
        SignalingParameters parameters = new SignalingParameters(iceServers
                , initiator, ""
                , "",  "", null, null);
        events.onConnectedToRoom(parameters);

    }

    public void setRemoteUser(String remoteUser) {
        this.remoteUser = remoteUser;
    }

    /**
     * Offer and answer differ only in the type field. The recipient is the plain user id plus
     * XmppConnectionManager.DOMAIN, unlike the senders that use remoteUser.
     */
    public void sendOfferSdp(String otherUserid, final SessionDescription sdp) {
        JSONObject json = new JSONObject();
        jsonPut(json, "sdp", sdp.description);
        jsonPut(json, "type", "offer");
        jsonPut(json, "roomid", getRoomId());
        jsonPut(json, "chatid", this.chatId);
        jsonPut(json, "users", new JSONArray(users));
        JSONObject jsonObject = new JSONObject();
        jsonPut(jsonObject, "videochat", json);
        String msgId = IdGenerator.generateId();
        String messageBody = JsonMessageBuilder.getInstance().wrapMessage("videochat", jsonObject.toString(), msgId);
        XmppConnectionManager.getInstance().sendChatMessage(otherUserid + "@" + XmppConnectionManager.DOMAIN, "[视频聊天]", "videochat"
                , messageBody, msgId);

        // The sent message is stored through buildChatMessage with the deleted flag set to true.
        buildChatMessage(new FileSendInfo(null, true, messageBody, msgId, "videochat", "[视频聊天]"), true);
    }

    public void sendAnswerSdp(String otherUserid, final SessionDescription sdp) {
        JSONObject json = new JSONObject();
        jsonPut(json, "sdp", sdp.description);
        jsonPut(json, "type", "answer");
        jsonPut(json, "roomid", getRoomId());
        jsonPut(json, "chatid", this.chatId);
        jsonPut(json, "users", new JSONArray(users));
        JSONObject jsonObject = new JSONObject();
        jsonPut(jsonObject, "videochat", json);
        String msgId = IdGenerator.generateId();
        String messageBody = JsonMessageBuilder.getInstance().wrapMessage("videochat", jsonObject.toString(), msgId);
        XmppConnectionManager.getInstance().sendChatMessage(otherUserid + "@" + XmppConnectionManager.DOMAIN, "[视频聊天]", "videochat"
                , messageBody, msgId);

        buildChatMessage(new FileSendInfo(null, true, messageBody, msgId, "videochat", "[视频聊天]"), true);
    }

    public void sendLocalIceCandidate(String otherUserid, final IceCandidate candidate) {
        JSONObject json = new JSONObject();
        jsonPut(json, "type", "candidate");
        // The label is the m-line index and the id is the media id, the same keys toIceCandidate
        // reads back.
        jsonPut(json, "label", Integer.valueOf(candidate.sdpMLineIndex));
        jsonPut(json, "id", candidate.sdpMid);
        jsonPut(json, "candidate", candidate.sdp);
        jsonPut(json, "chatid", this.chatId);
        jsonPut(json, "roomid", getRoomId());
        jsonPut(json, "users", new JSONArray(users));
        JSONObject jsonObject = new JSONObject();
        jsonPut(jsonObject, "videochat", json);
        String msgId = IdGenerator.generateId();
        String messageBody = JsonMessageBuilder.getInstance().wrapMessage("videochat", jsonObject.toString(), msgId);
        XmppConnectionManager.getInstance().sendChatMessage(otherUserid + "@" + XmppConnectionManager.DOMAIN, "[视频聊天]", "videochat"
                , messageBody, msgId);

        buildChatMessage(new FileSendInfo(null, true, messageBody, msgId, "videochat", "[视频聊天]"), true);
    }

    /**
     * Sends a remove-candidates message listing the given candidates in toJson form; the receiving
     * onReceive turns it into onRemoteIceCandidatesRemoved.
     */
    public void sendRemoteIceCandidates(String otherUserid, final IceCandidate[] candidates) {
        JSONObject json = new JSONObject();
        jsonPut(json, "type", "remove-candidates");
        jsonPut(json, "chatid", this.chatId);
        jsonPut(json, "roomid", getRoomId());
        jsonPut(json, "users", new JSONArray(users));
        JSONArray jsonArray = new JSONArray();
        for (final IceCandidate candidate: candidates) {
            jsonArray.put(toJson(candidate));
        }
        jsonPut(json, "candidates", jsonArray);
        JSONObject jsonObject = new JSONObject();
        jsonPut(jsonObject, "videochat", json);
        String msgId = IdGenerator.generateId();
        String messageBody = JsonMessageBuilder.getInstance().wrapMessage("videochat", jsonObject.toString(), msgId);
        XmppConnectionManager.getInstance().sendChatMessage(otherUserid + "@" + XmppConnectionManager.DOMAIN, "[视频聊天]", "videochat"
                , messageBody, msgId);

        buildChatMessage(new FileSendInfo(null, true, messageBody, msgId, "videochat", "[视频聊天]"), true);
    }

    /**
     * When the room id is non-empty, each listed user gets the call with its own message id, and
     * remoteUser always gets one more. setRoomId must have been called first, since isEmpty() is
     * invoked on the room id.
     */
    public void sendCall() {
        JSONObject json = new JSONObject();
        jsonPut(json, "type", "call");
        jsonPut(json, "chatid", this.chatId);
        jsonPut(json, "roomid", getRoomId());
        jsonPut(json, "users", new JSONArray(users));
        JSONObject jsonObject = new JSONObject();
        jsonPut(jsonObject, "videochat", json);
        if (!getRoomId().isEmpty()) {
            for (String user: users) {
                String msgId = IdGenerator.generateId();
                String messageBody = JsonMessageBuilder.getInstance().wrapMessage("videochat", jsonObject.toString(), msgId);
                XmppConnectionManager.getInstance().sendChatMessage(user + "@" + XmppConnectionManager.DOMAIN, "[视频聊天]", "videochat"
                        , messageBody, msgId);
            }
        }
        // Only the remoteUser copy is stored. Unlike the other senders it is kept undeleted, gets
        // a conversation entry and is passed to every registered DBMessageListener.
        String msgId = IdGenerator.generateId();
        final String messageBody = JsonMessageBuilder.getInstance().wrapMessage("videochat", jsonObject.toString(), msgId);
        FileSendInfo sendInfo = new FileSendInfo(null, true, messageBody, msgId, "videochat", "[视频聊天]");
        XmppConnectionManager.getInstance().sendChatMessage(remoteUser, "[视频聊天]", "videochat"
                , messageBody, msgId);

        ChatMessgaeEntity message = buildChatMessage(sendInfo, false);
        ChatConversationEntity conversation = XmppConnectionManager.getInstance()
                .buildConversation(message, localUser, DaoMasterdbUtil.getInstanceXMPP());
        DaoMasterdbUtil.getInstanceXMPP().getChatConversationEntityDao().insertOrReplaceInTx(conversation);

        //提示UI层
        List<DBMessageListener> listeners = ListenerRegistry.getDbMessageListeners();
        if (listeners.size() > 0) {
            for (DBMessageListener listener : listeners) {
                listener.onMessageReceived(DBMessage.createMessage(message));
            }
        }
    }

    public void sendConnected() {
        JSONObject json = new JSONObject();
        jsonPut(json, "type", "connected");
        jsonPut(json, "chatid", this.chatId);
        jsonPut(json, "roomid", getRoomId());
        jsonPut(json, "users", new JSONArray(users));
        JSONObject jsonObject = new JSONObject();
        jsonPut(jsonObject, "videochat", json);
        String msgId = IdGenerator.generateId();
        String messageBody = JsonMessageBuilder.getInstance().wrapMessage("videochat", jsonObject.toString(), msgId);
        XmppConnectionManager.getInstance().sendChatMessage(remoteUser, "[视频聊天]", "videochat"
                , messageBody, msgId);

        buildChatMessage(new FileSendInfo(null, true, messageBody, msgId, "videochat", "[视频聊天]"), true);
    }

    public void sendHangup() {
        JSONObject json = new JSONObject();
        jsonPut(json, "type", "hangup");
        jsonPut(json, "chatid", this.chatId);
        jsonPut(json, "roomid", getRoomId());
        jsonPut(json, "users", new JSONArray(users));
        JSONObject jsonObject = new JSONObject();
        jsonPut(jsonObject, "videochat", json);
        String msgId = IdGenerator.generateId();
        String messageBody = JsonMessageBuilder.getInstance().wrapMessage("videochat", jsonObject.toString(), msgId);
        XmppConnectionManager.getInstance().sendChatMessage(remoteUser, "[视频聊天]", "videochat"
                , messageBody, msgId);

        buildChatMessage(new FileSendInfo(null, true, messageBody, msgId, "videochat", "[视频聊天]"), true);
    }

    public void disconnect() {
        // Ends the HandlerThread started in the constructor.
        handler.getLooper().quit();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Expects the entity as a serializable extra; a missing entity or a non-videochat type is
        // ignored.
        ChatMessgaeEntity chatMessgaeEntity = (ChatMessgaeEntity)intent.getSerializableExtra("chatMessgaeEntity");
        if (chatMessgaeEntity == null || !chatMessgaeEntity.getMessageType().equals("videochat")) {
            return;
        }
        final String userId = AppUtils.getInstance().getCurrentUser().getUser_userid();
        // This flag is passed on as the boolean argument of onRemoteConnected and
        // onRemoteDescription.
        final boolean isForwarded = intent.getBooleanExtra("isForwarded", false);
        try {
            // The sender id comes from the from-address, or for group chats from the group message
            // user id.
            String from = XmppConnectionManager.getInstance().getUserId(chatMessgaeEntity.getFrom());
            if (chatMessgaeEntity.getChatType().equals("group_chat")) {
                from = chatMessgaeEntity.getGroupMessageUserId();
            }
            // The payload is stored as a string under "videochat", so it is parsed twice: first
            // the outer object, then the inner JSON text.
            JSONObject messageObject = new JSONObject(chatMessgaeEntity.getExtensionMessage());
            String message = messageObject.getString("videochat");
            JSONObject json = new JSONObject(message);
            // Messages for other chats are dropped before any type handling.
            if (!json.optString("chatid").equals(this.chatId)) {
                return;
            }
            String type = json.optString("type");
            if (type.equals("call")) {
                events.onCallReceived(from);
            } else if (type.equals("hangup")) {
                events.onCallHangUp(from);
            } else if (type.equals("connected")) {
                events.onRemoteConnected(from, isForwarded);
            } else if (type.equals("candidate")) {
                events.onRemoteIceCandidate(from, toIceCandidate(json));
            } else if (type.equals("remove-candidates")) {
                JSONArray candidateArray = json.getJSONArray("candidates");
                IceCandidate[] candidates = new IceCandidate[candidateArray.length()];
                for (int i = 0; i < candidateArray.length(); ++i) {
                    candidates[i] = toIceCandidate(candidateArray.getJSONObject(i));
                }
                events.onRemoteIceCandidatesRemoved(from, candidates);
            } else if (type.equals("answer")) {
                // The type string itself ("answer" here, "offer" below) is converted with
                // fromCanonicalForm into the SDP type.
                SessionDescription sdp =
                        new SessionDescription(
                                SessionDescription.Type.fromCanonicalForm(type), json.getString("sdp"));
                events.onRemoteDescription(from, sdp, isForwarded);
            } else if (type.equals("offer")) {
                SessionDescription sdp =
                        new SessionDescription(
                                SessionDescription.Type.fromCanonicalForm(type), json.getString("sdp"));
                events.onRemoteDescription(from, sdp, isForwarded);
            } else if (type.equals("bye")) {
                events.onChannelClose(from);
            } else {
                LogUtil.logError(
                        "XMPPAppRTCClient","Unexpected WebSocket message: " + chatMessgaeEntity.getExtensionMessage());
            }
        } catch (JSONException e) {
            LogUtil.logError(
                    "XMPPAppRTCClient", "WebSocket message JSON parsing error: [" + chatMessgaeEntity.getExtensionMessage() + "]" + e.toString());
        }
    }

    // Put a |key|->|value| mapping in |json|.
    private static void jsonPut(JSONObject json, String key, Object value) {
        // Turns the checked JSONException into an unchecked RuntimeException, so the senders need
        // no try blocks.
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public void setUsers(List<String> users) {
        this.users = users;
    }

    public void setInitiator(boolean initiator) {
        this.initiator = initiator;
    }

    /**
     * Reads id as sdpMid, label as the m-line index and candidate as the SDP line, matching toJson
     * and sendLocalIceCandidate; it throws JSONException if any key is missing.
     */
    IceCandidate toIceCandidate(JSONObject json) throws JSONException {
        return new IceCandidate(
                json.getString("id"), json.getInt("label"), json.getString("candidate"));
    }

    private JSONObject toJson(IceCandidate candidate) {
        JSONObject json = new JSONObject();
        XMPPAppRTCClient.jsonPut(json, "label", candidate.sdpMLineIndex);
        XMPPAppRTCClient.jsonPut(json, "id", candidate.sdpMid);
        XMPPAppRTCClient.jsonPut(json, "candidate", candidate.sdp);
        return json;
    }

    /**
     * Stores an outgoing signaling message from the current user to remoteUser, copying the
     * FileSendInfo getters into the entity and marking it own-sent. isDelete sets the deleted
     * flag, and the entity is returned so sendCall can build a conversation from it.
     */
    private ChatMessgaeEntity buildChatMessage(final FileSendInfo fileSendInfo, boolean isDelete) {
        ChatMessgaeEntity chatMessgaeEntity = new ChatMessgaeEntity();
        final String to = this.remoteUser;
        DBUserEntity user = AppUtils.getInstance().getCurrentUser();
        chatMessgaeEntity.setFrom(user.getUser_userid() + "@" + XmppConnectionManager.DOMAIN);
        chatMessgaeEntity.setTo(to);
        chatMessgaeEntity.setMessageContent(fileSendInfo.getMimeType());
        chatMessgaeEntity.setMessageType(fileSendInfo.getFileName());
        chatMessgaeEntity.setOwnSend(true);
        chatMessgaeEntity.setChatTime(fileSendInfo.getMessageId());
        chatMessgaeEntity.setAvatar(user.getUser_avatar());
        chatMessgaeEntity.setNickName(user.getUser_nickname());
        chatMessgaeEntity.setMessageId(fileSendInfo.getLocalPath());
        chatMessgaeEntity.setExtensionMessage(fileSendInfo.getUrl());
        // A recipient containing "@muc." is stored as group_chat and anything else as chat.
        // remoteUser must be set before any send, because contains() is called on it.
        chatMessgaeEntity.setChatType(to.contains("@muc.") ? "group_chat" : "chat");
        chatMessgaeEntity.setOtherid(to);
        chatMessgaeEntity.setGroupMessageUserId(user.getUser_userid());
        chatMessgaeEntity.setIsMessageDeleted(isDelete);
        // insertOrReplace overwrites a stored row with the same key instead of failing on a
        // duplicate.
        DaoMasterdbUtil.getInstanceXMPP().getChatMessgaeEntityDao().insertOrReplace(chatMessgaeEntity);
        return chatMessgaeEntity;
    }
}
