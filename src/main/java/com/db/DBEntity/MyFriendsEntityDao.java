/*
 * Maps MyFriendsEntity objects to rows of the MY_FRIENDS_ENTITY table through greenDAO.
 * createTable and dropTable manage the schema, the two bindValues overloads copy an entity's
 * fourteen fields into a statement, and the readEntity methods build or refill an entity from a
 * cursor row. Property ordinals, the column order in CREATE TABLE, bind indexes and cursor offsets
 * all follow one sequence: column k is bound at index k+1 and read at offset+k. Adding or
 * reordering a field therefore means changing all of these places together. The entity has no
 * primary key, so the key methods return null or false and rows are told apart only by the unique
 * USERID index.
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
 * DAO for table "MY_FRIENDS_ENTITY".
*/
public class MyFriendsEntityDao extends AbstractDao<MyFriendsEntity, Void> {

    public static final String TABLENAME = "MY_FRIENDS_ENTITY";

    /**
     * Properties of entity MyFriendsEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * In each Property, the first argument is the column position used by bindValues and
         * readEntity. The fourth argument is false for every field here, meaning none is a primary
         * key. The last argument is the column name used in generated SQL.
         */
        public final static Property Userid = new Property(0, String.class, "userid", false, "USERID");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Nickname = new Property(2, String.class, "nickname", false, "NICKNAME");
        public final static Property Areacode = new Property(3, String.class, "areacode", false, "AREACODE");
        public final static Property Mobile = new Property(4, String.class, "mobile", false, "MOBILE");
        public final static Property Avatar = new Property(5, String.class, "avatar", false, "AVATAR");
        public final static Property Email = new Property(6, String.class, "email", false, "EMAIL");
        /**
         * Gender and Isactive are primitive ints, which is why their columns are NOT NULL and why
         * they are bound and read without null checks.
         */
        public final static Property Gender = new Property(7, int.class, "gender", false, "GENDER");
        public final static Property Birthdate = new Property(8, String.class, "birthdate", false, "BIRTHDATE");
        public final static Property Location = new Property(9, String.class, "location", false, "LOCATION");
        public final static Property Signature = new Property(10, String.class, "signature", false, "SIGNATURE");
        public final static Property SortLetters = new Property(11, String.class, "sortLetters", false, "SORT_LETTERS");
        public final static Property Relationship = new Property(12, String.class, "relationship", false, "RELATIONSHIP");
        public final static Property Isactive = new Property(13, int.class, "isactive", false, "ISACTIVE");
    }


    public MyFriendsEntityDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Unlike RoomInfoEntityDao, this constructor does not keep the session itself, so no session
     * is handed to loaded entities.
     */
    public MyFriendsEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The same prefix is reused for the index, so createTable(db, true) can run repeatedly and
        // skips both the table and its index when they exist. With false, a second call fails on
        // the existing table. The unique index on USERID makes a plain insert of a second row with
        // an existing userid fail, while an insert-or-replace removes the earlier row with that
        // userid first.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"MY_FRIENDS_ENTITY\" (" + //
                "\"USERID\" TEXT NOT NULL ," + // 0: userid
                "\"NAME\" TEXT," + // 1: name
                "\"NICKNAME\" TEXT," + // 2: nickname
                "\"AREACODE\" TEXT," + // 3: areacode
                "\"MOBILE\" TEXT," + // 4: mobile
                "\"AVATAR\" TEXT," + // 5: avatar
                "\"EMAIL\" TEXT," + // 6: email
                "\"GENDER\" INTEGER NOT NULL ," + // 7: gender
                "\"BIRTHDATE\" TEXT," + // 8: birthdate
                "\"LOCATION\" TEXT," + // 9: location
                "\"SIGNATURE\" TEXT," + // 10: signature
                "\"SORT_LETTERS\" TEXT," + // 11: sortLetters
                "\"RELATIONSHIP\" TEXT," + // 12: relationship
                "\"ISACTIVE\" INTEGER NOT NULL );"); // 13: isactive
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_MY_FRIENDS_ENTITY_USERID ON MY_FRIENDS_ENTITY" +
                " (\"USERID\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes execSQL throw instead of
        // doing nothing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MY_FRIENDS_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MyFriendsEntity entity) {
        // Statements are reused across entities, so without this clear a value bound for the
        // previous entity would stay in any slot skipped below. Unbound parameters are NULL in
        // SQLite, which is how null fields are stored.
        stmt.clearBindings();
 
        // Bound with no null check because USERID is NOT NULL; the entity must carry a userid
        // before it is inserted or updated.
        stmt.bindString(1, entity.getUserid());
 
        // Example: an entity whose name is null leaves index 2 unbound, so after clearBindings the
        // NAME column receives NULL.
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String nickname = entity.getNickname();
        if (nickname != null) {
            stmt.bindString(3, nickname);
        }
 
        String areacode = entity.getAreacode();
        if (areacode != null) {
            stmt.bindString(4, areacode);
        }
 
        String mobile = entity.getMobile();
        if (mobile != null) {
            stmt.bindString(5, mobile);
        }
 
        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(6, avatar);
        }
 
        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(7, email);
        }
        // The int gender is widened to long; a gender of 0 is stored as 0, never as NULL.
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
 
        String sortLetters = entity.getSortLetters();
        if (sortLetters != null) {
            stmt.bindString(12, sortLetters);
        }
 
        String relationship = entity.getRelationship();
        if (relationship != null) {
            stmt.bindString(13, relationship);
        }
        // Isactive has ordinal 13, so it binds at index 14, the last of the fourteen parameters.
        stmt.bindLong(14, entity.getIsactive());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MyFriendsEntity entity) {
        // Same binding as the DatabaseStatement overload, but for Android's SQLiteStatement; the
        // two overloads must stay identical or rows written through one path would differ from the
        // other.
        stmt.clearBindings();
 
        stmt.bindString(1, entity.getUserid());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String nickname = entity.getNickname();
        if (nickname != null) {
            stmt.bindString(3, nickname);
        }
 
        String areacode = entity.getAreacode();
        if (areacode != null) {
            stmt.bindString(4, areacode);
        }
 
        String mobile = entity.getMobile();
        if (mobile != null) {
            stmt.bindString(5, mobile);
        }
 
        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(6, avatar);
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
 
        String sortLetters = entity.getSortLetters();
        if (sortLetters != null) {
            stmt.bindString(12, sortLetters);
        }
 
        String relationship = entity.getRelationship();
        if (relationship != null) {
            stmt.bindString(13, relationship);
        }
        stmt.bindLong(14, entity.getIsactive());
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        // There is no key column to read, so every row yields a null key.
        return null;
    }    

    /** @inheritdoc */
    @Override
    public MyFriendsEntity readEntity(Cursor cursor, int offset) {
        // The offset lets this mapping start at any column of a wider cursor. With offset 0, name
        // comes from column 1; with offset 5, it comes from column 6. Userid is read without a
        // null check because its column is NOT NULL.
        MyFriendsEntity entity = new MyFriendsEntity( //
            cursor.getString(offset + 0), // userid
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // nickname
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // areacode
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // mobile
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // avatar
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // email
            cursor.getInt(offset + 7), // gender
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // birthdate
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // location
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // signature
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // sortLetters
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // relationship
            cursor.getInt(offset + 13) // isactive
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MyFriendsEntity entity, int offset) {
        // Overwrites every field of an existing instance in place. A NULL column sets the field to
        // null instead of keeping its old value.
        entity.setUserid(cursor.getString(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setNickname(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAreacode(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMobile(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setAvatar(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setEmail(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        // getInt is used for the two NOT NULL integer columns, matching the primitive int fields.
        entity.setGender(cursor.getInt(offset + 7));
        entity.setBirthdate(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setLocation(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setSignature(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setSortLetters(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setRelationship(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setIsactive(cursor.getInt(offset + 13));
     }
    
    /** @inheritdoc */
    @Override
    protected final Void updateKeyAfterInsert(MyFriendsEntity entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(MyFriendsEntity entity) {
        // Every entity reports a null key, and hasKey below always reports false, so nothing here
        // can be found by key; only the USERID column separates rows.
        return null;
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(MyFriendsEntity entity) {
        return false;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
