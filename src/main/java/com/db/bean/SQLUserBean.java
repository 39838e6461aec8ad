/*
 * Plain mutable holder that groups a User, a Third, an XMPPConfig and a Secretary with a
 * trading-day integer and a long time value. It has no logic, so every getter returns exactly what
 * the matching setter last stored. Object fields left unset stay null and the numeric ones stay
 * zero.
 */
package com.db.bean;

import com.db.bean.im.Secretary;
import com.db.bean.im.Third;
import com.db.bean.im.User;
import com.db.bean.im.XMPPConfig;

public class SQLUserBean {
	private User user;
	private Third third;
	private XMPPConfig config;
	private int tradingday;
	private long time;
	private Secretary secretary;

	public XMPPConfig getConfig() {
		return config;
	}

	public Secretary getSecretary() {
		return secretary;
	}

	public Third getThird() {
		return third;
	}

	public long getTime() {
		return time;
	}

	public int getTradingday() {
		return tradingday;
	}

	public User getUser() {
		return user;
	}

	public void setConfig(XMPPConfig config) {
		this.config = config;
	}

	public void setSecretary(Secretary secretary) {
		this.secretary = secretary;
	}

	public void setThird(Third third) {
		this.third = third;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void setTradingday(int tradingday) {
		this.tradingday = tradingday;
	}

	public void setUser(User user) {
		this.user = user;
	}

}
