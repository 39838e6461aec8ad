package com.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.db.DBEntity.DBUserEntity;
import com.db.bean.DBChatRoom;
import com.db.bean.DBMember;
import com.db.listener.AddFriendAreaCodeListener;
import com.db.listener.CreateChatRoomListener;
import com.db.listener.DBMessageListener;
import com.db.listener.LoginListener;
import com.db.listener.MyConnectionListener;
import com.db.listener.NewsNetWorkCallback;
import com.db.messageEntity.DBMessage;
import com.db.service.XService;
import com.db.utils.AppUtils;
import com.db.utils.DBChatType;
import com.db.utils.DaoMasterdbUtil;
import com.db.utils.IdGenerator;
import com.db.utils.ListenerRegistry;
import com.db.utils.NetWorkUtil;
import com.db.utils.XmppConnectionManager;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.OkHttpClient;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterEntry;
import org.jivesoftware.smack.roster.packet.RosterPacket;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.jxmpp.jid.BareJid;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Resourcepart;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import retrofit2.Retrofit;

/**
 * Shared setup of the IM job tests: users signed up and in through DBClient against the stub back end,
 * XService started as HomeActivity starts it, and the other user as a plain XMPP client (another device).
 * A test class extends it: after each test the service stops, the peers leave and the databases close.
 */
public class ImTestSupport {
    /** A password that the app's screens accept too (8-16 characters, letters and digits). */
    public static final String PASSWORD = "secret123";
    private static int users;
    private static ServiceController<XService> im;
    private static final List<Peer> peers = new ArrayList<>();
    private static final AtomicReference<Throwable> crash = new AtomicReference<>();

