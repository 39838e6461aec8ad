/*
 * Serializable value object for one contact's profile: identifiers, name and nickname, avatar,
 * area code, mobile and email, birth date, gender, location and signature. It also carries a
 * friend flag, a separate friend-state string, a read flag and a sort-letter string. It only
 * stores and returns what its setters are given; nothing here derives or validates values, so
 * callers fill every field they need before use.
 */
package com.db.bean;

import com.db.utils.DBGenderType;

import java.io.Serializable;

public class DBContacts implements Serializable {
    /**
     * Fixed at 1L so serialized instances stay readable after changes that Java serialization
     * treats as compatible, such as adding a field.
     */
    private static final long serialVersionUID = 1L;

    private String areacode;

    private String avatar;

    private String birthdate;

    /**
     * Uses the fully qualified name although DBGenderType is imported; both refer to the same
     * type.
     */
    private com.db.utils.DBGenderType dbGenderType;

    private String email;

    private boolean isFriend;

    /**
     * A String set independently of the isFriend boolean, so nothing in this class keeps the two
     * consistent.
     */
    private String friendsState;

    private String location;

    private String mobile;

    private String name;

    private String nickname;

    private String signature;

    private String userid;

    private boolean isRead;

    private String sortLetters;

    public String getAreacode() {
        return this.areacode;
    }

    public String getAvatar() {
        return this.avatar;
    }

    public String getBirthdate() {
        return this.birthdate;
    }

    public com.db.utils.DBGenderType getDbGenderType() {
        return this.dbGenderType;
    }

    public String getEmail() {
        return this.email;
    }

    /**
     * Boolean accessors use the isX/setX pair, so under JavaBeans naming the properties are friend
     * and read, not isFriend and isRead.
     */
    public boolean isFriend() {
        return this.isFriend;
    }

    public String getFriendsState() {
        return this.friendsState;
    }

    public String getLocation() {
        return this.location;
    }

    public String getMobile() {
        return this.mobile;
    }

    public String getName() {
        return this.name;
    }

    public String getNickname() {
        return this.nickname;
    }

    public String getSignature() {
        return this.signature;
    }

    public String getUserid() {
        return this.userid;
    }

    public boolean isRead() {
        return this.isRead;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setAreacode(String areacode) {
        this.areacode = areacode;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setBirthdate(String birthdate) {
        this.birthdate = birthdate;
    }

    public void setDbGenderType(com.db.utils.DBGenderType dbGenderType) {
        this.dbGenderType = dbGenderType;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFriend(boolean isFriend) {
        this.isFriend = isFriend;
    }

    public void setFriendsState(String friendsState) {
        this.friendsState = friendsState;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setRead(boolean isRead) {
        this.isRead = isRead;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

}
