/*
 * Drives voice and video calls through the app's screens while the peer sends the videochat
 * signals as raw XMPP stanzas. signal builds each signal's JSON, wraps it with JsonMessageBuilder,
 * encodes the body with IdGenerator and sends it 1:1 to me, or to the room for a group call's
 * connected and hangup. rings reads the chat id out of a call the peer received; peerAnswers then
 * plays the callee's side in order: connected, wait for my offer, answer, candidate, wait for my
 * candidate, until the remote video shows. The tests cover calls started from a profile, from the
 * chat menu and from a group, an incoming call with its controls, a stored call that must not
 * ring, and a non-friend who cannot be called.
 */
package com.norlario;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.db.DBClient;
import com.db.DBEntity.DBUserEntity;
import com.db.ui.CallActivity;
import com.db.utils.DBChatType;
import com.db.utils.IdGenerator;
import com.db.utils.JsonMessageBuilder;
import com.db.utils.XmppConnectionManager;
import com.norlario.activity.ChatActivity;
import com.norlario.activity.PersonalDetailsActivity;
import com.norlario.activity.RemoveRoomMemberActivity;
import com.norlario.customViews.RemoveRoomMemberView;

import org.jivesoftware.smack.packet.Message;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

/** Voice and video calls from the app's screens; the other user is a plain XMPP client signalling as XMPPAppRTCClient does. */
@RunWith(RobolectricTestRunner.class)
public class CallJobsTest extends TestSupport {
    /**
     * These suffixes turn a user id or a room id into a JID string.
     */
    private static final String DOMAIN = "@" + XmppConnectionManager.DOMAIN, MUC = "@muc." + XmppConnectionManager.DOMAIN;
    /** The peer's media, as its PeerConnection describes them. */
    private static final String SDP = "v=0\r\no=- 1 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\nm=audio 9 UDP/TLS/RTP/SAVPF 111\r\na=mid:audio\r\nm=video 9 UDP/TLS/RTP/SAVPF 100\r\na=mid:video\r\n";
    private Peer peer;
    private DBUserEntity me;

    @Before
    public void setUp() throws Exception {
        device();
        peer = new Peer();
        me = signUpAndIn();
        startIm();
    }

    private void befriend() throws Exception {
        peer.befriend(me.getUser_userid());
    }

    /** A videochat signal from the peer; "connected" and "hangup" of a group call go to the room. */
    private String signal(String type, String chatId, String room, Object... more) throws Exception {
        // users lists the peer first, then me; a group call carries the same two.
        JSONObject json = new JSONObject().put("type", type).put("chatid", chatId).put("roomid", room)
                .put("users", new JSONArray().put(peer.id).put(me.getUser_userid()));
        // more holds key, value pairs: signal("answer", id, "", "sdp", SDP) adds "sdp":SDP. A list
        // of odd length throws at more[i + 1].
        for (int i = 0; i < more.length; i += 2) json.put((String) more[i], more[i + 1]);
        // Only a group call's connected and hangup go to the room. signal("answer", c, room) still
        // goes 1:1 to me, and any signal with room "" is 1:1.
        boolean toRoom = !room.isEmpty() && (type.equals("connected") || type.equals("hangup"));
        // The one id serves as the stanza id and the wrapped message's id, and it is returned, so
        // a test can find the stored message by it later.
        String id = IdGenerator.generateId();
        Message m = new Message(JidCreate.from(toRoom ? room + MUC : me.getUser_userid() + DOMAIN),
                toRoom ? Message.Type.groupchat : Message.Type.chat);
        m.setStanzaId(id);
        // The body is encoded the way the library encodes it; the call fails if the JSON is not
        // built.
        m.setBody(IdGenerator.encode(JsonMessageBuilder.getInstance().wrapMessage("videochat",
                new JSONObject().put("videochat", json).toString(), id).getBytes()));
        peer.xmpp.sendStanza(m);
        return id;
    }

    /** The call that rang on the peer's side: its chat id. */
    private String rings(String... parts) throws Exception {
        // (?s) lets .* run across line breaks, and the group captures the chatid that follows
        // "type":"call". For ..."type":"call","chatid":"abc"... the result is abc. If the two
        // fields are not adjacent in that order there is no match, and the whole stanza text comes
        // back unchanged.
        return peer.next(parts).replaceAll("(?s).*\"type\":\"call\",\"chatid\":\"([^\"]+)\".*", "$1");
    }

