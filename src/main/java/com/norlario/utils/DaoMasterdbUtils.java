/*
 * Lazily opens two greenDAO databases and caches one session for each: one named after the current
 * user's id, and one shared under a fixed name. Both getters use double-checked creation under the
 * same lock. releaseDaoSession closes and drops only the per-user session, so the next
 * getDaoSession call reopens it, possibly for another user.
 */
package com.norlario.utils;

import android.content.Context;

import com.norlario.DBEntity.DaoMaster;
import com.norlario.DBEntity.DaoSession;
import com.db.DBClient;

import org.greenrobot.greendao.database.Database;

public class DaoMasterdbUtils {
	private static DaoSession daoSession;
	private static DaoSession daoSessionInstance;
	public static final boolean ENCRYPTED = false;
	private static final String ALL_MARKET_SYMBOLS = "all_market_symbols";

	private static void intoDB(Context context) {
		DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context,
				"sample-convenient-db" + "-" + DBClient.getInstance().getCurrentUser().getUserId());
		Database db = helper.getWritableDb();
		daoSession = new DaoMaster(db).newSession();
	}

	public static DaoSession getDaoSession(Context context) {
		if (daoSession == null) {
			synchronized (DaoSession.class) {
				if (daoSession == null) {
					intoDB(context);
				}
			}
		}
		return daoSession;
	}

	private static void intoInstanceDB(Context context) {
		DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context,
				"sample-convenient-db" + "-" + ALL_MARKET_SYMBOLS);
		Database db = helper.getWritableDb();
		daoSessionInstance = new DaoMaster(db).newSession();
	}

	public static DaoSession getInstanceDaoSession(Context context) {
		if (daoSessionInstance == null) {
			synchronized (DaoSession.class) {
				if (daoSessionInstance == null) {
					intoInstanceDB(context);
				}
			}
		}
		return daoSessionInstance;
	}

	public static void releaseDaoSession() {
		if (daoSession != null) {
			synchronized (DaoSession.class) {
				if (daoSession != null) {
					daoSession.getDatabase().close();
				}
				// Nulling the field makes the next getDaoSession build a fresh session instead of
				// returning the closed one.
				daoSession = null;
			}
		}
	}
}
