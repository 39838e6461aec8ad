/*
 * Maps ChatMessgaeFileFileEntity objects to rows of the CHAT_MESSGAE_FILE_FILE_ENTITY table for
 * greenDAO's AbstractDao. The column order is the same in Properties, createTable, both bindValues
 * methods and readEntity, and must be changed in all of them together. Unlike the message table,
 * messageId is ordinal 0 and the key _id is ordinal 1, which shifts every key position by one.
 * MESSAGE_ID is NOT NULL and uniquely indexed, so each message has at most one file row. After an
 * insert, updateKeyAfterInsert writes the new row id into the entity.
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
 * DAO for table "CHAT_MESSGAE_FILE_FILE_ENTITY".
*/
public class ChatMessgaeFileFileEntityDao extends AbstractDao<ChatMessgaeFileFileEntity, Long> {

    public static final String TABLENAME = "CHAT_MESSGAE_FILE_FILE_ENTITY";

    /**
     * Properties of entity ChatMessgaeFileFileEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is messageId, so the key Id at ordinal 1 is bound at position 2 and read at
         * offset + 1.
         */
        public final static Property MessageId = new Property(0, String.class, "messageId", false, "MESSAGE_ID");
        public final static Property Id = new Property(1, Long.class, "id", true, "_id");
        public final static Property FileId = new Property(2, String.class, "fileId", false, "FILE_ID");
        public final static Property FilePath = new Property(3, String.class, "filePath", false, "FILE_PATH");
        public final static Property FileUrl = new Property(4, String.class, "fileUrl", false, "FILE_URL");
        public final static Property FileName = new Property(5, String.class, "fileName", false, "FILE_NAME");
        public final static Property FileSize = new Property(6, long.class, "fileSize", false, "FILE_SIZE");
        public final static Property DownloadSize = new Property(7, long.class, "downloadSize", false, "DOWNLOAD_SIZE");
        public final static Property FileType = new Property(8, int.class, "fileType", false, "FILE_TYPE");
    }


    public ChatMessgaeFileFileEntityDao(DaoConfig config) {
        super(config);
    }
    
    public ChatMessgaeFileFileEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // When ifNotExists is true, both the table and its unique index are created only if
        // missing, which makes a repeated call harmless.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // MESSAGE_ID is NOT NULL while _id may be left unbound. An unbound _id makes AUTOINCREMENT
        // assign a new row id that is never reused.
        db.execSQL("CREATE TABLE " + constraint + "\"CHAT_MESSGAE_FILE_FILE_ENTITY\" (" + //
                "\"MESSAGE_ID\" TEXT NOT NULL ," + // 0: messageId
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 1: id
                "\"FILE_ID\" TEXT," + // 2: fileId
                "\"FILE_PATH\" TEXT," + // 3: filePath
                "\"FILE_URL\" TEXT," + // 4: fileUrl
                "\"FILE_NAME\" TEXT," + // 5: fileName
                "\"FILE_SIZE\" INTEGER NOT NULL ," + // 6: fileSize
                "\"DOWNLOAD_SIZE\" INTEGER NOT NULL ," + // 7: downloadSize
                "\"FILE_TYPE\" INTEGER NOT NULL );"); // 8: fileType
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_CHAT_MESSGAE_FILE_FILE_ENTITY_MESSAGE_ID ON CHAT_MESSGAE_FILE_FILE_ENTITY" +
                " (\"MESSAGE_ID\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, the statement fails if the table is missing; dropping the table
        // also removes its index.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CHAT_MESSGAE_FILE_FILE_ENTITY\"";
        db.execSQL(sql);
    }

    /**
     * Binds one entity through greenDAO's Database wrapper. The SQLiteStatement overload below
     * must use the same positions.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, ChatMessgaeFileFileEntity entity) {
        // Earlier bindings are cleared so that a reused statement sends NULL for every nullable
        // field that is skipped below.
        stmt.clearBindings();
 
        // messageId is bound with no null check because its column is NOT NULL, so callers must
        // set it before saving.
        stmt.bindString(1, entity.getMessageId());
 
        Long id = entity.getId();
        if (id != null) {
            // The key goes at position 2. Leaving it unbound lets SQLite choose a new id.
            stmt.bindLong(2, id);
        }
 
        String fileId = entity.getFileId();
        if (fileId != null) {
            stmt.bindString(3, fileId);
        }
 
        String filePath = entity.getFilePath();
        if (filePath != null) {
            stmt.bindString(4, filePath);
        }
 
        String fileUrl = entity.getFileUrl();
        if (fileUrl != null) {
            stmt.bindString(5, fileUrl);
        }
 
        String fileName = entity.getFileName();
        if (fileName != null) {
            stmt.bindString(6, fileName);
        }
        // fileSize, downloadSize and fileType are primitives, so they are always bound, and their
        // NOT NULL columns never receive NULL; fileType is widened from int to long.
        stmt.bindLong(7, entity.getFileSize());
        stmt.bindLong(8, entity.getDownloadSize());
        stmt.bindLong(9, entity.getFileType());
    }

    /**
     * Performs the same binding as the method above for Android's SQLiteStatement; keep both in
     * step.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, ChatMessgaeFileFileEntity entity) {
        stmt.clearBindings();
 
        stmt.bindString(1, entity.getMessageId());
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(2, id);
        }
 
        String fileId = entity.getFileId();
        if (fileId != null) {
            stmt.bindString(3, fileId);
        }
 
        String filePath = entity.getFilePath();
        if (filePath != null) {
            stmt.bindString(4, filePath);
        }
 
        String fileUrl = entity.getFileUrl();
        if (fileUrl != null) {
            stmt.bindString(5, fileUrl);
        }
 
        String fileName = entity.getFileName();
        if (fileName != null) {
            stmt.bindString(6, fileName);
        }
        stmt.bindLong(7, entity.getFileSize());
        stmt.bindLong(8, entity.getDownloadSize());
        stmt.bindLong(9, entity.getFileType());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is column 1, so it is read at offset + 1. A NULL there gives null rather than 0.
        return cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1);
    }    

    /** @inheritdoc */
    @Override
    public ChatMessgaeFileFileEntity readEntity(Cursor cursor, int offset) {
        // Column 0 is NOT NULL, so it is read without an isNull check. The nullable text columns
        // come back as null and the numeric columns are read directly. For example, a row with
        // FILE_SIZE 2048 and DOWNLOAD_SIZE 1024 gives an entity with fileSize 2048 and
        // downloadSize 1024.
        ChatMessgaeFileFileEntity entity = new ChatMessgaeFileFileEntity( //
            cursor.getString(offset + 0), // messageId
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // fileId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // filePath
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // fileUrl
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // fileName
            cursor.getLong(offset + 6), // fileSize
            cursor.getLong(offset + 7), // downloadSize
            cursor.getInt(offset + 8) // fileType
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ChatMessgaeFileFileEntity entity, int offset) {
        // Overwrites every persisted field of an existing entity using the same offsets. directory
        // and file are left as they were.
        entity.setMessageId(cursor.getString(offset + 0));
        entity.setId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setFileId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setFilePath(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setFileUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setFileName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setFileSize(cursor.getLong(offset + 6));
        entity.setDownloadSize(cursor.getLong(offset + 7));
        entity.setFileType(cursor.getInt(offset + 8));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(ChatMessgaeFileFileEntity entity, long rowId) {
        // _id is the SQLite row id, so the value returned by the insert becomes both the entity's
        // id and its key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ChatMessgaeFileFileEntity entity) {
        // A null entity gives a null key instead of failing.
        return entity != null ? entity.getId() : null;
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(ChatMessgaeFileFileEntity entity) {
        // Returns false while the entity has not been saved and so has no row id.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets the base class set the id and refill fields on existing entity
        // objects.
        return true;
    }
    
}
