/*
 * Maps `RentTipEntity` objects to the nine-column `RENT_TIP_ENTITY` table for greenDAO. The column
 * order is fixed in four places: `createTable`, the `Properties` ordinals, the 1-based bind
 * positions in both `bindValues` overloads, and the offset-based reads in both `readEntity`
 * overloads. All four must change together. The table has no primary key, so the key type is
 * `Void` and every key method returns null or false. Uniqueness of `POI_ID` comes only from the
 * unique index built beside the table.
 */
package com.db.DBEntity;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class RentTipEntityDao extends AbstractDao<RentTipEntity, Void> {

    /**
     * The same name is also written literally into the SQL strings of `createTable` and
     * `dropTable`, so renaming it means editing those strings too.
     */
    public static final String TABLENAME = "RENT_TIP_ENTITY";

    /**
     * Properties of entity RentTipEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal is the column position that `readEntity` adds to its offset. The `false`
         * flag marks that no property is the primary key, which is why the DAO's key type is
         * `Void`.
         */
        public final static Property PoiID = new Property(0, String.class, "PoiID", false, "POI_ID");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property District = new Property(2, String.class, "District", false, "DISTRICT");
        public final static Property AdCode = new Property(3, String.class, "adCode", false, "AD_CODE");
        public final static Property Address = new Property(4, String.class, "address", false, "ADDRESS");
        public final static Property TypeCode = new Property(5, String.class, "typeCode", false, "TYPE_CODE");
        /**
         * Primitive `double` and `long` properties match the `NOT NULL` REAL and INTEGER columns,
         * so these three values are never null in a row.
         */
        public final static Property Longitude = new Property(6, double.class, "longitude", false, "LONGITUDE");
        public final static Property Latitude = new Property(7, double.class, "latitude", false, "LATITUDE");
        public final static Property Time = new Property(8, long.class, "time", false, "TIME");
    }


    public RentTipEntityDao(DaoConfig config) {
        super(config);
    }

    public RentTipEntityDao(DaoConfig config, AbstractDaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // The same `IF NOT EXISTS` prefix is applied to both the table and its index, so a repeat
        // call with `ifNotExists` true leaves both untouched.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"RENT_TIP_ENTITY\" (" + //
                "\"POI_ID\" TEXT NOT NULL ," + // 0: PoiID
                "\"NAME\" TEXT," + // 1: name
                "\"DISTRICT\" TEXT," + // 2: District
                "\"AD_CODE\" TEXT," + // 3: adCode
                "\"ADDRESS\" TEXT," + // 4: address
                "\"TYPE_CODE\" TEXT," + // 5: typeCode
                "\"LONGITUDE\" REAL NOT NULL ," + // 6: longitude
                "\"LATITUDE\" REAL NOT NULL ," + // 7: latitude
                "\"TIME\" INTEGER NOT NULL );"); // 8: time
        // A plain insert of a second row with an existing `PoiID` violates this unique index. An
        // `INSERT OR REPLACE` statement instead deletes the old row and writes the new one.
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_RENT_TIP_ENTITY_POI_ID ON RENT_TIP_ENTITY" +
                " (\"POI_ID\" ASC);");
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // SQLite drops a table's indexes along with the table, so the `POI_ID` index needs no
        // separate drop.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"RENT_TIP_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, RentTipEntity entity) {
        // Clearing is required because the statement is reused and null strings below are simply
        // not bound. Without it, a slot skipped for a null field would keep the previous entity's
        // value instead of becoming SQL NULL.
        stmt.clearBindings();
 
        // `PoiID` is bound without a null check, so the entity must carry a non-null `PoiID` to
        // satisfy the `NOT NULL` column.
        stmt.bindString(1, entity.getPoiID());
 
        String name = entity.getName();
        // A null name leaves parameter 2 unbound after `clearBindings`, which stores NULL in the
        // nullable `NAME` column.
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String District = entity.getDistrict();
        if (District != null) {
            stmt.bindString(3, District);
        }
 
        String adCode = entity.getAdCode();
        if (adCode != null) {
            stmt.bindString(4, adCode);
        }
 
        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(5, address);
        }
 
        String typeCode = entity.getTypeCode();
        if (typeCode != null) {
            stmt.bindString(6, typeCode);
        }
        // Bind positions are the `Properties` ordinal plus one. For example, longitude has ordinal
        // 6 and binds to parameter 7, and time has ordinal 8 and binds to parameter 9.
        stmt.bindDouble(7, entity.getLongitude());
        stmt.bindDouble(8, entity.getLatitude());
        stmt.bindLong(9, entity.getTime());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, RentTipEntity entity) {
        // Mirrors the `DatabaseStatement` overload for a raw Android `SQLiteStatement`. The two
        // bodies must keep identical positions and null handling.
        stmt.clearBindings();
 
        stmt.bindString(1, entity.getPoiID());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String District = entity.getDistrict();
        if (District != null) {
            stmt.bindString(3, District);
        }
 
        String adCode = entity.getAdCode();
        if (adCode != null) {
            stmt.bindString(4, adCode);
        }
 
        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(5, address);
        }
 
        String typeCode = entity.getTypeCode();
        if (typeCode != null) {
            stmt.bindString(6, typeCode);
        }
        stmt.bindDouble(7, entity.getLongitude());
        stmt.bindDouble(8, entity.getLatitude());
        stmt.bindLong(9, entity.getTime());
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        // The table has no key column, so there is nothing to read and null is returned.
        return null;
    }

    /** @inheritdoc */
    @Override
    public RentTipEntity readEntity(Cursor cursor, int offset) {
        // The offset lets this reader work on cursors where the entity's columns do not start at
        // column 0. With offset 3, `PoiID` is read from column 3 and time from column 11. Nullable
        // text columns are checked with `isNull` so NULL becomes a Java null.
        RentTipEntity entity = new RentTipEntity( //
            cursor.getString(offset + 0), // PoiID
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // District
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // adCode
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // address
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // typeCode
            cursor.getDouble(offset + 6), // longitude
            cursor.getDouble(offset + 7), // latitude
            cursor.getLong(offset + 8) // time
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, RentTipEntity entity, int offset) {
        // Refills an existing instance using the same column layout as the constructor-based
        // reader above.
        entity.setPoiID(cursor.getString(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDistrict(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAdCode(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAddress(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setTypeCode(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setLongitude(cursor.getDouble(offset + 6));
        entity.setLatitude(cursor.getDouble(offset + 7));
        entity.setTime(cursor.getLong(offset + 8));
     }
    
    /** @inheritdoc */
    @Override
    protected final Void updateKeyAfterInsert(RentTipEntity entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(RentTipEntity entity) {
        // With no key column, no entity has a key value to report.
        return null;
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(RentTipEntity entity) {
        // Returning false tells the base DAO that no entity carries a key, whatever its field
        // values.
        return false;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
