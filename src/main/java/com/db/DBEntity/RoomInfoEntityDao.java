/*
 * Persists RoomInfoEntity rows in ROOM_INFO_ENTITY, keyed by an autoincrement Long _id and with a
 * unique index on ROOM_ID. On insert, a null id is left unbound so SQLite picks a new rowid, which
 * updateKeyAfterInsert writes back into the entity. The DAO keeps the DaoSession it was built with
 * and hands it to every entity it attaches. That session is what lets RoomInfoEntity read and
 * replace its members in ROOM_USERS_ENTITY.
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
 * DAO for table "ROOM_INFO_ENTITY".
*/
public class RoomInfoEntityDao extends AbstractDao<RoomInfoEntity, Long> {

    public static final String TABLENAME = "ROOM_INFO_ENTITY";

    /**
     * Properties of entity RoomInfoEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property RoomId = new Property(1, String.class, "roomId", false, "ROOM_ID");
        public final static Property RoomName = new Property(2, String.class, "roomName", false, "ROOM_NAME");
        public final static Property RoomAvatar = new Property(3, String.class, "roomAvatar", false, "ROOM_AVATAR");
        public final static Property RoomCreatorId = new Property(4, String.class, "roomCreatorId", false, "ROOM_CREATOR_ID");
    }

    /**
     * This stays null when the single-argument constructor is used. In that case attachEntity
     * gives entities a null session, and their member methods throw DaoException.
     */
    private DaoSession daoSession;


    public RoomInfoEntityDao(DaoConfig config) {
        super(config);
    }
    
    public RoomInfoEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ROOM_ID is nullable. The unique index allows at most one row per non-null roomId, but
        // SQLite lets several NULL roomIds coexist in a unique index. An insert-or-replace with an
        // existing roomId deletes the old row before inserting the new one.
        db.execSQL("CREATE TABLE " + constraint + "\"ROOM_INFO_ENTITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"ROOM_ID\" TEXT," + // 1: roomId
                "\"ROOM_NAME\" TEXT," + // 2: roomName
                "\"ROOM_AVATAR\" TEXT," + // 3: roomAvatar
                "\"ROOM_CREATOR_ID\" TEXT);"); // 4: roomCreatorId
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_ROOM_INFO_ENTITY_ROOM_ID ON ROOM_INFO_ENTITY" +
                " (\"ROOM_ID\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ROOM_INFO_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, RoomInfoEntity entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A new entity has a null id, so slot 1 stays NULL and the INTEGER PRIMARY KEY column
            // takes the next value; AUTOINCREMENT never reuses ids of deleted rows. When the id is
            // set, an insert-or-replace targets that exact row.
            stmt.bindLong(1, id);
        }
 
        String roomId = entity.getRoomId();
        if (roomId != null) {
            stmt.bindString(2, roomId);
        }
 
        String roomName = entity.getRoomName();
        if (roomName != null) {
            stmt.bindString(3, roomName);
        }
 
        String roomAvatar = entity.getRoomAvatar();
        if (roomAvatar != null) {
            stmt.bindString(4, roomAvatar);
        }
 
        String roomCreatorId = entity.getRoomCreatorId();
        if (roomCreatorId != null) {
            stmt.bindString(5, roomCreatorId);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, RoomInfoEntity entity) {
        // Must bind exactly as the DatabaseStatement overload above does.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String roomId = entity.getRoomId();
        if (roomId != null) {
            stmt.bindString(2, roomId);
        }
 
        String roomName = entity.getRoomName();
        if (roomName != null) {
            stmt.bindString(3, roomName);
        }
 
        String roomAvatar = entity.getRoomAvatar();
        if (roomAvatar != null) {
            stmt.bindString(4, roomAvatar);
        }
 
        String roomCreatorId = entity.getRoomCreatorId();
        if (roomCreatorId != null) {
            stmt.bindString(5, roomCreatorId);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // _id is column 0 of this entity, read relative to offset.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public RoomInfoEntity readEntity(Cursor cursor, int offset) {
        RoomInfoEntity entity = new RoomInfoEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // roomId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // roomName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // roomAvatar
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // roomCreatorId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, RoomInfoEntity entity, int offset) {
        // Refills an existing instance, including its id; NULL columns become null fields.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setRoomId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setRoomName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setRoomAvatar(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setRoomCreatorId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(RoomInfoEntity entity, long rowId) {
        // Because _id is declared INTEGER PRIMARY KEY, it is the SQLite rowid. The rowId returned
        // by the insert is therefore the new _id. Example: an insert that returns 7 sets the
        // entity's id to 7.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(RoomInfoEntity entity) {
        // getKey accepts a null entity. hasKey dereferences its argument and is false only for
        // entities that have not been saved or given an id.
        return entity != null ? entity.getId() : null;
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(RoomInfoEntity entity) {
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    @Override
    protected final void attachEntity(RoomInfoEntity entity) {
        // After the base attach, the stored session is set so the entity can query and change its
        // members.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }
    
}
