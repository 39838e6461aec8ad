package com.db.utils.chat;

import android.text.TextUtils;

import com.db.DBEntity.ChatConversationEntity;
import com.db.DBEntity.ChatConversationEntityDao;
import com.db.DBEntity.ChatMessgaeEntity;
import com.db.DBEntity.ChatMessgaeEntityDao;
import com.db.DBEntity.ChatMessgaeFileFileEntity;
import com.db.DBEntity.ChatMessgaeFileFileEntityDao;
import com.db.DBEntity.DBUserEntity;
import com.db.DBEntity.DaoSession;
import com.db.DBEntity.MyFriendsEntity;
import com.db.DBEntity.MyFriendsEntityDao;
import com.db.DBEntity.RoomInfoEntity;
import com.db.DBEntity.RoomInfoEntityDao;
import com.db.DBEntity.RoomUsersEntity;
import com.db.bean.im.MessageExtensionArticleBean;
import com.db.listener.NewsNetWorkCallback;
import com.db.messageEntity.DBMessage;
import com.db.utils.AppUtils;
import com.db.utils.DBChatMessageType;
import com.db.utils.DBChatType;
import com.db.utils.DaoMasterdbUtil;
import com.db.utils.FileUtils2;
import com.db.utils.IdGenerator;
import com.db.utils.MessageExtensionParser;
import com.db.utils.RequestUtil;
import com.db.utils.RoomDaoUtil;
import com.db.utils.XmppConnectionManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

/**
 * 聊天消息与会话的本地数据库操作
 */
public class ChatDbManager {
    private static ChatDbManager instance;

    /**
     * The instance is created on the first call and reused afterwards.
     */
    public static ChatDbManager getInstance() {
        if (instance == null) {
            instance = new ChatDbManager();
        }
        return instance;
    }

    /**
     * Matching is exact and case-sensitive. Null or unknown strings give TYPE_NULL.
     */
    public DBChatMessageType parseMessageType(String messageTypeStr) {
        if ("text".equals(messageTypeStr)) return DBChatMessageType.TYPE_TEXT;
        if ("audio".equals(messageTypeStr)) return DBChatMessageType.TYPE_AUDIO;
        if ("image".equals(messageTypeStr)) return DBChatMessageType.TYPE_IMAGE;
        if ("video".equals(messageTypeStr)) return DBChatMessageType.TYPE_VIDEO;
        if ("videochat".equals(messageTypeStr)) return DBChatMessageType.TYPE_VIDEO_CHAT;
        if ("info".equals(messageTypeStr)) return DBChatMessageType.TYPE_INFO;
        if ("card".equals(messageTypeStr)) return DBChatMessageType.TYPE_CARD;
        if ("location".equals(messageTypeStr)) return DBChatMessageType.TYPE_LOCATION;
        if ("file".equals(messageTypeStr)) return DBChatMessageType.TYPE_FILE;
        if ("news".equals(messageTypeStr)) return DBChatMessageType.TYPE_NEWS;
        return DBChatMessageType.TYPE_NULL;
    }

    /**
     * 分页读取与某会话之间未删除的消息
     */
    public List<DBMessage> loadMessagesPage(DBChatType chatType, String otherId, int offset, int limit) {
        DaoSession daoSession = DaoMasterdbUtil.getInstanceXMPP();
        DBUserEntity localUserEntity = AppUtils.getInstance().getCurrentUser();
        List<DBMessage> retMessages = new ArrayList<>();

        String from = localUserEntity.getUser_userid() + "@" + XmppConnectionManager.DOMAIN;
        String to;
        if (DBChatType.SINGLE_CHAT == chatType) {
            to = otherId + (otherId.contains("@") ? "" : "@" + XmppConnectionManager.DOMAIN);
        } else {
            to = otherId + (otherId.contains("@muc.") ? "" : "@muc." + XmppConnectionManager.DOMAIN);
        }

        QueryBuilder<ChatMessgaeEntity> qb = daoSession.queryBuilder(ChatMessgaeEntity.class);
        WhereCondition w1 = qb.and(
                ChatMessgaeEntityDao.Properties.From.eq(from),
                ChatMessgaeEntityDao.Properties.To.eq(to),
                ChatMessgaeEntityDao.Properties.IsMessageDeleted.eq(false));
        WhereCondition w2 = qb.and(
                ChatMessgaeEntityDao.Properties.From.eq(to),
                ChatMessgaeEntityDao.Properties.To.eq(from),
                ChatMessgaeEntityDao.Properties.IsMessageDeleted.eq(false));

        // Either direction matches, so both sent and received messages of this conversation are
        // returned.
        qb.whereOr(w1, w2);
        qb.orderDesc(ChatMessgaeEntityDao.Properties.ChatTime).offset(offset).limit(limit);
        List<ChatMessgaeEntity> entities = qb.list();

        if (entities != null && entities.size() > 0) {
            // The query sorts newest first so that offset and limit select the newest page.
            // Reversing gives oldest-to-newest display order. With limit 20, offset 0 returns the
            // latest 20 messages and offset 20 the 20 before them.
            Collections.reverse(entities); // 保证升序顺序
            for (ChatMessgaeEntity entity : entities) {
                entity.setMessageContent(entity.getMessageContent());
                retMessages.add(DBMessage.createMessage(entity));
            }
        }
        return retMessages;
    }

