/*
 * Maps rows of the fourteen-column EVENT table to Event objects for greenDAO's AbstractDao, keyed
 * by a Long id. bindValues turns each non-null field into a statement binding, and readEntity
 * rebuilds the fields from a cursor. Dates are stored as epoch milliseconds and the unlisted flag
 * as 1 or 0. The column order in createTable, the Properties ordinals, the bind indices and the
 * cursor offsets must all stay aligned, and the database row id is written back to the entity
 * after insert. Three queries, each built once on first use and then cached, list the events that
 * share a grouping id, a location id or an organiser id.
 */
package com.welledex.pakofesta.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welledex.pakofesta.model.Event;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/** 
 * DAO for table EVENT.
*/
public class EventDao extends AbstractDao<Event, Long> {

    public static final String TABLENAME = "EVENT";

    /**
     * Properties of entity Event.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals run from 0 to 13 in table column order; each is the cursor offset in readEntity
         * and one less than the bind index in bindValues, so inserting a property in the middle
         * means renumbering the ones after it.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Subtitle = new Property(2, String.class, "subtitle", false, "SUBTITLE");
        public final static Property SortKey = new Property(3, String.class, "sortKey", false, "SORT_KEY");
        /**
         * Dates are declared as java.util.Date but stored in an INTEGER column as epoch
         * milliseconds.
         */
        public final static Property StartDate = new Property(4, java.util.Date.class, "startDate", false, "START_DATE");
        public final static Property EndDate = new Property(5, java.util.Date.class, "endDate", false, "END_DATE");
        public final static Property DescriptionHtml = new Property(6, String.class, "descriptionHtml", false, "DESCRIPTION_HTML");
        public final static Property DescriptionSearchText = new Property(7, String.class, "descriptionSearchText", false, "DESCRIPTION_SEARCH_TEXT");
        public final static Property IsUnlisted = new Property(8, Boolean.class, "isUnlisted", false, "IS_UNLISTED");
        public final static Property DisplayOrder = new Property(9, Integer.class, "displayOrder", false, "DISPLAY_ORDER");
        public final static Property GroupingId = new Property(10, Long.class, "groupingId", false, "GROUPING_ID");
        public final static Property AddressId = new Property(11, Long.class, "addressId", false, "ADDRESS_ID");
        public final static Property LocationId = new Property(12, Long.class, "locationId", false, "LOCATION_ID");
        public final static Property OrganiserId = new Property(13, Long.class, "organiserId", false, "ORGANISER_ID");
    };

    private DaoSession daoSession;

    /**
     * Cached queries, each built once on first use inside synchronized(this) and shared
     * afterwards.
     */
    private Query<Event> eventGrouping_EventsQuery;
    private Query<Event> location_EventsQuery;
    private Query<Event> organiser_EventsQuery;

    public EventDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ID is INTEGER PRIMARY KEY and so aliases the SQLite row id; the date and boolean columns
        // are INTEGER because of the conversions in bindValues.
        db.execSQL("CREATE TABLE " + constraint + "'EVENT' (" + //
                "'ID' INTEGER PRIMARY KEY ," + // 0: id
                "'NAME' TEXT," + // 1: name
                "'SUBTITLE' TEXT," + // 2: subtitle
                "'SORT_KEY' TEXT," + // 3: sortKey
                "'START_DATE' INTEGER," + // 4: startDate
                "'END_DATE' INTEGER," + // 5: endDate
                "'DESCRIPTION_HTML' TEXT," + // 6: descriptionHtml
                "'DESCRIPTION_SEARCH_TEXT' TEXT," + // 7: descriptionSearchText
                "'IS_UNLISTED' INTEGER," + // 8: isUnlisted
                "'DISPLAY_ORDER' INTEGER," + // 9: displayOrder
                "'GROUPING_ID' INTEGER," + // 10: groupingId
                "'ADDRESS_ID' INTEGER," + // 11: addressId
                "'LOCATION_ID' INTEGER," + // 12: locationId
                "'ORGANISER_ID' INTEGER);"); // 13: organiserId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'EVENT'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Event entity) {
        // Clearing is required because the statement is reused for many rows: each null field
        // below is skipped and so stored as SQL NULL, not as the value bound for the row before.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String subtitle = entity.getSubtitle();
        if (subtitle != null) {
            stmt.bindString(3, subtitle);
        }
 
        String sortKey = entity.getSortKey();
        if (sortKey != null) {
            stmt.bindString(4, sortKey);
        }
 
        java.util.Date startDate = entity.getStartDate();
        if (startDate != null) {
            // Stored as milliseconds since the epoch, so a date 1.5 seconds after the epoch is
            // written as 1500.
            stmt.bindLong(5, startDate.getTime());
        }
 
        java.util.Date endDate = entity.getEndDate();
        if (endDate != null) {
            stmt.bindLong(6, endDate.getTime());
        }
 
        String descriptionHtml = entity.getDescriptionHtml();
        if (descriptionHtml != null) {
            stmt.bindString(7, descriptionHtml);
        }
 
        String descriptionSearchText = entity.getDescriptionSearchText();
        if (descriptionSearchText != null) {
            stmt.bindString(8, descriptionSearchText);
        }
 
        Boolean isUnlisted = entity.getIsUnlisted();
        if (isUnlisted != null) {
            // readEntity treats any nonzero value as true, so a stored 1 reads back as true and 0
            // as false.
            stmt.bindLong(9, isUnlisted ? 1l: 0l);
        }
 
        Integer displayOrder = entity.getDisplayOrder();
        if (displayOrder != null) {
            // Widened from Integer to long for binding; readEntity reads it back with getInt.
            stmt.bindLong(10, displayOrder);
        }
 
        Long groupingId = entity.getGroupingId();
        if (groupingId != null) {
            stmt.bindLong(11, groupingId);
        }
 
        Long addressId = entity.getAddressId();
        if (addressId != null) {
            stmt.bindLong(12, addressId);
        }
 
        Long locationId = entity.getLocationId();
        if (locationId != null) {
            stmt.bindLong(13, locationId);
        }
 
        Long organiserId = entity.getOrganiserId();
        if (organiserId != null) {
            stmt.bindLong(14, organiserId);
        }
    }

    @Override
    protected void attachEntity(Event entity) {
        super.attachEntity(entity);
        // Called after the base class's own attach step, handing the entity the session kept in
        // the constructor.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the ID column at offset; a NULL there gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Event readEntity(Cursor cursor, int offset) {
        // Columns are read from offset onward, so the same code serves a plain EVENT row (offset
        // 0) and a joined row whose event columns start later; each NULL column yields a null
        // field.
        Event entity = new Event( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // subtitle
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // sortKey
            cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)), // startDate
            cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)), // endDate
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // descriptionHtml
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // descriptionSearchText
            cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0, // isUnlisted
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // displayOrder
            cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10), // groupingId
            cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11), // addressId
            cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12), // locationId
            cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13) // organiserId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Event entity, int offset) {
        // Same mapping as the readEntity above, but it fills an existing entity in place, so the
        // two must be changed together.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSubtitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSortKey(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        // The stored milliseconds become a new Date, so 1500 reads back as 1.5 seconds after the
        // epoch.
        entity.setStartDate(cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)));
        entity.setEndDate(cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)));
        entity.setDescriptionHtml(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setDescriptionSearchText(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        // Any nonzero value maps to true, including values other than 1 written outside
        // bindValues.
        entity.setIsUnlisted(cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0);
        entity.setDisplayOrder(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setGroupingId(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
        entity.setAddressId(cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11));
        entity.setLocationId(cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12));
        entity.setOrganiserId(cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Event entity, long rowId) {
        // Copies the row id that SQLite assigned; inserting an event with a null id that is stored
        // as row 42 leaves getId() returning 42.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Event entity) {
        // A null entity yields a null key rather than an exception.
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
    
    /** Internal query to resolve the "events" to-many relationship of EventGrouping. */
    public List<Event> _queryEventGrouping_Events(Long groupingId) {
        synchronized (this) {
            // Built with eq(null) as a placeholder; setParameter below replaces it, so the one
            // compiled query serves every grouping id.
            if (eventGrouping_EventsQuery == null) {
                QueryBuilder<Event> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.GroupingId.eq(null));
                eventGrouping_EventsQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns a copy owned by this thread, so setting its parameter cannot
        // change a query another thread is running; for groupingId 3 the result is every event
        // with GROUPING_ID = 3.
        Query<Event> query = eventGrouping_EventsQuery.forCurrentThread();
        query.setParameter(0, groupingId);
        return query.list();
    }
    
    /** Internal query to resolve the "events" to-many relationship of Location. */
    public List<Event> _queryLocation_Events(Long locationId) {
        synchronized (this) {
            // Same build-once-on-first-use pattern as the grouping query, guarded by the same lock
            // on this DAO.
            if (location_EventsQuery == null) {
                QueryBuilder<Event> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.LocationId.eq(null));
                location_EventsQuery = queryBuilder.build();
            }
        }
        Query<Event> query = location_EventsQuery.forCurrentThread();
        // Parameter 0 is the only parameter: the LOCATION_ID placeholder from the where clause
        // above.
        query.setParameter(0, locationId);
        return query.list();
    }
    
    /** Internal query to resolve the "events" to-many relationship of Organiser. */
    public List<Event> _queryOrganiser_Events(Long organiserId) {
        synchronized (this) {
            // Built on the first call and reused for every organiser id after that.
            if (organiser_EventsQuery == null) {
                QueryBuilder<Event> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.OrganiserId.eq(null));
                organiser_EventsQuery = queryBuilder.build();
            }
        }
        // The thread-local copy is rebound on each call, so the result matches the organiserId
        // passed in, for example all events with ORGANISER_ID = 9 when 9 is passed.
        Query<Event> query = organiser_EventsQuery.forCurrentThread();
        query.setParameter(0, organiserId);
        return query.list();
    }

}
