/*
 * Holds the signed-in account as stored locally. That covers the server connection settings
 * (domain, port and address), the secretary's user id and avatar, the login time and trading day,
 * the user's profile fields, the login token and the extra JSON from the login response. It is a
 * plain mutable bean with no logic or validation. The 21-argument constructor and the setters copy
 * every value verbatim, so any meaning attached to the token or other values is applied by the
 * code that reads them.
 */
package com.db.DBEntity;

/**
 * 登录用户的数据库表实体类（当前用户为 user_token 不为空且不为 "logout" 的一行）
 */
public class DBUserEntity {

	/**
	 * Boxed so that null means the row has not been stored yet.
	 */
	private Long id;// 数据库ID主键
	private String config_domain;// xmpp 域名
	/**
	 * Stored as a long with no range check.
	 */
	private long config_port;// xmpp 端口
	private String config_serverip;// xmpp ip地址
	private String secretary_avatar;// 秘书头像
	private String secretary_userid;// 秘书用户ID
	/**
	 * Primitive long, 0 when never set; this class does not fix its unit.
	 */
	private long time;// 登录时间
	/**
	 * Kept as a number rather than a date string; the code that sets it decides how the day is
	 * encoded.
	 */
	private long tradingday;// 交易日
	private String user_userid;// 用户ID
	private String user_name;
	private String user_nickname;
	private String user_email;
	private String user_areacode;
	private String user_mobile;
	/**
	 * A plain int with no mapping to named values here; it is 0 after the no-argument constructor.
	 */
	private int user_gender;
	private String user_birthdate;
	private String user_location;
	private String user_signature;
	/**
	 * Logout writes a marker string instead of removing the row, so a logged-out row keeps its
	 * profile and server fields. Any current-user lookup therefore has to test for both null and
	 * that marker.
	 */
	private String user_token;// 登录token，退出登录为 "logout"
	private String user_avatar;
	private String extJson;// 登录返回的 third

	/**
	 * Leaves every reference field null and every numeric field 0.
	 */
	public DBUserEntity() {
	}

	/**
	 * Arguments are assigned positionally in field order. Most are Strings, so swapping two of
	 * them still compiles and silently stores values in the wrong fields.
	 */
	public DBUserEntity(Long id, String config_domain, long config_port, String config_serverip, String secretary_avatar, String secretary_userid, long time, long tradingday, String user_userid, String user_name, String user_nickname, String user_email, String user_areacode, String user_mobile, int user_gender, String user_birthdate, String user_location, String user_signature, String user_token, String user_avatar, String extJson) {
		this.id = id;
		this.config_domain = config_domain;
		this.config_port = config_port;
		this.config_serverip = config_serverip;
		this.secretary_avatar = secretary_avatar;
		this.secretary_userid = secretary_userid;
		this.time = time;
		this.tradingday = tradingday;
		this.user_userid = user_userid;
		this.user_name = user_name;
		this.user_nickname = user_nickname;
		this.user_email = user_email;
		this.user_areacode = user_areacode;
		this.user_mobile = user_mobile;
		this.user_gender = user_gender;
		this.user_birthdate = user_birthdate;
		this.user_location = user_location;
		this.user_signature = user_signature;
		this.user_token = user_token;
		this.user_avatar = user_avatar;
		this.extJson = extJson;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getConfig_domain() {
		return config_domain;
	}

	public void setConfig_domain(String config_domain) {
		this.config_domain = config_domain;
	}

	public long getConfig_port() {
		return config_port;
	}

	public void setConfig_port(long config_port) {
		this.config_port = config_port;
	}

	public String getConfig_serverip() {
		return config_serverip;
	}

	public void setConfig_serverip(String config_serverip) {
		this.config_serverip = config_serverip;
	}

	public String getSecretary_avatar() {
		return secretary_avatar;
	}

	public void setSecretary_avatar(String secretary_avatar) {
		this.secretary_avatar = secretary_avatar;
	}

	public String getSecretary_userid() {
		return secretary_userid;
	}

	public void setSecretary_userid(String secretary_userid) {
		this.secretary_userid = secretary_userid;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public long getTradingday() {
		return tradingday;
	}

	public void setTradingday(long tradingday) {
		this.tradingday = tradingday;
	}

	public String getUser_userid() {
		return user_userid;
	}

	public void setUser_userid(String user_userid) {
		this.user_userid = user_userid;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getUser_nickname() {
		return user_nickname;
	}

	public void setUser_nickname(String user_nickname) {
		this.user_nickname = user_nickname;
	}

	public String getUser_email() {
		return user_email;
	}

	public void setUser_email(String user_email) {
		this.user_email = user_email;
	}

	public String getUser_areacode() {
		return user_areacode;
	}

	public void setUser_areacode(String user_areacode) {
		this.user_areacode = user_areacode;
	}

	public String getUser_mobile() {
		return user_mobile;
	}

	public void setUser_mobile(String user_mobile) {
		this.user_mobile = user_mobile;
	}

	public int getUser_gender() {
		return user_gender;
	}

	public void setUser_gender(int user_gender) {
		this.user_gender = user_gender;
	}

	public String getUser_birthdate() {
		return user_birthdate;
	}

	public void setUser_birthdate(String user_birthdate) {
		this.user_birthdate = user_birthdate;
	}

	public String getUser_location() {
		return user_location;
	}

	public void setUser_location(String user_location) {
		this.user_location = user_location;
	}

	public String getUser_signature() {
		return user_signature;
	}

	public void setUser_signature(String user_signature) {
		this.user_signature = user_signature;
	}

	public String getUser_token() {
		return user_token;
	}

	public void setUser_token(String user_token) {
		this.user_token = user_token;
	}

	public String getUser_avatar() {
		return user_avatar;
	}

	public void setUser_avatar(String user_avatar) {
		this.user_avatar = user_avatar;
	}

	public String getExtJson() {
		return extJson;
	}

	public void setExtJson(String extJson) {
		this.extJson = extJson;
	}
}
