package com.db;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.db.DBEntity.DBUserEntity;
import com.db.listener.LoginListener;
import com.db.listener.MyConnectionListener;
import com.db.listener.NewsNetWorkCallback;
import com.db.messageEntity.DBMessage;
import com.db.service.XService;
import com.db.utils.AppUtils;
import com.db.utils.DBChatType;
import com.db.utils.DaoMasterdbUtil;
import com.db.utils.IdGenerator;
import com.db.utils.XmppConnectionManager;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.URL;
import java.util.Arrays;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicReference;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.json.JSONObject;
import org.jxmpp.jid.impl.JidCreate;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Shared setup of the IM job tests: users signed up and in through DBClient against the stub back end,
 * XService started as HomeActivity starts it, and the other user as a plain XMPP client (another device).
 */
public class ImTestSupport {
    /** A password that the app's screens accept too (8-16 characters, letters and digits). */
    public static final String PASSWORD = "secret123";
    private static int users;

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

    /** The last SMS code that the back end sent to mobile and that is not used yet, or null. */
    public static String smsCode(String mobile) throws Exception {
        JSONObject sent = new JSONObject(new Scanner(new URL("http://127.0.0.1:" + System.getenv("STUBS_HTTP_PORT") + "/stub/sms?mobile=" + mobile)
                .openStream()).useDelimiter("\\A").next());
        return sent.getJSONObject("data").optString("smscode", null);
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
    public static ServiceController<XService> startIm() throws Exception {
        AtomicReference<Object[]> state = new AtomicReference<>();
        DBClient.getInstance().addConnectionListener(answer(MyConnectionListener.class, state));
        ServiceController<XService> service = Robolectric.buildService(XService.class).create().startCommand(0, 1);
        assertTrue(Arrays.toString(await(state::get)), "authenticated".equals(state.get()[0]));
        return service;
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
    }
}
