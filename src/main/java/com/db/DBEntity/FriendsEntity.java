/*
 * Holds one friend's profile row as plain fields with getters and setters, filled either field by
 * field through the empty constructor or all at once through the full one.
 */
package com.db.DBEntity;

/**
 * 好友的数据库表实体类
 */
public class FriendsEntity {
	/**
	 * Boxed Long so an entity can exist without an id until one is assigned; the primitive fields
	 * below default to 0 and false when the empty constructor is used.
	 */
	private Long id;

	private String userid;
	private String name;
	private String nickname;
	private String areacode;
	private String mobile;
	private String email;
	/**
	 * Stored as a plain int with no range check here, so any mapping of values to meanings lives
	 * with the callers.
	 */
	private int gender;
	private String birthdate;
	private String location;
	private String signature;
	private String avatar;
	private String relationship;

	/**
	 * Its accessors are named getIsLook and setIsLook rather than isLook, which matters to any
	 * code that finds accessors by name.
	 */
	private boolean isLook;// 是否展示信息
	private long insertTime;// 插入数据库表时间

	public FriendsEntity() {
	}

	/**
	 * Callers pass all fifteen values by position, and with so many adjacent String parameters,
	 * swapping two still compiles but stores the values in the wrong fields.
	 */
	public FriendsEntity(Long id, String userid, String name, String nickname, String areacode,
			String mobile, String email, int gender, String birthdate, String location,
			String signature, String avatar, String relationship, boolean isLook,
			long insertTime) {
		this.id = id;
		this.userid = userid;
		this.name = name;
		this.nickname = nickname;
		this.areacode = areacode;
		this.mobile = mobile;
		this.email = email;
		this.gender = gender;
		this.birthdate = birthdate;
		this.location = location;
		this.signature = signature;
		this.avatar = avatar;
		this.relationship = relationship;
		this.isLook = isLook;
		this.insertTime = insertTime;
	}

	public String getAreacode() {
		return this.areacode;
	}

	public void setAreacode(String areacode) {
		this.areacode = areacode;
	}

	public String getAvatar() {
		return this.avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getBirthdate() {
		return this.birthdate;
	}

	public void setBirthdate(String birthdate) {
		this.birthdate = birthdate;
	}

	public String getEmail() {
		return this.email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public int getGender() {
		return this.gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public Long getId() {
		return this.id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public boolean getIsLook() {
		return this.isLook;
	}

	public void setIsLook(boolean isLook) {
		this.isLook = isLook;
	}

	public String getLocation() {
		return this.location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getMobile() {
		return this.mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNickname() {
		return this.nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getRelationship() {
		return this.relationship;
	}

	public void setRelationship(String relationship) {
		this.relationship = relationship;
	}

	public String getSignature() {
		return this.signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getUserid() {
		return this.userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	/**
	 * Kept as a long with no unit enforced here; it returns whatever value was last set or passed
	 * to the constructor.
	 */
	public long getInsertTime() {
		return this.insertTime;
	}

	public void setInsertTime(long insertTime) {
		this.insertTime = insertTime;
	}


}
