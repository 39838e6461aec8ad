package com.db;

import static com.db.ImTestSupport.*;
import static org.junit.Assert.assertEquals;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.db.DBEntity.DBUserEntity;
import com.db.api.BroadcastActions;
import com.db.bean.DBChatRoom;
import com.db.bean.DBMember;
import com.db.listener.AddFriendAreaCodeListener;
import com.db.listener.CreateChatRoomListener;
import com.db.listener.SendXMPPMessageListener;
import com.db.messageEntity.DBMessage;
import com.db.messageEntity.message.DBTextMessageBoby;
import com.db.service.XService;
import com.db.utils.DBChatType;
import com.db.utils.DBSendMessageState;
import com.db.utils.XmppConnectionManager;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Resourcepart;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

/** The IM jobs through DBClient and XService, against the stub back end and Prosody. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class XmppJobsTest {
    private Peer peer;
    private DBUserEntity me;
    private ServiceController<XService> im;

    @Before
    public void setUp() throws Exception {
        init();
        peer = new Peer();
        me = signUpAndIn();
        im = startIm();
    }

    @After
    public void tearDown() throws Exception {
        if (im != null) im.destroy();
        if (peer != null) peer.xmpp.disconnect();
        closeDatabases();
    }

    /** Request through DBClient, agree on the peer's side (subscribed + subscribe, as agreeFriend sends). */
    private void befriend() throws Exception {
        AtomicReference<Object[]> added = new AtomicReference<>();
        DBClient.getInstance().addFriendWithUserId(peer.id, answer(AddFriendAreaCodeListener.class, added));
        peer.next("type='subscribe'", me.getUser_userid());
        for (Presence.Type t : new Presence.Type[]{Presence.Type.subscribed, Presence.Type.subscribe}) {
            Presence p = new Presence(t);
            p.setTo(JidCreate.from(me.getUser_userid() + "@" + XmppConnectionManager.DOMAIN));
            peer.xmpp.sendStanza(p);
        }
        assertEquals("onCompleted", await(added::get)[0]);
        peer.next("type='subscribed'", me.getUser_userid()); // XService answers the live subscribed: friends both ways
    }

    private Object[] send(DBMessage message) throws Exception {
        AtomicReference<Object[]> sent = new AtomicReference<>();
        DBClient.getInstance().sendMessage(message, answer(SendXMPPMessageListener.class, sent));
        return await(sent::get);
    }

    private DBSendMessageState state(DBMessage message) {
        return DBClient.getInstance().getDBMessage(message.getDbObjectMessage().getMessageId()).getDbSendMessageState();
    }

    @Test
    public void friendsChat() throws Exception {
        befriend();
        DBMessage hello = text("hello", peer.id, DBChatType.SINGLE_CHAT);
        assertEquals("onCompleted", send(hello)[0]);
        peer.next("hello", me.getUser_userid());
        assertEquals(DBSendMessageState.SEND_STATE_SUCCESS, state(hello));

        AtomicReference<DBMessage> got = new AtomicReference<>();
        DBClient.getInstance().addMessageListener(got::set);
        peer.say("hi back", me.getUser_userid());
        assertEquals("hi back", textOf(await(got::get)));
    }

    @Test
    public void messageToNonFriendFails() throws Exception {
        AtomicReference<String> relationship = new AtomicReference<>();
        LocalBroadcastManager.getInstance(DBOptions.getContext()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                relationship.set(intent.getStringExtra("relationship"));
            }
        }, new IntentFilter(BroadcastActions.changeSendMessageState));
        DBMessage hello = text("hello", peer.id, DBChatType.SINGLE_CHAT);
        DBClient.getInstance().sendMessage(hello, answer(SendXMPPMessageListener.class, new AtomicReference<>()));
        assertEquals("not-friend", await(relationship::get));
        assertEquals(DBSendMessageState.SEND_STATE_FAIL, state(hello));
    }

    @Test
    public void groupMessage() throws Exception {
        befriend();
        DBMember member = new DBMember();
        member.setUsreId(peer.id);
        member.setNickName("peer");
        AtomicReference<Object[]> created = new AtomicReference<>();
        DBClient.getInstance().createChatRoom(Collections.singletonList(member), answer(CreateChatRoomListener.class, created));
        String room = ((DBChatRoom) await(created::get)[1]).getRoomid();
        peer.next("roominvite", room); // the invitation, 1:1 to each member
        MultiUserChatManager.getInstanceFor(peer.xmpp).getMultiUserChat(JidCreate.entityBareFrom(room + "@muc." + XmppConnectionManager.DOMAIN))
                .join(Resourcepart.from(peer.id));
        DBMessage hello = text("hello all", room, DBChatType.GROUP_CHAT);
        assertEquals("onCompleted", send(hello)[0]);
        peer.next("groupchat", "hello all");
    }

    @Test
    public void historyComesBackAfterLogin() throws Exception {
        befriend();
        im.destroy();
        DBClient.getInstance().logout();
        peer.say("while you were away", me.getUser_userid());
        signIn(me.getUser_mobile());
        AtomicReference<DBMessage> got = new AtomicReference<>();
        DBClient.getInstance().addMessageListener(got::set);
        im = startIm();
        assertEquals("while you were away", textOf(await(got::get)));
    }

    private static String textOf(DBMessage message) {
        return ((DBTextMessageBoby) message.getDbObjectMessage()).getText();
    }
}
