/*
 * Mutable profile record for one friend that, beyond plain accessors, derives a one-character sort
 * key for alphabetical grouping. The key comes from the first pinyin letter of the name, or of the
 * mobile number when the name is empty. That letter is upper-cased and returned if it is A to Z,
 * otherwise "#". The key is cached in sortLetters on first read, so later changes to name or
 * mobile do not update it.
 */
package com.db.bean.im;

import android.text.TextUtils;

import com.db.utils.PinyinUtil;

import java.io.Serializable;

public class FriendsBean implements Serializable {
	private String avatar;
	private String email;
	private int isactive;
	private String relationship;
	private String location;
	private String areacode;
	private String birthdate;
	private int gender;
	private String userid;
	private String mobile;
	private String nickname;
	private String name;
	private String signature;
	private String sortLetters;

	/**
	 * Example: a first letter of "z" yields "Z", while one such as "3" yields "#". substring(0, 1)
	 * requires getFirstLetter to return at least one character.
	 */
	private String getSortLetters(String name) {
		if (TextUtils.isEmpty(name)) {
			name = getMobile();
		}
		PinyinUtil pinyinUtil = PinyinUtil.getInstance();
		String selling = pinyinUtil.getFirstLetter(name);
		// 正则表达式，判断首字母是否是英文字母
		String sortString = selling.substring(0, 1).toUpperCase();
		if (sortString.matches("[A-Z]")) {
			return sortString.toUpperCase();
		} else {
			return "#";
		}
	}

	public String getAreacode() {
		return areacode;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getBirthdate() {
		return birthdate;
	}

	public String getEmail() {
		return email;
	}

	public int getGender() {
		return gender;
	}

	public int getIsactive() {
		return isactive;
	}

	public String getLocation() {
		return location;
	}

	public String getMobile() {
		return mobile;
	}

	public String getName() {
		return name;
	}

	public String getNickname() {
		return nickname;
	}

	public String getRelationship() {
		return relationship;
	}

	public String getSignature() {
		return signature;
	}

	public String getSortLetters() {
		// computed once from the name and cached
		if (TextUtils.isEmpty(sortLetters)) {
			// The helper always returns exactly one character, so after the first call the cache
			// is never empty and setName no longer affects the key.
			sortLetters = getSortLetters(name);
		}
		return sortLetters;
	}

	public String getUserid() {
		return userid;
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

	public void setEmail(String email) {
		this.email = email;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public void setIsactive(int isactive) {
		this.isactive = isactive;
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

	public void setRelationship(String relationship) {
		this.relationship = relationship;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

}
