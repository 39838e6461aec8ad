/*
 * Maps video attachment entities to and from one SQLite table through greenDAO. createTable and
 * dropTable manage the schema. The bindValues pair writes an entity into 1-based statement
 * parameters for insert and update. readKey and the readEntity pair rebuild an entity from 0-based
 * cursor columns starting at an offset. The autoincrement _id is column 1, after MESSAGE_ID, so
 * key reads use offset + 1, and a unique MESSAGE_ID index keeps one video row per message.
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
 * DAO for table "CHAT_MESSGAE_FILE_VIDEO_ENTITY".
*/
public class ChatMessgaeFileVideoEntityDao extends AbstractDao<ChatMessgaeFileVideoEntity, Long> {

    public static final String TABLENAME = "CHAT_MESSGAE_FILE_VIDEO_ENTITY";

    /**
     * Properties of entity ChatMessgaeFileVideoEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column index n. The value is bound as parameter n + 1 and read
         * from cursor column offset + n. Changing the order requires matching edits to
         * createTable, both bindValues and both readEntity methods.
         */
        public final static Property MessageId = new Property(0, String.class, "messageId", false, "MESSAGE_ID");
        public final static Property Id = new Property(1, Long.class, "id", true, "_id");
        public final static Property FilePath = new Property(2, String.class, "filePath", false, "FILE_PATH");
        public final static Property FileUrl = new Property(3, String.class, "fileUrl", false, "FILE_URL");
        public final static Property CoverPath = new Property(4, String.class, "coverPath", false, "COVER_PATH");
        public final static Property CoverUrl = new Property(5, String.class, "coverUrl", false, "COVER_URL");
        public final static Property Duration = new Property(6, int.class, "duration", false, "DURATION");
        public final static Property Width = new Property(7, int.class, "width", false, "WIDTH");
        public final static Property Height = new Property(8, int.class, "height", false, "HEIGHT");
    }


    public ChatMessgaeFileVideoEntityDao(DaoConfig config) {
        super(config);
    }
    
    public ChatMessgaeFileVideoEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // Applied to both the table and the index, so repeated calls with ifNotExists set succeed
        // without changing anything.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Duration, width and height are NOT NULL because they are Java primitives; all path and
        // URL columns accept NULL. A plain insert whose MESSAGE_ID already exists fails on the
        // unique index created next.
        db.execSQL("CREATE TABLE " + constraint + "\"CHAT_MESSGAE_FILE_VIDEO_ENTITY\" (" + //
                "\"MESSAGE_ID\" TEXT NOT NULL ," + // 0: messageId
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 1: id
                "\"FILE_PATH\" TEXT," + // 2: filePath
                "\"FILE_URL\" TEXT," + // 3: fileUrl
                "\"COVER_PATH\" TEXT," + // 4: coverPath
                "\"COVER_URL\" TEXT," + // 5: coverUrl
                "\"DURATION\" INTEGER NOT NULL ," + // 6: duration
                "\"WIDTH\" INTEGER NOT NULL ," + // 7: width
                "\"HEIGHT\" INTEGER NOT NULL );"); // 8: height
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_CHAT_MESSGAE_FILE_VIDEO_ENTITY_MESSAGE_ID ON CHAT_MESSGAE_FILE_VIDEO_ENTITY" +
                " (\"MESSAGE_ID\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Dropping the table also removes its index in SQLite.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CHAT_MESSGAE_FILE_VIDEO_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ChatMessgaeFileVideoEntity entity) {
        // Cached statements keep old parameters, so they are cleared first. Parameters skipped
        // below for null values are then stored as NULL instead of as a previous row's data.
        stmt.clearBindings();
 
        // No null check here, so messageId must be set before saving, matching the NOT NULL
        // column.
        stmt.bindString(1, entity.getMessageId());
 
        Long id = entity.getId();
        // With a null id, _id stays unbound and AUTOINCREMENT chooses the next value, which
        // updateKeyAfterInsert copies back.
        if (id != null) {
            stmt.bindLong(2, id);
        }
 
        String filePath = entity.getFilePath();
        if (filePath != null) {
            stmt.bindString(3, filePath);
        }
 
        String fileUrl = entity.getFileUrl();
        if (fileUrl != null) {
            stmt.bindString(4, fileUrl);
        }
 
        String coverPath = entity.getCoverPath();
        if (coverPath != null) {
            stmt.bindString(5, coverPath);
        }
 
        String coverUrl = entity.getCoverUrl();
        if (coverUrl != null) {
            stmt.bindString(6, coverUrl);
        }
        // Bound unconditionally; unset primitives are stored as 0.
        stmt.bindLong(7, entity.getDuration());
        stmt.bindLong(8, entity.getWidth());
        stmt.bindLong(9, entity.getHeight());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ChatMessgaeFileVideoEntity entity) {
        // Mirror of the DatabaseStatement overload for the raw Android statement; both must bind
        // identical parameters.
        stmt.clearBindings();
 
        stmt.bindString(1, entity.getMessageId());
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(2, id);
        }
 
        String filePath = entity.getFilePath();
        if (filePath != null) {
            stmt.bindString(3, filePath);
        }
 
        String fileUrl = entity.getFileUrl();
        if (fileUrl != null) {
            stmt.bindString(4, fileUrl);
        }
 
        String coverPath = entity.getCoverPath();
        if (coverPath != null) {
            stmt.bindString(5, coverPath);
        }
 
        String coverUrl = entity.getCoverUrl();
        if (coverUrl != null) {
            stmt.bindString(6, coverUrl);
        }
        stmt.bindLong(7, entity.getDuration());
        stmt.bindLong(8, entity.getWidth());
        stmt.bindLong(9, entity.getHeight());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Column 1 holds _id because MESSAGE_ID sits in column 0; NULL gives a null key.
        return cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1);
    }    

    /** @inheritdoc */
    @Override
    public ChatMessgaeFileVideoEntity readEntity(Cursor cursor, int offset) {
        // Columns are read from offset onwards in Property order. Example: with offset 0, coverUrl
        // comes from column 5, which is Property index 5 and was bound as parameter 6.
        ChatMessgaeFileVideoEntity entity = new ChatMessgaeFileVideoEntity( //
            cursor.getString(offset + 0), // messageId
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // filePath
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // fileUrl
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // coverPath
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // coverUrl
            cursor.getInt(offset + 6), // duration
            cursor.getInt(offset + 7), // width
            cursor.getInt(offset + 8) // height
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ChatMessgaeFileVideoEntity entity, int offset) {
        // Overwrites every field of the given instance, setting text fields to null where the
        // column is NULL.
        entity.setMessageId(cursor.getString(offset + 0));
        entity.setId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setFilePath(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setFileUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCoverPath(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCoverUrl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setDuration(cursor.getInt(offset + 6));
        entity.setWidth(cursor.getInt(offset + 7));
        entity.setHeight(cursor.getInt(offset + 8));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(ChatMessgaeFileVideoEntity entity, long rowId) {
        // Stores the id SQLite generated, so the entity now has a key for later updates and
        // deletes.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ChatMessgaeFileVideoEntity entity) {
        return entity != null ? entity.getId() : null;
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(ChatMessgaeFileVideoEntity entity) {
        // Expects a non-null entity; true once an id was assigned by insert or set by the caller.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
