/*
 * Drives the app's contact, friend, group and search screens end to end, with other users acting
 * through their own connections. setUp gives every test the same start: contacts permission, an
 * empty Phones provider, two fresh Peers in b and c, and a signed-up, signed-in user in me. The
 * helpers do the device's part. phone fills the contacts table, next hands over the screen a tap
 * just started, frame, scan and scanned show QR codes to the scanner's preview callback, and im
 * calls the back end as a peer. Each test then walks screen to screen with next and asserts on the
 * views and the local database.
 */
package com.norlario;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.db.DBClient;
import com.db.DBEntity.DBUserEntity;
import com.db.bean.DBContacts;
import com.db.bean.DBMember;
import com.db.utils.DBChatType;
import com.db.utils.IdGenerator;
import com.db.utils.JsonMessageBuilder;
import com.db.utils.XmppConnectionManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.norlario.activity.*;
import com.norlario.scanner.CaptureActivity;

import java.time.Duration;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.concurrent.Callable;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.roster.packet.RosterPacket;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Resourcepart;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Contacts, friend requests, profiles, groups and search, driven through the app's screens against the stub
 * back end and Prosody; the other users are plain XMPP clients (and the back end's HTTP API) on other devices.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsJobsTest extends TestSupport {
    /**
     * The other users, made again before each test: b is the one befriended, searched for or
     * scanned in most tests, and c is used only in the group test.
     */
    private Peer b, c;
    /**
     * The signed-in user from signUpAndIn; its userid is the address the peers send presence,
     * messages and API calls to.
     */
    private DBUserEntity me;

    /** Android's contacts provider, here a table of (display_name, data1 = number). */
    public static class Phones extends ContentProvider {
        /**
         * SQLiteDatabase.create(null) gives an in-memory database, so it lives only as long as
         * this provider instance and each test's setUp starts with no rows.
         */
        private final SQLiteDatabase db = SQLiteDatabase.create(null);

        /**
         * Column names equal the values of Phone.DISPLAY_NAME and Phone.NUMBER, the keys that
         * phone() puts into its ContentValues; onCreate runs when setUp calls create on the built
         * provider.
         */
        @Override public boolean onCreate() { db.execSQL("create table phone (display_name text, data1 text)"); return true; }
        /**
         * The Uri is ignored, so every contacts URI the app queries reads this one table;
         * projection, selection, arguments and sort order pass straight through, with no grouping.
         */
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return db.query("phone", p, s, a, null, null, o); }
        /**
         * Returns the Uri it was given and not a row Uri, so a caller cannot learn the new row's
         * id from it.
         */
        @Override public Uri insert(Uri u, ContentValues v) { db.insert("phone", null, v); return u; }
        @Override public String getType(Uri u) { return null; }
        /**
         * Nothing is deleted or updated here; both report zero rows changed.
         */
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() throws Exception {
        init();
        // The permission is granted and the provider is registered under
        // ContactsContract.AUTHORITY before any screen opens, so the app's content resolver
        // reaches Phones.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Robolectric.buildContentProvider(Phones.class).create(ContactsContract.AUTHORITY);
        b = new Peer();
        c = new Peer();
        me = signUpAndIn();
        startIm();
    }

    /**
     * Adds one contact through the application's content resolver, which sends the insert to
     * Phones by the authority of Phone.CONTENT_URI.
     */
    private static void phone(String name, String number) {
        ContentValues v = new ContentValues();
        v.put(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, name);
        v.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
        RuntimeEnvironment.getApplication().getContentResolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, v);
    }

    /** The screen that from started last. */
    private static <T extends Activity> T next(Activity from) throws Exception {
        // Robolectric's getNextStartedActivity returns null until a start is recorded and removes
        // the intent it returns, so each started intent is handed out once and a later call waits
        // for a newer start.
        return open(await(() -> shadowOf(from).getNextStartedActivity()));
    }

    /** Taps the add or remove tile that a group's screen shows in slot. */
    private static void tile(Activity group, int slot) {
        // slot is the id of a ViewGroup; its first child holds the rl_btn tile, and assertTrue
        // fails the test when performClick finds no click listener on it.
        assertTrue(((ViewGroup) group.findViewById(slot)).getChildAt(0).findViewById(R.id.rl_btn).performClick());
    }

    /** The texts of a view tree, in order. */
    private static String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder s = new StringBuilder();
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s.append(texts(((ViewGroup) v).getChildAt(i)));
        return s.toString();
    }

    /** An IM API call as the other user's app makes it; its data. */
    private static JSONObject im(Peer p, String path, String... params) throws Exception {
        // The token always comes first. Parameter names go in as given and values are URL-encoded,
        // so ("userids", "[\"x\"]") becomes &userids=%5B%22x%22%5D. params must hold name-value
        // pairs, or params[i + 1] runs past the end.
        StringBuilder q = new StringBuilder(path + "?token=" + p.token);
        for (int i = 0; i < params.length; i += 2) q.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        JSONObject answer = new JSONObject(backEnd(q.toString()));
        // Any status code but 0 fails the test, with the whole answer as the message.
        assertEquals(answer.toString(), 0, answer.getJSONObject("status").getInt("code"));
        return answer.getJSONObject("data");
    }

    /** The luminance plane of a camera frame that shows the QR code of text, turned by turns quarter turns. */
    private static byte[] frame(String text, int size, int turns) throws Exception {
        // An NV21 buffer holds size*size luminance bytes and then size*size/2 chroma bytes, so 300
        // gives 90000 + 45000 = 135000. Only the luminance part is filled, dark modules as 0 and
        // light as 255; chroma stays 0.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
        byte[] nv21 = new byte[size * size * 3 / 2];
        for (int y = 0; y < size; y++) for (int x = 0; x < size; x++) {
            int u = x, v = y;
            // Each quarter turn maps the module position (u, v) to (size-1-v, u). With size 300
            // and one turn, pixel (0, 0) takes module (299, 0).
            for (int t = 0; t < turns; t++) { int w = u; u = size - 1 - v; v = w; }
            nv21[y * size + x] = (byte) (m.get(u, v) ? 0 : 255);
        }
        return nv21;
    }

    /** The camera shows the QR code of text to the scanner, frame after frame as a preview does, until until gives a value: that.
     * The phone turns a quarter more each frame: ZXing's reader misses about one code in twenty at any one angle. */
    private static <T> T scan(CaptureActivity capture, String text, Callable<T> until) throws Exception {
        Camera camera = Camera.open();
        Camera.Parameters parameters = camera.getParameters();
        // The preview size is set to the frames' own 300 by 300, so the size the camera reports
        // matches the buffers handed to onPreviewFrame.
        parameters.setPreviewSize(300, 300);
        camera.setParameters(parameters);
        // All four rotations are encoded once, before polling starts, and are reused frame after
        // frame.
        byte[][] frames = new byte[4][];
        for (int turns = 0; turns < 4; turns++) frames[turns] = frame(text, 300, turns);
        // A one-element array, because the lambda cannot assign a local int. shown[0]++ % 4 cycles
        // the frames 0, 1, 2, 3, 0 and so on.
        int[] shown = {0};
        return await(() -> {
            // Each poll by await feeds one frame and then asks until; the first value until gives
            // is what scan returns.
            capture.onPreviewFrame(frames[shown[0]++ % 4], camera);
            return until.call();
        });
    }

    /** The screen that the scanner opens once the camera shows it the QR code of text. */
    private static <T extends Activity> T scanned(CaptureActivity capture, String text) throws Exception {
        // until here is the scanner's next started intent, so scanning stops once the scanner
        // starts a screen, and that screen is opened.
        return open(scan(capture, text, () -> shadowOf(capture).getNextStartedActivity()));
    }

    @Test
    public void addFriendFoundByMobile() throws Exception {
        LinkmanActivirty linkman = open(LinkmanActivirty.class);
        click(linkman, R.id.rl_title_right_two);
        AddFriendsActivity add = next(linkman);
        click(add, R.id.ll_add_friend_phoneSearch);
        SearchPhoneFriendsActivity search = next(add);
        type(search, R.id.editText, "13000000000");
        onScreen(search.findViewById(R.id.ll_phoneNumber));
        click(search, R.id.ll_phoneNumber);
        // The first number searched is one no signed-up user has, so the search must end in this
        // toast and open no screen.
        await(() -> "该用户不存在".equals(toast()));
        type(search, R.id.editText, b.user.getUser_mobile());
        click(search, R.id.ll_phoneNumber);
        PersonalDetailsActivity details = next(search);
        await(() -> details.findViewById(R.id.ll_add_friend).getVisibility() == View.VISIBLE);
        click(details, R.id.ll_add_friend);
        // Accepts the dialog that the add-friend tap opens; b then agrees to the request that it
        // sent.
        confirm();
        b.agree(me.getUser_userid());
        click(linkman, R.id.ll_linkman_friend);
        FriendsActivity friends = next(linkman);
        ListView list = friends.findViewById(R.id.listview);
        // The list must hold two rows before row 1 is read as b's entry.
        await(() -> list.getCount() == 2);
        assertEquals(b.user.getUser_nickname(), ((TextView) row(list, 1).findViewById(R.id.tv_nickName)).getText().toString());
    }

    @Test
    public void agreeToRequest() throws Exception {
        LinkmanActivirty linkman = open(LinkmanActivirty.class);
        // b asks to subscribe to me's presence, which is the friend request this screen must show
        // as unread.
        b.presence(Presence.Type.subscribe, me.getUser_userid());
        await(() -> linkman.findViewById(R.id.tv_news_friend_unread).getVisibility() == View.VISIBLE);
        click(linkman, R.id.ll_linkman_friend);
        FriendsActivity friends = next(linkman);
        // The friends screen counts the same single pending request.
        assertEquals("1", text(friends, R.id.tv_unread));
        click(friends, R.id.ll_new_friends);
        NewsFriendsActivity news = next(friends);
        ListView requests = news.findViewById(R.id.litview);
        await(() -> requests.getCount() == 1);
        TextView state = row(requests, 0).findViewById(R.id.tv_friend_state);
        assertEquals("同意", state.getText().toString());
        assertTrue(state.performClick());
        // After the tap the row's state text changes from the agree label to the added label.
        await(() -> "已添加".equals(state.getText().toString()));
        b.next("type='subscribed'", "from='" + me.getUser_userid() + "@"); // B's app answers a live subscribed with its own
        b.presence(Presence.Type.subscribed, me.getUser_userid());
        // A roster item of type both means each side holds the other's subscription, which takes
        // both subscribed presences.
        await(() -> b.holds(me.getUser_userid()) == RosterPacket.ItemType.both);
        news.finish();
        // Finishing the requests screen and delivering its result makes the friends screen show b
        // without being reopened.
        result(news, friends);
        ListView list = friends.findViewById(R.id.listview);
        await(() -> list.getCount() == 2);
        assertEquals(b.user.getUser_nickname(), ((TextView) row(list, 1).findViewById(R.id.tv_nickName)).getText().toString());
    }

    @Test
    public void addFromPhoneContacts() throws Exception {
        phone("Zoe", "13100000001");
        // Of the three contacts only Bob has b's number, and only "Bob" contains "B", so the
        // filter leaves one row.
        phone("Bob", b.user.getUser_mobile());
        phone("Amy", "13100000002");
        AddFriendsActivity add = open(AddFriendsActivity.class);
        click(add, R.id.ll_add_friend_linkman);
        PhoneAddressListActivity phones = next(add);
        ListView list = phones.findViewById(R.id.listview);
        await(() -> list.getCount() == 3);
        type(phones, R.id.filter_edit, "B");
        assertEquals(1, list.getCount());
        shadowOf(list).performItemClick(0);
        PersonalDetailsActivity details = next(phones);
        // The details screen is found by mobile number, not by user id, when it is opened from the
        // phone book.
        assertEquals(b.user.getUser_mobile(), details.getIntent().getStringExtra("mobile"));
        await(() -> details.findViewById(R.id.ll_add_friend).getVisibility() == View.VISIBLE);
        click(details, R.id.ll_add_friend);
        confirm();
        b.agree(me.getUser_userid());
    }

    @Test
    public void qrCards() throws Exception {
        AddFriendsActivity add = open(AddFriendsActivity.class);
        click(add, R.id.ll_qr_code);
        MyownQRCodeActivity card = next(add);
        // A personal card's QR text is QR_CODE_USER followed by the userid; the same text is
        // scanned later in this test to open me's own profile.
        String text = MyownQRCodeActivity.QR_CODE_USER + me.getUser_userid();
        assertEquals(text, shownQr(card));

        click(add, R.id.ll_add_friend_scan);
        CaptureActivity capture = next(add);
        // Text that is not a card must give the invalid-card toast and open no screen.
        scan(capture, "not a card", () -> "不是有效的个人二维码".equals(toast()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500)); // scanning goes on after a while
        PersonalDetailsActivity details = scanned(capture, MyownQRCodeActivity.QR_CODE_USER + b.id);
        assertEquals(b.id, details.getIntent().getStringExtra("id"));
        await(() -> details.findViewById(R.id.ll_add_friend).getVisibility() == View.VISIBLE);

        // A second scanner is started with type 1 in its intent.
        CaptureActivity again = open(new Intent(RuntimeEnvironment.getApplication(), CaptureActivity.class).putExtra("type", 1));
        PersonalDetailsActivity mine = scanned(again, text);
        await(() -> text(mine, R.id.tv_nickName).length() > 0);
        // Scanning me's own card shows the profile with no add-friend button.
        assertEquals(View.GONE, mine.findViewById(R.id.ll_add_friend).getVisibility());
    }

    @Test
    public void friendProfileAndChatSettings() throws Exception {
        // b becomes a friend and sends a message, so there is a single-chat conversation with
        // history for the settings screen to pin and clear.
        b.befriend(me.getUser_userid());
        b.said("hi there", me.getUser_userid());
        FriendsActivity friends = open(FriendsActivity.class);
        ListView list = friends.findViewById(R.id.listview);
        await(() -> list.getCount() == 2);
        shadowOf(list).performItemClick(1);
        PersonalDetailsActivity details = next(friends);
        // The title's right button appears only once the profile has loaded as a friend's; the
        // delete step below uses it.
        await(() -> details.findViewById(R.id.rl_title_right).getVisibility() == View.VISIBLE);
        click(details, R.id.ll_send_card);
        // Only the started intent is checked, for its target screen and the serialized DBContacts
        // carrying b's id; the card screen is never opened.
        Intent card = shadowOf(details).getNextStartedActivity();
        assertEquals(SendCardToChatActivity.class.getName(), card.getComponent().getClassName());
        assertEquals(b.id, ((DBContacts) card.getSerializableExtra("dbContacts")).getUserid());
        click(details, R.id.ll_send_message);
        ChatActivity chat = next(details);
        assertEquals(b.id, chat.getIntent().getStringExtra("to"));
        click(chat, R.id.rl_title_right_two);
        SingleChatDetailsActivity settings = next(chat);
        settings.findViewById(R.id.sb_chat_top).performClick();
        // Tapping the pin switch writes straight to the local conversation record.
        assertTrue(DBClient.getInstance().getConversation(b.id, DBChatType.SINGLE_CHAT).isTop());
        click(settings, R.id.tv_clear_message);
        confirm();
        assertEquals(0, DBClient.getInstance().getConversation(b.id, DBChatType.SINGLE_CHAT).loadHistoryMessages(10).size());
        click(settings, R.id.iv_create_group);
        CreateGroupContactsActivity create = next(settings);
        // The create-group screen opened from single-chat settings already has b chosen, both in
        // its map and in its list.
        assertTrue(create.getAlreadyChooseGroupFriends().containsKey(b.id));
        assertEquals(b.id, create.getAddGroupFriendsList().get(0).getUserid());

        click(details, R.id.rl_title_right);
        // The first item of the dialog's ll_content list is the one tapped; confirm then accepts
        // the dialog that follows.
        assertTrue(((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.ll_content)).getChildAt(0).performClick());
        confirm();
        await(details::isFinishing);
        // The removal must reach b's roster, where the mutual subscription ends.
        await(() -> b.holds(me.getUser_userid()) != RosterPacket.ItemType.both);
        result(details, friends);
        // Once the result is delivered, only the one non-friend row is left in the list.
        assertEquals(1, list.getCount());
    }

    @Test
    public void groupCreatedRenamedAndLeft() throws Exception {
        b.befriend(me.getUser_userid());
        c.befriend(me.getUser_userid());
        LinkmanActivirty linkman = open(LinkmanActivirty.class);
        click(linkman, R.id.ll_linkman_group);
        MyChatGroupActivity groups = next(linkman);
        click(groups, R.id.rl_title_right_two);
        CreateGroupContactsActivity create = next(groups);
        ListView friends = create.findViewById(R.id.listview);
        await(() -> friends.getCount() == 2);
        // Tapping both rows chooses both friends, so the new room holds me, b and c.
        assertTrue(row(friends, 0).performClick());
        assertTrue(row(friends, 1).performClick());
        click(create, R.id.tv_confirm);
        ChatActivity created = next(create);
        // The chat screen opened for the new room carries the room id as its "to" extra.
        String room = created.getIntent().getStringExtra("to");
        // b and c join over their own connections, which is what makes the member count read
        // three.
        b.join(room);
        c.join(room);

        click(linkman, R.id.ll_linkman_group);
        groups = next(linkman);
        ListView mine = groups.findViewById(R.id.lv_my_create_group).findViewById(R.id.listview);
        await(() -> mine.getCount() == 1);
        shadowOf(mine).performItemClick(0);
        ChatActivity chat = next(groups);
        click(chat, R.id.rl_title_right_two);
        GroupChatDetailsActivity details = next(chat);
        await(() -> "3人".equals(text(details, R.id.tv_roomNumber)));

        click(details, R.id.ll_roomName);
        EditUserInfoActivity name = next(details);
        type(name, R.id.editText, "Weekend trip");
        click(name, R.id.rl_title_right_two);
        // The rename comes back as a result, and the details screen shows the new name.
        result(name, details);
        await(() -> "Weekend trip".equals(text(details, R.id.tv_roomName)));
        click(details, R.id.ll_roomName);
        EditUserInfoActivity noName = next(details);
        // A name of only a space is refused: the error toast appears and the edit screen stays
        // open.
        type(noName, R.id.editText, " ");
        click(noName, R.id.rl_title_right_two);
        await(() -> "网络异常,请重试".equals(toast()));
        assertFalse(noName.isFinishing());
        click(details, R.id.ll_notification);
        EditGroupChatNotificationActivity notice = next(details);
        click(notice, R.id.rl_title_right_two);
        type(notice, R.id.editText, "Meet at nine");
        click(notice, R.id.rl_title_right_two);
        result(notice, details);
        await(() -> "Meet at nine".equals(text(details, R.id.tv_roomDeclaration)));

        click(details, R.id.ll_roomFriendList);
        GroupMemberListActivity members = next(details);
        ListView memberList = members.findViewById(R.id.listview);
        await(() -> memberList.getCount() == 3);

        // Slot 5 holds the tile that opens the remove-member screen, which lists the two other
        // members and not me.
        tile(details, R.id.rl_roomFriendHeadImage_5);
        RemoveRoomMemberActivity remove = next(details);
        ListView removable = remove.findViewById(R.id.listview);
        await(() -> removable.getCount() == 2);
        // c's row is found by userid, since the test does not rely on the order of the two rows.
        for (int i = 0; i < 2; i++)
            if (c.id.equals(((DBContacts) removable.getItemAtPosition(i)).getUserid())) assertTrue(row(removable, i).performClick());
        click(remove, R.id.tv_confirm);
        // c must receive a groupchat message carrying removeuserfromroom and its own id before the
        // count drops to two.
        c.next("groupchat", "removeuserfromroom", c.id);
        result(remove, details);
        await(() -> "2人".equals(text(details, R.id.tv_roomNumber)));

        // After the removal, slot 3 holds the tile that opens the invite screen.
        tile(details, R.id.rl_roomFriendHeadImage_3);
        CreateGroupContactsActivity invite = next(details);
        ListView invitable = invite.findViewById(R.id.listview);
        await(() -> invitable.getCount() == 2);
        for (int i = 0; i < 2; i++) row(invitable, i).performClick(); // B is in already: only C's row answers
        // Only c can be added, so the list of friends to add holds just one entry.
        assertEquals(1, invite.getAddGroupFriendsList().size());
        click(invite, R.id.tv_confirm);
        // c must receive a room invite that names the room.
        c.next("roominvite", room);
        result(invite, details);
        await(() -> "3人".equals(text(details, R.id.tv_roomNumber)));

        click(details, R.id.ll_room_qr_code);
        // A room card's QR text is QR_CODE_ROOM, the room id, and "&share=" with the sharer's
        // userid; the joinedByQrCodeThenRemoved test scans the same form.
        assertEquals(MyownQRCodeActivity.QR_CODE_ROOM + room + "&share=" + me.getUser_userid(), shownQr(next(details)));

        click(details, R.id.tv_out);
        confirm();
        // Leaving finishes the chat screen as well, and the groups screen then lists no room of
        // mine.
        result(details, chat);
        assertTrue(chat.isFinishing());
        result(chat, groups);
        assertEquals(0, mine.getCount());
    }

    @Test
    public void joinedByQrCodeThenRemoved() throws Exception {
        // b creates a room holding only itself through the API; roomid from the answer names the
        // MUC room below.
        String room = im(b, "/room/create", "userids", "[\"" + b.id + "\"]").getJSONObject("room").getString("roomid");
        MultiUserChat muc = MultiUserChatManager.getInstanceFor(b.xmpp).getMultiUserChat(JidCreate.entityBareFrom(room + "@muc." + XmppConnectionManager.DOMAIN));
        // b makes the room on the MUC service as an instant room, so it exists on the server
        // before me scans its card.
        muc.create(Resourcepart.from(b.id)).makeInstant();
        CaptureActivity capture = open(new Intent(RuntimeEnvironment.getApplication(), CaptureActivity.class).putExtra("type", 2)); // as the message screen's 扫一扫 opens it
        ChatActivity chat = scanned(capture, MyownQRCodeActivity.QR_CODE_ROOM + room + "&share=" + b.id);
        assertEquals(room, chat.getIntent().getStringExtra("to"));
        // b must see the joinroomwithqrcode notice in the room, and then the details screen counts
        // me and b as two.
        b.next("groupchat", "joinroomwithqrcode");
        click(chat, R.id.rl_title_right_two);
        GroupChatDetailsActivity details = next(chat);
        await(() -> "2人".equals(text(details, R.id.tv_roomNumber)));

        // The back end is told first; the notice sent next is the room message that the app itself
        // reacts to.
        im(b, "/room/removemember", "roomid", room, "userids", "[\"" + me.getUser_userid() + "\"]");
        DBMember gone = new DBMember();
        gone.setUsreId(me.getUser_userid());
        gone.setNickName(me.getUser_nickname());
        // The same generated id is both the stanza id and the id inside the JSON body.
        String id = IdGenerator.nextId();
        Message notice = new Message(JidCreate.from(room + "@muc." + XmppConnectionManager.DOMAIN), Message.Type.groupchat);
        notice.setStanzaId(id);
        notice.setBody(IdGenerator.encode(JsonMessageBuilder.getInstance().memberInfoJson(Collections.singletonList(gone), b.user, id, "removeuserfromroom", room).getBytes()));
        b.xmpp.sendStanza(notice);
        // b waits for me's unavailable presence in the room, which shows me has left the room.
        b.next("type='unavailable'", room + "@muc." + XmppConnectionManager.DOMAIN + "/" + me.getUser_userid());
        // The removal is shown as a dialog whose views must contain the
        // you-are-no-longer-in-this-group text; confirming it finishes the details screen.
        await(() -> ShadowDialog.getLatestDialog() != null && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("你已不在此群聊!"));
        confirm();
        assertTrue(details.isFinishing());
    }

    @Test
    public void searchFindsFriendsGroupsMessagesAndPhoneContacts() throws Exception {
        String word = "139"; // in every mobile here, and so in every nickname
        b.befriend(me.getUser_userid());
        b.group(word);
        b.said("call " + word, me.getUser_userid());
        // Four contacts, Bob1 to Bob4, whose numbers 13900000001 to 13900000004 all contain the
        // word.
        for (int i = 1; i <= 4; i++) phone("Bob" + i, "1390000000" + i);
        SearchActivity search = open(SearchActivity.class);
        type(search, R.id.editText, "nobody");
        // With no match, the results start with the contacts heading; substring(0, 4) takes that
        // heading and its bar.
        assertEquals("联系人|", texts(search.findViewById(R.id.ll_sv)).substring(0, 4));
        type(search, R.id.editText, word);
        String found = texts(search.findViewById(R.id.ll_sv));
        for (String section : new String[]{"好友|", "联系人|", "Bob1|", "聊天记录|", "call " + word, "群聊|"})
            assertTrue(found, found.contains(section));
        // Child 1 of the results is the row that opens b's profile.
        onScreen(((ViewGroup) search.findViewById(R.id.ll_sv)).getChildAt(1));
        assertTrue(((ViewGroup) search.findViewById(R.id.ll_sv)).getChildAt(1).performClick());
        PersonalDetailsActivity details = next(search);
        assertEquals(b.id, details.getIntent().getStringExtra("id"));
        assertTrue(labelled(search.findViewById(R.id.ll_sv), "查看更多").performClick()); // the 4th phone contact is behind it
        SearchMoreActivity phones = next(search);
        ListView more = phones.findViewById(R.id.listView);
        // All four contacts are on the more-results screen; item 3 is Bob4, whose number is
        // 13900000004.
        assertEquals(4, more.getCount());
        shadowOf(more).performItemClick(3);
        assertEquals("13900000004", next(phones).getIntent().getStringExtra("mobile"));
    }
}
