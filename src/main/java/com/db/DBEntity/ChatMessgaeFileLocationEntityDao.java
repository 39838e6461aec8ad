/*
 * Maps location attachment entities to and from one SQLite table through greenDAO. createTable and
 * dropTable manage the schema. The two bindValues overloads copy an entity into a prepared
 * statement's 1-based parameters for insert and update. readKey and the readEntity overloads copy
 * a cursor row back, using 0-based columns counted from a given offset. The key is the
 * autoincrement _id in column 1, behind MESSAGE_ID, so every key read uses offset + 1.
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
 * DAO for table "CHAT_MESSGAE_FILE_LOCATION_ENTITY".
*/
public class ChatMessgaeFileLocationEntityDao extends AbstractDao<ChatMessgaeFileLocationEntity, Long> {

    public static final String TABLENAME = "CHAT_MESSGAE_FILE_LOCATION_ENTITY";

    /**
     * Properties of entity ChatMessgaeFileLocationEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property's first argument is its column index. That column is bound as statement
         * parameter index + 1 and read from cursor column offset + index. Reordering these means
         * changing createTable, both bindValues and both readEntity methods together.
         */
        public final static Property MessageId = new Property(0, String.class, "messageId", false, "MESSAGE_ID");
        public final static Property Id = new Property(1, Long.class, "id", true, "_id");
        public final static Property FileImagePath = new Property(2, String.class, "fileImagePath", false, "FILE_IMAGE_PATH");
        public final static Property FileImageUrl = new Property(3, String.class, "fileImageUrl", false, "FILE_IMAGE_URL");
        public final static Property Width = new Property(4, int.class, "width", false, "WIDTH");
        public final static Property Height = new Property(5, int.class, "height", false, "HEIGHT");
        public final static Property Latitude = new Property(6, double.class, "latitude", false, "LATITUDE");
        public final static Property Longitude = new Property(7, double.class, "longitude", false, "LONGITUDE");
        public final static Property Name = new Property(8, String.class, "name", false, "NAME");
        public final static Property Address = new Property(9, String.class, "address", false, "ADDRESS");
    }


    public ChatMessgaeFileLocationEntityDao(DaoConfig config) {
        super(config);
    }
    
    public ChatMessgaeFileLocationEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The same prefix goes on both the table and the index statement. With ifNotExists set,
        // running this against an existing schema does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Width, height, latitude and longitude are NOT NULL because they come from Java
        // primitives and always carry a value; the text columns accept NULL. The unique MESSAGE_ID
        // index that follows allows one row per message, so a plain insert with an existing
        // messageId fails with a constraint error.
        db.execSQL("CREATE TABLE " + constraint + "\"CHAT_MESSGAE_FILE_LOCATION_ENTITY\" (" + //
                "\"MESSAGE_ID\" TEXT NOT NULL ," + // 0: messageId
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 1: id
                "\"FILE_IMAGE_PATH\" TEXT," + // 2: fileImagePath
                "\"FILE_IMAGE_URL\" TEXT," + // 3: fileImageUrl
                "\"WIDTH\" INTEGER NOT NULL ," + // 4: width
                "\"HEIGHT\" INTEGER NOT NULL ," + // 5: height
                "\"LATITUDE\" REAL NOT NULL ," + // 6: latitude
                "\"LONGITUDE\" REAL NOT NULL ," + // 7: longitude
                "\"NAME\" TEXT," + // 8: name
                "\"ADDRESS\" TEXT);"); // 9: address
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_CHAT_MESSGAE_FILE_LOCATION_ENTITY_MESSAGE_ID ON CHAT_MESSGAE_FILE_LOCATION_ENTITY" +
                " (\"MESSAGE_ID\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Only the table is named; SQLite drops the table's indexes along with it.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CHAT_MESSGAE_FILE_LOCATION_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ChatMessgaeFileLocationEntity entity) {
        // Statements are reused across rows, so earlier bindings are cleared first. A parameter
        // that is then skipped for a null value stays unbound, and SQLite stores NULL.
        stmt.clearBindings();
 
        // Bound without a null check, so messageId must be set before insert. Android's bindString
        // rejects null, and the column is NOT NULL anyway.
        stmt.bindString(1, entity.getMessageId());
 
        Long id = entity.getId();
        // A null id leaves _id unbound, so AUTOINCREMENT assigns the next row id and
        // updateKeyAfterInsert copies it onto the entity.
        if (id != null) {
            stmt.bindLong(2, id);
        }
 
        String fileImagePath = entity.getFileImagePath();
        if (fileImagePath != null) {
            stmt.bindString(3, fileImagePath);
        }
 
        String fileImageUrl = entity.getFileImageUrl();
        if (fileImageUrl != null) {
            stmt.bindString(4, fileImageUrl);
        }
        // Primitives are bound unconditionally. An unset width or height is stored as 0, and an
        // unset latitude or longitude as 0.0.
        stmt.bindLong(5, entity.getWidth());
        stmt.bindLong(6, entity.getHeight());
        stmt.bindDouble(7, entity.getLatitude());
        stmt.bindDouble(8, entity.getLongitude());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(9, name);
        }
 
        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(10, address);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ChatMessgaeFileLocationEntity entity) {
        // Same binding as the DatabaseStatement overload, for the raw Android statement type. Keep
        // both in step with the column order.
        stmt.clearBindings();
 
        stmt.bindString(1, entity.getMessageId());
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(2, id);
        }
 
        String fileImagePath = entity.getFileImagePath();
        if (fileImagePath != null) {
            stmt.bindString(3, fileImagePath);
        }
 
        String fileImageUrl = entity.getFileImageUrl();
        if (fileImageUrl != null) {
            stmt.bindString(4, fileImageUrl);
        }
        stmt.bindLong(5, entity.getWidth());
        stmt.bindLong(6, entity.getHeight());
        stmt.bindDouble(7, entity.getLatitude());
        stmt.bindDouble(8, entity.getLongitude());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(9, name);
        }
 
        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(10, address);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is read from column 1 because MESSAGE_ID occupies column 0. A NULL _id yields a
        // null key.
        return cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1);
    }    

    /** @inheritdoc */
    @Override
    public ChatMessgaeFileLocationEntity readEntity(Cursor cursor, int offset) {
        // offset is where this table's columns start in the cursor, so rows whose columns follow
        // other columns can be read with the same code. Example: with offset 0, latitude is read
        // from column 6, which matches Property index 6 and statement parameter 7.
        ChatMessgaeFileLocationEntity entity = new ChatMessgaeFileLocationEntity( //
            cursor.getString(offset + 0), // messageId
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // fileImagePath
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // fileImageUrl
            cursor.getInt(offset + 4), // width
            cursor.getInt(offset + 5), // height
            cursor.getDouble(offset + 6), // latitude
            cursor.getDouble(offset + 7), // longitude
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // name
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9) // address
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ChatMessgaeFileLocationEntity entity, int offset) {
        // Refills an existing instance rather than allocating a new one. Nullable text columns
        // become null, and primitive columns are read directly.
        entity.setMessageId(cursor.getString(offset + 0));
        entity.setId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setFileImagePath(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setFileImageUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setWidth(cursor.getInt(offset + 4));
        entity.setHeight(cursor.getInt(offset + 5));
        entity.setLatitude(cursor.getDouble(offset + 6));
        entity.setLongitude(cursor.getDouble(offset + 7));
        entity.setName(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setAddress(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(ChatMessgaeFileLocationEntity entity, long rowId) {
        // rowId is the id SQLite assigned on insert. Copying it into the entity makes later getKey
        // and hasKey calls treat the entity as stored.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ChatMessgaeFileLocationEntity entity) {
        // Returns null for a null entity; hasKey, by contrast, dereferences its argument.
        return entity != null ? entity.getId() : null;
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(ChatMessgaeFileLocationEntity entity) {
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
