/*
 * Maps Address entities to and from rows of the ADDRESS table through greenDAO, using five columns
 * in a fixed order: ID, NAME, STREET, POSTCODE, CITY_ID. Four places share that order: the
 * Properties ordinals, the CREATE TABLE statement, the 1-based bind indexes in bindValues, and the
 * cursor offsets in readKey and readEntity. A column that is added or moved must change in all
 * four. ID is an SQLite INTEGER PRIMARY KEY, so an insert without an id gets a row id, and
 * updateKeyAfterInsert copies it back into the entity. The session passed to the constructor is
 * kept and handed to each entity in attachEntity.
 */
package com.welledex.pakofesta.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welledex.pakofesta.model.Address;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table ADDRESS.
*/
public class AddressDao extends AbstractDao<Address, Long> {

    public static final String TABLENAME = "ADDRESS";

    /**
     * Properties of entity Address.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 and the true pk flag make this the key column. Each ordinal equals the cursor
         * offset used in readEntity and is one less than the bind index in bindValues; for example
         * CityId, ordinal 4, is bound at index 5.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Street = new Property(2, String.class, "street", false, "STREET");
        public final static Property Postcode = new Property(3, String.class, "postcode", false, "POSTCODE");
        /**
         * The schema declares this as a bare INTEGER with no foreign key constraint, so the table
         * does not check that the id names an existing row.
         */
        public final static Property CityId = new Property(4, Long.class, "cityId", false, "CITY_ID");
    };

    private DaoSession daoSession;

    public AddressDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // Without IF NOT EXISTS, running this on a database that already has the table makes
        // SQLite report an error, and execSQL throws.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'ADDRESS' (" + //
                "'ID' INTEGER PRIMARY KEY ," + // 0: id
                "'NAME' TEXT," + // 1: name
                "'STREET' TEXT," + // 2: street
                "'POSTCODE' TEXT," + // 3: postcode
                "'CITY_ID' INTEGER);"); // 4: cityId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ADDRESS'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Address entity) {
        // The statement is reused for many entities, so earlier bindings are cleared first. Any
        // field skipped below because it is null then stays unbound and is stored as SQL NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // When id is null, parameter 1 stays unbound and SQLite picks a fresh row id for the
            // insert.
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String street = entity.getStreet();
        if (street != null) {
            stmt.bindString(3, street);
        }
 
        String postcode = entity.getPostcode();
        if (postcode != null) {
            stmt.bindString(4, postcode);
        }
 
        Long cityId = entity.getCityId();
        if (cityId != null) {
            stmt.bindLong(5, cityId);
        }
    }

    /**
     * Runs after the base class attaches the entity, then gives the entity this DAO's session.
     */
    @Override
    protected void attachEntity(Address entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Offset is where this entity's columns begin in the cursor row. It is 0 for a plain
        // query, and larger when other columns come first; with offset 3 the key is read from
        // column 3.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Address readEntity(Cursor cursor, int offset) {
        // Each column is tested with isNull before it is read, so a NULL in the database stays
        // null in the entity instead of becoming a number or string.
        Address entity = new Address( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // street
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // postcode
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4) // cityId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Address entity, int offset) {
        // Uses the same column mapping as the constructor path above, but writes into an entity
        // the caller already holds instead of creating a new one.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setStreet(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPostcode(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCityId(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Address entity, long rowId) {
        // Receives the row id SQLite returned for the insert. Because ID aliases that row id, a
        // rowId of 42 means the stored ID is 42, and the entity now carries it.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Address entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }

}
