/*
 * Represents one chat conversation with a user or room and pulls its display data through
 * ChatDbManager and the stored conversation table. The short constructor fills only nickname and
 * avatar. The long one also loads the unread count, optionally the latest message, the top flag,
 * the stored at flag, time, type and content, and the group-settings flag. The message list is
 * filled by the load methods, which prepend each batch, and getMsgCount supplies the next page's
 * offset.
 */
package com.db.bean;

import com.db.DBEntity.ChatConversationEntity;
import com.db.DBEntity.ChatConversationEntityDao;
import com.db.listener.NewsNetWorkCallback;
import com.db.messageEntity.DBMessage;
import com.db.utils.DBChatMessageType;
import com.db.utils.DBChatType;
import com.db.utils.DaoMasterdbUtil;
import com.db.utils.chat.ChatDbManager;

import java.io.Serializable;
import java.util.List;

public class DBConversation implements Serializable {
    private static final String TAG = DBConversation.class.getSimpleName();
    private DBMessage dbMessage;
    private boolean isTop;//是否是置顶
    private String userId;
    private String nickName;
    private String avatarUrl;
    private long chatTime;
    private int unreadNumber;

    private boolean isAt;
    private DBChatMessageType messageType;
    private String messageContent;
    private boolean isShowGroupSet;
    private DBChatType chatType;
    private List<DBMessage> dbMessageList;//保存聊天界面消息

    /**
     * Leaves unread count, top flag, time and the other fields at Java defaults until something
     * sets them.
     */
    public DBConversation(String userId, DBChatType type) {
        this.userId = userId;
        this.chatType = type;
        setUserInfo();
    }

    /**
     * userId and chatType must be assigned before any lookup, since every ChatDbManager call below
     * reads them through the getters.
     */
    public DBConversation(String userId, DBChatType type, boolean isLastedMessage) {
        this.userId = userId;
        this.chatType = type;
        setUserInfo();
        this.setUnreadNumber(getUnReadMsgCount());
        if (isLastedMessage) {
            this.setDbMessage(getLatesMessage());
        }
        setIsTop(ChatDbManager.getInstance().isConversationTop(getUserId()));

        // Looks up the row whose Otherid equals this user id; unique() expects at most one match
        // and returns null when there is none, leaving at flag, time, type and content at their
        // defaults.
        ChatConversationEntity chatConversationEntity = DaoMasterdbUtil.getInstanceXMPP().getChatConversationEntityDao().queryBuilder().where(ChatConversationEntityDao.Properties.Otherid.eq(this.getUserId())).build()
                .unique();
        if (chatConversationEntity != null) {
            this.setAt(chatConversationEntity.isAt());
            // chatTime is kept as a string in the row; a non-numeric value makes Long.parseLong
            // throw NumberFormatException out of the constructor.
            this.setChatTime(Long.parseLong(chatConversationEntity.getChatTime()));
            this.setMessageType(ChatDbManager.getInstance().parseMessageType(chatConversationEntity.getMessageType()));
            this.setMessageContent(chatConversationEntity.getMessageContent());
        }
        this.setShowGroupSet();
    }

    /**
     * Both lookups depend on chatType, so a later setChatType does not refresh nickName or
     * avatarUrl by itself.
     */
    private void setUserInfo() {
        this.setNickName(ChatDbManager.getInstance().getDisplayName(getChatType(), getUserId()));
        this.setAvatarUrl(ChatDbManager.getInstance().getAvatarUrl(getChatType(), getUserId()));
    }

    /**
     * Passes the loaded message list along with the id; that list is null if no page has been
     * loaded yet.
     */
    public void deleteDBMessage(String msgId) {
        ChatDbManager.getInstance().deleteMessage(msgId, getUserId(), getDbMessageList());
    }

