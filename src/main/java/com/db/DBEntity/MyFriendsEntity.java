/*
 * Holds a friend's profile for display and adds a sort letter for grouping. getSortLetters()
 * returns a stored value when one is set; otherwise it derives an upper-case letter A to Z from
 * the nickname, or from the mobile number when the nickname is empty, and falls back to "#". It is
 * Serializable, so instances can be written out whole through Java serialization.
 */
package com.db.DBEntity;

import android.text.TextUtils;

import com.db.utils.PinyinUtil;

import java.io.Serializable;

public class MyFriendsEntity implements Serializable {

	/**
	 * Fixed at 1L, so after fields are added or removed, older serialized instances still read
	 * back, with any new fields left at their default values.
	 */
	private static final long serialVersionUID = 1L;

	private String userid;
	private String name;
	private String nickname;
	private String areacode;
	private String mobile;
	private String avatar;
	private String email;
	private int gender;
	private String birthdate;
	private String location;
	private String signature;
	private String relationship;
	private int isactive;

	/**
	 * Can be set through the constructor or the setter; otherwise the public getter fills it in on
	 * first use and keeps it.
	 */
	private String sortLetters;

	public MyFriendsEntity() {
	}

	public MyFriendsEntity(String userid, String name, String nickname, String areacode, String mobile, String avatar,
			String email, int gender, String birthdate, String location, String signature, String sortLetters,
			String relationship, int isactive) {
		this.userid = userid;
		this.name = name;
		this.nickname = nickname;
		this.areacode = areacode;
		this.mobile = mobile;
		this.avatar = avatar;
		this.email = email;
		this.gender = gender;
		this.birthdate = birthdate;
		this.location = location;
		this.signature = signature;
		this.sortLetters = sortLetters;
		this.relationship = relationship;
		this.isactive = isactive;
	}

	// 得到该对象各字段名的汉字首字母
	private String getSortLetters(String pinyinSource) {
		String pinyin = pinyinSource;
		// An empty or null source falls back to the mobile number.
		if (TextUtils.isEmpty(pinyinSource)) {
			pinyin = getMobile();
		}
		PinyinUtil.getInstance();
		String sortString = PinyinUtil.getFirstLetter(pinyin).substring(0, 1).toUpperCase();
		if (sortString.matches("[A-Z]")) {
			return sortString.toUpperCase();
		} else {
			return "#";
		}
	}

	public String getAreacode() {
		return areacode;
	}

	public void setAreacode(String areacode) {
		this.areacode = areacode;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getBirthdate() {
		return birthdate;
	}

	public void setBirthdate(String birthdate) {
		this.birthdate = birthdate;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public int getIsactive() {
		return isactive;
	}

	public void setIsactive(int isactive) {
		this.isactive = isactive;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getRelationship() {
		return relationship;
	}

	public void setRelationship(String relationship) {
		this.relationship = relationship;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	/**
	 * @return the sortLetters
	 */
	public String getSortLetters() {
		// Derived lazily and stored, so later nickname changes are not reflected until the field
		// is reset to null or empty through setSortLetters.
		if (TextUtils.isEmpty(sortLetters)) {
			sortLetters = getSortLetters(this.nickname);
		}
		return sortLetters;
	}

	/**
	 * @param sortLetters the sortLetters to set
	 */
	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}
}
