/*
 * Maps Venue entities to rows of the VENUE table through greenDAO's AbstractDao. createTable and
 * dropTable manage the schema, bindValues writes an entity's nine fields into a prepared
 * statement, and the two readEntity methods read them back from a cursor starting at a
 * caller-given column offset. The column order in Properties, createTable, bindValues and
 * readEntity is one shared contract: property ordinal n is cursor column offset+n and bind index
 * n+1. attachEntity passes the session to each entity the DAO attaches. _queryLocation_Venues
 * lists venues with a given location id, using one query built on first use and reused afterwards.
 */
package com.welledex.pakofesta.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welledex.pakofesta.model.Venue;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/** 
 * DAO for table VENUE.
*/
public class VenueDao extends AbstractDao<Venue, Long> {

    /**
     * createTable and dropTable spell 'VENUE' literally instead of using this constant, so
     * renaming the table means changing all three places.
     */
    public static final String TABLENAME = "VENUE";

    /**
     * Properties of entity Venue.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first Property argument is the ordinal that fixes the cursor column and bind index;
         * the true flag marks Id as the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property DisplayOrder = new Property(2, Integer.class, "displayOrder", false, "DISPLAY_ORDER");
        /**
         * Stored as an INTEGER holding 0 or 1, as bindValues and readEntity convert it.
         */
        public final static Property IsUnlisted = new Property(3, Boolean.class, "isUnlisted", false, "IS_UNLISTED");
        public final static Property TintRed = new Property(4, Integer.class, "tintRed", false, "TINT_RED");
        public final static Property TintGreen = new Property(5, Integer.class, "tintGreen", false, "TINT_GREEN");
        public final static Property TintBlue = new Property(6, Integer.class, "tintBlue", false, "TINT_BLUE");
        /**
         * AddressId and LocationId are plain INTEGER columns; createTable declares no foreign key
         * constraint on them.
         */
        public final static Property AddressId = new Property(7, Long.class, "addressId", false, "ADDRESS_ID");
        public final static Property LocationId = new Property(8, Long.class, "locationId", false, "LOCATION_ID");
    };

    /**
     * Kept so attachEntity can hand it to every entity this DAO attaches.
     */
    private DaoSession daoSession;

    /**
     * Built lazily by _queryLocation_Venues and shared by all threads; only its creation is
     * guarded by synchronized(this).
     */
    private Query<Venue> location_VenuesQuery;

    public VenueDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement starts "CREATE TABLE IF NOT EXISTS 'VENUE' (", so
        // calling it on an existing table does not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ID is INTEGER PRIMARY KEY, so SQLite uses it as the row id and assigns one when an
        // insert leaves it unbound; updateKeyAfterInsert copies that id back.
        db.execSQL("CREATE TABLE " + constraint + "'VENUE' (" + //
                "'ID' INTEGER PRIMARY KEY ," + // 0: id
                "'NAME' TEXT," + // 1: name
                "'DISPLAY_ORDER' INTEGER," + // 2: displayOrder
                "'IS_UNLISTED' INTEGER," + // 3: isUnlisted
                "'TINT_RED' INTEGER," + // 4: tintRed
                "'TINT_GREEN' INTEGER," + // 5: tintGreen
                "'TINT_BLUE' INTEGER," + // 6: tintBlue
                "'ADDRESS_ID' INTEGER," + // 7: addressId
                "'LOCATION_ID' INTEGER);"); // 8: locationId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'VENUE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Venue entity) {
        // The statement is reused, and null fields are skipped instead of being bound, so without
        // clearing, a slot would keep the previous entity's value; after clearing, skipped slots
        // are written as NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // SQLite parameters are 1-based, so each field binds at its property ordinal plus one;
            // Id, ordinal 0, goes to index 1.
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        Integer displayOrder = entity.getDisplayOrder();
        if (displayOrder != null) {
            stmt.bindLong(3, displayOrder);
        }
 
        Boolean isUnlisted = entity.getIsUnlisted();
        if (isUnlisted != null) {
            // true is stored as 1 and false as 0; readEntity reads any nonzero value as true.
            stmt.bindLong(4, isUnlisted ? 1l: 0l);
        }
 
        Integer tintRed = entity.getTintRed();
        if (tintRed != null) {
            stmt.bindLong(5, tintRed);
        }
 
        Integer tintGreen = entity.getTintGreen();
        if (tintGreen != null) {
            stmt.bindLong(6, tintGreen);
        }
 
        Integer tintBlue = entity.getTintBlue();
        if (tintBlue != null) {
            stmt.bindLong(7, tintBlue);
        }
 
        Long addressId = entity.getAddressId();
        if (addressId != null) {
            stmt.bindLong(8, addressId);
        }
 
        Long locationId = entity.getLocationId();
        if (locationId != null) {
            stmt.bindLong(9, locationId);
        }
    }

    @Override
    protected void attachEntity(Venue entity) {
        super.attachEntity(entity);
        // Hands the entity the session so it can reach the database on its own after loading or
        // inserting.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first VENUE column at the offset; a NULL ID gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Venue readEntity(Cursor cursor, int offset) {
        // The offset lets these columns be read from a wider cursor where VENUE's columns do not
        // start at 0; each NULL column becomes a null field.
        Venue entity = new Venue( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // displayOrder
            cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0, // isUnlisted
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // tintRed
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // tintGreen
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // tintBlue
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // addressId
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8) // locationId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Venue entity, int offset) {
        // Overwrites every field of an existing instance, setting null where a column is NULL, so
        // no stale value survives.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDisplayOrder(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setIsUnlisted(cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0);
        entity.setTintRed(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setTintGreen(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setTintBlue(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setAddressId(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setLocationId(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Venue entity, long rowId) {
        // rowId equals the ID column because ID is INTEGER PRIMARY KEY; the entity receives the id
        // SQLite assigned.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Venue entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true permits updates of existing rows through this DAO.
        return true;
    }
    
    /** Internal query to resolve the "venues" to-many relationship of Location. */
    public List<Venue> _queryLocation_Venues(Long locationId) {
        // The lock covers only the lazy build, so two threads calling at once cannot both build
        // and assign the shared query.
        synchronized (this) {
            if (location_VenuesQuery == null) {
                QueryBuilder<Venue> queryBuilder = queryBuilder();
                // eq(null) only reserves parameter 0; each call replaces it with setParameter
                // below.
                queryBuilder.where(Properties.LocationId.eq(null));
                location_VenuesQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own copy, so setting the parameter here cannot
        // change a query another thread is running.
        Query<Venue> query = location_VenuesQuery.forCurrentThread();
        // For locationId 5 the list holds every venue whose LOCATION_ID column is 5.
        query.setParameter(0, locationId);
        return query.list();
    }

}