    public void favoritMessage(String msgId, NewsNetWorkCallback newsNetWorkCallback) {
        ChatDbManager.getInstance().favoriteMessage(msgId, getUserId(), newsNetWorkCallback);
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public long getChatTime() {
        return chatTime;
    }

    public DBChatType getChatType() {
        return chatType;
    }

    public DBMessage getDbMessage() {
        return dbMessage;
    }

    public List<DBMessage> getDbMessageList() {
        return this.dbMessageList;
    }

    public DBMessage getLatesMessage() {
        return ChatDbManager.getInstance().getLastMessage(this.getChatType(), getUserId());
    }

    public String getMessageContent() {
        return messageContent;
    }

    public DBChatMessageType getMessageType() {
        return messageType;
    }

    /**
     * Size of the loaded list, 0 when it is null or empty; loadHistoryMessages uses it as the
     * start offset of the next page.
     */
    public int getMsgCount() {
        if (this.getDbMessageList() == null || this.getDbMessageList().size() == 0)
            return 0;
        else
            return this.getDbMessageList().size();
    }

    public String getNickName() {
        return nickName;
    }

    public int getUnReadMsgCount() {
        return ChatDbManager.getInstance().getUnreadCount(this.getChatType(), getUserId());
    }

    public int getUnreadNumber() {
        return unreadNumber;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isAt() {
        return isAt;
    }

    public boolean isShowGroupSet() {
        return isShowGroupSet;
    }

    public boolean isTop() {
        return isTop;
    }

    /**
     * Fetches messages from time onward and inserts them at index 0, ahead of any already loaded,
     * then returns the list object held by this conversation.
     */
    public List<DBMessage> loadGEMessageTime(String time) {
        List<DBMessage> list = ChatDbManager.getInstance().loadMessagesSince(this.getChatType(), getUserId(), time);
        if (this.getDbMessageList() == null) {
            this.setDbMessageList(list);
        } else {
            this.getDbMessageList().addAll(0, list);
        }
        return this.getDbMessageList();
    }

    public List<DBMessage> loadHistoryMessages(int number) {
        // With 20 messages loaded and number 10, the manager is asked for offsets 20 to 30, and
        // that batch is inserted ahead of the 20.
        List<DBMessage> list = ChatDbManager.getInstance().loadMessagesPage(this.getChatType(), getUserId(), getMsgCount(), getMsgCount() + number);
        if (this.getDbMessageList() == null) {
            this.setDbMessageList(list);
        } else {
            this.getDbMessageList().addAll(0, list);
        }
        return this.getDbMessageList();
    }

    public void markAllMessageAsRead() {
        ChatDbManager.getInstance().clearUnreadCount(getUserId());
    }

    public void setAt(boolean at) {
        isAt = at;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setChatTime(long chatTime) {
        this.chatTime = chatTime;
    }

    public void setChatType(DBChatType chatType) {
        this.chatType = chatType;
    }

    public void setDbMessage(DBMessage dbMessage) {
        this.dbMessage = dbMessage;
    }

    public void setDbMessageList(List<DBMessage> dbMessageList) {
        this.dbMessageList = dbMessageList;
    }

    /**
     * Only changes the field; setTop also writes the choice through ChatDbManager.
     */
    public void setIsTop(boolean top) {
        isTop = top;
    }

    public void setMessageContent(String messageContent) {
        this.messageContent = messageContent;
    }

    public void setMessageType(DBChatMessageType messageType) {
        this.messageType = messageType;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setShowGroupSet() {
        setShowGroupSet(ChatDbManager.getInstance().isUserInGroup(this.getChatType(), getUserId()));
    }

    public void setShowGroupSet(boolean showGroupSet) {
        isShowGroupSet = showGroupSet;
    }

    public void setTop(boolean top) {
        // Stores whatever setConversationTop returns, not the requested value, so the field
        // reflects the manager's answer.
        this.setIsTop(ChatDbManager.getInstance().setConversationTop(top, getUserId()));
    }

    public void setUnreadNumber(int unreadNumber) {
        this.unreadNumber = unreadNumber;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

}
