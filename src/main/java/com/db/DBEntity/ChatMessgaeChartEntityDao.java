/*
 * Maps ChatMessgaeChartEntity to CHAT_MESSGAE_CHART_ENTITY with greenDAO's AbstractDao. Unlike the
 * conversation table, the primary key _id is the second column (ordinal 1) after MESSAGE_ID. Bind
 * position 2, cursor offset + 1 and readKey therefore all point at it. The unique index on
 * MESSAGE_ID keeps one row per message, so inserting a second row with the same messageId violates
 * the index.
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
 * DAO for table "CHAT_MESSGAE_CHART_ENTITY".
 */
public class ChatMessgaeChartEntityDao extends AbstractDao<ChatMessgaeChartEntity, Long> {

    public static final String TABLENAME = "CHAT_MESSGAE_CHART_ENTITY";

    /**
     * Properties of entity ChatMessgaeChartEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 7 equal the cursor offset from the entity's first column, and each is one
         * less than its bind position.
         */
        public final static Property MessageId = new Property(0, String.class, "messageId", false, "MESSAGE_ID");
        /**
         * Id is the primary key, yet it sits at ordinal 1 rather than 0.
         */
        public final static Property Id = new Property(1, Long.class, "id", true, "_id");
        public final static Property ChartJson = new Property(2, String.class, "chartJson", false, "CHART_JSON");
        public final static Property StrategyId = new Property(3, int.class, "strategyId", false, "STRATEGY_ID");
        public final static Property StrategyName = new Property(4, String.class, "strategyName", false, "STRATEGY_NAME");
        public final static Property Description = new Property(5, String.class, "description", false, "DESCRIPTION");
        public final static Property Unitnet = new Property(6, float.class, "unitnet", false, "UNITNET");
        public final static Property Endtime = new Property(7, long.class, "endtime", false, "ENDTIME");
    }


    public ChatMessgaeChartEntityDao(DaoConfig config) {
        super(config);
    }
    
    public ChatMessgaeChartEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // Shared by the table and index statements, so ifNotExists true makes both skip existing
        // objects.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order mirrors the Property ordinals, with MESSAGE_ID before _id.
        db.execSQL("CREATE TABLE " + constraint + "\"CHAT_MESSGAE_CHART_ENTITY\" (" + //
                "\"MESSAGE_ID\" TEXT NOT NULL ," + // 0: messageId
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 1: id
                "\"CHART_JSON\" TEXT," + // 2: chartJson
                "\"STRATEGY_ID\" INTEGER NOT NULL ," + // 3: strategyId
                "\"STRATEGY_NAME\" TEXT," + // 4: strategyName
                "\"DESCRIPTION\" TEXT," + // 5: description
                "\"UNITNET\" REAL NOT NULL ," + // 6: unitnet
                "\"ENDTIME\" INTEGER NOT NULL );"); // 7: endtime
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_CHAT_MESSGAE_CHART_ENTITY_MESSAGE_ID ON CHAT_MESSGAE_CHART_ENTITY" +
                " (\"MESSAGE_ID\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // SQLite drops the MESSAGE_ID index along with the table.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CHAT_MESSGAE_CHART_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ChatMessgaeChartEntity entity) {
        // Clearing prevents a reused statement from keeping an earlier entity's values where a
        // nullable field is skipped below.
        stmt.clearBindings();
        // Bound first and unchecked, because messageId is the NOT NULL column at position 1.
        stmt.bindString(1, entity.getMessageId());
 
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves position 2 as NULL, so SQLite assigns a new AUTOINCREMENT key on
            // insert.
            stmt.bindLong(2, id);
        }
 
        String chartJson = entity.getChartJson();
        if (chartJson != null) {
            stmt.bindString(3, chartJson);
        }
        stmt.bindLong(4, entity.getStrategyId());
 
        String strategyName = entity.getStrategyName();
        if (strategyName != null) {
            stmt.bindString(5, strategyName);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(6, description);
        }
        // The float is widened to double. For example, 1.1f binds as about 1.100000023841858, and
        // getFloat turns it back into 1.1f.
        stmt.bindDouble(7, entity.getUnitnet());
        stmt.bindLong(8, entity.getEndtime());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ChatMessgaeChartEntity entity) {
        stmt.clearBindings();
        stmt.bindString(1, entity.getMessageId());
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(2, id);
        }
 
        String chartJson = entity.getChartJson();
        if (chartJson != null) {
            stmt.bindString(3, chartJson);
        }
        stmt.bindLong(4, entity.getStrategyId());
 
        String strategyName = entity.getStrategyName();
        if (strategyName != null) {
            stmt.bindString(5, strategyName);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(6, description);
        }
        stmt.bindDouble(7, entity.getUnitnet());
        stmt.bindLong(8, entity.getEndtime());
    }

    @Override
    protected final Long updateKeyAfterInsert(ChatMessgaeChartEntity entity, long rowId) {
        // The row id from the insert becomes the entity's key, so later updates and deletes use
        // it.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(ChatMessgaeChartEntity entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ChatMessgaeChartEntity entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    @Override
    public ChatMessgaeChartEntity readEntity(Cursor cursor, int offset) {
        // messageId at offset + 0 is read without isNull because its column is NOT NULL. The id is
        // taken from offset + 1.
        ChatMessgaeChartEntity entity = new ChatMessgaeChartEntity( //
            cursor.getString(offset + 0), // messageId
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // chartJson
            cursor.getInt(offset + 3), // strategyId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // strategyName
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // description
            cursor.getFloat(offset + 6), // unitnet
            cursor.getLong(offset + 7) // endtime
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, ChatMessgaeChartEntity entity, int offset) {
        // Refills an existing instance with the same offsets as the constructor version.
        entity.setMessageId(cursor.getString(offset + 0));
        entity.setId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setChartJson(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setStrategyId(cursor.getInt(offset + 3));
        entity.setStrategyName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setDescription(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setUnitnet(cursor.getFloat(offset + 6));
        entity.setEndtime(cursor.getLong(offset + 7));
     }
    
    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key comes from offset + 1 because Id has ordinal 1. Offset + 0 would return the
        // MESSAGE_ID text instead.
        return cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1);
    }    
}
