/*
 * Maps Attraction objects to and from rows of the eleven-column ATTRACTION table through
 * greenDAO's AbstractDao. The base class calls bindValues to fill insert and update statements,
 * and readEntity and readKey to turn cursor rows back into objects. Properties, createTable,
 * bindValues and both readEntity methods share one column order, so adding or moving a column
 * means changing all four together. Entities are attached to the DaoSession so they can resolve
 * their relations. Three cached queries fetch the attractions that point at a given grouping,
 * location or organiser through their foreign-key columns.
 */
package com.welledex.pakofesta.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welledex.pakofesta.model.Attraction;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/** 
 * DAO for table ATTRACTION.
*/
public class AttractionDao extends AbstractDao<Attraction, Long> {

    public static final String TABLENAME = "ATTRACTION";

    /**
     * Properties of entity Attraction.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * A property's ordinal is its cursor position relative to offset in readEntity, and one
         * less than its statement index in bindValues. For example, SortKey has ordinal 2, so it
         * is read from offset + 2 and bound at index 3. Only Id is marked as the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property SortKey = new Property(2, String.class, "sortKey", false, "SORT_KEY");
        public final static Property DescriptionHtml = new Property(3, String.class, "descriptionHtml", false, "DESCRIPTION_HTML");
        public final static Property DescriptionSearchText = new Property(4, String.class, "descriptionSearchText", false, "DESCRIPTION_SEARCH_TEXT");
        /**
         * Stored as an INTEGER, 1 for true and 0 for false; bindValues and both readEntity methods
         * do the conversion.
         */
        public final static Property IsUnlisted = new Property(5, Boolean.class, "isUnlisted", false, "IS_UNLISTED");
        public final static Property DisplayOrder = new Property(6, Integer.class, "displayOrder", false, "DISPLAY_ORDER");
        public final static Property GroupingId = new Property(7, Long.class, "groupingId", false, "GROUPING_ID");
        public final static Property AddressId = new Property(8, Long.class, "addressId", false, "ADDRESS_ID");
        public final static Property LocationId = new Property(9, Long.class, "locationId", false, "LOCATION_ID");
        public final static Property OrganiserId = new Property(10, Long.class, "organiserId", false, "ORGANISER_ID");
    };

    /**
     * Kept so attachEntity can hand the session to each Attraction it attaches.
     */
    private DaoSession daoSession;

    /**
     * Each of these three queries is built on the first call to its _query method and reused after
     * that; null means it has not been built yet.
     */
    private Query<Attraction> attractionGrouping_AttractionsQuery;
    private Query<Attraction> location_AttractionsQuery;
    private Query<Attraction> organiser_AttractionsQuery;

    public AttractionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes "CREATE TABLE IF NOT EXISTS 'ATTRACTION'
        // (...)", so running it against an existing schema does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ID is declared INTEGER PRIMARY KEY, which in SQLite makes it an alias of the rowid; that
        // is why updateKeyAfterInsert can copy the insert's row id into the entity. The
        // foreign-key columns are plain INTEGERs with no constraint.
        db.execSQL("CREATE TABLE " + constraint + "'ATTRACTION' (" + //
                "'ID' INTEGER PRIMARY KEY ," + // 0: id
                "'NAME' TEXT," + // 1: name
                "'SORT_KEY' TEXT," + // 2: sortKey
                "'DESCRIPTION_HTML' TEXT," + // 3: descriptionHtml
                "'DESCRIPTION_SEARCH_TEXT' TEXT," + // 4: descriptionSearchText
                "'IS_UNLISTED' INTEGER," + // 5: isUnlisted
                "'DISPLAY_ORDER' INTEGER," + // 6: displayOrder
                "'GROUPING_ID' INTEGER," + // 7: groupingId
                "'ADDRESS_ID' INTEGER," + // 8: addressId
                "'LOCATION_ID' INTEGER," + // 9: locationId
                "'ORGANISER_ID' INTEGER);"); // 10: organiserId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ATTRACTION'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Attraction entity) {
        // The statement is reused across entities, so old bindings must be cleared first;
        // otherwise a null field here would keep the previous entity's value instead of becoming
        // NULL.
        stmt.clearBindings();
 
        // A null id is left unbound, so it is written as NULL and SQLite assigns a new row id on
        // insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String sortKey = entity.getSortKey();
        if (sortKey != null) {
            stmt.bindString(3, sortKey);
        }
 
        String descriptionHtml = entity.getDescriptionHtml();
        if (descriptionHtml != null) {
            stmt.bindString(4, descriptionHtml);
        }
 
        String descriptionSearchText = entity.getDescriptionSearchText();
        if (descriptionSearchText != null) {
            stmt.bindString(5, descriptionSearchText);
        }
 
        Boolean isUnlisted = entity.getIsUnlisted();
        if (isUnlisted != null) {
            // True is stored as 1 and false as 0; a null Boolean leaves the column NULL, so the
            // field keeps three states.
            stmt.bindLong(6, isUnlisted ? 1l: 0l);
        }
 
        Integer displayOrder = entity.getDisplayOrder();
        if (displayOrder != null) {
            stmt.bindLong(7, displayOrder);
        }
 
        Long groupingId = entity.getGroupingId();
        if (groupingId != null) {
            stmt.bindLong(8, groupingId);
        }
 
        Long addressId = entity.getAddressId();
        if (addressId != null) {
            stmt.bindLong(9, addressId);
        }
 
        Long locationId = entity.getLocationId();
        if (locationId != null) {
            stmt.bindLong(10, locationId);
        }
 
        Long organiserId = entity.getOrganiserId();
        if (organiserId != null) {
            stmt.bindLong(11, organiserId);
        }
    }

    @Override
    protected void attachEntity(Attraction entity) {
        // The superclass does its registration first, then the entity gets the session it needs to
        // load its related objects later.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of this entity's block, hence offset + 0; a NULL id gives a
        // null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Attraction readEntity(Cursor cursor, int offset) {
        // The offset lets a row hold other columns before this entity's, as in joined queries.
        // With offset 3, id comes from column 3 and organiserId from column 13. Each nullable
        // column maps NULL to a Java null rather than to 0 or an empty string.
        Attraction entity = new Attraction( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // sortKey
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // descriptionHtml
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // descriptionSearchText
            cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0, // isUnlisted
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // displayOrder
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // groupingId
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // addressId
            cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9), // locationId
            cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10) // organiserId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Attraction entity, int offset) {
        // Refreshes an existing object in place, using the same column layout as the
        // constructor-based readEntity, and overwrites every field, including those that are NULL
        // in the row.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSortKey(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDescriptionHtml(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDescriptionSearchText(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        // A stored 1 reads back as true and 0 as false, while NULL stays null, mirroring
        // bindValues.
        entity.setIsUnlisted(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
        entity.setDisplayOrder(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setGroupingId(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setAddressId(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setLocationId(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
        entity.setOrganiserId(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Attraction entity, long rowId) {
        // Called after an insert. rowId is the SQLite row id, which equals ID because of the
        // INTEGER PRIMARY KEY declaration, so the entity now carries its generated key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Attraction entity) {
        // Returns null for a null entity rather than throwing; an unsaved entity also gives null
        // because its id is unset.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true allows update calls to rewrite rows of this table.
        return true;
    }
    
    /** Internal query to resolve the "attractions" to-many relationship of AttractionGrouping. */
    public List<Attraction> _queryAttractionGrouping_Attractions(Long groupingId) {
        // Building is synchronized on this DAO so two threads cannot both build the query, and the
        // null check inside the lock makes sure it is built only once.
        synchronized (this) {
            if (attractionGrouping_AttractionsQuery == null) {
                QueryBuilder<Attraction> queryBuilder = queryBuilder();
                // eq(null) only creates a placeholder parameter at index 0; setParameter below
                // supplies the real grouping id.
                queryBuilder.where(Properties.GroupingId.eq(null));
                attractionGrouping_AttractionsQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns this thread's own copy of the query, so setting the parameter
        // here does not disturb other threads using the same cached query.
        Query<Attraction> query = attractionGrouping_AttractionsQuery.forCurrentThread();
        // For example, a groupingId of 5 makes the query match GROUPING_ID = 5, and list returns
        // those attractions, or an empty list if there are none.
        query.setParameter(0, groupingId);
        return query.list();
    }
    
    /** Internal query to resolve the "attractions" to-many relationship of Location. */
    public List<Attraction> _queryLocation_Attractions(Long locationId) {
        // Same pattern as _queryAttractionGrouping_Attractions, with its own cached query, but it
        // filters on LOCATION_ID.
        synchronized (this) {
            if (location_AttractionsQuery == null) {
                QueryBuilder<Attraction> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.LocationId.eq(null));
                location_AttractionsQuery = queryBuilder.build();
            }
        }
        Query<Attraction> query = location_AttractionsQuery.forCurrentThread();
        query.setParameter(0, locationId);
        return query.list();
    }
    
    /** Internal query to resolve the "attractions" to-many relationship of Organiser. */
    public List<Attraction> _queryOrganiser_Attractions(Long organiserId) {
        // Same lazily built, per-thread query pattern, but it filters on ORGANISER_ID.
        synchronized (this) {
            if (organiser_AttractionsQuery == null) {
                QueryBuilder<Attraction> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.OrganiserId.eq(null));
                organiser_AttractionsQuery = queryBuilder.build();
            }
        }
        Query<Attraction> query = organiser_AttractionsQuery.forCurrentThread();
        query.setParameter(0, organiserId);
        return query.list();
    }

}