    /** An exception that no thread catches crashes the app on a device (its crash reporter ends the process):
     * here it fails the test instead of ending the test run. */
    @Before
    public void watchCrashes() {
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash.compareAndSet(null, new AssertionError("crash in " + t.getName(), e)));
    }

    @After
    public void close() throws Exception {
        settle(NetWorkUtil.getRetrofit(0));
        stopIm();
        for (Peer p : peers) p.xmpp.disconnect();
        peers.clear();
        closeDatabases();
        ListenerRegistry.getMessageMap().clear(); // messages on the way: a later receipt check finds none
        ListenerRegistry.getDbMessageListeners().clear();
        ListenerRegistry.getConnectionListeners().clear();
        Throwable e = crash.getAndSet(null);
        if (e != null) throw (AssertionError) e;
    }

    /** The requests still on the way on these HTTP clients (null: none made yet) answered, while their user is signed in:
     * an answer that came after the test would reach the next test's main looper, before anyone is signed in there. */
    public static void settle(Retrofit... clients) throws Exception {
        await(() -> shadowOf(Looper.getMainLooper()).isIdle() && Arrays.stream(clients).filter(Objects::nonNull)
                .map(c -> ((OkHttpClient) c.callFactory()).dispatcher()).allMatch(d -> d.runningCallsCount() + d.queuedCallsCount() == 0));
    }

    /** com.db set up as the app's Application sets it up, on a device with an IMEI, with no database open yet. */
    public static void init() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("860000000000001");
        DBOptions.setContext(app);
        DBOptions.setAppId("YOUR_DB_APP_ID");
        DBOptions.setAppSecret("YOUR_DB_APP_SECRET");
        closeDatabases();
    }

    /** Each test has a new app data folder: forget the sessions on the last one's databases. */
    public static void closeDatabases() throws Exception {
        for (String name : new String[]{"daoSessionUser", "daoSessionXMPP"}) {
            Field f = DaoMasterdbUtil.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /** Idles the main looper (where the HTTP callbacks arrive) until probe gives a value other than null or false. */
    public static <T> T await(Callable<T> probe) throws Exception {
        long end = System.currentTimeMillis() + 30_000;
        for (T v; ; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if ((v = probe.call()) != null && !Boolean.FALSE.equals(v)) return v;
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
    }

    /** A listener of one of the library's callback interfaces that keeps its first answer as {method, first argument}
     * (progress calls, onBeingSend and onConnected, are no answer). */
    public static <T> T answer(Class<T> type, AtomicReference<Object[]> to) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, a) -> {
            switch (m.getName()) {
                case "equals": return p == a[0];
                case "hashCode": return System.identityHashCode(p);
                case "toString": return type.getName();
                case "onBeingSend": case "onConnected": return null;
            }
            to.compareAndSet(null, new Object[]{m.getName(), a == null ? null : a[0]});
            return null;
        }));
    }

    /** A mobile that no one has registered yet (11 digits, as the app's screens want it). */
    public static String newMobile() {
        return "139" + String.format("%08d", (System.currentTimeMillis() + ++users) % 100000000L);
    }

    /** GET from the back end (parameters in the query): its answer, or null when it fails. */
    public static String backEnd(String pathAndQuery) {
        try (InputStream in = new URL("http://127.0.0.1:" + System.getenv("STUBS_HTTP_PORT") + pathAndQuery).openStream()) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        } catch (Exception e) {
            return null;
        }
    }

    /** The last SMS code that the back end sent to mobile and that is not used yet, or null. */
    public static String smsCode(String mobile) throws Exception {
        return new JSONObject(backEnd("/stub/sms?mobile=" + mobile)).getJSONObject("data").optString("smscode", null);
    }

    /** Signs a new user up (SMS code read back from the back end) and in. */
    public static DBUserEntity signUpAndIn() throws Exception {
        String mobile = newMobile();
        AtomicReference<Object[]> sms = new AtomicReference<>(), reg = new AtomicReference<>();
        DBClient.getInstance().sendRegisterSMSCode("86", mobile, answer(NewsNetWorkCallback.class, sms));
        await(sms::get);
        DBClient.getInstance().register("86", mobile, PASSWORD, smsCode(mobile), answer(NewsNetWorkCallback.class, reg));
        assertTrue(Arrays.toString(await(reg::get)), "onCompleted".equals(reg.get()[0]));
        return signIn(mobile);
    }

    /** Signs in through DBClient, as LoginActivity does; the user stays signed in. */
    public static DBUserEntity signIn(String mobile) throws Exception {
        AtomicReference<Object[]> in = new AtomicReference<>();
        DBClient.getInstance().login("86", mobile, PASSWORD, answer(LoginListener.class, in));
        assertTrue(Arrays.toString(await(in::get)), "onCompleted".equals(in.get()[0]));
        return AppUtils.getInstance().getCurrentUser();
    }

    /** Starts XService as HomeActivity does and waits until it has signed in to XMPP. */
    public static void startIm() throws Exception {
        AtomicReference<Object[]> state = new AtomicReference<>();
        MyConnectionListener listener = answer(MyConnectionListener.class, state);
        DBClient.getInstance().addConnectionListener(listener);
        im = Robolectric.buildService(XService.class).create().startCommand(0, 1);
        assertTrue(Arrays.toString(await(state::get)), "authenticated".equals(state.get()[0]));
        DBClient.getInstance().removeConnectionListener(listener);
    }

    /** XService stopped, as when the app is closed. */
    public static void stopIm() {
        if (im != null) im.destroy();
        im = null;
    }

    /** The bare JID of a user. */
    public static BareJid jid(String user) throws Exception {
        return JidCreate.bareFrom(user + "@" + XmppConnectionManager.DOMAIN);
    }

    /** A text message as ChatActivity.sendText builds it. */
    public static DBMessage text(String text, String to, DBChatType type) {
        DBMessage message = DBMessage.createTextSendMessage(text, to);
        message.setDbChatType(type);
        return message;
    }

    /** The other user: signed up and in through DBClient, then signed out of the library and on XMPP as another device. */
    public static class Peer {
        public final String id, token;
        public final DBUserEntity user;
        public final XMPPTCPConnection xmpp;
        public final LinkedBlockingQueue<Stanza> inbox = new LinkedBlockingQueue<>();

        public Peer() throws Exception {
            user = signUpAndIn();
            id = user.getUser_userid();
            token = user.getUser_token();
            xmpp = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                    .setHostAddress(InetAddress.getByName(user.getConfig_serverip())).setPort((int) user.getConfig_port())
                    .setXmppDomain(XmppConnectionManager.DOMAIN).setResource("peer").build());
            Roster.getInstanceFor(xmpp).setSubscriptionMode(Roster.SubscriptionMode.manual);
            xmpp.addAsyncStanzaListener(inbox::add, s -> true);
            xmpp.connect().login(id, user.getUser_token());
            DBClient.getInstance().logout();
            peers.add(this);
        }

        /** Waits for a stanza whose XML (with a message body decoded as the library encodes it) holds all parts. */
        public String next(String... parts) throws Exception {
            return await(() -> {
                for (Stanza s; (s = inbox.poll()) != null; ) {
                    String body = s instanceof Message ? ((Message) s).getBody() : null;
                    String seen = s.toXML().toString() + (body == null ? "" : IdGenerator.toText(body.getBytes()));
                    if (Arrays.stream(parts).allMatch(seen::contains)) return seen;
                }
                return null;
            });
        }

        /** Sends a 1:1 text message in the library's format, as the app on another device would. */
        public void say(String text, String to) throws Exception {
            DBMessage m = ImTestSupport.text(text, to, DBChatType.SINGLE_CHAT);
            Message message = new Message(JidCreate.from(to + "@" + XmppConnectionManager.DOMAIN), Message.Type.chat);
            message.setStanzaId(m.getDbObjectMessage().getMessageId());
            message.setBody(IdGenerator.encode(((com.db.messageEntity.message.DBTextMessageBoby) m.getDbObjectMessage()).getMessageJson().getBytes()));
            xmpp.sendStanza(message);
        }

        /** Says text to the user me; the message as it reached me. */
        public DBMessage said(String text, String me) throws Exception {
            AtomicReference<DBMessage> got = new AtomicReference<>();
            DBMessageListener listener = got::set;
            DBClient.getInstance().addMessageListener(listener);
            say(text, me);
            await(got::get);
            DBClient.getInstance().removeMessageListener(listener);
            return got.get();
        }

        /** A presence of a type sent to the user to. */
        public void presence(Presence.Type type, String to) throws Exception {
            Presence p = new Presence(type);
            p.setTo(jid(to));
            xmpp.sendStanza(p);
        }

        /** How this user's roster holds the user me, as the server last pushed it. */
        public RosterPacket.ItemType holds(String me) throws Exception {
            RosterEntry e = Roster.getInstanceFor(xmpp).getEntry(jid(me));
            return e == null ? null : e.getType();
        }

        /** Agrees to the request of me (subscribed, then its own subscribe, as agreeFriend sends them); done when the server has us as friends. */
        public void agree(String me) throws Exception {
            next("type='subscribe'", "from='" + me + "@"); // not the echo of its own
            presence(Presence.Type.subscribed, me);
            presence(Presence.Type.subscribe, me);
            await(() -> holds(me) == RosterPacket.ItemType.both);
        }

        /** me asks through DBClient, as a profile's 添加 does, and this user agrees. */
        public void befriend(String me) throws Exception {
            AtomicReference<Object[]> added = new AtomicReference<>();
            DBClient.getInstance().addFriendWithUserId(id, answer(AddFriendAreaCodeListener.class, added));
            agree(me);
            assertEquals("onCompleted", await(added::get)[0]);
        }

        /** A group of me and this user (named nick in it), made through DBClient: its room id, once my conversations show it
         * and my contacts hold this user's profile (which the room's member lists show). */
        public String group(String nick) throws Exception {
            DBMember member = new DBMember();
            member.setUsreId(id);
            member.setNickName(nick);
            AtomicReference<Object[]> created = new AtomicReference<>();
            DBClient.getInstance().createChatRoom(Collections.singletonList(member), answer(CreateChatRoomListener.class, created));
            String room = ((DBChatRoom) await(created::get)[1]).getRoomid();
            await(() -> DBClient.getInstance().getAllConversations().stream().anyMatch(c -> room.equals(c.getUserId())));
            await(() -> DBClient.getInstance().getLocalUserIdDBContacts(id));
            return room;
        }

        /** The invitation to room received, the room joined. */
        public MultiUserChat join(String room) throws Exception {
            next("roominvite", room);
            MultiUserChat muc = MultiUserChatManager.getInstanceFor(xmpp).getMultiUserChat(JidCreate.entityBareFrom(room + "@muc." + XmppConnectionManager.DOMAIN));
            muc.join(Resourcepart.from(id));
            return muc;
        }
    }
}