    /**
     * 读取指定时间点（含）之后的消息
     */
    public List<DBMessage> loadMessagesSince(DBChatType chatType, String otherId, String timeStamp) {
        DaoSession daoSession = DaoMasterdbUtil.getInstanceXMPP();
        DBUserEntity localUserEntity = AppUtils.getInstance().getCurrentUser();
        List<DBMessage> retMessages = new ArrayList<>();

        String from = localUserEntity.getUser_userid() + "@" + XmppConnectionManager.DOMAIN;
        String to;
        if (DBChatType.SINGLE_CHAT == chatType) {
            to = otherId + (otherId.contains("@") ? "" : "@" + XmppConnectionManager.DOMAIN);
        } else {
            to = otherId + (otherId.contains("@muc.") ? "" : "@muc." + XmppConnectionManager.DOMAIN);
        }

        QueryBuilder<ChatMessgaeEntity> qb = daoSession.queryBuilder(ChatMessgaeEntity.class);
        // The time bound is inclusive, so a message stored with exactly timeStamp is returned too.
        WhereCondition w1 = qb.and(
                ChatMessgaeEntityDao.Properties.From.eq(from),
                ChatMessgaeEntityDao.Properties.To.eq(to),
                ChatMessgaeEntityDao.Properties.IsMessageDeleted.eq(false),
                ChatMessgaeEntityDao.Properties.ChatTime.ge(timeStamp));
        WhereCondition w2 = qb.and(
                ChatMessgaeEntityDao.Properties.From.eq(to),
                ChatMessgaeEntityDao.Properties.To.eq(from),
                ChatMessgaeEntityDao.Properties.IsMessageDeleted.eq(false),
                ChatMessgaeEntityDao.Properties.ChatTime.ge(timeStamp));

        qb.whereOr(w1, w2);
        qb.orderDesc(ChatMessgaeEntityDao.Properties.ChatTime);
        // No limit is applied, so every matching message since timeStamp is loaded at once.
        List<ChatMessgaeEntity> entities = qb.build().list();

        if (entities != null && entities.size() > 0) {
            Collections.reverse(entities);
            for (ChatMessgaeEntity entity : entities) {
                entity.setMessageContent(entity.getMessageContent());
                retMessages.add(DBMessage.createMessage(entity));
            }
        }
        return retMessages;
    }

