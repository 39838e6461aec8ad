/*
 * Runs a voice and video call screen over WebRTC, with the signaling carried by XMPPAppRTCClient.
 * onCreate reads the intent and sets the client's chat id, room, member list, initiator flag and
 * remote address, then registers it for local broadcasts. It adds the call and HUD fragments and
 * connects last. Each remote member gets one tile and one peer connection through addPeer, tracked
 * in peerViews by user id. The inCall flag separates an unanswered incoming call from an active
 * one and governs how forwarded events are handled. Peer callbacks post their view work with
 * runOnUiThread.
 */
package com.db.ui;

import android.app.Activity;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;

import com.db.DBEntity.MyFriendsEntity;
import com.db.R;
import com.db.api.BroadcastActions;
import com.db.bean.im.MessageExtensionVideoChatBean;
import com.db.ui.view.GroupRemoteRenderersView;
import com.db.ui.view.PercentFrameLayout;
import com.db.utils.AppUtils;
import com.db.utils.DaoMasterdbUtil;
import com.db.utils.IdGenerator;
import com.db.utils.LogUtil;
import com.db.utils.XmppConnectionManager;
import com.db.webrtc.AppRTCAudioManager;
import com.db.webrtc.CallSignaling;
import com.db.webrtc.DBRTCManager;
import com.db.webrtc.XMPPAppRTCClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;
import org.webrtc.SurfaceViewRenderer;

/**
 * 语音视频通话界面
 * The caller sends "call"; the callee answers with "connected". Whoever is already in the call
 * offers a peer connection to each user that sends "connected", so a group call becomes a mesh.
 * Extras: "to" (userId, or the room for a group call), "isGroupChat", "users" and, for an
 * incoming call, "message".
 */
