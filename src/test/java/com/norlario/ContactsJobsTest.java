package com.norlario;

import static com.db.ImTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.db.DBClient;
import com.db.DBEntity.DBUserEntity;
import com.db.ImTestSupport.Peer;
import com.db.bean.DBContacts;
import com.db.bean.DBMember;
import com.db.messageEntity.DBMessage;
import com.db.listener.AddFriendAreaCodeListener;
import com.db.listener.CreateChatRoomListener;
import com.db.listener.DBMessageListener;
import com.db.service.XService;
import com.db.utils.DBChatType;
import com.db.utils.IdGenerator;
import com.db.utils.JsonMessageBuilder;
import com.db.utils.XmppConnectionManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.norlario.activity.*;
import com.norlario.scanner.CaptureActivity;

import java.net.URL;
import java.time.Duration;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicReference;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterEntry;
import org.jivesoftware.smack.roster.packet.RosterPacket;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Resourcepart;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Contacts, friend requests, profiles, groups and search, driven through the app's screens against the stub
 * back end and Prosody; the other users are plain XMPP clients (and the back end's HTTP API) on other devices.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsJobsTest {
    private final Map<Activity, ActivityController<Activity>> screens = new HashMap<>();
    private Peer b, c;
    private DBUserEntity me;
    private ServiceController<XService> im;

    /** Android's contacts provider, here a table of (display_name, data1 = number). */
    public static class Phones extends ContentProvider {
        private final SQLiteDatabase db = SQLiteDatabase.create(null);

        @Override public boolean onCreate() { db.execSQL("create table phone (display_name text, data1 text)"); return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return db.query("phone", p, s, a, null, null, o); }
        @Override public Uri insert(Uri u, ContentValues v) { db.insert("phone", null, v); return u; }
        @Override public String getType(Uri u) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() throws Exception {
        init();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Robolectric.buildContentProvider(Phones.class).create(ContactsContract.AUTHORITY);
        b = new Peer();
        c = new Peer();
        me = signUpAndIn();
        im = startIm();
    }

    @After
    public void tearDown() throws Exception {
        if (im != null) im.destroy();
        for (Peer p : new Peer[]{b, c}) if (p != null) p.xmpp.disconnect();
        closeDatabases();
    }

    private static void phone(String name, String number) {
        ContentValues v = new ContentValues();
        v.put(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, name);
        v.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
        RuntimeEnvironment.getApplication().getContentResolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, v);
    }

    /** A screen started with intent, set up as Android would. */
    @SuppressWarnings("unchecked")
    private <T extends Activity> T open(Intent intent) throws Exception {
        ActivityController<Activity> c = Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup();
        screens.put(c.get(), c);
        return (T) c.get();
    }

    private <T extends Activity> T open(Class<T> screen) throws Exception {
        return open(new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    /** The screen that from started last. */
    private <T extends Activity> T next(Activity from) throws Exception {
        return open(await(() -> shadowOf(from).getNextStartedActivity()));
    }

    /** Child has finished: its result goes to the screen that started it, which comes to the front again. */
    private void back(Activity parent, Activity child) throws Exception {
        await(child::isFinishing);
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        screens.remove(child).pause().stop().destroy();
        screens.get(parent).pause().resume();
    }

    private static void click(Activity a, int id) {
        assertTrue(a.findViewById(id).performClick());
    }

    /** Confirms the dialog that shows last (NormalDialog's or SingleDialog's right button). */
    private static void confirm() {
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick());
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps the add or remove tile that a group's screen shows in slot. */
    private static void tile(Activity group, int slot) {
        assertTrue(((ViewGroup) group.findViewById(slot)).getChildAt(0).findViewById(R.id.rl_btn).performClick());
    }

    /** A row of an adapter view as the list draws it. */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** The texts of a view tree, in order. */
    private static String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder s = new StringBuilder();
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s.append(texts(((ViewGroup) v).getChildAt(i)));
        return s.toString();
    }

    /** The text of the toast that shows last (BaseActivity's toast view). */
    private static String toast() {
        Toast t = ShadowToast.getLatestToast();
        return t == null ? null : ((TextView) t.getView().findViewById(R.id.tv_toast)).getText().toString();
    }

    /** The other user agrees to my request (subscribed, then its own subscribe, as agreeFriend sends them). */
    private void agree(Peer p) throws Exception {
        p.next("type='subscribe'", me.getUser_userid());
        presence(p, Presence.Type.subscribed);
        presence(p, Presence.Type.subscribe);
        p.next("type='subscribed'", "from='" + me.getUser_userid() + "@"); // my app's answer, not the echo of p's own
    }

    private void presence(Peer p, Presence.Type type) throws Exception {
        Presence presence = new Presence(type);
        presence.setTo(JidCreate.from(me.getUser_userid() + "@" + XmppConnectionManager.DOMAIN));
        p.xmpp.sendStanza(presence);
    }

    /** A message from p that has reached me. */
    private void said(Peer p, String text) throws Exception {
        AtomicReference<DBMessage> got = new AtomicReference<>();
        DBMessageListener listener = got::set;
        DBClient.getInstance().addMessageListener(listener);
        p.say(text, me.getUser_userid());
        await(got::get);
        DBClient.getInstance().removeMessageListener(listener);
    }

    private void befriend(Peer p) throws Exception {
        DBClient.getInstance().addFriendWithUserId(p.id, answer(AddFriendAreaCodeListener.class, new AtomicReference<>()));
        agree(p);
    }

    /** How the other user's roster holds me. */
    private RosterPacket.ItemType inRosterOf(Peer p) throws Exception {
        Roster roster = Roster.getInstanceFor(p.xmpp);
        roster.reloadAndWait();
        RosterEntry e = roster.getEntry(JidCreate.bareFrom(me.getUser_userid() + "@" + XmppConnectionManager.DOMAIN));
        return e == null ? null : e.getType();
    }

    /** An IM API call as the other user's app makes it; its data. */
    private static JSONObject im(Peer p, String path, String... params) throws Exception {
        StringBuilder q = new StringBuilder("http://203.0.113.1" + path + "?token=" + p.token);
        for (int i = 0; i < params.length; i += 2) q.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        JSONObject answer = new JSONObject(new Scanner(new URL(q.toString()).openStream()).useDelimiter("\\A").next());
        assertEquals(answer.toString(), 0, answer.getJSONObject("status").getInt("code"));
        return answer.getJSONObject("data");
    }

    /** The luminance plane of a camera frame that shows the QR code of text. */
    private static byte[] frame(String text, int size) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
        byte[] nv21 = new byte[size * size * 3 / 2];
        for (int y = 0; y < size; y++) for (int x = 0; x < size; x++) nv21[y * size + x] = (byte) (m.get(x, y) ? 0 : 255);
        return nv21;
    }

    /** The camera delivers a frame showing the QR code of text to the scanner. */
    private static void scan(CaptureActivity capture, String text) throws Exception {
        Camera camera = Camera.open();
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(300, 300);
        camera.setParameters(parameters);
        capture.onPreviewFrame(frame(text, 300), camera);
    }

    @Test
    public void addFriendFoundByMobile() throws Exception {
        LinkmanActivirty linkman = open(LinkmanActivirty.class);
        click(linkman, R.id.rl_title_right_two);
        AddFriendsActivity add = next(linkman);
        click(add, R.id.ll_add_friend_phoneSearch);
        SearchPhoneFriendsActivity search = next(add);
        type(search, R.id.editText, "13000000000");
        click(search, R.id.ll_phoneNumber);
        await(() -> "该用户不存在".equals(toast()));
        type(search, R.id.editText, b.user.getUser_mobile());
        click(search, R.id.ll_phoneNumber);
        PersonalDetailsActivity details = next(search);
        await(() -> details.findViewById(R.id.ll_add_friend).getVisibility() == View.VISIBLE);
        click(details, R.id.ll_add_friend);
        confirm();
        agree(b);
        await(() -> inRosterOf(b) == RosterPacket.ItemType.both);
        click(linkman, R.id.ll_linkman_friend);
        FriendsActivity friends = next(linkman);
        ListView list = friends.findViewById(R.id.listview);
        await(() -> list.getCount() == 2);
        assertEquals(b.user.getUser_nickname(), ((TextView) row(list, 1).findViewById(R.id.tv_nickName)).getText().toString());
    }

    @Test
    public void agreeToRequest() throws Exception {
        LinkmanActivirty linkman = open(LinkmanActivirty.class);
        presence(b, Presence.Type.subscribe);
        await(() -> linkman.findViewById(R.id.tv_news_friend_unread).getVisibility() == View.VISIBLE);
        click(linkman, R.id.ll_linkman_friend);
        FriendsActivity friends = next(linkman);
        assertEquals("1", text(friends, R.id.tv_unread));
        click(friends, R.id.ll_new_friends);
        NewsFriendsActivity news = next(friends);
        ListView requests = news.findViewById(R.id.litview);
        await(() -> requests.getCount() == 1);
        TextView state = row(requests, 0).findViewById(R.id.tv_friend_state);
        assertEquals("同意", state.getText().toString());
        assertTrue(state.performClick());
        await(() -> "已添加".equals(state.getText().toString()));
        b.next("type='subscribed'", "from='" + me.getUser_userid() + "@"); // B's app answers a live subscribed with its own
        presence(b, Presence.Type.subscribed);
        await(() -> inRosterOf(b) == RosterPacket.ItemType.both);
        news.finish();
        back(friends, news);
        ListView list = friends.findViewById(R.id.listview);
        await(() -> list.getCount() == 2);
        assertEquals(b.user.getUser_nickname(), ((TextView) row(list, 1).findViewById(R.id.tv_nickName)).getText().toString());
    }

    @Test
    public void addFromPhoneContacts() throws Exception {
        phone("Zoe", "13100000001");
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
        assertEquals(b.user.getUser_mobile(), details.getIntent().getStringExtra("mobile"));
        await(() -> details.findViewById(R.id.ll_add_friend).getVisibility() == View.VISIBLE);
        click(details, R.id.ll_add_friend);
        confirm();
        agree(b);
        await(() -> inRosterOf(b) == RosterPacket.ItemType.both);
    }

    @Test
    public void qrCards() throws Exception {
        AddFriendsActivity add = open(AddFriendsActivity.class);
        click(add, R.id.ll_qr_code);
        MyownQRCodeActivity card = next(add);
        String text = MyownQRCodeActivity.QR_CODE_USER + me.getUser_userid();
        assertEquals(text, shownQr(card));

        click(add, R.id.ll_add_friend_scan);
        CaptureActivity capture = next(add);
        scan(capture, "not a card");
        await(() -> "不是有效的个人二维码".equals(toast()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500)); // scanning goes on after a while
        scan(capture, MyownQRCodeActivity.QR_CODE_USER + b.id);
        PersonalDetailsActivity details = next(capture);
        assertEquals(b.id, details.getIntent().getStringExtra("id"));
        await(() -> details.findViewById(R.id.ll_add_friend).getVisibility() == View.VISIBLE);

        CaptureActivity again = open(new Intent(RuntimeEnvironment.getApplication(), CaptureActivity.class).putExtra("type", 1));
        scan(again, text);
        PersonalDetailsActivity mine = next(again);
        await(() -> text(mine, R.id.tv_nickName).length() > 0);
        assertEquals(View.GONE, mine.findViewById(R.id.ll_add_friend).getVisibility());
    }

    @Test
    public void friendProfileAndChatSettings() throws Exception {
        befriend(b);
        said(b, "hi there");
        FriendsActivity friends = open(FriendsActivity.class);
        ListView list = friends.findViewById(R.id.listview);
        await(() -> list.getCount() == 2);
        shadowOf(list).performItemClick(1);
        PersonalDetailsActivity details = next(friends);
        await(() -> details.findViewById(R.id.rl_title_right).getVisibility() == View.VISIBLE);
        click(details, R.id.ll_send_card);
        Intent card = shadowOf(details).getNextStartedActivity();
        assertEquals(SendCardToChatActivity.class.getName(), card.getComponent().getClassName());
        assertEquals(b.id, ((DBContacts) card.getSerializableExtra("dbContacts")).getUserid());
        click(details, R.id.ll_send_message);
        ChatActivity chat = next(details);
        assertEquals(b.id, chat.getIntent().getStringExtra("to"));
        click(chat, R.id.rl_title_right_two);
        SingleChatDetailsActivity settings = next(chat);
        settings.findViewById(R.id.sb_chat_top).performClick();
        assertTrue(DBClient.getInstance().getConversation(b.id, DBChatType.SINGLE_CHAT).isTop());
        click(settings, R.id.tv_clear_message);
        confirm();
        assertEquals(0, DBClient.getInstance().getConversation(b.id, DBChatType.SINGLE_CHAT).loadHistoryMessages(10).size());
        click(settings, R.id.iv_create_group);
        CreateGroupContactsActivity create = next(settings);
        assertTrue(create.getAlreadyChooseGroupFriends().containsKey(b.id));
        assertEquals(b.id, create.getAddGroupFriendsList().get(0).getUserid());

        click(details, R.id.rl_title_right);
        assertTrue(((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.ll_content)).getChildAt(0).performClick());
        confirm();
        await(details::isFinishing);
        assertNotEquals(RosterPacket.ItemType.both, inRosterOf(b));
        back(friends, details);
        assertEquals(1, list.getCount());
    }

    @Test
    public void groupCreatedRenamedAndLeft() throws Exception {
        befriend(b);
        befriend(c);
        LinkmanActivirty linkman = open(LinkmanActivirty.class);
        click(linkman, R.id.ll_linkman_group);
        MyChatGroupActivity groups = next(linkman);
        click(groups, R.id.rl_title_right_two);
        CreateGroupContactsActivity create = next(groups);
        ListView friends = create.findViewById(R.id.listview);
        await(() -> friends.getCount() == 2);
        assertTrue(row(friends, 0).performClick());
        assertTrue(row(friends, 1).performClick());
        click(create, R.id.tv_confirm);
        ChatActivity created = next(create);
        String room = created.getIntent().getStringExtra("to");
        for (Peer p : new Peer[]{b, c}) {
            p.next("roominvite", room);
            MultiUserChatManager.getInstanceFor(p.xmpp).getMultiUserChat(JidCreate.entityBareFrom(room + "@muc." + XmppConnectionManager.DOMAIN)).join(Resourcepart.from(p.id));
        }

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
        back(details, name);
        await(() -> "Weekend trip".equals(text(details, R.id.tv_roomName)));
        click(details, R.id.ll_roomName);
        EditUserInfoActivity noName = next(details);
        type(noName, R.id.editText, " ");
        click(noName, R.id.rl_title_right_two);
        await(() -> "网络异常,请重试".equals(toast()));
        assertFalse(noName.isFinishing());
        click(details, R.id.ll_notification);
        EditGroupChatNotificationActivity notice = next(details);
        click(notice, R.id.rl_title_right_two);
        type(notice, R.id.editText, "Meet at nine");
        click(notice, R.id.rl_title_right_two);
        back(details, notice);
        await(() -> "Meet at nine".equals(text(details, R.id.tv_roomDeclaration)));

        click(details, R.id.ll_roomFriendList);
        GroupMemberListActivity members = next(details);
        ListView memberList = members.findViewById(R.id.listview);
        await(() -> memberList.getCount() == 3);

        tile(details, R.id.rl_roomFriendHeadImage_5);
        RemoveRoomMemberActivity remove = next(details);
        ListView removable = remove.findViewById(R.id.listview);
        await(() -> removable.getCount() == 2);
        for (int i = 0; i < 2; i++)
            if (c.id.equals(((DBContacts) removable.getItemAtPosition(i)).getUserid())) assertTrue(row(removable, i).performClick());
        click(remove, R.id.tv_confirm);
        c.next("groupchat", "removeuserfromroom", c.id);
        back(details, remove);
        await(() -> "2人".equals(text(details, R.id.tv_roomNumber)));

        tile(details, R.id.rl_roomFriendHeadImage_3);
        CreateGroupContactsActivity invite = next(details);
        ListView invitable = invite.findViewById(R.id.listview);
        await(() -> invitable.getCount() == 2);
        for (int i = 0; i < 2; i++) row(invitable, i).performClick(); // B is in already: only C's row answers
        assertEquals(1, invite.getAddGroupFriendsList().size());
        click(invite, R.id.tv_confirm);
        c.next("roominvite", room);
        back(details, invite);
        await(() -> "3人".equals(text(details, R.id.tv_roomNumber)));

        click(details, R.id.ll_room_qr_code);
        assertEquals(MyownQRCodeActivity.QR_CODE_ROOM + room + "&share=" + me.getUser_userid(), shownQr(next(details)));

        click(details, R.id.tv_out);
        confirm();
        back(chat, details);
        assertTrue(chat.isFinishing());
        back(groups, chat);
        assertEquals(0, mine.getCount());
    }

    @Test
    public void joinedByQrCodeThenRemoved() throws Exception {
        String room = im(b, "/room/create", "userids", "[\"" + b.id + "\"]").getJSONObject("room").getString("roomid");
        MultiUserChat muc = MultiUserChatManager.getInstanceFor(b.xmpp).getMultiUserChat(JidCreate.entityBareFrom(room + "@muc." + XmppConnectionManager.DOMAIN));
        muc.create(Resourcepart.from(b.id)).makeInstant();
        CaptureActivity capture = open(new Intent(RuntimeEnvironment.getApplication(), CaptureActivity.class).putExtra("type", 2)); // as the message screen's 扫一扫 opens it
        scan(capture, MyownQRCodeActivity.QR_CODE_ROOM + room + "&share=" + b.id);
        ChatActivity chat = next(capture);
        assertEquals(room, chat.getIntent().getStringExtra("to"));
        b.next("groupchat", "joinroomwithqrcode");
        click(chat, R.id.rl_title_right_two);
        GroupChatDetailsActivity details = next(chat);
        await(() -> "2人".equals(text(details, R.id.tv_roomNumber)));

        im(b, "/room/removemember", "roomid", room, "userids", "[\"" + me.getUser_userid() + "\"]");
        DBMember gone = new DBMember();
        gone.setUsreId(me.getUser_userid());
        gone.setNickName(me.getUser_nickname());
        String id = IdGenerator.nextId();
        Message notice = new Message(JidCreate.from(room + "@muc." + XmppConnectionManager.DOMAIN), Message.Type.groupchat);
        notice.setStanzaId(id);
        notice.setBody(IdGenerator.encode(JsonMessageBuilder.getInstance().memberInfoJson(Collections.singletonList(gone), b.user, id, "removeuserfromroom", room).getBytes()));
        b.xmpp.sendStanza(notice);
        b.next("type='unavailable'", room + "@muc." + XmppConnectionManager.DOMAIN + "/" + me.getUser_userid());
        await(() -> ShadowDialog.getLatestDialog() != null && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("你已不在此群聊!"));
        confirm();
        assertTrue(details.isFinishing());
    }

    @Test
    public void searchFindsFriendsGroupsMessagesAndPhoneContacts() throws Exception {
        String word = "139"; // in every mobile here, and so in every nickname
        befriend(b);
        DBMember member = new DBMember();
        member.setUsreId(b.id);
        member.setNickName(word);
        AtomicReference<Object[]> created = new AtomicReference<>();
        DBClient.getInstance().createChatRoom(Collections.singletonList(member), answer(CreateChatRoomListener.class, created));
        await(created::get);
        said(b, "call " + word);
        for (int i = 1; i <= 4; i++) phone("Bob" + i, "1390000000" + i);
        SearchActivity search = open(SearchActivity.class);
        type(search, R.id.editText, "nobody");
        assertEquals("联系人|", texts(search.findViewById(R.id.ll_sv)).substring(0, 4));
        type(search, R.id.editText, word);
        String found = texts(search.findViewById(R.id.ll_sv));
        for (String section : new String[]{"好友|", "联系人|", "Bob1|", "聊天记录|", "call " + word, "群聊|"})
            assertTrue(found, found.contains(section));
        assertTrue(((ViewGroup) search.findViewById(R.id.ll_sv)).getChildAt(1).performClick());
        PersonalDetailsActivity details = next(search);
        assertEquals(b.id, details.getIntent().getStringExtra("id"));
        for (View v : all(search.findViewById(R.id.ll_sv))) // the 4th phone contact is behind 查看更多
            if (v instanceof TextView && "查看更多".contentEquals(((TextView) v).getText())) assertTrue(v.performClick());
        SearchMoreActivity phones = next(search);
        ListView more = phones.findViewById(R.id.listView);
        assertEquals(4, more.getCount());
        shadowOf(more).performItemClick(3);
        assertEquals("13900000004", next(phones).getIntent().getStringExtra("mobile"));
    }

    /** What the QR code that a card screen shows reads (its biggest picture). */
    private static String shownQr(Activity card) throws Exception {
        Bitmap qr = null;
        for (View v : all(card.getWindow().getDecorView())) {
            if (v instanceof ImageView && ((ImageView) v).getDrawable() instanceof BitmapDrawable) {
                Bitmap b = ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap();
                if (qr == null || b.getWidth() > qr.getWidth()) qr = b;
            }
        }
        int[] p = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(p, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), p)))).getText();
    }

    private static List<View> all(View v) {
        List<View> out = new ArrayList<>(Collections.singletonList(v));
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(all(((ViewGroup) v).getChildAt(i)));
        return out;
    }
}