    /**
     * 收藏一条消息
     */
    public void favoriteMessage(String messageId, String otherId, NewsNetWorkCallback netWorkCallback) {
        DBUserEntity loginUser = AppUtils.getInstance().getCurrentUser();
        ChatMessgaeEntity msgEntity = DaoMasterdbUtil.getInstanceXMPP().getChatMessgaeEntityDao().queryBuilder()
                .where(ChatMessgaeEntityDao.Properties.MessageId.eq(messageId)).build().unique();

        Map<String, String> map = new HashMap<>();
        map.put("token", loginUser.getUser_token());
        // The raw extension payload is passed through IdGenerator.encode before it goes into the
        // request.
        map.put("message", IdGenerator.encode(msgEntity.getExtensionMessage().getBytes()));

        // The userid sent is the original author: the current user for own messages, the peer for
        // single chats, the group sender for group chats. Any other case sends an empty string,
        // never null.
        String userId = null;
        if (msgEntity.isOwnSend()) {
            userId = loginUser.getUser_userid();
        } else if ("chat".equals(msgEntity.getChatType())) {
            userId = XmppConnectionManager.getInstance().getUserId(msgEntity.getOtherid());
        } else if ("group_chat".equals(msgEntity.getChatType())) {
            userId = msgEntity.getGroupMessageUserId();
        }
        map.put("userid", TextUtils.isEmpty(userId) ? "" : userId);

        // News messages are favorited by the article's category and id instead of the chat message
        // id.
        if ("news".equals(msgEntity.getMessageType())) {
            MessageExtensionArticleBean newsItem = MessageExtensionParser.parseArticleBean(msgEntity.getExtensionMessage());
            // 解析失败时不发起收藏
            if (newsItem == null) return;
            map.put("categoryid", newsItem.getMessage().getNews().getCategoryid() + "");
            map.put("messageid", newsItem.getMessage().getNews().getId() + "");
        } else {
            map.put("messageid", msgEntity.getMessageId());
        }

        if ("group_chat".equals(msgEntity.getChatType())) {
            map.put("roomid", XmppConnectionManager.getInstance().getUserId(otherId));
        }

        RequestUtil.getInstance().favoritesAddRequest(map, netWorkCallback);
    }

    /**
     * 删除一条消息，并更新会话及文件记录
     */
    public void deleteMessage(String messageId, String otherId, List<DBMessage> listToRemove) {
        DaoSession instanceXMPP = DaoMasterdbUtil.getInstanceXMPP();
        DBUserEntity loginUser = AppUtils.getInstance().getCurrentUser();
        String myJid = loginUser.getUser_userid() + "@" + XmppConnectionManager.DOMAIN;

        ChatMessgaeEntity msgEntity = instanceXMPP.getChatMessgaeEntityDao().queryBuilder()
                .where(ChatMessgaeEntityDao.Properties.MessageId.eq(messageId)).build().unique();
        // This is a soft delete: the row stays with the flag set, and every query here filters on
        // IsMessageDeleted to hide it.
        msgEntity.setIsMessageDeleted(true);
        instanceXMPP.getChatMessgaeEntityDao().insertOrReplace(msgEntity);

        // 从传入的列表中移除该消息
        if (listToRemove != null && listToRemove.size() > 0) {
            // Only the first entry with this id is removed. The break is required because
            // continuing a for-each loop after remove() throws ConcurrentModificationException.
            for (DBMessage message : listToRemove) {
                if (message.getDbObjectMessage().getMessageId().equals(messageId)) {
                    listToRemove.remove(message);
                    break;
                }
            }
        }

        // 以剩余的最新一条消息重建会话
        otherId = XmppConnectionManager.getInstance().getUserId(otherId) + ("group_chat".equals(msgEntity.getChatType()) ? "@muc." : "@") + XmppConnectionManager.DOMAIN;
        QueryBuilder<ChatMessgaeEntity> qb = instanceXMPP.queryBuilder(ChatMessgaeEntity.class);
        WhereCondition w1 = qb.and(ChatMessgaeEntityDao.Properties.From.eq(myJid),
                ChatMessgaeEntityDao.Properties.To.eq(otherId),
                ChatMessgaeEntityDao.Properties.IsMessageDeleted.eq(false));
        WhereCondition w2 = qb.and(ChatMessgaeEntityDao.Properties.From.eq(otherId),
                ChatMessgaeEntityDao.Properties.To.eq(myJid),
                ChatMessgaeEntityDao.Properties.IsMessageDeleted.eq(false));
        // Only the newest remaining message is fetched, so unique() sees at most one row.
        qb.whereOr(w1, w2).orderDesc(ChatMessgaeEntityDao.Properties.ChatTime).offset(0).limit(1);

        ChatMessgaeEntity newLastMsgEntity = qb.unique();
        if (newLastMsgEntity != null) {
            ChatConversationEntity chatConversationEntity = XmppConnectionManager.getInstance().buildConversation(newLastMsgEntity, loginUser, instanceXMPP);
            // The rebuilt conversation always starts with zero unread.
            chatConversationEntity.setUnreadNumber(0);
            instanceXMPP.getChatConversationEntityDao().insertOrReplaceInTx(chatConversationEntity);
        } else {
            // When no messages remain, the conversation row is kept but its preview text is
            // cleared. It is matched by the deleted message's otherid.
            ChatConversationEntity con = instanceXMPP.getChatConversationEntityDao().queryBuilder()
                    .where(ChatConversationEntityDao.Properties.Otherid.eq((msgEntity.getOtherid()))).build().unique();
            if (con != null) {
                con.setMessageContent("");
                instanceXMPP.getChatConversationEntityDao().insertOrReplace(con);
            }
        }

        // 文件消息同时删除本地文件及其记录
        if ("file".equals(msgEntity.getMessageType())) {
            ChatMessgaeFileFileEntity file = instanceXMPP.getChatMessgaeFileFileEntityDao().queryBuilder().where(
                    ChatMessgaeFileFileEntityDao.Properties.MessageId.eq(msgEntity.getMessageId())).unique();
            if (file != null) {
                FileUtils2.deleteFile(file.getFilePath());
                instanceXMPP.getChatMessgaeFileFileEntityDao().delete(file);
            }
        }
    }