public class CallActivity extends Activity implements CallFragment.CallActionListener, CallSignaling.CallEvents,
        DBRTCManager.PeerEvents {
    /**
     * Also the broadcast receiver registered in onCreate and unregistered in onDestroy.
     */
    private XMPPAppRTCClient appRtcClient;
    /**
     * Created lazily by startAudio; it stays null for an incoming call that is never answered,
     * hence the null check in onDestroy.
     */
    private AppRTCAudioManager audioManager;
    private SurfaceViewRenderer localRender;
    private PercentFrameLayout remoteLayout;
    private CallFragment callFragment;
    /**
     * Keyed by remote user id; an entry means a tile and peer connection exist for that user. This
     * unsynchronized map is touched only in signaling callbacks and runOnUiThread blocks.
     */
    private final Map<String, GroupRemoteRenderersView> peerViews = new HashMap<>();

    private String userId;
    /**
     * Set from the resolved "to" extra in both branches, so in a group call it holds what the room
     * resolved to, not a member.
     */
    private String peerUserId;
    /**
     * Empty for a one-to-one call; isGroupCall tests exactly this.
     */
    private String roomId;
    private List<String> users;
    /**
     * True from the start for an outgoing call; for an incoming one it becomes true only in
     * answerCall.
     */
    private boolean inCall;
    /**
     * Latches on the first ICE connection to any peer, so the call timers start only once.
     */
    private boolean connected;
    /**
     * Starts true and is flipped on each press of the mute button.
     */
    private boolean micEnabled = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call);
        // Registered under the simple class name; onDestroy removes it with the same key.
        AppUtils.addActivity(CallActivity.class.getSimpleName(), this);
        localRender = (SurfaceViewRenderer) findViewById(R.id.local_video_view);
        remoteLayout = (PercentFrameLayout) findViewById(R.id.remote_video_layout);

        // This user's id, used later to ignore signaling events that name this user.
        userId = AppUtils.getInstance().getCurrentUser().getUser_userid();
        String to = XmppConnectionManager.getInstance().getUserId(getIntent().getStringExtra("to"));
        MessageExtensionVideoChatBean message = (MessageExtensionVideoChatBean) getIntent().getSerializableExtra("message");
        peerUserId = to;
        String chatId;
        // An invitation is present only for an incoming call, so the chat id, room and members all
        // come from it.
        if (message != null) {
            chatId = message.getChatId();
            // A missing room becomes empty, which marks the call as one-to-one.
            roomId = message.getRoomId() == null ? "" : message.getRoomId();
            // Copied into a new ArrayList because Arrays.asList gives a fixed-size list; a missing
            // member array gives an empty list.
            users = new ArrayList<>(message.getUsers() == null ? new ArrayList<String>() : Arrays.asList(message.getUsers()));
        } else {
            // An outgoing call needs a fresh chat id.
            chatId = IdGenerator.generateId();
            boolean groupChat = getIntent().getBooleanExtra("isGroupChat", false);
            roomId = groupChat ? to : "";
            // One-to-one members are exactly this user and the callee. A group call copies the
            // "users" extra, which must be present, since copying a null list throws.
            users = groupChat ? new ArrayList<>((List<String>) getIntent().getSerializableExtra("users"))
                    : new ArrayList<>(Arrays.asList(userId, to));
            // The caller counts as in the call at once, so it sends an offer to each member who
            // answers.
            inCall = true;
        }

        appRtcClient = new XMPPAppRTCClient(this);
        appRtcClient.setContext(this);
        appRtcClient.setChatId(chatId);
        appRtcClient.setRoomId(roomId);
        appRtcClient.setUsers(users);
        // This side is the initiator exactly when no invitation came in.
        appRtcClient.setInitiator(message == null);
        // A group call addresses the room, as "r1" becoming "r1@muc." plus DOMAIN; a single call
        // addresses the callee at DOMAIN.
        appRtcClient.setRemoteUser(isGroupCall() ? roomId + "@muc." + XmppConnectionManager.DOMAIN : to + "@" + XmppConnectionManager.DOMAIN);
        // Registered before connectToRoom at the end of onCreate, so broadcasts that arrive once
        // connecting starts reach the client.
        LocalBroadcastManager.getInstance(this).registerReceiver(appRtcClient, new IntentFilter(BroadcastActions.videochatCmdAction));

        // One bundle feeds both fragments, and the invitation goes in too, null for an outgoing
        // call.
        Bundle args = new Bundle();
        args.putString("org.appspot.apprtc.ROOMID", roomId);
        args.putBoolean("org.appspot.apprtc.VIDEO_CALL", true);
        args.putBoolean("org.appspot.apprtc.VIDEO_CAPTUREQUALITYSLIDER", true);
        args.putBoolean("org.appspot.apprtc.DISPLAY_HUD", false);
        args.putSerializable("message", message);
        callFragment = new CallFragment();
        callFragment.setArguments(args);
        HudFragment hudFragment = new HudFragment();
        hudFragment.setArguments(args);
        // The HUD takes its statistics from the shared DBRTCManager singleton.
        hudFragment.setStatsProvider(DBRTCManager.getInstance());
        getFragmentManager().beginTransaction()
                .add(R.id.call_fragment_container, callFragment)
                .add(R.id.hud_fragment_container, hudFragment)
                .commit();

        // Started only after the client and the fragments are set up; the last argument is true
        // for an incoming call, and onConnectedToRoom carries the setup on.
        appRtcClient.connectToRoom(new CallSignaling.RoomConnectionParameters("", roomId, false, message != null));
    }

    public boolean isGroupCall() {
        // For example, a roomId of "" means one-to-one, and any non-empty room means a group call.
        return !TextUtils.isEmpty(roomId);
    }

    public List<String> getGroupMemberIds() {
        // Returns the list field itself, not a copy.
        return users;
    }

    public String getPeerUserId() {
        return peerUserId;
    }

    @Override
    public void onBackPressed() {
        // Back ends the call, sending a hangup before closing, rather than just leaving the
        // screen.
        endCall();
    }

    @Override
    protected void onDestroy() {
        // Unregistered before disconnect, so no further broadcast reaches a client that is
        // shutting down.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(appRtcClient);
        appRtcClient.disconnect();
        // Closes the shared manager, so the next call starts it again through startCall.
        DBRTCManager.getInstance().close();
        if (audioManager != null) {
            audioManager.stop();
        }
        AppUtils.removeActivity(CallActivity.class.getSimpleName());
        super.onDestroy();
    }

    /* -------------------- CallFragment.CallActionListener -------------------- */

    @Override
    public void answerCall() {
        // Set before announcing, so from now on this side also sends offers to members who answer
        // after it.
        inCall = true;
        startAudio();
        // Members already in the call react to this "connected" by sending their offers, which
        // arrive through onRemoteDescription.
        appRtcClient.sendConnected();
        callFragment.refreshLayout();
    }

    @Override
    public void endCall() {
        // The hangup goes out before finish; onDestroy then tears down signaling, peers and audio.
        appRtcClient.sendHangup();
        finish();
    }

    @Override
    public void onCaptureFormatChanged(int width, int height, int framerate) {
        DBRTCManager.getInstance().changeCaptureFormat(width, height, framerate);
    }

    @Override
    public void setVideoEnabled(boolean videoEnabled) {
        DBRTCManager.getInstance().setVideoEnabled(videoEnabled);
        localRender.setVisibility(videoEnabled ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void switchCamera() {
        DBRTCManager.getInstance().switchCamera();
    }

    /**
     * The mute button: toggles the microphone and returns whether it is on.
     */
    @Override
    public boolean isVideoMuted() {
        // Trace: starting from true, the first press returns false, meaning muted, and a second
        // press returns true again.
        micEnabled = !micEnabled;
        DBRTCManager.getInstance().setAudioEnabled(micEnabled);
        return micEnabled;
    }

    /* -------------------- CallSignaling.CallEvents (main thread) -------------------- */

    @Override
    public void onConnectedToRoom(CallSignaling.SignalingParameters params) {
        // Local media and the ICE servers are set up here on both sides, before any peer
        // connection is created.
        DBRTCManager.getInstance().startCall(getApplicationContext(), localRender, params.iceServers, this);
        // Only the caller starts audio and sends the invitation here; the callee waits for
        // answerCall.
        if (params.initiator) {
            startAudio();
            appRtcClient.sendCall();
        }
    }

    /**
     * A "connected" copied from this user's other device means the call was answered there.
     */
    @Override
    public void onRemoteConnected(String otherUserid, boolean isForwarded) {
        if (isForwarded) {
            // A device that has not answered closes once another device of this user has; one
            // already in the call ignores the copy.
            if (!inCall) {
                finish();
            }
        } else if (inCall && !userId.equals(otherUserid) && !peerViews.containsKey(otherUserid)) {
            addPeer(otherUserid);
            // The offer comes after addPeer, so the connection it uses already exists.
            DBRTCManager.getInstance().createOffer(otherUserid);
        }
    }

    @Override
    public void onRemoteDescription(String otherUserid, SessionDescription sdp, boolean isForwarded) {
        if (isForwarded) {
            // Same forwarded-copy rule as onRemoteConnected.
            if (!inCall) {
                finish();
            }
        } else if (!userId.equals(otherUserid)) {
            // addPeer does nothing for a known member, so an answer to this side's offer reuses
            // its connection, while an incoming offer creates one first.
            addPeer(otherUserid);
            DBRTCManager.getInstance().setRemoteDescription(otherUserid, sdp);
        }
    }

    @Override
    public void onRemoteIceCandidate(String otherUserid, IceCandidate candidate) {
        // Candidates are passed straight to the manager under the sender's id.
        DBRTCManager.getInstance().addRemoteIceCandidate(otherUserid, candidate);
    }

    @Override
    public void onRemoteIceCandidatesRemoved(String otherUserid, IceCandidate[] candidates) {
        // This WebRTC build has no way to take candidates back; the connection keeps them.
        LogUtil.logDebug("CallActivity", "candidates removed by " + otherUserid + ": " + candidates.length);
    }

    @Override
    public void onChannelClose(String otherUserid) {
        // A closed channel is handled the same as a hangup from that user.
        onCallHangUp(otherUserid);
    }

    /**
     * The invitation that opened this screen, delivered again later.
     */
    @Override
    public void onCallReceived(String otherUserid) {
        LogUtil.logDebug("CallActivity", "call " + roomId + " received again from " + otherUserid);
    }

    /**
     * A single call ends; in a group call only that member's connection does.
     */
    @Override
    public void onCallHangUp(String otherUserid) {
        // In a one-to-one call any hangup closes the screen.
        if (!isGroupCall()) {
            finish();
        } else if (!userId.equals(otherUserid)) {
            DBRTCManager.getInstance().closePeer(otherUserid);
            // Removed from the map but left on screen, so the tile still takes its share of width,
            // and a later "connected" from that member builds a new tile and offer.
            GroupRemoteRenderersView view = peerViews.remove(otherUserid);
            if (view != null) {
                view.setDisconnectText("已挂断");
            }
        }
    }

    /* -------------------- DBRTCManager.PeerEvents (WebRTC threads) -------------------- */

    @Override
    public void onLocalDescription(String otherUserid, SessionDescription sdp) {
        // The offer or answer is routed by the description's type; this callback calls the client
        // directly, off the UI thread.
        if (sdp.type == SessionDescription.Type.OFFER) {
            appRtcClient.sendOfferSdp(otherUserid, sdp);
        } else {
            appRtcClient.sendAnswerSdp(otherUserid, sdp);
        }
    }

    @Override
    public void onIceCandidate(String otherUserid, IceCandidate candidate) {
        // Each local candidate goes only to the peer it belongs to.
        appRtcClient.sendLocalIceCandidate(otherUserid, candidate);
    }

    @Override
    public void onIceConnected(final String otherUserid) {
        // Posted to the UI thread because it touches the views and callFragment.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GroupRemoteRenderersView view = peerViews.get(otherUserid);
                if (view != null) {
                    view.setPeerId(otherUserid);
                    view.setIceConnected(true);
                }
                // Only the first peer to connect starts the timers; later peers joining a group
                // call do not restart them.
                if (!connected) {
                    connected = true;
                    callFragment.startTimers();
                    callFragment.refreshLayout();
                }
            }
        });
    }

    @Override
    public void onIceDisconnected(final String otherUserid) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GroupRemoteRenderersView view = peerViews.get(otherUserid);
                if (view != null) {
                    // The tile and connection stay in place; only the shown state changes, so a
                    // later ICE connection can mark it connected again.
                    view.setIceConnected(false);
                }
            }
        });
    }

    @Override
    public void onPeerConnectionError(String otherUserid, String description) {
        LogUtil.logError("CallActivity", "peer connection to " + otherUserid + " failed: " + description);
        // For the screen an error counts as a disconnect; the connection itself is not closed
        // here.
        onIceDisconnected(otherUserid);
    }

    private void startAudio() {
        // Safe to call more than once: the caller reaches it from onConnectedToRoom and the callee
        // from answerCall, and either way only one manager is created.
        if (audioManager == null) {
            audioManager = AppRTCAudioManager.create(getApplicationContext(), null);
            audioManager.start();
        }
    }

    /**
     * A tile for the member's video, with the avatar shown until it connects.
     */
    private void addPeer(String otherUserid) {
        // Guards the rule of at most one tile and one connection per member.
        if (peerViews.containsKey(otherUserid)) {
            return;
        }
        GroupRemoteRenderersView view = new GroupRemoteRenderersView(this);
        // The members' tiles side by side, each an equal share of the width
        remoteLayout.addView(view);
        // Width is shared over every child of remoteLayout, hung-up tiles included; three children
        // give 100 / 3 = 33 by integer division.
        remoteLayout.setPercentages(0, 0, 100 / remoteLayout.getChildCount(), 100);
        view.showLoading();
        // The avatar comes from the local friends table, so a member who is not a friend keeps the
        // loading state without a picture.
        MyFriendsEntity item = DaoMasterdbUtil.getMyFriendsEntity(this, otherUserid);
        if (item != null) {
            // Loaded with the current user's token.
            view.loadAvatar(item.getAvatar(), AppUtils.getInstance().getCurrentUser().getUser_token());
        }
        // Recorded before the connection is created, so ICE callbacks for this member find the
        // tile.
        peerViews.put(otherUserid, view);
        // The member's remote video is drawn into this tile's renderer.
        DBRTCManager.getInstance().createPeerConnection(otherUserid, view.getSurfaceViewRenderer());
    }
}
