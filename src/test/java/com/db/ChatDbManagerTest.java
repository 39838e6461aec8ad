/*
 * Writes a user row with an id and token through the user database, then stores one text message
 * twice through the XMPP database, and reads the peer's single-chat messages back through
 * ChatDbManager. The check needs exactly one message with the stored body.
 */
package com.db;

import static org.junit.Assert.assertEquals;

import com.db.DBEntity.ChatMessgaeEntity;
import com.db.DBEntity.DBUserEntity;
import com.db.messageEntity.DBMessage;
import com.db.messageEntity.message.DBTextMessageBoby;
import com.db.utils.DBChatType;
import com.db.utils.DaoMasterdbUtil;
import com.db.utils.chat.ChatDbManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The signed-in user's database, opened through DaoMasterdbUtil, keeps a message that ChatDbManager reads back. */
@RunWith(RobolectricTestRunner.class)
public class ChatDbManagerTest {

    @Test
    public void messageStoredInUsersDatabaseIsReadBack() throws Exception {
        ImTestSupport.init();
        // Both ids are 32 hex characters, the length a real signed-in user's token has in
        // DBClientTest. The peer id alone, without the domain, is the key the read at the end asks
        // by.
        String me = "0123456789abcdef0123456789abcdef", peer = "fedcba9876543210fedcba9876543210";
        DBUserEntity user = new DBUserEntity();
        user.setUser_userid(me);
        user.setUser_token("token-1");
        DaoMasterdbUtil.getInstanceUser().getDBUserEntityDao().insertOrReplace(user);

        ChatMessgaeEntity entity = new ChatMessgaeEntity(null, me + "@im.example", peer + "@im.example", "hello",
                "1700000000000", "", "", "text", "chat", "", "", "m-1", "", 0, true, false, false, peer, 2);
        DaoMasterdbUtil.getInstanceXMPP().getChatMessgaeEntityDao().insertOrReplace(entity);
        // the same message id arriving again (echo, history) replaces rather than duplicates it
        DaoMasterdbUtil.getInstanceXMPP().getChatMessgaeEntityDao().insertOrReplace(entity);

        // The arguments 0 and 20 ask for a page of the peer's single-chat messages; one stored row
        // fits in it.
        List<DBMessage> page = ChatDbManager.getInstance().loadMessagesPage(DBChatType.SINGLE_CHAT, peer, 0, 20);
        // One row, not two, shows the second insertOrReplace replaced the first.
        assertEquals(1, page.size());
        // The cast fails with a ClassCastException, and so fails the test, if the row does not
        // come back as a text body.
        assertEquals("hello", ((DBTextMessageBoby) page.get(0).getDbObjectMessage()).getText());
    }
}
