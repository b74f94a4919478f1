/*
 * Maps the SCHEDULE_DAY table to ScheduleDay objects and back through greenDAO, keyed by a Long ID
 * column. The day, start time and end time are java.util.Date values stored in INTEGER columns as
 * milliseconds from getTime and rebuilt with new Date. Properties, createTable, bindValues and
 * both readEntity methods share one five-column order, and nulls stay SQL NULL. After an insert
 * the assigned row id is written back into the entity. _queryVenue_ScheduleDays lists the schedule
 * days for one venue id through a query that is built once and cached.
 */
package com.welledex.pakofesta.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welledex.pakofesta.model.ScheduleDay;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/** 
 * DAO for table SCHEDULE_DAY.
*/
public class ScheduleDayDao extends AbstractDao<ScheduleDay, Long> {

    public static final String TABLENAME = "SCHEDULE_DAY";

    /**
     * Properties of entity ScheduleDay.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        /**
         * Date properties are stored as INTEGER columns holding millisecond values, not as text.
         */
        public final static Property Day = new Property(1, java.util.Date.class, "day", false, "DAY");
        public final static Property StartTime = new Property(2, java.util.Date.class, "startTime", false, "START_TIME");
        public final static Property EndTime = new Property(3, java.util.Date.class, "endTime", false, "END_TIME");
        public final static Property VenueId = new Property(4, Long.class, "venueId", false, "VENUE_ID");
    };

    private DaoSession daoSession;

    /**
     * Stays null until the first call of _queryVenue_ScheduleDays, then is reused.
     */
    private Query<ScheduleDay> venue_ScheduleDaysQuery;

    public ScheduleDayDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ID as INTEGER PRIMARY KEY is the SQLite rowid, so an insert with a null id gets one
        // assigned.
        db.execSQL("CREATE TABLE " + constraint + "'SCHEDULE_DAY' (" + //
                "'ID' INTEGER PRIMARY KEY ," + // 0: id
                "'DAY' INTEGER," + // 1: day
                "'START_TIME' INTEGER," + // 2: startTime
                "'END_TIME' INTEGER," + // 3: endTime
                "'VENUE_ID' INTEGER);"); // 4: venueId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'SCHEDULE_DAY'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ScheduleDay entity) {
        // Clearing the reused statement makes any null field skipped below end up as SQL NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        // Stored as getTime, the millisecond count; a Date made from 90000 ms is stored as 90000
        // and read back as new Date(90000), so the round trip is exact to the millisecond.
        java.util.Date day = entity.getDay();
        if (day != null) {
            stmt.bindLong(2, day.getTime());
        }
 
        java.util.Date startTime = entity.getStartTime();
        if (startTime != null) {
            stmt.bindLong(3, startTime.getTime());
        }
 
        java.util.Date endTime = entity.getEndTime();
        if (endTime != null) {
            stmt.bindLong(4, endTime.getTime());
        }
 
        Long venueId = entity.getVenueId();
        if (venueId != null) {
            stmt.bindLong(5, venueId);
        }
    }

    @Override
    protected void attachEntity(ScheduleDay entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ScheduleDay readEntity(Cursor cursor, int offset) {
        // Each column is read at offset + ordinal; a NULL date column gives a null Date instead of
        // the zero instant.
        ScheduleDay entity = new ScheduleDay( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : new java.util.Date(cursor.getLong(offset + 1)), // day
            cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)), // startTime
            cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)), // endTime
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4) // venueId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ScheduleDay entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        // Applies the same millisecond-to-Date conversion as the constructor path, so the two
        // reading paths must be changed together.
        entity.setDay(cursor.isNull(offset + 1) ? null : new java.util.Date(cursor.getLong(offset + 1)));
        entity.setStartTime(cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)));
        entity.setEndTime(cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)));
        entity.setVenueId(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ScheduleDay entity, long rowId) {
        // Copies the assigned rowid into the entity so it holds its key after the insert.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ScheduleDay entity) {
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
    
    /** Internal query to resolve the "scheduleDays" to-many relationship of Venue. */
    public List<ScheduleDay> _queryVenue_ScheduleDays(Long venueId) {
        // Builds the venue query once under this DAO's lock; eq(null) only reserves parameter 0.
        synchronized (this) {
            if (venue_ScheduleDaysQuery == null) {
                QueryBuilder<ScheduleDay> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.VenueId.eq(null));
                venue_ScheduleDaysQuery = queryBuilder.build();
            }
        }
        // The per-thread instance lets each caller bind its own venue id without affecting other
        // threads.
        Query<ScheduleDay> query = venue_ScheduleDaysQuery.forCurrentThread();
        query.setParameter(0, venueId);
        return query.list();
    }

}
