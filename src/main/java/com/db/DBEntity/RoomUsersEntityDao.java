/*
 * Stores room-membership rows (room id and user id) in ROOM_USERS_ENTITY, keyed by an
 * autoincrement _id, and serves a room's member list through _queryRoomInfoEntity_UserIds. A
 * unique index over ROOM_ID and USER_ID allows each user only once per room. When RoomInfoEntity
 * inserts an existing pair with insertOrReplaceInTx, the old row is deleted and a new one is
 * inserted with a fresh _id. Binding, reading and key handling follow RoomInfoEntityDao: bind at
 * ordinal+1, read at offset+ordinal, and write the rowid back after insert.
 */
package com.db.DBEntity;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * DAO for table "ROOM_USERS_ENTITY".
*/
public class RoomUsersEntityDao extends AbstractDao<RoomUsersEntity, Long> {

    public static final String TABLENAME = "ROOM_USERS_ENTITY";

    /**
     * Properties of entity RoomUsersEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property RoomId = new Property(1, String.class, "roomId", false, "ROOM_ID");
        public final static Property UserId = new Property(2, String.class, "userId", false, "USER_ID");
    }

    /**
     * Built lazily on first use and then shared; each caller works on a per-thread copy taken from
     * it.
     */
    private Query<RoomUsersEntity> roomInfoEntity_UserIdsQuery;


    public RoomUsersEntityDao(DaoConfig config) {
        super(config);
    }
    
    public RoomUsersEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Uniqueness is on the pair, not on either column alone. Example: (r1, u1) inserted twice
        // leaves one row, while (r1, u1) and (r2, u1) are two rows. A NULL in either column never
        // counts as a duplicate.
        db.execSQL("CREATE TABLE " + constraint + "\"ROOM_USERS_ENTITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"ROOM_ID\" TEXT," + // 1: roomId
                "\"USER_ID\" TEXT);"); // 2: userId
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_ROOM_USERS_ENTITY_ROOM_ID_USER_ID ON ROOM_USERS_ENTITY" +
                " (\"ROOM_ID\" ASC,\"USER_ID\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ROOM_USERS_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, RoomUsersEntity entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves slot 1 NULL, so SQLite assigns the next _id.
            stmt.bindLong(1, id);
        }
 
        String roomId = entity.getRoomId();
        if (roomId != null) {
            stmt.bindString(2, roomId);
        }
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(3, userId);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, RoomUsersEntity entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String roomId = entity.getRoomId();
        if (roomId != null) {
            stmt.bindString(2, roomId);
        }
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(3, userId);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads _id at column offset+0, as null when the column is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public RoomUsersEntity readEntity(Cursor cursor, int offset) {
        RoomUsersEntity entity = new RoomUsersEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // roomId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // userId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, RoomUsersEntity entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setRoomId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUserId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(RoomUsersEntity entity, long rowId) {
        // _id is the rowid, so the inserted row's id is written straight into the entity.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(RoomUsersEntity entity) {
        return entity != null ? entity.getId() : null;
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(RoomUsersEntity entity) {
        // Dereferences the entity, so it must not be null; unsaved rows report false.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /** Internal query to resolve the "userIds" to-many relationship of RoomInfoEntity. */
    public List<RoomUsersEntity> _queryRoomInfoEntity_UserIds(String roomId) {
        // The lock makes concurrent first callers build the query only once; the null check and
        // the assignment both happen inside it.
        synchronized (this) {
            if (roomInfoEntity_UserIdsQuery == null) {
                QueryBuilder<RoomUsersEntity> queryBuilder = queryBuilder();
                // eq(null) only creates the "ROOM_ID = ?" condition with parameter slot 0; the
                // real room id is set on each call below.
                queryBuilder.where(Properties.RoomId.eq(null));
                roomInfoEntity_UserIdsQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns a copy tied to this thread, so setting the parameter here
        // cannot change the room id used by another thread running the same query.
        Query<RoomUsersEntity> query = roomInfoEntity_UserIdsQuery.forCurrentThread();
        query.setParameter(0, roomId);
        // Runs the query on every call and returns a new list, which is empty when the room has no
        // members.
        return query.list();
    }
    
}
