/*
 * Maps three friend sources onto the DBContacts display model: the stored FriendsEntity and
 * MyFriendsEntity rows and the FriendsBean. All three copy the same profile fields. Each derives
 * status text and a friend flag from the relationship string through the two shared helpers. Only
 * the FriendsEntity form sets the read flag, and only the other two carry the sort letters used
 * for ordering.
 */
package com.db.utils.chat;

import com.db.DBEntity.FriendsEntity;
import com.db.DBEntity.MyFriendsEntity;
import com.db.bean.DBContacts;
import com.db.bean.im.FriendsBean;
import com.db.utils.FriendStatusUtils;

public class ContactsConverter {

    private static ContactsConverter instance;

    public static ContactsConverter getInstance() {
        if (instance == null)
            instance = new ContactsConverter();
        return instance;
    }

    public DBContacts toContacts(FriendsEntity contactsEntity) {
        DBContacts contacts = new DBContacts();
        // Both derived values read the same relationship string, so a change to either helper
        // affects all three overloads.
        contacts.setFriendsState(mapFriendsState(contactsEntity.getRelationship()));
        contacts.setFriend(isFriendRelationship(contactsEntity.getRelationship()));
        contacts.setSignature(contactsEntity.getSignature());
        contacts.setUserid(contactsEntity.getUserid());
        contacts.setBirthdate(contactsEntity.getBirthdate());
        contacts.setAreacode(contactsEntity.getAreacode());
        contacts.setAvatar(contactsEntity.getAvatar());
        contacts.setEmail(contactsEntity.getEmail());
        // Gender conversion is delegated to ChatDataManager in the same package.
        contacts.setDbGenderType(ChatDataManager.getInstance().toGenderType(contactsEntity.getGender()));
        contacts.setLocation(contactsEntity.getLocation());
        contacts.setMobile(contactsEntity.getMobile());
        contacts.setName(contactsEntity.getName());
        contacts.setNickname(contactsEntity.getNickname());
        // The read flag is copied from isLook, and sort letters stay unset here, unlike in the
        // other two overloads.
        contacts.setRead(contactsEntity.getIsLook());
        return contacts;
    }

    public DBContacts toContacts(final MyFriendsEntity contacts) {
        DBContacts mFriend = new DBContacts();
        mFriend.setFriendsState(mapFriendsState(contacts.getRelationship()));
        mFriend.setFriend(isFriendRelationship(contacts.getRelationship()));
        mFriend.setSignature(contacts.getSignature());
        mFriend.setUserid(contacts.getUserid());
        mFriend.setBirthdate(contacts.getBirthdate());
        mFriend.setAreacode(contacts.getAreacode());
        mFriend.setAvatar(contacts.getAvatar());
        mFriend.setEmail(contacts.getEmail());
        mFriend.setDbGenderType(ChatDataManager.getInstance().toGenderType(contacts.getGender()));
        mFriend.setLocation(contacts.getLocation());
        mFriend.setMobile(contacts.getMobile());
        mFriend.setName(contacts.getName());
        mFriend.setNickname(contacts.getNickname());
        // Sort letters are copied; ContactsComparator reads them when ordering contacts.
        mFriend.setSortLetters(contacts.getSortLetters());
        return mFriend;

    }

    /**
     * The fields are set in a different order from the entity overloads, but with the same setters
     * as the MyFriendsEntity form, sort letters included.
     */
    public DBContacts toContacts(FriendsBean fBean){
        DBContacts mFriend = new DBContacts();
        mFriend.setName(fBean.getName());
        mFriend.setNickname(fBean.getNickname());
        mFriend.setMobile(fBean.getMobile());
        mFriend.setLocation(fBean.getLocation());
        mFriend.setAreacode(fBean.getAreacode());
        mFriend.setAvatar(fBean.getAvatar());
        mFriend.setBirthdate(fBean.getBirthdate());
        mFriend.setEmail(fBean.getEmail());
        mFriend.setFriendsState(mapFriendsState(fBean.getRelationship()));
        mFriend.setFriend(isFriendRelationship(fBean.getRelationship()));
        mFriend.setDbGenderType(ChatDataManager.getInstance().toGenderType(fBean.getGender()));
        mFriend.setSignature(fBean.getSignature());
        mFriend.setUserid(fBean.getUserid());
        mFriend.setSortLetters(fBean.getSortLetters());
        return mFriend;
    }

    public String mapFriendsState(String relationship) {
        return FriendStatusUtils.getFriendStatusText(relationship);
    }

    /**
     * Counts as a friend only for "both", "from_pending_out" and "to_pending_in". Any other value,
     * null included, gives false, because equals is called on the literals.
     */
    public boolean isFriendRelationship(String relationship) {
        return "both".equals(relationship)
                || "from_pending_out".equals(relationship)
                || "to_pending_in".equals(relationship);
    }
}
