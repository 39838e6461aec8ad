/*
 * Maps ChatMessgaeFileImageEntity objects to rows of the CHAT_MESSGAE_FILE_IMAGE_ENTITY table for
 * greenDAO's AbstractDao. The Properties ordinals, the createTable column list, the bind positions
 * and the cursor offsets all follow one shared column order, so a change to one must be made in
 * all of them. messageId is column 0 and is required; the key _id is column 1, so key reads and
 * binds are shifted by one. A unique index on MESSAGE_ID allows at most one image row per message.
 * After an insert, updateKeyAfterInsert stores the new row id in the entity.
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
 * DAO for table "CHAT_MESSGAE_FILE_IMAGE_ENTITY".
*/
public class ChatMessgaeFileImageEntityDao extends AbstractDao<ChatMessgaeFileImageEntity, Long> {

    public static final String TABLENAME = "CHAT_MESSGAE_FILE_IMAGE_ENTITY";

    /**
     * Properties of entity ChatMessgaeFileImageEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Bind position is ordinal plus one. For example, ThumbnailHeight at ordinal 7 is bound at
         * 8, and Id at ordinal 1 is bound at 2.
         */
        public final static Property MessageId = new Property(0, String.class, "messageId", false, "MESSAGE_ID");
        public final static Property Id = new Property(1, Long.class, "id", true, "_id");
        public final static Property OriginalFilePath = new Property(2, String.class, "originalFilePath", false, "ORIGINAL_FILE_PATH");
        public final static Property OriginalUrl = new Property(3, String.class, "originalUrl", false, "ORIGINAL_URL");
        public final static Property ThumbnailFilePath = new Property(4, String.class, "thumbnailFilePath", false, "THUMBNAIL_FILE_PATH");
        public final static Property ThumbnailUrl = new Property(5, String.class, "thumbnailUrl", false, "THUMBNAIL_URL");
        public final static Property ThumbnailWidth = new Property(6, int.class, "thumbnailWidth", false, "THUMBNAIL_WIDTH");
        public final static Property ThumbnailHeight = new Property(7, int.class, "thumbnailHeight", false, "THUMBNAIL_HEIGHT");
    }


    public ChatMessgaeFileImageEntityDao(DaoConfig config) {
        super(config);
    }
    
    public ChatMessgaeFileImageEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The same IF NOT EXISTS prefix is used for both the table and the index, so with true a
        // second call changes nothing, and with false it fails.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only MESSAGE_ID and the two dimensions are NOT NULL; the four path and URL columns
        // accept NULL. An unbound _id is filled by AUTOINCREMENT.
        db.execSQL("CREATE TABLE " + constraint + "\"CHAT_MESSGAE_FILE_IMAGE_ENTITY\" (" + //
                "\"MESSAGE_ID\" TEXT NOT NULL ," + // 0: messageId
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 1: id
                "\"ORIGINAL_FILE_PATH\" TEXT," + // 2: originalFilePath
                "\"ORIGINAL_URL\" TEXT," + // 3: originalUrl
                "\"THUMBNAIL_FILE_PATH\" TEXT," + // 4: thumbnailFilePath
                "\"THUMBNAIL_URL\" TEXT," + // 5: thumbnailUrl
                "\"THUMBNAIL_WIDTH\" INTEGER NOT NULL ," + // 6: thumbnailWidth
                "\"THUMBNAIL_HEIGHT\" INTEGER NOT NULL );"); // 7: thumbnailHeight
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_CHAT_MESSGAE_FILE_IMAGE_ENTITY_MESSAGE_ID ON CHAT_MESSGAE_FILE_IMAGE_ENTITY" +
                " (\"MESSAGE_ID\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, the statement fails if the table is missing; dropping the table
        // also removes its unique index.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CHAT_MESSGAE_FILE_IMAGE_ENTITY\"";
        db.execSQL(sql);
    }

    /**
     * Binds one entity through greenDAO's Database wrapper. The SQLiteStatement overload below
     * must bind the same values at the same positions.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, ChatMessgaeFileImageEntity entity) {
        // Clearing first stops values from the previous entity carrying over; any nullable field
        // skipped below is sent as NULL.
        stmt.clearBindings();
 
        // Bound without a null check because MESSAGE_ID is NOT NULL, so messageId must be set
        // before saving. Reusing an existing messageId breaks the unique index.
        stmt.bindString(1, entity.getMessageId());
 
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves position 2 unbound, so SQLite assigns the key.
            stmt.bindLong(2, id);
        }
 
        String originalFilePath = entity.getOriginalFilePath();
        if (originalFilePath != null) {
            stmt.bindString(3, originalFilePath);
        }
 
        String originalUrl = entity.getOriginalUrl();
        if (originalUrl != null) {
            stmt.bindString(4, originalUrl);
        }
 
        String thumbnailFilePath = entity.getThumbnailFilePath();
        if (thumbnailFilePath != null) {
            stmt.bindString(5, thumbnailFilePath);
        }
 
        String thumbnailUrl = entity.getThumbnailUrl();
        if (thumbnailUrl != null) {
            stmt.bindString(6, thumbnailUrl);
        }
        // The dimensions are primitive ints, so they are always bound, with 0 when unset.
        stmt.bindLong(7, entity.getThumbnailWidth());
        stmt.bindLong(8, entity.getThumbnailHeight());
    }

    /**
     * Performs the same binding as the method above for Android's SQLiteStatement; the two must be
     * changed together.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, ChatMessgaeFileImageEntity entity) {
        stmt.clearBindings();
 
        stmt.bindString(1, entity.getMessageId());
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(2, id);
        }
 
        String originalFilePath = entity.getOriginalFilePath();
        if (originalFilePath != null) {
            stmt.bindString(3, originalFilePath);
        }
 
        String originalUrl = entity.getOriginalUrl();
        if (originalUrl != null) {
            stmt.bindString(4, originalUrl);
        }
 
        String thumbnailFilePath = entity.getThumbnailFilePath();
        if (thumbnailFilePath != null) {
            stmt.bindString(5, thumbnailFilePath);
        }
 
        String thumbnailUrl = entity.getThumbnailUrl();
        if (thumbnailUrl != null) {
            stmt.bindString(6, thumbnailUrl);
        }
        stmt.bindLong(7, entity.getThumbnailWidth());
        stmt.bindLong(8, entity.getThumbnailHeight());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key from column 1, not column 0, because messageId comes first in this table.
        return cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1);
    }    

    /** @inheritdoc */
    @Override
    public ChatMessgaeFileImageEntity readEntity(Cursor cursor, int offset) {
        // messageId is read directly because its column cannot be NULL. The four nullable text
        // columns map NULL to null, and the dimensions are read as ints. For example, a row with
        // THUMBNAIL_WIDTH 200 and THUMBNAIL_HEIGHT 150 gives thumbnailWidth 200 and
        // thumbnailHeight 150.
        ChatMessgaeFileImageEntity entity = new ChatMessgaeFileImageEntity( //
            cursor.getString(offset + 0), // messageId
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // originalFilePath
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // originalUrl
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // thumbnailFilePath
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // thumbnailUrl
            cursor.getInt(offset + 6), // thumbnailWidth
            cursor.getInt(offset + 7) // thumbnailHeight
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ChatMessgaeFileImageEntity entity, int offset) {
        // Overwrites all eight fields of an existing entity, including its id, using the same
        // offsets as the constructor form.
        entity.setMessageId(cursor.getString(offset + 0));
        entity.setId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setOriginalFilePath(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setOriginalUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setThumbnailFilePath(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setThumbnailUrl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setThumbnailWidth(cursor.getInt(offset + 6));
        entity.setThumbnailHeight(cursor.getInt(offset + 7));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(ChatMessgaeFileImageEntity entity, long rowId) {
        // _id is the SQLite row id, so the id returned by the insert is stored in the entity and
        // also returned as its key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ChatMessgaeFileImageEntity entity) {
        // Gives null for a null entity instead of failing.
        return entity != null ? entity.getId() : null;
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(ChatMessgaeFileImageEntity entity) {
        // Returns false until the entity has been inserted or given an id.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true allows the base class to write the key back and refill loaded entities in
        // place.
        return true;
    }
    
}