    public boolean isUserInGroup(DBChatType chatType, String chatJid) {
        if (DBChatType.GROUP_CHAT == chatType) {
            RoomInfoEntity roomInfoEntity = RoomDaoUtil.getRoomInfo(chatJid, DaoMasterdbUtil.getInstanceXMPP());
            // A missing room or an empty member list counts as not a member.
            if (roomInfoEntity == null || roomInfoEntity.getUserIds() == null || roomInfoEntity.getUserIds().size() == 0) return false;
            for (RoomUsersEntity roomUsersEntity : roomInfoEntity.getUserIds()) {
                if (AppUtils.getInstance().getCurrentUser().getUser_userid().equals(roomUsersEntity.getUserId())) return true;
            }
        }
        // Single chats always return false.
        return false;
    }

    public boolean setConversationTop(boolean isTop, String otherId) {
        DaoSession daoSession = DaoMasterdbUtil.getInstanceXMPP();
        ChatConversationEntity entity = daoSession.getChatConversationEntityDao().queryBuilder()
                .where(ChatConversationEntityDao.Properties.Otherid.eq(otherId)).build().unique();
        if (entity != null) {
            if (isTop) {
                entity.setTopType(1);
                // The top time is stored as a millisecond string. Unpinning resets it to "0".
                entity.setTopTime(System.currentTimeMillis() + "");
            } else {
                entity.setTopType(0);
                entity.setTopTime("0");
            }
            // update() only touches an existing row, so with no conversation nothing is written.
            daoSession.getChatConversationEntityDao().update(entity);
        }
        // The requested state is returned whether or not a row was updated.
        return isTop;
    }

    public String getDisplayName(DBChatType chatType, String otherId) {
        DaoSession daoSession = DaoMasterdbUtil.getInstanceXMPP();
        if (DBChatType.SINGLE_CHAT.equals(chatType)) {
            MyFriendsEntity friendsEntity = daoSession.getMyFriendsEntityDao().queryBuilder()
                    .where(MyFriendsEntityDao.Properties.Userid.eq(XmppConnectionManager.getInstance().getUserId(otherId))).build().unique();
            if (friendsEntity != null) return friendsEntity.getNickname();
        } else if (DBChatType.GROUP_CHAT.equals(chatType)) {
            RoomInfoEntity infoEntity = daoSession.getRoomInfoEntityDao().queryBuilder()
                    .where(RoomInfoEntityDao.Properties.RoomId.eq(XmppConnectionManager.getInstance().getUserId(otherId))).build().unique();
            if (infoEntity != null) return infoEntity.getRoomName();
        }
        // An empty string is returned when no friend or room row matches.
        return "";
    }

    public boolean isConversationTop(String otherId) {
        DaoSession daoSession = DaoMasterdbUtil.getInstanceXMPP();
        ChatConversationEntity entity = daoSession.getChatConversationEntityDao().queryBuilder()
                .where(ChatConversationEntityDao.Properties.Otherid.eq(otherId)).build().unique();
        // Only TopType 1 counts as pinned. A missing conversation is not pinned.
        return entity != null ? entity.getTopType() == 1 : false;
    }

