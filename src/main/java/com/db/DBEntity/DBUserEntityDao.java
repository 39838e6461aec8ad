/*
 * Maps DBUserEntity objects to and from rows of the DBUSER_ENTITY SQLite table for the greenDAO
 * AbstractDao base class. The Properties ordinals, the column order in createTable, the bind
 * indexes in both bindValues overloads and the cursor offsets in readEntity all follow the same
 * sequence of 21 columns, so a column that is added or moved must be changed in every one of them
 * together. On insert the base class binds values through bindValues and then calls
 * updateKeyAfterInsert to copy the new row id back into the entity. When loading rows it calls
 * readKey and readEntity with the offset where this table's columns start in the cursor.
 */
package com.db.DBEntity;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "DBUSER_ENTITY".
 */
public class DBUserEntityDao extends AbstractDao<DBUserEntity, Long> {

    /**
     * Table name used by the base class and by queries; it has to match the quoted name in
     * createTable and dropTable.
     */
    public static final String TABLENAME = "DBUSER_ENTITY";

    /**
     * Properties of entity DBUserEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal is the zero-based column position that readEntity adds to its offset, and
         * bindValues binds that column at ordinal plus one because statement parameters start at
         * 1; Id is the only primary-key property and maps to the _id column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Config_domain = new Property(1, String.class, "config_domain", false, "CONFIG_DOMAIN");
        public final static Property Config_port = new Property(2, long.class, "config_port", false, "CONFIG_PORT");
        public final static Property Config_serverip = new Property(3, String.class, "config_serverip", false, "CONFIG_SERVERIP");
        public final static Property Secretary_avatar = new Property(4, String.class, "secretary_avatar", false, "SECRETARY_AVATAR");
        public final static Property Secretary_userid = new Property(5, String.class, "secretary_userid", false, "SECRETARY_USERID");
        public final static Property Time = new Property(6, long.class, "time", false, "TIME");
        public final static Property Tradingday = new Property(7, long.class, "tradingday", false, "TRADINGDAY");
        /**
         * user_userid is the only text column declared NOT NULL, and createTable puts a unique
         * index on it, so every stored row needs a distinct non-null user id.
         */
        public final static Property User_userid = new Property(8, String.class, "user_userid", false, "USER_USERID");
        public final static Property User_name = new Property(9, String.class, "user_name", false, "USER_NAME");
        public final static Property User_nickname = new Property(10, String.class, "user_nickname", false, "USER_NICKNAME");
        public final static Property User_email = new Property(11, String.class, "user_email", false, "USER_EMAIL");
        public final static Property User_areacode = new Property(12, String.class, "user_areacode", false, "USER_AREACODE");
        public final static Property User_mobile = new Property(13, String.class, "user_mobile", false, "USER_MOBILE");
        public final static Property User_gender = new Property(14, int.class, "user_gender", false, "USER_GENDER");
        public final static Property User_birthdate = new Property(15, String.class, "user_birthdate", false, "USER_BIRTHDATE");
        public final static Property User_location = new Property(16, String.class, "user_location", false, "USER_LOCATION");
        public final static Property User_signature = new Property(17, String.class, "user_signature", false, "USER_SIGNATURE");
        public final static Property User_token = new Property(18, String.class, "user_token", false, "USER_TOKEN");
        public final static Property User_avatar = new Property(19, String.class, "user_avatar", false, "USER_AVATAR");
        public final static Property ExtJson = new Property(20, String.class, "extJson", false, "EXT_JSON");
    }


    /**
     * Builds a DAO from its config alone, with no DaoSession attached.
     */
    public DBUserEntityDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Same as the config-only constructor, but also ties this DAO to the given session.
     */
    public DBUserEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The same prefix goes on both the CREATE TABLE and the CREATE UNIQUE INDEX, so with
        // ifNotExists true a second call changes nothing, while with false it fails once the table
        // exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is INTEGER PRIMARY KEY AUTOINCREMENT, so a row inserted with no id bound gets a
        // fresh rowid that SQLite does not reuse; the numeric columns and USER_USERID are NOT
        // NULL, matching the primitive fields and the unconditional bind of the user id in
        // bindValues.
        db.execSQL("CREATE TABLE " + constraint + "\"DBUSER_ENTITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"CONFIG_DOMAIN\" TEXT," + // 1: config_domain
                "\"CONFIG_PORT\" INTEGER NOT NULL ," + // 2: config_port
                "\"CONFIG_SERVERIP\" TEXT," + // 3: config_serverip
                "\"SECRETARY_AVATAR\" TEXT," + // 4: secretary_avatar
                "\"SECRETARY_USERID\" TEXT," + // 5: secretary_userid
                "\"TIME\" INTEGER NOT NULL ," + // 6: time
                "\"TRADINGDAY\" INTEGER NOT NULL ," + // 7: tradingday
                "\"USER_USERID\" TEXT NOT NULL ," + // 8: user_userid
                "\"USER_NAME\" TEXT," + // 9: user_name
                "\"USER_NICKNAME\" TEXT," + // 10: user_nickname
                "\"USER_EMAIL\" TEXT," + // 11: user_email
                "\"USER_AREACODE\" TEXT," + // 12: user_areacode
                "\"USER_MOBILE\" TEXT," + // 13: user_mobile
                "\"USER_GENDER\" INTEGER NOT NULL ," + // 14: user_gender
                "\"USER_BIRTHDATE\" TEXT," + // 15: user_birthdate
                "\"USER_LOCATION\" TEXT," + // 16: user_location
                "\"USER_SIGNATURE\" TEXT," + // 17: user_signature
                "\"USER_TOKEN\" TEXT," + // 18: user_token
                "\"USER_AVATAR\" TEXT," + // 19: user_avatar
                "\"EXT_JSON\" TEXT);"); // 20: extJson
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_DBUSER_ENTITY_USER_USERID" +
                " ON DBUSER_ENTITY (\"USER_USERID\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // In SQLite, dropping the table also removes IDX_DBUSER_ENTITY_USER_USERID, so no separate
        // index drop is needed; ifExists turns a missing table into a no-op rather than an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DBUSER_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DBUserEntity entity) {
        // Clearing first matters because a statement may be reused for several entities: a
        // nullable field skipped below must end up NULL rather than keep the value bound for the
        // previous entity.
        stmt.clearBindings();
 
        // A null id leaves parameter 1 NULL, so the AUTOINCREMENT key assigns the id; a non-null
        // id is stored as is, e.g. 5 targets the row with _id 5.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String config_domain = entity.getConfig_domain();
        if (config_domain != null) {
            stmt.bindString(2, config_domain);
        }
        // The primitive fields (config_port, time, tradingday, user_gender) cannot be null, so
        // they are bound without a check, matching their NOT NULL columns.
        stmt.bindLong(3, entity.getConfig_port());
 
        String config_serverip = entity.getConfig_serverip();
        if (config_serverip != null) {
            stmt.bindString(4, config_serverip);
        }
 
        String secretary_avatar = entity.getSecretary_avatar();
        if (secretary_avatar != null) {
            stmt.bindString(5, secretary_avatar);
        }
 
        String secretary_userid = entity.getSecretary_userid();
        if (secretary_userid != null) {
            stmt.bindString(6, secretary_userid);
        }
        stmt.bindLong(7, entity.getTime());
        stmt.bindLong(8, entity.getTradingday());
        // Bound with no null check, so callers must set user_userid before any insert or update;
        // the value also has to differ from every other row's because of the unique index.
        stmt.bindString(9, entity.getUser_userid());
 
        String user_name = entity.getUser_name();
        if (user_name != null) {
            stmt.bindString(10, user_name);
        }
 
        String user_nickname = entity.getUser_nickname();
        if (user_nickname != null) {
            stmt.bindString(11, user_nickname);
        }
 
        String user_email = entity.getUser_email();
        if (user_email != null) {
            stmt.bindString(12, user_email);
        }
 
        String user_areacode = entity.getUser_areacode();
        if (user_areacode != null) {
            stmt.bindString(13, user_areacode);
        }
 
        String user_mobile = entity.getUser_mobile();
        if (user_mobile != null) {
            stmt.bindString(14, user_mobile);
        }
        stmt.bindLong(15, entity.getUser_gender());
 
        String user_birthdate = entity.getUser_birthdate();
        if (user_birthdate != null) {
            stmt.bindString(16, user_birthdate);
        }
 
        String user_location = entity.getUser_location();
        if (user_location != null) {
            stmt.bindString(17, user_location);
        }
 
        String user_signature = entity.getUser_signature();
        if (user_signature != null) {
            stmt.bindString(18, user_signature);
        }
 
        String user_token = entity.getUser_token();
        if (user_token != null) {
            stmt.bindString(19, user_token);
        }
 
        String user_avatar = entity.getUser_avatar();
        if (user_avatar != null) {
            stmt.bindString(20, user_avatar);
        }
 
        String extJson = entity.getExtJson();
        if (extJson != null) {
            stmt.bindString(21, extJson);
        }
    }

    /**
     * Same binding as the DatabaseStatement overload, for the platform SQLiteStatement; the two
     * must be kept identical or rows written through one path would differ from rows written
     * through the other.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, DBUserEntity entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String config_domain = entity.getConfig_domain();
        if (config_domain != null) {
            stmt.bindString(2, config_domain);
        }
        stmt.bindLong(3, entity.getConfig_port());
 
        String config_serverip = entity.getConfig_serverip();
        if (config_serverip != null) {
            stmt.bindString(4, config_serverip);
        }
 
        String secretary_avatar = entity.getSecretary_avatar();
        if (secretary_avatar != null) {
            stmt.bindString(5, secretary_avatar);
        }
 
        String secretary_userid = entity.getSecretary_userid();
        if (secretary_userid != null) {
            stmt.bindString(6, secretary_userid);
        }
        stmt.bindLong(7, entity.getTime());
        stmt.bindLong(8, entity.getTradingday());
        stmt.bindString(9, entity.getUser_userid());
 
        String user_name = entity.getUser_name();
        if (user_name != null) {
            stmt.bindString(10, user_name);
        }
 
        String user_nickname = entity.getUser_nickname();
        if (user_nickname != null) {
            stmt.bindString(11, user_nickname);
        }
 
        String user_email = entity.getUser_email();
        if (user_email != null) {
            stmt.bindString(12, user_email);
        }
 
        String user_areacode = entity.getUser_areacode();
        if (user_areacode != null) {
            stmt.bindString(13, user_areacode);
        }
 
        String user_mobile = entity.getUser_mobile();
        if (user_mobile != null) {
            stmt.bindString(14, user_mobile);
        }
        stmt.bindLong(15, entity.getUser_gender());
 
        String user_birthdate = entity.getUser_birthdate();
        if (user_birthdate != null) {
            stmt.bindString(16, user_birthdate);
        }
 
        String user_location = entity.getUser_location();
        if (user_location != null) {
            stmt.bindString(17, user_location);
        }
 
        String user_signature = entity.getUser_signature();
        if (user_signature != null) {
            stmt.bindString(18, user_signature);
        }
 
        String user_token = entity.getUser_token();
        if (user_token != null) {
            stmt.bindString(19, user_token);
        }
 
        String user_avatar = entity.getUser_avatar();
        if (user_avatar != null) {
            stmt.bindString(20, user_avatar);
        }
 
        String extJson = entity.getExtJson();
        if (extJson != null) {
            stmt.bindString(21, extJson);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the _id column at the given offset; isNull is checked before getLong so that
        // a NULL key comes back as null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DBUserEntity readEntity(Cursor cursor, int offset) {
        // Builds a new entity from 21 consecutive columns starting at offset: with offset 0, id
        // comes from column 0 and extJson from column 20, and with offset 21 (this table placed
        // after another 21-column one) they come from columns 21 and 41. Nullable columns go
        // through isNull so NULL becomes null, while the NOT NULL columns are read directly.
        DBUserEntity entity = new DBUserEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // config_domain
            cursor.getLong(offset + 2), // config_port
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // config_serverip
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // secretary_avatar
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // secretary_userid
            cursor.getLong(offset + 6), // time
            cursor.getLong(offset + 7), // tradingday
            cursor.getString(offset + 8), // user_userid
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // user_name
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // user_nickname
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // user_email
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // user_areacode
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // user_mobile
            cursor.getInt(offset + 14), // user_gender
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // user_birthdate
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // user_location
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // user_signature
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // user_token
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // user_avatar
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20) // extJson
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DBUserEntity entity, int offset) {
        // Fills an existing entity in place with the same column mapping as the constructor-based
        // readEntity, overwriting every field including the id.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setConfig_domain(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setConfig_port(cursor.getLong(offset + 2));
        entity.setConfig_serverip(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSecretary_avatar(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSecretary_userid(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setTime(cursor.getLong(offset + 6));
        entity.setTradingday(cursor.getLong(offset + 7));
        // No isNull check here: the column is NOT NULL, so a stored row always has a user id.
        entity.setUser_userid(cursor.getString(offset + 8));
        entity.setUser_name(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setUser_nickname(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setUser_email(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setUser_areacode(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setUser_mobile(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setUser_gender(cursor.getInt(offset + 14));
        entity.setUser_birthdate(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setUser_location(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setUser_signature(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setUser_token(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setUser_avatar(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setExtJson(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(DBUserEntity entity, long rowId) {
        // Copies the rowid SQLite assigned into the entity, so an entity inserted with a null id
        // and given rowId 12 ends with id 12 and can then be updated or deleted by key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(DBUserEntity entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(DBUserEntity entity) {
        // An entity has a key only when its id is set; unlike getKey this dereferences the entity,
        // so it must not be null.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Tells the base class that entities of this type are mutable; the in-place readEntity and
        // updateKeyAfterInsert both write through setters.
        return true;
    }
    
}
