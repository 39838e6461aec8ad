/*
 * Creates, drops and opens the app's greenDAO schema, which registers one DAO, RentTipEntityDao.
 * OpenHelper creates the tables when the database is new, and DevOpenHelper rebuilds them on a
 * version change. A DaoMaster built on an open database hands out DaoSessions that share its DAO
 * configuration.
 */
package com.norlario.DBEntity;

import android.content.Context;
import android.util.Log;

import com.db.DBEntity.RentTipEntityDao;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of the app's own database: the single RENT_TIP_ENTITY table (search history of
 * ChoiceAddressActivity), served by com.db's RentTipEntityDao.
 */
public class DaoMaster extends AbstractDaoMaster {
	/**
	 * It is given to the open helper, so raising it makes existing databases go through onUpgrade.
	 */
	public static final int SCHEMA_VERSION = 1;

	public static void createAllTables(Database db, boolean ifNotExists) {
		RentTipEntityDao.createTable(db, ifNotExists);
	}

	public static void dropAllTables(Database db, boolean ifExists) {
		RentTipEntityDao.dropTable(db, ifExists);
	}

	public static abstract class OpenHelper extends DatabaseOpenHelper {
		public OpenHelper(Context context, String name) {
			super(context, name, SCHEMA_VERSION);
		}

		@Override
		public void onCreate(Database db) {
			Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
			createAllTables(db, false);
		}
	}

	public static class DevOpenHelper extends OpenHelper {
		public DevOpenHelper(Context context, String name) {
			super(context, name);
		}

		@Override
		public void onUpgrade(Database db, int oldVersion, int newVersion) {
			Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
			// Dropping the tables loses every stored row; onCreate then recreates them empty.
			dropAllTables(db, true);
			onCreate(db);
		}
	}

	public DaoMaster(Database db) {
		super(db, SCHEMA_VERSION);
		registerDaoClass(RentTipEntityDao.class);
	}

	@Override
	public DaoSession newSession() {
		// The default session uses a session-wide identity scope, so an entity loaded twice in one
		// session is the same object.
		return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
	}

	@Override
	public DaoSession newSession(IdentityScopeType type) {
		return new DaoSession(db, type, daoConfigMap);
	}
}
