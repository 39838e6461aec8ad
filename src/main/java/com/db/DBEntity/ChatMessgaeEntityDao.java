/*
 * Maps ChatMessgaeEntity objects to rows of the CHAT_MESSGAE_ENTITY SQLite table through
 * greenDAO's AbstractDao, which calls these hooks when it inserts, updates and loads rows. Four
 * things describe the same 20 columns in the same order: the Properties ordinals, the column list
 * in createTable, the 1-based parameter positions in both bindValues methods, and the cursor
 * offsets in readEntity. A column that is added or moved must be changed in all four. The key is
 * the nullable _id column at ordinal 0. After an insert, updateKeyAfterInsert copies the SQLite
 * row id into the entity, and getKey and hasKey then report it. MESSAGE_ID has a unique index, so
 * no two rows can share a non-null message id.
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
 * DAO for table "CHAT_MESSGAE_ENTITY".
*/
public class ChatMessgaeEntityDao extends AbstractDao<ChatMessgaeEntity, Long> {

    /**
     * This name must match the table name written in createTable, dropTable and the index
     * statement.
     */
    public static final String TABLENAME = "CHAT_MESSGAE_ENTITY";

    /**
     * Properties of entity ChatMessgaeEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property holds an ordinal, a Java type, a field name, a primary-key flag and a
         * column name. The ordinal is the cursor offset used in readEntity and is one less than
         * the bind position. For example, Id at ordinal 0 is bound at 1, and SecretaryUser at 19
         * is bound at 20.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property To = new Property(1, String.class, "to", false, "TO");
        public final static Property From = new Property(2, String.class, "from", false, "FROM");
        public final static Property MessageContent = new Property(3, String.class, "messageContent", false, "MESSAGE_CONTENT");
        public final static Property ChatTime = new Property(4, String.class, "chatTime", false, "CHAT_TIME");
        public final static Property NickName = new Property(5, String.class, "nickName", false, "NICK_NAME");
        public final static Property Avatar = new Property(6, String.class, "avatar", false, "AVATAR");
        public final static Property MessageType = new Property(7, String.class, "messageType", false, "MESSAGE_TYPE");
        public final static Property ChatType = new Property(8, String.class, "chatType", false, "CHAT_TYPE");
        public final static Property GroupMessageUserId = new Property(9, String.class, "groupMessageUserId", false, "GROUP_MESSAGE_USER_ID");
        public final static Property ExtensionMessage = new Property(10, String.class, "extensionMessage", false, "EXTENSION_MESSAGE");
        public final static Property MessageId = new Property(11, String.class, "messageId", false, "MESSAGE_ID");
        public final static Property FilePath = new Property(12, String.class, "filePath", false, "FILE_PATH");
        /**
         * Read, SendState and the three booleans that follow use primitive types, so their columns
         * are NOT NULL. They are always bound and are read back without a null check; the booleans
         * are stored as 1 or 0.
         */
        public final static Property Read = new Property(13, int.class, "read", false, "READ");
        public final static Property SendSuccess = new Property(14, boolean.class, "sendSuccess", false, "SEND_SUCCESS");
        public final static Property OwnSend = new Property(15, boolean.class, "ownSend", false, "OWN_SEND");
        public final static Property IsMessageDeleted = new Property(16, boolean.class, "isMessageDeleted", false, "IS_MESSAGE_DELETED");
        public final static Property Otherid = new Property(17, String.class, "otherid", false, "OTHERID");
        public final static Property SendState = new Property(18, int.class, "sendState", false, "SEND_STATE");
        public final static Property SecretaryUser = new Property(19, String.class, "secretaryUser", false, "SECRETARY_USER");
    }


    public ChatMessgaeEntityDao(DaoConfig config) {
        super(config);
    }
    
    public ChatMessgaeEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // When ifNotExists is true, both the table and its unique index are created only if
        // absent, so the call can be repeated on an existing database. When it is false, a second
        // call fails because the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Every column name is double-quoted because TO and FROM are SQL keywords and cannot be
        // used bare. _id is INTEGER PRIMARY KEY AUTOINCREMENT, so leaving it unbound makes SQLite
        // assign a new row id that is never reused.
        db.execSQL("CREATE TABLE " + constraint + "\"CHAT_MESSGAE_ENTITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"TO\" TEXT," + // 1: to
                "\"FROM\" TEXT," + // 2: from
                "\"MESSAGE_CONTENT\" TEXT," + // 3: messageContent
                "\"CHAT_TIME\" TEXT," + // 4: chatTime
                "\"NICK_NAME\" TEXT," + // 5: nickName
                "\"AVATAR\" TEXT," + // 6: avatar
                "\"MESSAGE_TYPE\" TEXT," + // 7: messageType
                "\"CHAT_TYPE\" TEXT," + // 8: chatType
                "\"GROUP_MESSAGE_USER_ID\" TEXT," + // 9: groupMessageUserId
                "\"EXTENSION_MESSAGE\" TEXT," + // 10: extensionMessage
                "\"MESSAGE_ID\" TEXT," + // 11: messageId
                "\"FILE_PATH\" TEXT," + // 12: filePath
                "\"READ\" INTEGER NOT NULL ," + // 13: read
                "\"SEND_SUCCESS\" INTEGER NOT NULL ," + // 14: sendSuccess
                "\"OWN_SEND\" INTEGER NOT NULL ," + // 15: ownSend
                "\"IS_MESSAGE_DELETED\" INTEGER NOT NULL ," + // 16: isMessageDeleted
                "\"OTHERID\" TEXT," + // 17: otherid
                "\"SEND_STATE\" INTEGER NOT NULL ," + // 18: sendState
                "\"SECRETARY_USER\" TEXT);"); // 19: secretaryUser
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_CHAT_MESSGAE_ENTITY_MESSAGE_ID ON CHAT_MESSGAE_ENTITY" +
                " (\"MESSAGE_ID\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, the statement fails if the table is missing; dropping the table
        // also drops its unique index.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CHAT_MESSGAE_ENTITY\"";
        db.execSQL(sql);
    }

    /**
     * Fills a statement through greenDAO's Database wrapper. The SQLiteStatement overload below
     * must bind the same values at the same positions.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, ChatMessgaeEntity entity) {
        // A prepared statement can be reused for several entities, so earlier bindings are cleared
        // first. Any parameter skipped below because its value is null is then sent to SQLite as
        // NULL.
        stmt.clearBindings();
 
        // Position 1 is _id. Leaving it unbound for a new entity lets AUTOINCREMENT choose the
        // key; an id that is already set is written as given.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String to = entity.getTo();
        if (to != null) {
            stmt.bindString(2, to);
        }
 
        String from = entity.getFrom();
        if (from != null) {
            stmt.bindString(3, from);
        }
 
        String messageContent = entity.getMessageContent();
        if (messageContent != null) {
            stmt.bindString(4, messageContent);
        }
 
        String chatTime = entity.getChatTime();
        if (chatTime != null) {
            stmt.bindString(5, chatTime);
        }
 
        String nickName = entity.getNickName();
        if (nickName != null) {
            stmt.bindString(6, nickName);
        }
 
        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(7, avatar);
        }
 
        String messageType = entity.getMessageType();
        if (messageType != null) {
            stmt.bindString(8, messageType);
        }
 
        String chatType = entity.getChatType();
        if (chatType != null) {
            stmt.bindString(9, chatType);
        }
 
        String groupMessageUserId = entity.getGroupMessageUserId();
        if (groupMessageUserId != null) {
            stmt.bindString(10, groupMessageUserId);
        }
 
        String extensionMessage = entity.getExtensionMessage();
        if (extensionMessage != null) {
            stmt.bindString(11, extensionMessage);
        }
 
        // A second row with the same non-null messageId breaks the unique index and makes a plain
        // insert fail. Rows whose messageId is NULL do not conflict with each other.
        String messageId = entity.getMessageId();
        if (messageId != null) {
            stmt.bindString(12, messageId);
        }
 
        String filePath = entity.getFilePath();
        if (filePath != null) {
            stmt.bindString(13, filePath);
        }
        // read is an int and is widened to long for binding without loss.
        stmt.bindLong(14, entity.getRead());
        // SQLite has no boolean type, so true is stored as 1 and false as 0. readEntity turns any
        // non-zero value back into true.
        stmt.bindLong(15, entity.getSendSuccess() ? 1L: 0L);
        stmt.bindLong(16, entity.getOwnSend() ? 1L: 0L);
        stmt.bindLong(17, entity.getIsMessageDeleted() ? 1L: 0L);
 
        String otherid = entity.getOtherid();
        if (otherid != null) {
            stmt.bindString(18, otherid);
        }
        stmt.bindLong(19, entity.getSendState());
 
        String secretaryUser = entity.getSecretaryUser();
        if (secretaryUser != null) {
            stmt.bindString(20, secretaryUser);
        }
    }

    /**
     * Performs the same binding as the method above, but for Android's own SQLiteStatement. The
     * two must stay in step, or rows written through one path would differ from rows written
     * through the other.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, ChatMessgaeEntity entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String to = entity.getTo();
        if (to != null) {
            stmt.bindString(2, to);
        }
 
        String from = entity.getFrom();
        if (from != null) {
            stmt.bindString(3, from);
        }
 
        String messageContent = entity.getMessageContent();
        if (messageContent != null) {
            stmt.bindString(4, messageContent);
        }
 
        String chatTime = entity.getChatTime();
        if (chatTime != null) {
            stmt.bindString(5, chatTime);
        }
 
        String nickName = entity.getNickName();
        if (nickName != null) {
            stmt.bindString(6, nickName);
        }
 
        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(7, avatar);
        }
 
        String messageType = entity.getMessageType();
        if (messageType != null) {
            stmt.bindString(8, messageType);
        }
 
        String chatType = entity.getChatType();
        if (chatType != null) {
            stmt.bindString(9, chatType);
        }
 
        String groupMessageUserId = entity.getGroupMessageUserId();
        if (groupMessageUserId != null) {
            stmt.bindString(10, groupMessageUserId);
        }
 
        String extensionMessage = entity.getExtensionMessage();
        if (extensionMessage != null) {
            stmt.bindString(11, extensionMessage);
        }
 
        String messageId = entity.getMessageId();
        if (messageId != null) {
            stmt.bindString(12, messageId);
        }
 
        String filePath = entity.getFilePath();
        if (filePath != null) {
            stmt.bindString(13, filePath);
        }
        stmt.bindLong(14, entity.getRead());
        stmt.bindLong(15, entity.getSendSuccess() ? 1L: 0L);
        stmt.bindLong(16, entity.getOwnSend() ? 1L: 0L);
        stmt.bindLong(17, entity.getIsMessageDeleted() ? 1L: 0L);
 
        String otherid = entity.getOtherid();
        if (otherid != null) {
            stmt.bindString(18, otherid);
        }
        stmt.bindLong(19, entity.getSendState());
 
        String secretaryUser = entity.getSecretaryUser();
        if (secretaryUser != null) {
            stmt.bindString(20, secretaryUser);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is column 0 of this table, so it is read at offset + 0. A NULL there gives a
        // null key rather than the 0 that getLong would return.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ChatMessgaeEntity readEntity(Cursor cursor, int offset) {
        // Builds a new entity from the columns that start at offset, so the same code works when
        // this table's columns follow other columns in the cursor. Nullable columns are checked
        // with isNull so they come back as null; NOT NULL columns are read directly. For example,
        // a row with SEND_SUCCESS 1 and OWN_SEND 0 gives sendSuccess true and ownSend false.
        ChatMessgaeEntity entity = new ChatMessgaeEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // to
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // from
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // messageContent
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // chatTime
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // nickName
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // avatar
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // messageType
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // chatType
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // groupMessageUserId
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // extensionMessage
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // messageId
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // filePath
            cursor.getInt(offset + 13), // read
            cursor.getShort(offset + 14) != 0, // sendSuccess
            cursor.getShort(offset + 15) != 0, // ownSend
            cursor.getShort(offset + 16) != 0, // isMessageDeleted
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // otherid
            cursor.getInt(offset + 18), // sendState
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19) // secretaryUser
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ChatMessgaeEntity entity, int offset) {
        // Refills an existing entity using the same offsets as the constructor form and overwrites
        // every field, including the id.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTo(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFrom(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMessageContent(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setChatTime(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setNickName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setAvatar(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setMessageType(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setChatType(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setGroupMessageUserId(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setExtensionMessage(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setMessageId(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setFilePath(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setRead(cursor.getInt(offset + 13));
        entity.setSendSuccess(cursor.getShort(offset + 14) != 0);
        entity.setOwnSend(cursor.getShort(offset + 15) != 0);
        entity.setIsMessageDeleted(cursor.getShort(offset + 16) != 0);
        entity.setOtherid(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setSendState(cursor.getInt(offset + 18));
        entity.setSecretaryUser(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(ChatMessgaeEntity entity, long rowId) {
        // _id is an INTEGER PRIMARY KEY, so it is the SQLite row id. The id returned by the insert
        // is stored in the entity and returned as its key. For example, if the largest id ever
        // used is 41, inserting an entity with a null id gives rowId 42 and sets id to 42.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ChatMessgaeEntity entity) {
        // A null entity gives a null key instead of failing.
        return entity != null ? entity.getId() : null;
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(ChatMessgaeEntity entity) {
        // Returns false while the entity has no row id, which is the state of a new entity before
        // its first insert.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets the base class change entities in place, as updateKeyAfterInsert and
        // the refilling readEntity both do.
        return true;
    }
    
}