    /** I called and the peer answers: it says connected, takes my offer, answers it and sends a candidate. */
    private void peerAnswers(CallActivity call, String chatId, String room) throws Exception {
        // The peer says connected first and answers only after it has received my offer with this
        // chat id, the order the caller expects.
        signal("connected", chatId, room);
        peer.next("\"type\":\"offer\"", chatId);
        signal("answer", chatId, room, "sdp", SDP);
        // Label 0 and id audio name the SDP's first media section, a=mid:audio; the incoming-call
        // test uses 1 and video for the second.
        signal("candidate", chatId, room, "label", 0, "id", "audio", "candidate", "candidate:1 1 udp 2122260223 127.0.0.1 9 typ host");
        peer.next("\"type\":\"candidate\"", chatId);
        // connected is polled while the main looper idles, until the remote video replaces the
        // avatar or the wait times out.
        await(() -> connected(call));
    }

    /** The peer's video is shown in place of its avatar. */
    private static boolean connected(CallActivity call) {
        ViewGroup remote = call.findViewById(R.id.remote_video_layout);
        // Connected means exactly one remote view, whose rl_loding child is no longer visible.
        return remote.getChildCount() == 1 && remote.getChildAt(0).findViewById(R.id.rl_loding).getVisibility() != View.VISIBLE;
    }

    private PersonalDetailsActivity profile() throws Exception {
        PersonalDetailsActivity profile = open(new Intent(RuntimeEnvironment.getApplication(), PersonalDetailsActivity.class).putExtra("id", peer.id));
        // The profile's views are used only after the nickname text is filled in.
        await(() -> !((TextView) profile.findViewById(R.id.tv_nickName)).getText().toString().isEmpty());
        return profile;
    }

    private static void videoChatFromMoreMenu(ChatActivity chat) throws Exception {
        chat.findViewById(R.id.iv_more).performClick();
        // The video chat entry is looked up again on each poll, since it may not be found right
        // after the more button is clicked.
        await(() -> chat.<View>findViewById(R.id.rl_send_video_chat)).performClick();
    }

