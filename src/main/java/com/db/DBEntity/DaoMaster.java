/*
 * Owns the schema of the 15 tables in this package: it creates or drops them all, opens the SQLite
 * database at schema version 1 and hands out DaoSession objects. A DaoMaster is built on an open
 * Database and registers every DAO class, so the base class holds one config per DAO. newSession
 * then passes those configs and the chosen identity scope to a new DaoSession. The open helpers
 * create the tables on a fresh database, and DevOpenHelper rebuilds them empty when the stored
 * version is lower.
 */
package com.db.DBEntity;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class DaoMaster extends AbstractDaoMaster{
	/**
	 * Version handed to the open helpers; raising it makes DevOpenHelper drop and recreate every
	 * table on existing databases, losing their rows.
	 */
	public static final int SCHEMA_VERSION = 1;

	/**
	 * Creates the 15 tables, each DAO also creating its own indexes; ifNotExists applies to every
	 * statement.
	 */
	public static void createAllTables(Database db, boolean ifNotExists) {
		ChatConversationEntityDao.createTable(db, ifNotExists);
		ChatMessgaeChartEntityDao.createTable(db, ifNotExists);
		ChatMessgaeEntityDao.createTable(db, ifNotExists);
		ChatMessgaeFileAudioEntityDao.createTable(db, ifNotExists);
		ChatMessgaeFileEntityDao.createTable(db, ifNotExists);
		ChatMessgaeFileFileEntityDao.createTable(db, ifNotExists);
		ChatMessgaeFileImageEntityDao.createTable(db, ifNotExists);
		ChatMessgaeFileLocationEntityDao.createTable(db, ifNotExists);
		ChatMessgaeFileVideoEntityDao.createTable(db, ifNotExists);
		DBUserEntityDao.createTable(db, ifNotExists);
		FriendsEntityDao.createTable(db, ifNotExists);
		MyFriendsEntityDao.createTable(db, ifNotExists);
		RentTipEntityDao.createTable(db, ifNotExists);
		RoomInfoEntityDao.createTable(db, ifNotExists);
		RoomUsersEntityDao.createTable(db, ifNotExists);
	}

	/**
	 * Drops the same 15 tables; their indexes go with them.
	 */
	public static void dropAllTables(Database db, boolean ifExists) {
		ChatConversationEntityDao.dropTable(db, ifExists);
		ChatMessgaeChartEntityDao.dropTable(db, ifExists);
		ChatMessgaeEntityDao.dropTable(db, ifExists);
		ChatMessgaeFileAudioEntityDao.dropTable(db, ifExists);
		ChatMessgaeFileEntityDao.dropTable(db, ifExists);
		ChatMessgaeFileFileEntityDao.dropTable(db, ifExists);
		ChatMessgaeFileImageEntityDao.dropTable(db, ifExists);
		ChatMessgaeFileLocationEntityDao.dropTable(db, ifExists);
		ChatMessgaeFileVideoEntityDao.dropTable(db, ifExists);
		DBUserEntityDao.dropTable(db, ifExists);
		FriendsEntityDao.dropTable(db, ifExists);
		MyFriendsEntityDao.dropTable(db, ifExists);
		RentTipEntityDao.dropTable(db, ifExists);
		RoomInfoEntityDao.dropTable(db, ifExists);
		RoomUsersEntityDao.dropTable(db, ifExists);
	}

	/**
	 * Opens or creates the named database through DevOpenHelper, which wipes data on a schema
	 * version increase, and returns a session with the default Session identity scope.
	 */
	public static DaoSession newDevSession(Context context, String name) {
		Database db = new DevOpenHelper(context, name).getWritableDb();
		DaoMaster devMaster = new DaoMaster(db);
		return devMaster.newSession();
	}

	/**
	 * Creates all tables on first open but leaves onUpgrade to subclasses.
	 */
	public static abstract class OpenHelper extends DatabaseOpenHelper {
		public OpenHelper(Context context, String name) {
			super(context, name, SCHEMA_VERSION);
		}

		public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
			super(context, name, factory, SCHEMA_VERSION);
		}

		@Override
		public void onCreate(Database db) {
			Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
			// ifNotExists is false because onCreate runs on a database that has no tables yet; a
			// table that already exists would make it fail rather than be skipped.
			createAllTables(db, false);
		}
	}

	/**
	 * Upgrade policy that keeps no data: a version increase removes all tables and recreates them
	 * empty.
	 */
	public static class DevOpenHelper extends OpenHelper {
		public DevOpenHelper(Context context, String name) {
			super(context, name);
		}

		public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
			super(context, name, factory);
		}

		@Override
		public void onUpgrade(Database db, int oldVersion, int newVersion) {
			Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
			// ifExists is true so that a table missing from the older database does not abort the
			// drop before onCreate rebuilds everything.
			dropAllTables(db, true);
			onCreate(db);
		}
	}

	public DaoMaster(SQLiteDatabase db) {
		// Wraps the platform database in greenDAO's StandardDatabase so both constructors share
		// one path.
		this(new StandardDatabase(db));
	}

	/**
	 * Each registered DAO class gets a config in daoConfigMap; a DAO not registered here is absent
	 * from that map and so from every DaoSession.
	 */
	public DaoMaster(Database db) {
		super(db, SCHEMA_VERSION);
		registerDaoClass(ChatConversationEntityDao.class);
		registerDaoClass(ChatMessgaeChartEntityDao.class);
		registerDaoClass(ChatMessgaeEntityDao.class);
		registerDaoClass(ChatMessgaeFileAudioEntityDao.class);
		registerDaoClass(ChatMessgaeFileEntityDao.class);
		registerDaoClass(ChatMessgaeFileFileEntityDao.class);
		registerDaoClass(ChatMessgaeFileImageEntityDao.class);
		registerDaoClass(ChatMessgaeFileLocationEntityDao.class);
		registerDaoClass(ChatMessgaeFileVideoEntityDao.class);
		registerDaoClass(DBUserEntityDao.class);
		registerDaoClass(FriendsEntityDao.class);
		registerDaoClass(MyFriendsEntityDao.class);
		registerDaoClass(RentTipEntityDao.class);
		registerDaoClass(RoomInfoEntityDao.class);
		registerDaoClass(RoomUsersEntityDao.class);
	}

	@Override
	public DaoSession newSession() {
		// The Session identity scope lets entities loaded within one session be cached and reused
		// for the same key.
		return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
	}

	@Override
	public DaoSession newSession(IdentityScopeType type) {
		// Lets the caller pick the scope, e.g. IdentityScopeType.None to get fresh objects on
		// every load.
		return new DaoSession(db, type, daoConfigMap);
	}
}
