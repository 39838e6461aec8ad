package com.db;

import static org.junit.Assert.assertEquals;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.db.DBEntity.DBUserEntity;
import com.db.api.BroadcastActions;
import com.db.listener.SendXMPPMessageListener;
import com.db.messageEntity.DBMessage;
import com.db.messageEntity.message.DBTextMessageBoby;
import com.db.utils.DBChatType;
import com.db.utils.DBSendMessageState;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The IM jobs through DBClient and XService, against the stub back end and Prosody. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class XmppJobsTest extends ImTestSupport {
    private Peer peer;
    private DBUserEntity me;

    @Before
    public void setUp() throws Exception {
        init();
        peer = new Peer();
        me = signUpAndIn();
        // startIm returns only once the connection listener has reported authenticated, so each
        // test starts on a signed-in XMPP session.
        startIm();
    }

    private Object[] send(DBMessage message) throws Exception {
        AtomicReference<Object[]> sent = new AtomicReference<>();
        // answer skips onBeingSend, so the first answer kept is the send's outcome as {method
        // name, first argument}.
        DBClient.getInstance().sendMessage(message, answer(SendXMPPMessageListener.class, sent));
        return await(sent::get);
    }

    private DBSendMessageState state(DBMessage message) {
        // getDBMessage is dereferenced directly, so a message never stored ends in a
        // NullPointerException.
        return DBClient.getInstance().getDBMessage(message.getDbObjectMessage().getMessageId()).getDbSendMessageState();
    }

    @Test
    public void friendsChat() throws Exception {
        // befriend waits until the server's roster has both users as both and the add-friend call
        // has completed.
        peer.befriend(me.getUser_userid());
        DBMessage hello = text("hello", peer.id, DBChatType.SINGLE_CHAT);
        assertEquals("onCompleted", send(hello)[0]);
        // Waits until the peer receives a stanza whose XML or decoded body contains both the text
        // and my id.
        peer.next("hello", me.getUser_userid());
        assertEquals(DBSendMessageState.SEND_STATE_SUCCESS, state(hello));
        assertEquals("hi back", textOf(peer.said("hi back", me.getUser_userid())));
    }

    @Test
    public void messageToNonFriendFails() throws Exception {
        AtomicReference<String> relationship = new AtomicReference<>();
        // The relationship extra reaches the test through a local broadcast, not through the send
        // listener, so the listener given to sendMessage just below is never read.
        LocalBroadcastManager.getInstance(DBOptions.getContext()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                relationship.set(intent.getStringExtra("relationship"));
            }
        }, new IntentFilter(BroadcastActions.changeSendMessageState));
        DBMessage hello = text("hello", peer.id, DBChatType.SINGLE_CHAT);
        DBClient.getInstance().sendMessage(hello, answer(SendXMPPMessageListener.class, new AtomicReference<>()));
        // await keeps idling the main looper until the receiver has set the extra.
        assertEquals("not-friend", await(relationship::get));
        assertEquals(DBSendMessageState.SEND_STATE_FAIL, state(hello));
    }

    @Test
    public void groupMessage() throws Exception {
        peer.befriend(me.getUser_userid());
        String room = peer.group("peer");
        // join first waits for a 1:1 stanza holding roominvite and the room id, then enters the
        // room under the peer's id.
        peer.join(room); // the invitation comes 1:1 to each member
        DBMessage hello = text("hello all", room, DBChatType.GROUP_CHAT);
        assertEquals("onCompleted", send(hello)[0]);
        // The stanza has to be of type groupchat, so it reached the peer as a room message, not
        // 1:1.
        peer.next("groupchat", "hello all");
    }

    @Test
    public void historyComesBackAfterLogin() throws Exception {
        peer.befriend(me.getUser_userid());
        stopIm();
        DBClient.getInstance().logout();
        peer.say("while you were away", me.getUser_userid());
        signIn(me.getUser_mobile());
        AtomicReference<DBMessage> got = new AtomicReference<>();
        // The listener is added before startIm so that a message delivered while the service signs
        // in is not missed. It is never removed; close clears the registry's message listeners
        // after the test.
        DBClient.getInstance().addMessageListener(got::set);
        startIm();
        assertEquals("while you were away", textOf(await(got::get)));
    }

    private static String textOf(DBMessage message) {
        return ((DBTextMessageBoby) message.getDbObjectMessage()).getText();
    }
}
