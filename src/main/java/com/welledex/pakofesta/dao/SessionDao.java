/*
 * Maps Session objects to rows of the SESSION table and back through a greenDAO AbstractDao keyed
 * by a Long id. Besides its text fields, a row holds start and end dates stored as epoch
 * milliseconds, plus five Long ids for venue, grouping, genre, organiser and event. bindValues
 * writes an entity into prepared statements, readKey and the two readEntity forms rebuild it from
 * a cursor at a column offset, and attachEntity gives each entity the shared DaoSession. Five
 * _query methods list the sessions that share one of those ids. Each caches its built query in a
 * field and runs a per-thread copy with the id bound.
 */
package com.welledex.pakofesta.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welledex.pakofesta.model.Session;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/** 
 * DAO for table SESSION.
*/
public class SessionDao extends AbstractDao<Session, Long> {

    public static final String TABLENAME = "SESSION";

    /**
     * Properties of entity Session.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The positions here run from 0 to 12. A bind index is position plus one, and a cursor
         * column is offset plus position, so this list, the CREATE TABLE columns and both read
         * methods must stay in the same order.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        /**
         * Both date properties are Date in Java but INTEGER in the table; the conversion is done
         * by hand in bindValues and in the read methods.
         */
        public final static Property StartDate = new Property(1, java.util.Date.class, "startDate", false, "START_DATE");
        public final static Property EndDate = new Property(2, java.util.Date.class, "endDate", false, "END_DATE");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property DisplayName = new Property(4, String.class, "displayName", false, "DISPLAY_NAME");
        public final static Property DescriptionHtml = new Property(5, String.class, "descriptionHtml", false, "DESCRIPTION_HTML");
        public final static Property DescriptionSearchText = new Property(6, String.class, "descriptionSearchText", false, "DESCRIPTION_SEARCH_TEXT");
        public final static Property Notes = new Property(7, String.class, "notes", false, "NOTES");
        /**
         * These five ids are plain INTEGER columns; createTable declares no foreign key on them.
         * Each one backs one of the _query lookups below.
         */
        public final static Property VenueId = new Property(8, Long.class, "venueId", false, "VENUE_ID");
        public final static Property GroupingId = new Property(9, Long.class, "groupingId", false, "GROUPING_ID");
        public final static Property GenreId = new Property(10, Long.class, "genreId", false, "GENRE_ID");
        public final static Property OrganiserId = new Property(11, Long.class, "organiserId", false, "ORGANISER_ID");
        public final static Property EventId = new Property(12, Long.class, "eventId", false, "EVENT_ID");
    };

    /**
     * Passed to every entity in attachEntity.
     */
    private DaoSession daoSession;

    /**
     * Each of these five fields caches one built lookup query. All start null and are filled on
     * the first call of their method, under the DAO's lock.
     */
    private Query<Session> event_SessionsQuery;
    private Query<Session> genre_SessionsQuery;
    private Query<Session> organiser_SessionsQuery;
    private Query<Session> sessionGrouping_SessionsQuery;
    private Query<Session> venue_SessionsQuery;

    public SessionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists set, creating the table again is a no-op rather than an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ID is INTEGER PRIMARY KEY, so SQLite uses it as the rowid and assigns one when none is
        // bound. START_DATE and END_DATE hold milliseconds as integers.
        db.execSQL("CREATE TABLE " + constraint + "'SESSION' (" + //
                "'ID' INTEGER PRIMARY KEY ," + // 0: id
                "'START_DATE' INTEGER," + // 1: startDate
                "'END_DATE' INTEGER," + // 2: endDate
                "'NAME' TEXT," + // 3: name
                "'DISPLAY_NAME' TEXT," + // 4: displayName
                "'DESCRIPTION_HTML' TEXT," + // 5: descriptionHtml
                "'DESCRIPTION_SEARCH_TEXT' TEXT," + // 6: descriptionSearchText
                "'NOTES' TEXT," + // 7: notes
                "'VENUE_ID' INTEGER," + // 8: venueId
                "'GROUPING_ID' INTEGER," + // 9: groupingId
                "'GENRE_ID' INTEGER," + // 10: genreId
                "'ORGANISER_ID' INTEGER," + // 11: organiserId
                "'EVENT_ID' INTEGER);"); // 12: eventId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without ifExists, dropping a table that does not exist makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'SESSION'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Session entity) {
        // The statement is reused, so bindings are cleared first; every null field below then goes
        // in as NULL rather than as the previous session's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        // getTime gives milliseconds since the epoch, so a Date one second after the epoch is
        // stored as 1000. A null date leaves the column NULL.
        java.util.Date startDate = entity.getStartDate();
        if (startDate != null) {
            stmt.bindLong(2, startDate.getTime());
        }
 
        java.util.Date endDate = entity.getEndDate();
        if (endDate != null) {
            stmt.bindLong(3, endDate.getTime());
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
 
        String displayName = entity.getDisplayName();
        if (displayName != null) {
            stmt.bindString(5, displayName);
        }
 
        String descriptionHtml = entity.getDescriptionHtml();
        if (descriptionHtml != null) {
            stmt.bindString(6, descriptionHtml);
        }
 
        String descriptionSearchText = entity.getDescriptionSearchText();
        if (descriptionSearchText != null) {
            stmt.bindString(7, descriptionSearchText);
        }
 
        String notes = entity.getNotes();
        if (notes != null) {
            stmt.bindString(8, notes);
        }
 
        // The five ids bind at indices 9 to 13, in the same order as the Properties list and the
        // table columns.
        Long venueId = entity.getVenueId();
        if (venueId != null) {
            stmt.bindLong(9, venueId);
        }
 
        Long groupingId = entity.getGroupingId();
        if (groupingId != null) {
            stmt.bindLong(10, groupingId);
        }
 
        Long genreId = entity.getGenreId();
        if (genreId != null) {
            stmt.bindLong(11, genreId);
        }
 
        Long organiserId = entity.getOrganiserId();
        if (organiserId != null) {
            stmt.bindLong(12, organiserId);
        }
 
        Long eventId = entity.getEventId();
        if (eventId != null) {
            stmt.bindLong(13, eventId);
        }
    }

    @Override
    protected void attachEntity(Session entity) {
        super.attachEntity(entity);
        // The entity gets the session it was loaded or saved through, after the superclass has
        // done its own attach step.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Only the first column of this entity's slice is read, and a NULL there gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Session readEntity(Cursor cursor, int offset) {
        // Each Date is rebuilt from the stored milliseconds, so a round trip keeps the instant to
        // the millisecond, and no time zone is stored. A NULL column becomes null rather than the
        // epoch, because isNull is checked before getLong.
        Session entity = new Session( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : new java.util.Date(cursor.getLong(offset + 1)), // startDate
            cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)), // endDate
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // displayName
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // descriptionHtml
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // descriptionSearchText
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // notes
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // venueId
            cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9), // groupingId
            cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10), // genreId
            cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11), // organiserId
            cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12) // eventId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Session entity, int offset) {
        // Overwrites all thirteen fields of an existing object in place, with the same conversions
        // as the constructor form.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setStartDate(cursor.isNull(offset + 1) ? null : new java.util.Date(cursor.getLong(offset + 1)));
        entity.setEndDate(cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDisplayName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setDescriptionHtml(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setDescriptionSearchText(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setNotes(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setVenueId(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setGroupingId(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
        entity.setGenreId(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
        entity.setOrganiserId(cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11));
        entity.setEventId(cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Session entity, long rowId) {
        // The new rowid is written into the entity and returned, so the entity's id and key match
        // its row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Session entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets the library update rows of this table through this DAO.
        return true;
    }
    
    /** Internal query to resolve the "sessions" to-many relationship of Event. */
    public List<Session> _queryEvent_Sessions(Long eventId) {
        // The null check and the build share the DAO's lock, so the query is built and stored only
        // once, even when threads race. The lock is released before the query runs.
        synchronized (this) {
            if (event_SessionsQuery == null) {
                QueryBuilder<Session> queryBuilder = queryBuilder();
                // eq(null) only reserves parameter 0 as a placeholder; the actual eventId is bound
                // on each call.
                queryBuilder.where(Properties.EventId.eq(null));
                event_SessionsQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns an instance owned by this thread, so binding the parameter does
        // not disturb other threads using the same cached query.
        Query<Session> query = event_SessionsQuery.forCurrentThread();
        // The single placeholder is parameter 0, matched against EVENT_ID.
        query.setParameter(0, eventId);
        // list() runs the query and loads every matching session at once; when no row matches, the
        // list is empty.
        return query.list();
    }
    
    /** Internal query to resolve the "sessions" to-many relationship of Genre. */
    public List<Session> _queryGenre_Sessions(Long genreId) {
        // Same locked, build-once pattern as _queryEvent_Sessions, but it filters on GENRE_ID.
        synchronized (this) {
            if (genre_SessionsQuery == null) {
                QueryBuilder<Session> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.GenreId.eq(null));
                genre_SessionsQuery = queryBuilder.build();
            }
        }
        Query<Session> query = genre_SessionsQuery.forCurrentThread();
        query.setParameter(0, genreId);
        return query.list();
    }
    
    /** Internal query to resolve the "sessions" to-many relationship of Organiser. */
    public List<Session> _queryOrganiser_Sessions(Long organiserId) {
        // Same pattern again, filtering on ORGANISER_ID.
        synchronized (this) {
            if (organiser_SessionsQuery == null) {
                QueryBuilder<Session> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.OrganiserId.eq(null));
                organiser_SessionsQuery = queryBuilder.build();
            }
        }
        Query<Session> query = organiser_SessionsQuery.forCurrentThread();
        query.setParameter(0, organiserId);
        return query.list();
    }
    
    /** Internal query to resolve the "sessions" to-many relationship of SessionGrouping. */
    public List<Session> _querySessionGrouping_Sessions(Long groupingId) {
        // Same pattern again. The argument is groupingId and the column is GROUPING_ID, even
        // though the method and field are named after SessionGrouping.
        synchronized (this) {
            if (sessionGrouping_SessionsQuery == null) {
                QueryBuilder<Session> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.GroupingId.eq(null));
                sessionGrouping_SessionsQuery = queryBuilder.build();
            }
        }
        Query<Session> query = sessionGrouping_SessionsQuery.forCurrentThread();
        query.setParameter(0, groupingId);
        return query.list();
    }
    
    /** Internal query to resolve the "sessions" to-many relationship of Venue. */
    public List<Session> _queryVenue_Sessions(Long venueId) {
        // Same pattern again, filtering on VENUE_ID.
        synchronized (this) {
            if (venue_SessionsQuery == null) {
                QueryBuilder<Session> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.VenueId.eq(null));
                venue_SessionsQuery = queryBuilder.build();
            }
        }
        Query<Session> query = venue_SessionsQuery.forCurrentThread();
        query.setParameter(0, venueId);
        return query.list();
    }

}
