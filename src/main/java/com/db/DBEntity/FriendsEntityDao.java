/*
 * Maps friend entities to and from one SQLite table through greenDAO. createTable and dropTable
 * manage the schema. The two bindValues overloads fill a prepared statement's 1-based parameters
 * for insert and update. readKey and the two readEntity overloads rebuild an entity from 0-based
 * cursor columns that begin at a given offset. Here the autoincrement _id is column 0, so key
 * reads use the offset directly. A unique index on USERID keeps one row per user id, and the
 * isLook flag is stored as the integer 0 or 1.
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
 * DAO for table "FRIENDS_ENTITY".
*/
public class FriendsEntityDao extends AbstractDao<FriendsEntity, Long> {

    public static final String TABLENAME = "FRIENDS_ENTITY";

    /**
     * Properties of entity FriendsEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property's first argument is its column index n. It is bound as parameter n + 1 in
         * bindValues and read from column offset + n in readEntity. Example: Relationship is 12,
         * so it is bound as parameter 13 and read from offset + 12. Changing the order means
         * editing createTable, both bindValues and both readEntity methods in step.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Userid = new Property(1, String.class, "userid", false, "USERID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Nickname = new Property(3, String.class, "nickname", false, "NICKNAME");
        public final static Property Areacode = new Property(4, String.class, "areacode", false, "AREACODE");
        public final static Property Mobile = new Property(5, String.class, "mobile", false, "MOBILE");
        public final static Property Email = new Property(6, String.class, "email", false, "EMAIL");
        public final static Property Gender = new Property(7, int.class, "gender", false, "GENDER");
        public final static Property Birthdate = new Property(8, String.class, "birthdate", false, "BIRTHDATE");
        public final static Property Location = new Property(9, String.class, "location", false, "LOCATION");
        public final static Property Signature = new Property(10, String.class, "signature", false, "SIGNATURE");
        public final static Property Avatar = new Property(11, String.class, "avatar", false, "AVATAR");
        public final static Property Relationship = new Property(12, String.class, "relationship", false, "RELATIONSHIP");
        /**
         * Declared boolean but kept in an INTEGER column, since SQLite has no boolean storage
         * type.
         */
        public final static Property IsLook = new Property(13, boolean.class, "isLook", false, "IS_LOOK");
        /**
         * A Java long in a NOT NULL column, so an unset value is stored as 0.
         */
        public final static Property InsertTime = new Property(14, long.class, "insertTime", false, "INSERT_TIME");
    }


    public FriendsEntityDao(DaoConfig config) {
        super(config);
    }
    
    public FriendsEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The prefix guards both the table and the index statement. Calling this with ifNotExists
        // set on an existing schema changes nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Gender, IS_LOOK and INSERT_TIME are NOT NULL because they come from primitives; every
        // text column, USERID included, accepts NULL. The unique USERID index that follows treats
        // NULLs as distinct in SQLite. Several rows without a user id can coexist, but inserting a
        // second row with an existing user id fails.
        db.execSQL("CREATE TABLE " + constraint + "\"FRIENDS_ENTITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"USERID\" TEXT," + // 1: userid
                "\"NAME\" TEXT," + // 2: name
                "\"NICKNAME\" TEXT," + // 3: nickname
                "\"AREACODE\" TEXT," + // 4: areacode
                "\"MOBILE\" TEXT," + // 5: mobile
                "\"EMAIL\" TEXT," + // 6: email
                "\"GENDER\" INTEGER NOT NULL ," + // 7: gender
                "\"BIRTHDATE\" TEXT," + // 8: birthdate
                "\"LOCATION\" TEXT," + // 9: location
                "\"SIGNATURE\" TEXT," + // 10: signature
                "\"AVATAR\" TEXT," + // 11: avatar
                "\"RELATIONSHIP\" TEXT," + // 12: relationship
                "\"IS_LOOK\" INTEGER NOT NULL ," + // 13: isLook
                "\"INSERT_TIME\" INTEGER NOT NULL );"); // 14: insertTime
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_FRIENDS_ENTITY_USERID ON FRIENDS_ENTITY" +
                " (\"USERID\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // SQLite removes the USERID index together with the table.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FRIENDS_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, FriendsEntity entity) {
        // Prepared statements are reused, so earlier parameters are cleared first. Any parameter
        // skipped below for a null value then becomes NULL rather than a value left over from a
        // previous row.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves parameter 1 unbound, so SQLite assigns the next id and
        // updateKeyAfterInsert copies it to the entity. A non-null id is written as given, and a
        // plain insert with an id already in the table fails.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String userid = entity.getUserid();
        // userid is nullable, so a null userid is skipped like the other text fields and stored as
        // NULL.
        if (userid != null) {
            stmt.bindString(2, userid);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String nickname = entity.getNickname();
        if (nickname != null) {
            stmt.bindString(4, nickname);
        }
 
        String areacode = entity.getAreacode();
        if (areacode != null) {
            stmt.bindString(5, areacode);
        }
 
        String mobile = entity.getMobile();
        if (mobile != null) {
            stmt.bindString(6, mobile);
        }
 
        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(7, email);
        }
        // Primitive int bound directly; an unset gender is stored as 0.
        stmt.bindLong(8, entity.getGender());
 
        String birthdate = entity.getBirthdate();
        if (birthdate != null) {
            stmt.bindString(9, birthdate);
        }
 
        String location = entity.getLocation();
        if (location != null) {
            stmt.bindString(10, location);
        }
 
        String signature = entity.getSignature();
        if (signature != null) {
            stmt.bindString(11, signature);
        }
 
        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(12, avatar);
        }
 
        String relationship = entity.getRelationship();
        if (relationship != null) {
            stmt.bindString(13, relationship);
        }
        // true is stored as 1 and false as 0; readEntity turns any nonzero value back into true.
        stmt.bindLong(14, entity.getIsLook() ? 1L: 0L);
        // Bound without a check; it is 0 if never set.
        stmt.bindLong(15, entity.getInsertTime());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, FriendsEntity entity) {
        // Mirror of the DatabaseStatement overload for the raw Android statement. Keep both
        // identical so either path stores the same parameters.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String userid = entity.getUserid();
        if (userid != null) {
            stmt.bindString(2, userid);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String nickname = entity.getNickname();
        if (nickname != null) {
            stmt.bindString(4, nickname);
        }
 
        String areacode = entity.getAreacode();
        if (areacode != null) {
            stmt.bindString(5, areacode);
        }
 
        String mobile = entity.getMobile();
        if (mobile != null) {
            stmt.bindString(6, mobile);
        }
 
        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(7, email);
        }
        stmt.bindLong(8, entity.getGender());
 
        String birthdate = entity.getBirthdate();
        if (birthdate != null) {
            stmt.bindString(9, birthdate);
        }
 
        String location = entity.getLocation();
        if (location != null) {
            stmt.bindString(10, location);
        }
 
        String signature = entity.getSignature();
        if (signature != null) {
            stmt.bindString(11, signature);
        }
 
        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(12, avatar);
        }
 
        String relationship = entity.getRelationship();
        if (relationship != null) {
            stmt.bindString(13, relationship);
        }
        stmt.bindLong(14, entity.getIsLook() ? 1L: 0L);
        stmt.bindLong(15, entity.getInsertTime());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is column 0 in this table; a NULL _id gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public FriendsEntity readEntity(Cursor cursor, int offset) {
        // Reads columns offset through offset + 14 in Property order, so the same code works when
        // other columns precede this table's. For isLook, a stored 1 reads back as getShort 1 and
        // so true, and 0 reads back as false.
        FriendsEntity entity = new FriendsEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // nickname
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // areacode
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // mobile
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // email
            cursor.getInt(offset + 7), // gender
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // birthdate
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // location
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // signature
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // avatar
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // relationship
            cursor.getShort(offset + 13) != 0, // isLook
            cursor.getLong(offset + 14) // insertTime
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, FriendsEntity entity, int offset) {
        // Overwrites every field of the given instance, including setting text fields to null
        // where the column is NULL, so no earlier state survives.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setNickname(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAreacode(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setMobile(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setEmail(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setGender(cursor.getInt(offset + 7));
        entity.setBirthdate(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setLocation(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setSignature(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setAvatar(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setRelationship(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        // Same rule as the constructing readEntity: any nonzero value means true.
        entity.setIsLook(cursor.getShort(offset + 13) != 0);
        entity.setInsertTime(cursor.getLong(offset + 14));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(FriendsEntity entity, long rowId) {
        // rowId is the id SQLite assigned on insert. Storing it gives the entity the key that
        // later updates and deletes by key look up.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(FriendsEntity entity) {
        // Returns null for a null entity instead of throwing.
        return entity != null ? entity.getId() : null;
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(FriendsEntity entity) {
        // Expects a non-null entity. Returns true once an id has been set, either by insert or by
        // the caller.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
