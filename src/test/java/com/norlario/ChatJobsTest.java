/*
 * Tests the chat screens under Robolectric: each test signs a fresh user up and in, starts the IM
 * connection, and has a Peer, a separate XMPP client, befriend that user. peer.say and peer.xmpp
 * push messages in, while peer.next is given fragments of what the peer should receive next and
 * returns that text. sendBack returns such a received envelope under a new id, so one chat holds a
 * sent and a received message of the same kind. Gallery, file, recorder and map screens are
 * answered through ShadowActivity's receiveResult, with files written by file(); rows are read by
 * index from the message list.
 */
package com.norlario;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.text.TextUtils;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.db.DBClient;
import com.db.DBEntity.DBUserEntity;
import com.db.bean.DBFavorite;
import com.db.listener.GetFavoritsMessageListener;
import com.db.listener.NewsNetWorkCallback;
import com.db.messageEntity.DBMessage;
import com.db.messageEntity.message.DBAtUser;
import com.db.messageEntity.message.DBImageMessageBoby;
import com.db.messageEntity.message.DBTextMessageBoby;
import com.db.utils.DBChatType;
import com.db.utils.DBSendMessageState;
import com.db.utils.IdGenerator;
import com.db.utils.ListenerRegistry;
import com.db.utils.XmppConnectionManager;
import com.norlario.activity.*;
import com.norlario.bean.FileChatMessgaeBean;
import com.google.gson.Gson;
import com.norlario.customViews.FilesListView;
import com.norlario.customViews.InternalStorageListView;
import com.norlario.customViews.PictureListView;
import com.norlario.customViews.VoiceRecorderView;
import com.norlario.customViews.chat.ChatRow;
import com.norlario.fragment.ChatInputMenuExpressionContentFragment;
import com.norlario.utils.ChatRowVoicePlayClickListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Conversations and chatting through the app's screens, against the stub back end and Prosody; the other
 * user is a plain XMPP client on another device. Where a device would make a file (camera, microphone,
 * recorder, map), the test hands one in.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest extends TestSupport {
    /**
     * Both are replaced for each test by setUp; me supplies the user id, nickname, token and port
     * the tests address.
     */
    private Peer peer;
    private DBUserEntity me;

    @Before
    public void setUp() throws Exception {
        // device runs before the user exists, startIm after sign-in, and befriend last, since it
        // needs me's user id.
        device();
        peer = new Peer();
        me = signUpAndIn();
        startIm();
        peer.befriend(me.getUser_userid());
    }

    /**
     * Binds row i through the adapter with no view to reuse, so each call yields a new ChatRow
     * built from the message at i.
     */
    private static ChatRow row(ChatActivity chat, int i) {
        ListView list = chat.chatMessageList.getListView();
        return (ChatRow) list.getAdapter().getView(i, null, list);
    }

    /**
     * Counts the messages in the list's data rather than drawn views, so it can be awaited before
     * rows are laid out.
     */
    private static int rows(ChatActivity chat) {
        return chat.chatMessageList.getData().size();
    }

    /**
     * Writes data under external storage as name, replacing any file of that name, and returns its
     * path for the pickers and the metadata shadow.
     */
    private static String file(String name, byte[] data) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), name);
        Files.write(f.toPath(), data);
        return f.getPath();
    }

    /** Taps, once the list has rows, the row whose item names the peer. */
    private void tapPeer(ListView list) throws Exception {
        // Each item is turned into JSON with Gson and matched on the peer's id anywhere in it, so
        // the helper serves the friend and member lists alike; while the adapter is null the loop
        // does not run and null is answered.
        await(() -> {
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                if (new Gson().toJson(list.getAdapter().getItem(i)).contains(peer.id)) return list.performItemClick(list, i, i);
            }
            return null;
        });
    }

    /** Long-presses a message's bubble and picks an action of its menu. */
    private static void act(ChatActivity chat, int row, String action) {
        row(chat, row).findViewById(R.id.bubble).performLongClick();
        // The action menu is the first child of the dialog's container; each item whose text
        // equals action is clicked, and nothing happens if none does.
        ListView menu = (ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.container)).getChildAt(0);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (action.equals(menu.getAdapter().getItem(i))) menu.performItemClick(null, i, i);
        }
    }

    /** A picture picked in the gallery (its stand-in answers as the gallery does). */
    private void sendPicture(ChatActivity chat) throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 64 × 48 image; the width 64 is what the chatting test looks for in the sent image
        // message.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", png);
        chat.findViewById(R.id.iv_photo).performClick();
        // Idling the main looper lets the panel opened by iv_photo take effect before tv_album is
        // clicked.
        shadowOf(getMainLooper()).idle();
        chat.findViewById(R.id.tv_album).performClick();
        ShadowActivity screen = shadowOf(chat);
        // The gallery's answer is a PHOTOS list holding the one written path, delivered for the
        // intent the chat started for a result.
        screen.receiveResult(screen.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("PHOTOS", new ArrayList<>(List.of(file("p.png", png.toByteArray())))));
    }

    /** A file picked from the phone's storage in InternalStorageListViewActivity. */
    private void sendFile(ChatActivity chat, String name) throws Exception {
        // The bytes only need to exist under name so the picker can list the file.
        file(name, "%PDF-1.4 report".getBytes());
        chat.findViewById(R.id.iv_more).performClick();
        shadowOf(getMainLooper()).idle();
        chat.findViewById(R.id.rl_send_message_file).performClick();
        ShadowActivity screen = shadowOf(chat);
        Intent pick = screen.getNextStartedActivityForResult().intent;
        // The picker the chat started is opened so its own selection and send produce the result
        // intent, which is then returned to the chat.
        InternalStorageListViewActivity files = open(pick);
        ListView list = ((InternalStorageListView) files.getView().getChildAt(0)).getListview();
        await(() -> list.getAdapter() != null);
        // Clicks the bound row whose file name matches, which selects it for tv_send.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((FileChatMessgaeBean) list.getAdapter().getItem(i)).getFileName().equals(name)) list.getAdapter().getView(i, null, list).performClick();
        }
        files.findViewById(R.id.tv_send).performClick();
        screen.receiveResult(pick, Activity.RESULT_OK, shadowOf(files).getResultIntent());
    }

    /** The peer's other device sends me what it received (decoded envelope), under a new id. */
    private void sendBack(String seen) throws Exception {
        // The envelope is the JSON from the first {"type" onward in what the peer received; each
        // picture or file sent and returned this way adds two rows, as the following waits count.
        JSONObject envelope = new JSONObject(seen.substring(seen.indexOf("{\"type\"")));
        envelope.put("id", IdGenerator.generateId());
        Message message = new Message(jid(me.getUser_userid()), Message.Type.chat);
        message.setStanzaId(envelope.getString("id"));
        // The body is the envelope encoded by IdGenerator.encode, and the stanza id matches the
        // envelope's new id.
        message.setBody(IdGenerator.encode(envelope.toString().getBytes()));
        peer.xmpp.sendStanza(message);
    }

    /**
     * Conversation list: unread count, its clearing by reading, the desktop login banner, pin and
     * delete.
     */
    @Test
    public void conversationList() throws Exception {
        peer.say("hi there", me.getUser_userid());
        MessageActivirty screen = open(MessageActivirty.class);
        ListView list = screen.findViewById(R.id.listView);
        // Row 0 is not the peer's conversation; the list needs more than one item before row 1 is
        // read.
        View row = await(() -> list.getAdapter().getCount() > 1 ? list.getAdapter().getView(1, null, list) : null);
        assertEquals("hi there", text(row, R.id.tv_message));
        assertEquals("1", text(row, R.id.tv_unread));
        row.performClick();
        // The tap starts ChatActivity, which is opened from the intent the conversation screen
        // started.
        ChatActivity chat = open(shadowOf(screen).getNextStartedActivity());
        TextView said = row(chat, 0).findViewById(R.id.tv_content);
        await(() -> "hi there".equals(said.getText().toString()));
        peer.say("and again", me.getUser_userid());
        await(() -> rows(chat) == 2);
        // After the chat closes, the list row must show the newer text and the stored
        // conversation's unread number must be 0, as both messages were seen in the chat.
        chat.finish();
        await(() -> text(list.getAdapter().getView(1, null, list), R.id.tv_message).equals("and again"));
        assertEquals(0, DBClient.getInstance().getAllConversations().get(0).getUnreadNumber());

        // the same user signs in on a computer: the list's header says so while it stays
        XMPPTCPConnection desktop = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setHostAddress(java.net.InetAddress.getLoopbackAddress()).setPort((int) me.getConfig_port())
                .setXmppDomain(XmppConnectionManager.DOMAIN).setResource("desktop").build());
        // Logging in as the same user with the sign-in token, on the loopback host and me's
        // configured port, under resource desktop, adds a second session beside the phone's.
        desktop.connect().login(me.getUser_userid(), me.getUser_token());
        View state = screen.findViewById(R.id.ll_computer_login_state);
        await(() -> state.getVisibility() == View.VISIBLE);
        desktop.disconnect();
        await(() -> state.getVisibility() == View.GONE);

        // the conversation's menu: pin, then delete
        list.getAdapter().getView(1, null, list).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_top).performClick();
        assertTrue(DBClient.getInstance().getAllConversations().get(0).isTop());
        // The second long-press shows tv_top's changed label; tv_delete then removes the
        // conversation and the screen's empty view appears.
        list.getAdapter().getView(1, null, list).performLongClick();
        assertEquals("取消置顶", text(ShadowDialog.getLatestDialog().findViewById(R.id.tv_top), R.id.tv_top));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete).performClick();
        await(() -> screen.findViewById(R.id.iv_activty_load_data_empty).getVisibility() == View.VISIBLE);
    }

    /**
     * Sends one message of each kind, checks the peer's copy of each, then the send states shown,
     * voice playback and opening the video and the place.
     */
    @Test
    public void chatting() throws Exception {
        // Every source played reports 600000 ms with no preparation delay, so the received voice
        // can start playing.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        ChatActivity chat = chat(peer.id, DBChatType.SINGLE_CHAT);
        ShadowActivity screen = shadowOf(chat);
        // text with an emoji from the panel's first page
        chat.findViewById(R.id.iv_expression).performClick();
        shadowOf(getMainLooper()).idle();
        // The first ChatInputMenuExpressionContentFragment found supplies the grid; later ones are
        // skipped by the null check.
        GridView emojis = null;
        for (Fragment f : chat.getSupportFragmentManager().getFragments()) {
            if (f instanceof ChatInputMenuExpressionContentFragment && emojis == null) emojis = (GridView) f.getView();
        }
        emojis.performItemClick(emojis, 0, 0);
        ((EditText) chat.findViewById(R.id.et_content)).append(" hi");
        chat.findViewById(R.id.tv_send).performClick();
        // The peer must get the grid's item 0 as text, followed by the " hi" appended to the
        // input.
        peer.next(emojis.getAdapter().getItem(0) + " hi");
        assertEquals("", text(chat.getWindow().getDecorView(), R.id.et_content));
        chat.findViewById(R.id.et_content).performClick(); // the emoji panel closed
        shadowOf(getMainLooper()).idle();
        ListView list = chat.chatMessageList.getListView();
        // The last drawn child, the row just sent, must be on screen once the panel is closed.
        onScreen(list.getChildAt(list.getChildCount() - 1)); // the row sent, above the input bar

        sendPicture(chat);
        peer.next("\"image\":{", "\"url\"", "\"width\":64");

        // a voice message: held down two seconds (the test writes what the microphone would)
        chat.findViewById(R.id.iv_speech).performClick();
        shadowOf(getMainLooper()).idle();
        VoiceRecorderView recorder = chat.findViewById(R.id.voiceRecorderView);
        // Pressing the voice button starts a recording at getVoiceFilePath, which the test fills
        // before two seconds pass on the main looper and the button is released.
        recorder.getVoiceBtn().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        Files.write(new File(recorder.getVoiceFilePath()).toPath(), "#!AMR\n0123456789".getBytes());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        recorder.getVoiceBtn().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        // The peer's copy of the voice comes straight back, so row 2 is my voice and row 3 the
        // peer's, after the text and the picture.
        sendBack(peer.next("\"audio\":{", "\"url\""));
        await(() -> rows(chat) == 4);

        sendFile(chat, "report.pdf");
        peer.next("\"file\":{", "report.pdf", "\"url\"");

        // a video from the recorder screen (the test hands in the file and what a decoder would read from it)
        String video = file("v.mp4", "....ftypmp42".getBytes());
        // Values follow keys: rotation 0, 80 × 60, 2000 ms; the frame at 1000000 µs, one second,
        // is an 80 × 60 bitmap matching that size.
        String[] meta = {"0", "80", "60", "2000"};
        int[] keys = {MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH,
                MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, MediaMetadataRetriever.METADATA_KEY_DURATION};
        for (int k = 0; k < 4; k++) ShadowMediaMetadataRetriever.addMetadata(video, keys[k], meta[k]);
        ShadowMediaMetadataRetriever.addFrame(video, 1000000, Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888));
        chat.findViewById(R.id.rl_send_message_video).performClick();
        // The chat must start RecorderVideoActivity for a result; its answer is only the path of
        // the prepared file.
        ShadowActivity.IntentForResult recording = screen.getNextStartedActivityForResult();
        assertEquals(RecorderVideoActivity.class.getName(), recording.intent.getComponent().getClassName());
        screen.receiveResult(recording.intent, Activity.RESULT_OK, new Intent().putExtra("path", video));
        peer.next("\"video\":{", "\"coverurl\"");

        // a friend's card
        chat.findViewById(R.id.rl_send_message_card).performClick();
        SendCardFriendsActivity cards = open(screen.getNextStartedActivity());
        tapPeer(cards.findViewById(R.id.listview));
        // Confirming sends the peer's own card, so the peer's id must be in what it receives.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        peer.next("\"card\":{", peer.id);

        // a place: located, looked up, then the map's picture and the address sent
        Location here = new Location("gps");
        here.setLatitude(30.2741);
        here.setLongitude(120.1551);
        Context app = RuntimeEnvironment.getApplication();
        // A GPS fix and one geocoder address are set before the map opens, so locating and the
        // lookup can finish.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        Address address = new Address(Locale.CHINA);
        address.setAddressLine(0, "文三路");
        shadowOf(new Geocoder(app)).setFromLocation(List.of(address));
        chat.findViewById(R.id.rl_send_message_map).performClick();
        LocationActivity map = open(screen.getNextStartedActivity());
        // The map's progress dialog closes once the place is found; only then does
        // rl_title_right_two send it.
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        map.findViewById(R.id.rl_title_right_two).performClick();
        peer.next("\"location\":{", "30.2741", "\"url\"");

        // each of mine shown sent; the peer's voice downloaded, played and marked listened to; my video and place shown
        await(() -> rows(chat) == 8);
        for (int i = 0; i < 8; i++) {
            // n copies i for the lambda; received messages pass at once, while mine must reach
            // SEND_STATE_SUCCESS with the loading view hidden.
            int n = i;
            await(() -> !chat.chatMessageList.getData().get(n).isOwnSend() || chat.chatMessageList.getData().get(n).getDbSendMessageState() == DBSendMessageState.SEND_STATE_SUCCESS
                    && row(chat, n).sendMessageStateView.findViewById(R.id.loading).getVisibility() != View.VISIBLE);
        }
        DBMessage voice = chat.chatMessageList.getData().get(3);
        // The received voice starts with read 1; playing it must store 0.
        assertEquals(1, voice.getRead());
        row(chat, 3).findViewById(R.id.bubble).performClick();
        await(() -> ChatRowVoicePlayClickListener.isPlaying);
        assertEquals(0, DBClient.getInstance().getDBMessage(voice.getDbObjectMessage().getMessageId()).getRead());
        // Rows 5 and 7 are my video and place; tapping each starts a screen that must open.
        row(chat, 5).findViewById(R.id.bubble).performClick();
        open(screen.getNextStartedActivity());
        row(chat, 7).findViewById(R.id.bubble).performClick();
        open(screen.getNextStartedActivity());
    }

    /**
     * Group chat: the member picker from "@", mention details in what the peer receives, and a
     * mention shown on the conversation list.
     */
    @Test
    public void groupChatWithMentions() throws Exception {
        // The peer creates the room under its own nickname and joins it, so muc can send into it
        // later.
        String room = peer.group(peer.user.getUser_nickname());
        MultiUserChat muc = peer.join(room);

        // "@" typed: the member picker, then the name in the text and the member in the message
        ChatActivity chat = chat(room, DBChatType.GROUP_CHAT);
        EditText input = chat.findViewById(R.id.et_content);
        // Typing "@" alone makes the chat start the member picker for a result, which is answered
        // with the picker's own result after the peer is tapped.
        input.setText("@");
        ShadowActivity screen = shadowOf(chat);
        ShadowActivity.IntentForResult given = screen.getNextStartedActivityForResult();
        GroupMemberListActivity members = open(given.intent);
        tapPeer(members.findViewById(R.id.listview));
        screen.receiveResult(given.intent, Activity.RESULT_OK, shadowOf(members).getResultIntent());
        input.append(" lunch?");
        chat.findViewById(R.id.tv_send).performClick();
        // Besides the groupchat type and the text, the peer's copy must list the peer in atusers.
        peer.next("type='groupchat'", "@" + peer.user.getUser_nickname() + " lunch?", "\"atusers\"", peer.id);

        sendPicture(chat);
        peer.next("type='groupchat'", "\"image\":{", "\"url\"");

        // I leave the chat and the peer mentions me: my conversation list says so
        chat.finish();
        // After finish and closed, the chat must no longer be among the room-member listeners.
        closed(chat);
        assertFalse(ListenerRegistry.getChatRoomMemberListeners().contains(chat));
        DBAtUser at = new DBAtUser();
        at.setUserId(me.getUser_userid());
        at.setNickName(me.getUser_nickname());
        // The mention is built as the app builds a text message, with me as the one mentioned, and
        // sent by the peer's muc with that message's id as the stanza id.
        DBMessage mention = DBMessage.createTextSendMessage("@" + me.getUser_nickname() + " yes", room, List.of(at), DBChatType.GROUP_CHAT);
        Message message = muc.createMessage();
        message.setStanzaId(mention.getDbObjectMessage().getMessageId());
        message.setBody(IdGenerator.encode(((DBTextMessageBoby) mention.getDbObjectMessage()).getMessageJson().getBytes()));
        // The conversation list is opened before the mention is sent, so it is on screen when the
        // message arrives.
        MessageActivirty conversations = open(MessageActivirty.class);
        muc.sendMessage(message);
        ListView rows = conversations.findViewById(R.id.listView);
        // Row 1 must get the at label once the list has more than one item.
        await(() -> rows.getAdapter().getCount() > 1 && "[有人@我] ".equals(text(row(rows, 1), R.id.tv_at)));
    }

    /**
     * The cast of the favourites callback's second argument to List<DBFavorite> is unchecked.
     */
    @SuppressWarnings("unchecked")
    @Test
    public void whatCanBeDoneWithAMessage() throws Exception {
        ChatActivity chat = chat(peer.id, DBChatType.SINGLE_CHAT);
        ShadowActivity screen = shadowOf(chat);
        sendPicture(chat);
        sendBack(peer.next("\"image\":{", "\"url\""));
        // Picture sent and returned: row 0 is mine, row 1 the peer's.
        await(() -> rows(chat) == 2);
        sendFile(chat, "notes.txt");
        sendBack(peer.next("\"file\":{", "notes.txt"));
        // The file likewise adds rows 2, mine, and 3, the peer's.
        await(() -> rows(chat) == 4);

        // a picture received: the viewer left at once, before anything is in, then its original shown
        row(chat, 1).findViewById(R.id.bubble).performClick();
        // The viewer is created, finished and destroyed at once; the original's download must
        // still complete and set the stored image message's original path.
        ActivityController<ShowImageActivity> left = Robolectric.buildActivity(ShowImageActivity.class, screen.getNextStartedActivity()).create();
        left.get().finish();
        left.destroy();
        String picture = chat.chatMessageList.getData().get(1).getDbObjectMessage().getMessageId();
        await(() -> !TextUtils.isEmpty(((DBImageMessageBoby) DBClient.getInstance().getDBMessage(picture).getDbObjectMessage()).getOriginalFilePath()));
        row(chat, 1).findViewById(R.id.bubble).performClick();
        ShowImageActivity image = open(screen.getNextStartedActivity());
        // The second viewer shows a progress dialog while it loads; the test waits for it to
        // close.
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        // a picture whose message is gone
        open(new Intent(chat, ShowImageActivity.class).putExtra("messageId", "gone"));
        // A messageId with no stored message makes the viewer open a dialog, whose text confirm()
        // returns.
        assertEquals("文件损坏!", confirm());
        // a file received: downloaded, then the chat's files and pictures
        row(chat, 3).findViewById(R.id.bubble).performClick();
        ShadowActivity.IntentForResult download = screen.getNextStartedActivityForResult();
        FileDownloadActivity files = open(download.intent);
        files.findViewById(R.id.tv_btn).performClick();
        // The download screen's result intent is awaited, then handed to the chat; the row then
        // shows the downloaded label and the button offers another app.
        await(() -> shadowOf(files).getResultIntent());
        screen.receiveResult(download.intent, Activity.RESULT_OK, shadowOf(files).getResultIntent());
        assertEquals("已下载", text(row(chat, 3), R.id.tv_download_state));
        assertEquals("用其它应用打开", text(files.getWindow().getDecorView(), R.id.tv_btn));

        // the chat's files and pictures, from its details
        chat.findViewById(R.id.rl_title_right_two).performClick();
        SingleChatDetailsActivity details = open(screen.getNextStartedActivityForResult().intent);
        details.findViewById(R.id.tv_chat_file).performClick();
        ChatFileListViewActivity fileList = open(shadowOf(details).getNextStartedActivity());
        // Two files and two pictures: mine and the peer's copy of each.
        assertEquals(2, ((FilesListView) fileList.findViewById(R.id.lv_all_files)).getListview().getAdapter().getCount());
        details.findViewById(R.id.tv_chat_pic).performClick();
        PictureListViewActivity pictures = open(shadowOf(details).getNextStartedActivity());
        assertEquals(2, ((PictureListView) pictures.findViewById(R.id.pictureListView)).getListview().getAdapter().getCount());

        // a text: copy, add to favourites (read back and removed), forward, and the forwarded copy deleted
        peer.say("keep this", me.getUser_userid());
        // The peer's text is row 4.
        await(() -> rows(chat) == 5);
        act(chat, 4, "复制");
        assertEquals("keep this", ((ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        act(chat, 4, "收藏");
        await(() -> "收藏成功".equals(toast()));
        AtomicReference<Object[]> favourites = new AtomicReference<>(), removed = new AtomicReference<>();
        // answer(...) wraps each callback so the test can read what it received from the
        // reference; entry 1 of the favourites call is the list, whose first favourite holds the
        // saved message as JSON.
        DBClient.getInstance().getFavoritsMessage(null, "", answer(GetFavoritsMessageListener.class, favourites));
        DBFavorite favourite = ((List<DBFavorite>) await(favourites::get)[1]).get(0);
        assertTrue(favourite.getMessage(), favourite.getMessage().contains("\"text\":\"keep this\""));
        DBClient.getInstance().deleteFavoritMessage(String.valueOf(favourite.getId()), answer(NewsNetWorkCallback.class, removed));
        // Entry 0 of what the delete callback received must be onCompleted.
        assertEquals("onCompleted", await(removed::get)[0]);
        act(chat, 4, "发送给朋友");
        SendCardToChatActivity forward = open(screen.getNextStartedActivity());
        tapPeer(forward.findViewById(R.id.listview));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        peer.next("keep this");
        // The forwarded copy is row 5 and must be sent before it is deleted.
        await(() -> rows(chat) == 6 && chat.chatMessageList.getData().get(5).getDbSendMessageState() == DBSendMessageState.SEND_STATE_SUCCESS);
        act(chat, 5, "删除");
        assertEquals(5, rows(chat));
        // After row 5 is deleted the conversation still shows keep this, since row 4 has the same
        // text.
        assertEquals("keep this", DBClient.getInstance().getAllConversations().get(0).getMessageContent());
    }

    /**
     * Whitespace-only text is refused; a message to a user who removed me fails, then resends
     * after befriending again.
     */
    @Test
    public void emptyTextNotSentAndMessageToFormerFriendFailsThenResent() throws Exception {
        ChatActivity chat = chat(peer.id, DBChatType.SINGLE_CHAT);
        ((TextView) chat.findViewById(R.id.et_content)).setText("  ");
        // Two spaces count as empty: a toast and no row.
        chat.findViewById(R.id.tv_send).performClick();
        assertEquals("请输入内容", toast());
        assertEquals(0, rows(chat));

        Roster roster = Roster.getInstanceFor(peer.xmpp);
        // The peer drops me from its roster, so the next message is shown as failed.
        roster.removeEntry(roster.getEntry(jid(me.getUser_userid())));
        ((TextView) chat.findViewById(R.id.et_content)).setText("still there?");
        chat.findViewById(R.id.tv_send).performClick();
        await(() -> row(chat, 0).sendMessageStateView.findViewById(R.id.iv_send_message_failure).getVisibility() == View.VISIBLE);

        peer.befriend(me.getUser_userid());
        // Clicking the failed row's state view resends it; the peer must receive it and the row
        // must turn to success with the failure icon hidden.
        row(chat, 0).sendMessageStateView.performClick();
        peer.next("still there?");
        await(() -> chat.chatMessageList.getData().get(0).getDbSendMessageState() == DBSendMessageState.SEND_STATE_SUCCESS
                && row(chat, 0).sendMessageStateView.findViewById(R.id.iv_send_message_failure).getVisibility() != View.VISIBLE);
    }
}
