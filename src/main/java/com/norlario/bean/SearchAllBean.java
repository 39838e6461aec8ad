/*
 * Collects the results of one search across five sources (friends, group chats, matched chat
 * records, raw messages and phone contacts), each as its own list with a getter and setter. The
 * getMax methods let a summary screen show only the first few items of a category by trimming
 * through one shared helper. That helper leaves short or absent lists as they are. The raw message
 * list has no capped getter.
 */
package com.norlario.bean;

import com.db.bean.DBChatRoom;
import com.db.bean.DBContacts;
import com.db.bean.DBSearchMessage;
import com.db.messageEntity.DBMessage;

import java.util.List;

/**
 * 搜索结果: 好友 / 群聊 / 聊天记录 / 手机联系人
 */
public class SearchAllBean {
    private List<DBContacts> dbContactsList ;
    private List<DBChatRoom> dbChatRoomList ;
    private List<DBSearchMessage> dbSearchMessageList ;
    private List<DBMessage> dbMessageList ;
    private List<PhoneAddressListBean> phoneAddressList ;

    public List<DBContacts> getDbContactsList() {
        return dbContactsList;
    }

    public void setDbContactsList(List<DBContacts> dbContactsList) {
        this.dbContactsList = dbContactsList;
    }

    public List<DBChatRoom> getDbChatRoomList() {
        return dbChatRoomList;
    }

    public void setDbChatRoomList(List<DBChatRoom> dbChatRoomList) {
        this.dbChatRoomList = dbChatRoomList;
    }

    public List<DBSearchMessage> getDbSearchMessageList() {
        return dbSearchMessageList;
    }

    public void setDbSearchMessageList(List<DBSearchMessage> dbSearchMessageList) {
        this.dbSearchMessageList = dbSearchMessageList;
    }

    public List<DBMessage> getDbMessageList() {
        return dbMessageList;
    }

    public void setDbMessageList(List<DBMessage> dbMessageList) {
        this.dbMessageList = dbMessageList;
    }

    public List<PhoneAddressListBean> getPhoneAddressList() {
        return phoneAddressList;
    }

    public void setPhoneAddressList(List<PhoneAddressListBean> phoneAddressList) {
        this.phoneAddressList = phoneAddressList;
    }

    /**
     * This is the capped view for a preview section. A null list passes straight through, so
     * callers must still check for null.
     */
    public List<DBContacts> getMaxDBContactsList(int max) {
        return getMaxList(dbContactsList, max);
    }

    public List<DBChatRoom> getMaxDBChatRoomList(int max) {
        return getMaxList(dbChatRoomList, max);
    }

    public List<DBSearchMessage> getMaxDBSearchMessageList(int max) {
        return getMaxList(dbSearchMessageList, max);
    }

    public List<PhoneAddressListBean> getMaxPhoneAddressList(int max) {
        return getMaxList(phoneAddressList, max);
    }

    /**
     * 前 max 条
     */
    private static <T> List<T> getMaxList(List<T> list, int max) {
        // A null list, or one no longer than max, comes back as the same object. For example, 3
        // items with max 5 returns the original list.
        if (list == null || list.size() <= max) {
            return list;
        }
        // For example, 8 items with max 3 gives items 0 to 2. subList is a view backed by the
        // stored list, so changes through either show in the other. A negative max reaches this
        // line and makes subList throw.
        return list.subList(0, max);
    }
}
