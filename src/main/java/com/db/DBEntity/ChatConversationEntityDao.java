/*
 * Maps ChatConversationEntity to the SQLite table CHAT_CONVERSATION_ENTITY on top of greenDAO's
 * AbstractDao. Four things must agree: each Property's ordinal, the column order in createTable,
 * the bind position in bindValues (ordinal + 1) and the cursor offset in readEntity (offset +
 * ordinal). Inserts and updates bind all thirteen fields in that order. After an insert, the
 * generated row id becomes the entity's key. The schema has an AUTOINCREMENT _id primary key and a
 * unique index on OTHERID.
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
 * DAO for table "CHAT_CONVERSATION_ENTITY".
 */
public class ChatConversationEntityDao extends AbstractDao<ChatConversationEntity, Long> {

    public static final String TABLENAME = "CHAT_CONVERSATION_ENTITY";

    /**
     * Properties of entity ChatConversationEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals run 0 to 12. Reordering or adding a property means changing createTable, both
         * bindValues overloads and both readEntity overloads together. Only Id is flagged as
         * primary key and maps to the "_id" column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property To = new Property(1, String.class, "to", false, "TO");
        public final static Property From = new Property(2, String.class, "from", false, "FROM");
        public final static Property MessageContent = new Property(3, String.class, "messageContent", false, "MESSAGE_CONTENT");
        public final static Property ChatTime = new Property(4, String.class, "chatTime", false, "CHAT_TIME");
        public final static Property TopType = new Property(5, int.class, "topType", false, "TOP_TYPE");
        public final static Property TopTime = new Property(6, String.class, "topTime", false, "TOP_TIME");
        public final static Property MessageType = new Property(7, String.class, "messageType", false, "MESSAGE_TYPE");
        public final static Property ChatType = new Property(8, String.class, "chatType", false, "CHAT_TYPE");
        public final static Property GroupMessageUserId = new Property(9, String.class, "groupMessageUserId", false, "GROUP_MESSAGE_USER_ID");
        public final static Property Otherid = new Property(10, String.class, "otherid", false, "OTHERID");
        public final static Property UnreadNumber = new Property(11, int.class, "unreadNumber", false, "UNREAD_NUMBER");
        public final static Property IsAt = new Property(12, boolean.class, "isAt", false, "IS_AT");
    }


    public ChatConversationEntityDao(DaoConfig config) {
        super(config);
    }
    
    public ChatConversationEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The same prefix is used for both the table and the index statement. With ifNotExists
        // true, calling this on an existing schema creates nothing and does not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Columns are listed in Property ordinal order. TO and FROM are quoted because both are
        // SQL keywords and would otherwise break the statement.
        db.execSQL("CREATE TABLE " + constraint + "\"CHAT_CONVERSATION_ENTITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"TO\" TEXT," + // 1: to
                "\"FROM\" TEXT," + // 2: from
                "\"MESSAGE_CONTENT\" TEXT," + // 3: messageContent
                "\"CHAT_TIME\" TEXT," + // 4: chatTime
                "\"TOP_TYPE\" INTEGER NOT NULL ," + // 5: topType
                "\"TOP_TIME\" TEXT," + // 6: topTime
                "\"MESSAGE_TYPE\" TEXT," + // 7: messageType
                "\"CHAT_TYPE\" TEXT," + // 8: chatType
                "\"GROUP_MESSAGE_USER_ID\" TEXT," + // 9: groupMessageUserId
                "\"OTHERID\" TEXT NOT NULL ," + // 10: otherid
                "\"UNREAD_NUMBER\" INTEGER NOT NULL ," + // 11: unreadNumber
                "\"IS_AT\" INTEGER NOT NULL );"); // 12: isAt
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_CHAT_CONVERSATION_ENTITY_OTHERID ON CHAT_CONVERSATION_ENTITY" +
                " (\"OTHERID\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Dropping the table also removes its OTHERID index in SQLite, so no separate index drop
        // is needed.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CHAT_CONVERSATION_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ChatConversationEntity entity) {
        // Clearing first matters when a statement is reused. A null field is skipped below, so
        // without this it would keep the previous entity's value instead of becoming NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves position 1 unbound (NULL), so SQLite assigns the next AUTOINCREMENT
            // key on insert.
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
        // Primitive int fields are always bound, matching their NOT NULL columns.
        stmt.bindLong(6, entity.getTopType());
 
        String topTime = entity.getTopTime();
        if (topTime != null) {
            stmt.bindString(7, topTime);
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
        // Bound with no null check. Android's statement binding rejects a null string, so a null
        // otherid fails here, before the NOT NULL constraint is reached.
        stmt.bindString(11, entity.getOtherid());
        stmt.bindLong(12, entity.getUnreadNumber());
        // The boolean is stored as 1 or 0, and readEntity turns any nonzero value back into true.
        stmt.bindLong(13, entity.getIsAt() ? 1L: 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ChatConversationEntity entity) {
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
        stmt.bindLong(6, entity.getTopType());
 
        String topTime = entity.getTopTime();
        if (topTime != null) {
            stmt.bindString(7, topTime);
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
        stmt.bindString(11, entity.getOtherid());
        stmt.bindLong(12, entity.getUnreadNumber());
        stmt.bindLong(13, entity.getIsAt() ? 1L: 0L);
    }

    @Override
    protected final Long updateKeyAfterInsert(ChatConversationEntity entity, long rowId) {
        // For example, the first insert into an empty table returns rowId 1, so the entity gets id
        // 1L and later updates or deletes find the row by that key.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(ChatConversationEntity entity) {
        // Returns null both for a null entity and for one that has not been inserted yet.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ChatConversationEntity entity) {
        // True once an id exists, whether set by hand or by updateKeyAfterInsert.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    @Override
    public ChatConversationEntity readEntity(Cursor cursor, int offset) {
        // offset is the cursor index of this entity's first column, which is non-zero when the row
        // is part of a wider result. Nullable columns go through isNull; NOT NULL columns are read
        // directly. isAt is read as a short and compared with 0.
        ChatConversationEntity entity = new ChatConversationEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // to
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // from
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // messageContent
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // chatTime
            cursor.getInt(offset + 5), // topType
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // topTime
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // messageType
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // chatType
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // groupMessageUserId
            cursor.getString(offset + 10), // otherid
            cursor.getInt(offset + 11), // unreadNumber
            cursor.getShort(offset + 12) != 0 // isAt
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, ChatConversationEntity entity, int offset) {
        // Fills an existing instance using the same offsets as the constructor version, so the two
        // must change together.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTo(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFrom(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMessageContent(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setChatTime(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setTopType(cursor.getInt(offset + 5));
        entity.setTopTime(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setMessageType(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setChatType(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setGroupMessageUserId(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setOtherid(cursor.getString(offset + 10));
        entity.setUnreadNumber(cursor.getInt(offset + 11));
        entity.setIsAt(cursor.getShort(offset + 12) != 0);
     }
    
    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is at offset + 0 because Id has ordinal 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    
}
