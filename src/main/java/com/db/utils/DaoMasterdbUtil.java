/*
 * Provides lazily opened greenDAO sessions over two SQLite databases: a shared user-info database
 * and an XMPP database whose name carries the signed-in user's id. Opening, reopening and release
 * all happen under a lock on DaoSession.class, and the XMPP getter reopens whenever the open
 * database no longer matches the current user.
 */
package com.db.utils;

import android.content.Context;

import com.db.DBClient;
import com.db.DBEntity.DaoMaster;
import com.db.DBEntity.DaoSession;
import com.db.DBEntity.MyFriendsEntity;
import com.db.DBEntity.MyFriendsEntityDao;
import com.db.DBEntity.RoomInfoEntity;
import com.db.DBEntity.RoomInfoEntityDao;
import com.db.DBOptions;

import org.greenrobot.greendao.database.Database;

public class DaoMasterdbUtil {

	private static final String ALL_MARKET_SYMBOLS = "all_market_symbols";

	public static final boolean ENCRYPTED = false;
	private static DaoSession daoSession;
	private static DaoSession daoSessionUser;
	private static DaoSession daoSessionXMPP;
	private static DaoSession daoSessionInstance;

	public static DaoSession getInstanceUser() {
		// Double-checked so the lock is only taken until the first session exists.
		if (daoSessionUser == null) {
			synchronized (DaoSession.class) {
				if (daoSessionUser == null) {
					intoDBUser();
				}
			}
		}
		return daoSessionUser;
	}


	public static DaoSession getInstanceXMPP() {
		synchronized (DaoSession.class)
		{
			// Switches databases on a user change: if the open database's string form does not
			// contain the current user's id, a database for that user is opened in its place.
			if (daoSessionXMPP == null || (DBClient.getInstance().getCurrentUser()!=null && !daoSessionXMPP.getDatabase().getRawDatabase().toString().contains(DBClient.getInstance().getCurrentUser().getUserId())))
			{
				intoDBXMPP();
			}
		}
		return daoSessionXMPP;
	}

	public static MyFriendsEntity getMyFriendsEntity(Context mContext,String userId){
		// The id is first mapped through XmppConnectionManager.getUserId; greenDAO's unique()
		// returns null with no match and throws when several rows match.
		MyFriendsEntity unique = DaoMasterdbUtil.getInstanceXMPP().getMyFriendsEntityDao().queryBuilder().where(MyFriendsEntityDao.Properties.Userid.eq(XmppConnectionManager.getInstance().getUserId(userId))).build().unique();
		return unique;
	}
	
	public static RoomInfoEntity getRoomInfoEntity(Context mContext,String roomId){
		RoomInfoEntity unique = DaoMasterdbUtil.getInstanceXMPP().getRoomInfoEntityDao().queryBuilder().where(RoomInfoEntityDao.Properties.RoomId.eq(XmppConnectionManager.getInstance().getUserId(roomId))).build().unique();
		return unique;
	}


	/** 初始化 USER 数据库 */
	private static void intoDBUser() {
		DaoMaster.DevOpenHelper devOpenHelper = new DaoMaster.DevOpenHelper(DBOptions.getContext(), "dingbull-sdk-user-info-db");
		Database db = devOpenHelper.getWritableDb();
		daoSessionUser = new DaoMaster(db).newSession();
	}

	/** 初始化 XMPP 数据库 */
	private static void intoDBXMPP() {
		DaoMaster.DevOpenHelper devOpenHelper = new DaoMaster.DevOpenHelper(DBOptions.getContext(), "dingbull-sdk-xmpp-db-"+ AppUtils.getInstance().getCurrentUser().getUser_userid());
		// The previous XMPP session's database is closed before the new one is opened.
		closeSession(daoSessionXMPP);
		Database db = devOpenHelper.getWritableDb();
		daoSessionXMPP = new DaoMaster(db).newSession();
	}

	/**
	 * 释放
	 */
	public static void releaseDaoSession() {
		synchronized (DaoSession.class) {
			// The next getter call reopens whichever database it needs.
			daoSession = null;
			closeSession(daoSessionUser);
			daoSessionUser = null;
			closeSession(daoSessionXMPP);
			daoSessionXMPP = null;
		}
	}

	private static void closeSession(DaoSession session) {
		if (session != null) {
			session.getDatabase().close();
		}
	}
}