    public String getAvatarUrl(DBChatType chatType, String otherId) {
        DaoSession daoSession = DaoMasterdbUtil.getInstanceXMPP();
        if (DBChatType.SINGLE_CHAT.equals(chatType)) {
            MyFriendsEntity friendsEntity = daoSession.getMyFriendsEntityDao().queryBuilder()
                    .where(MyFriendsEntityDao.Properties.Userid.eq(XmppConnectionManager.getInstance().getUserId(otherId))).build().unique();
            if (friendsEntity != null) return friendsEntity.getAvatar();
        } else if (DBChatType.GROUP_CHAT.equals(chatType)) {
            RoomInfoEntity roomInfoEntity = daoSession.getRoomInfoEntityDao().queryBuilder()
                    .where(RoomInfoEntityDao.Properties.RoomId.eq(XmppConnectionManager.getInstance().getUserId(otherId))).build().unique();
            if (roomInfoEntity != null) {
                String roomIdUrl = roomInfoEntity.getRoomId();
                if (roomIdUrl.contains("@")) roomIdUrl = roomIdUrl.substring(0, roomIdUrl.indexOf("@"));
                return "/room/avatar?roomid=" + roomIdUrl;
            }
        }
        // An empty string is returned when no friend or room row matches.
        return "";
    }

    public void clearUnreadCount(String otherId) {
        DaoSession daoSession = DaoMasterdbUtil.getInstanceXMPP();
        ChatConversationEntity chatConversationEntity = daoSession.getChatConversationEntityDao().queryBuilder()
                .where(ChatConversationEntityDao.Properties.Otherid.eq(otherId)).build().unique();
        if (chatConversationEntity != null) {
            chatConversationEntity.setUnreadNumber(0);
            // The @-mention flag is cleared together with the unread count.
            chatConversationEntity.setIsAt(false);
            daoSession.getChatConversationEntityDao().update(chatConversationEntity);
        }
    }

    public int getUnreadCount(DBChatType chatType, String otherId) {
        // Any type other than GROUP_CHAT is looked up as "chat".
        String chatTypeStr = (chatType == DBChatType.GROUP_CHAT) ? "group_chat" : "chat";
        ChatConversationEntity entity = DaoMasterdbUtil.getInstanceXMPP().getChatConversationEntityDao().queryBuilder()
                .where(ChatConversationEntityDao.Properties.Otherid.eq(otherId),
                        ChatConversationEntityDao.Properties.ChatType.eq(chatTypeStr)).build().unique();
        // A missing conversation reads as zero unread.
        return entity != null ? entity.getUnreadNumber() : 0;
    }

    public DBMessage getLastMessage(DBChatType chatType, String otherId) {
        DaoSession daoSession = DaoMasterdbUtil.getInstanceXMPP();
        String currentJid = AppUtils.getInstance().getCurrentUser().getUser_userid() + "@" + XmppConnectionManager.DOMAIN;
        String otherJid;
        if (DBChatType.SINGLE_CHAT == chatType) {
            otherJid = XmppConnectionManager.getInstance().getUserId(otherId) + "@" + XmppConnectionManager.DOMAIN;
        } else {
            otherJid = XmppConnectionManager.getInstance().getUserId(otherId) + "@muc." + XmppConnectionManager.DOMAIN;
        }
        QueryBuilder<ChatMessgaeEntity> qb = daoSession.queryBuilder(ChatMessgaeEntity.class);
        WhereCondition w1 = qb.and(ChatMessgaeEntityDao.Properties.From.eq(currentJid),
                ChatMessgaeEntityDao.Properties.To.eq(otherJid),
                ChatMessgaeEntityDao.Properties.IsMessageDeleted.eq(false));
        WhereCondition w2 = qb.and(ChatMessgaeEntityDao.Properties.From.eq(otherJid),
                ChatMessgaeEntityDao.Properties.To.eq(currentJid),
                ChatMessgaeEntityDao.Properties.IsMessageDeleted.eq(false));
        // Rows come newest first, so index 0 is the latest undeleted message.
        qb.whereOr(w1, w2).orderDesc(ChatMessgaeEntityDao.Properties.ChatTime).offset(0).limit(5);
        List<ChatMessgaeEntity> list = qb.list();
        if (list != null && list.size() > 0) {
            return DBMessage.createMessage(list.get(0));
        }
        // Null means the conversation has no undeleted messages.
        return null;
    }
}