    private static int image(CallActivity call, int id) {
        // The resource id the ImageView's current drawable was made from, read through its
        // Robolectric shadow.
        return shadowOf(((ImageView) call.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private String lastInChat() {
        // The last message text of my single chat with the peer, where a finished call leaves its
        // label.
        return DBClient.getInstance().getConversation(peer.id, DBChatType.SINGLE_CHAT).getMessageContent();
    }

    @Test
    public void callFromProfileAnsweredThenHungUp() throws Exception {
        befriend();
        profile().findViewById(R.id.ll_video).performClick();
        CallActivity call = follow(CallActivity.class);
        String chatId = rings("\"type\":\"call\"");
        // The call controls stay invisible while the call only rings, and become visible once it
        // connects.
        assertEquals(View.INVISIBLE, call.findViewById(R.id.ll_video_function).getVisibility());
        peerAnswers(call, chatId, "");
        assertEquals(View.VISIBLE, call.findViewById(R.id.ll_video_function).getVisibility());
        call.findViewById(R.id.iv_disconnect).performClick();
        peer.next("\"type\":\"hangup\"", chatId);
        closed(call);
        // The finished call is left as the last message of the chat with the peer.
        assertEquals("[视频聊天]", lastInChat());
    }

    @Test
    public void callFromChatMenuDeclined() throws Exception {
        befriend();
        profile().findViewById(R.id.ll_send_message).performClick();
        videoChatFromMoreMenu(follow(ChatActivity.class));
        CallActivity call = follow(CallActivity.class);
        // The peer declines by sending hangup, with no room, for the chat id it rang with.
        signal("hangup", rings("\"type\":\"call\""), "");
        closed(call);
    }

    @Test
    public void incomingCallAnsweredMutedCameraAndSpeakerSwitched() throws Exception {
        // Both a front and a back camera are registered with ShadowCamera, so the camera switch
        // has two to choose between.
        for (int facing : new int[]{Camera.CameraInfo.CAMERA_FACING_FRONT, Camera.CameraInfo.CAMERA_FACING_BACK}) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            ShadowCamera.addCameraInfo(facing, info);
        }
        befriend();
        // The peer calls me under the chat id c1 it picked; no room, so the call comes 1:1.
        signal("call", "c1", "");
        CallActivity call = follow(CallActivity.class);
        assertEquals("邀请你视频聊天", ((TextView) call.findViewById(R.id.tv_videoState)).getText().toString());
        call.findViewById(R.id.iv_connect).performClick();
        peer.next("\"type\":\"connected\"", "c1");
        signal("offer", "c1", "", "sdp", SDP);
        // My answer has to describe both the audio and the video sections of the peer's offer.
        peer.next("\"type\":\"answer\"", "m=audio", "m=video");
        signal("candidate", "c1", "", "label", 1, "id", "video", "candidate", "candidate:1 1 udp 2122260223 127.0.0.1 9 typ host");
        await(() -> connected(call));
        // The controls' visibility is read before the activity goes away and comes back, and must
        // be the same afterwards, with the connect button gone.
        int functions = call.findViewById(R.id.ll_video_function).getVisibility();
        awayAndBack(call);
        assertEquals(View.GONE, call.findViewById(R.id.iv_connect).getVisibility());
        assertEquals(functions, call.findViewById(R.id.ll_video_function).getVisibility());

        call.findViewById(R.id.iv_videoMute).performClick();
        // Mute and the camera switch are checked by the drawable each button shows after its
        // click.
        assertEquals(R.drawable.selector_call_mute_selected, image(call, R.id.iv_videoMute));
        call.findViewById(R.id.iv_cameraSwitch).performClick();
        assertEquals(R.mipmap.camera, image(call, R.id.iv_cameraSwitch));
        AudioManager audio = RuntimeEnvironment.getApplication().getSystemService(AudioManager.class);
        // The speaker is on once the call connects, and the hands-free button turns it off.
        assertTrue(audio.isSpeakerphoneOn());
        call.findViewById(R.id.iv_hf).performClick();
        assertFalse(audio.isSpeakerphoneOn());
        assertEquals(View.INVISIBLE, call.findViewById(R.id.hud_stat_bwe).getVisibility());

        signal("hangup", "c1", "");
        closed(call);
        assertEquals("[视频聊天]", lastInChat());
    }

    @Test
    public void liveCallDeclinedStoredOneDoesNotRing() throws Exception {
        befriend();
        signal("call", "c1", "");
        CallActivity call = follow(CallActivity.class);
        call.findViewById(R.id.iv_disconnect).performClick();
        peer.next("\"type\":\"hangup\"", "c1");
        closed(call);

        stopIm();
        DBClient.getInstance().logout();
        String stored = signal("call", "c0", "");
        signIn(me.getUser_mobile());
        startIm();
        // Waits until the stored call has come in as a message with the id signal returned; only
        // then does it make sense to check that no call screen was started.
        await(() -> DBClient.getInstance().getDBMessage(stored));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void groupCallWithPickedMembers() throws Exception {
        befriend();
        String room = peer.group("peer");
        peer.join(room);

        // In a group chat the video chat entry first opens the member picker, not the call.
        videoChatFromMoreMenu(chat(room, DBChatType.GROUP_CHAT));
        RemoveRoomMemberActivity pick = follow(RemoveRoomMemberActivity.class);
        ListView members = ((RemoveRoomMemberView) pick.findViewById(R.id.removeRoomMemberView)).getListview();
        // The picker is used only once its list has loaded, with exactly one row.
        await(() -> members.getAdapter() != null && members.getAdapter().getCount() == 1);
        members.getAdapter().getView(0, null, members).performClick();
        pick.findViewById(R.id.tv_confirm).performClick();
        CallActivity call = follow(CallActivity.class);
        // A group call still rings 1:1, as a chat stanza that names the room.
        String chatId = rings("\"type\":\"call\"", "type='chat'", room);
        peerAnswers(call, chatId, room);
        call.findViewById(R.id.iv_disconnect).performClick();
        // A group call's hangup goes to the room as groupchat, matching the rule in signal.
        peer.next("\"type\":\"hangup\"", chatId, "groupchat");
        closed(call);
    }

    @Test
    public void notAFriendCannotBeCalled() throws Exception {
        PersonalDetailsActivity profile = profile();
        assertEquals(View.VISIBLE, profile.findViewById(R.id.ll_add_friend).getVisibility());
        // performClick returns false when no click listener runs, so a non-friend's video entry
        // has no listener at all, and no activity starts.
        assertFalse(profile.findViewById(R.id.ll_video).performClick());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
