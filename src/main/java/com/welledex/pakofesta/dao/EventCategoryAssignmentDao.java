/*
 * Maps rows of the two-column EVENT_CATEGORY_ASSIGNMENT link table to EventCategoryAssignment
 * objects for greenDAO's AbstractDao. Each row pairs an event id with a category id. The table has
 * no primary key, so the key type is Void and every key hook returns null. Writes go through
 * bindValues and reads through readEntity, and both follow the column order set by createTable and
 * the Properties ordinals. Two queries, built once on first use and then cached, return all link
 * rows for one event or for one category. Each loaded row is given the session kept from the
 * constructor.
 */
package com.welledex.pakofesta.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welledex.pakofesta.model.EventCategoryAssignment;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/** 
 * DAO for table EVENT_CATEGORY_ASSIGNMENT.
*/
public class EventCategoryAssignmentDao extends AbstractDao<EventCategoryAssignment, Void> {

    public static final String TABLENAME = "EVENT_CATEGORY_ASSIGNMENT";

    /**
     * Properties of entity EventCategoryAssignment.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 is the cursor offset used in readEntity and, plus one, the bind index used in
         * bindValues; the column order in createTable must stay the same.
         */
        public final static Property EventId = new Property(0, Long.class, "eventId", false, "EVENT_ID");
        public final static Property CategoryId = new Property(1, Long.class, "categoryId", false, "CATEGORY_ID");
    };

    private DaoSession daoSession;

    /**
     * Each query is built once on first use and then reused; the check-and-build step is guarded
     * by synchronizing on this DAO.
     */
    private Query<EventCategoryAssignment> event_CategoryRefsQuery;
    private Query<EventCategoryAssignment> eventCategory_EventRefsQuery;

    public EventCategoryAssignmentDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Neither column is declared a key or NOT NULL, so the same pair can be stored more than
        // once and either id can be SQL NULL.
        db.execSQL("CREATE TABLE " + constraint + "'EVENT_CATEGORY_ASSIGNMENT' (" + //
                "'EVENT_ID' INTEGER," + // 0: eventId
                "'CATEGORY_ID' INTEGER);"); // 1: categoryId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'EVENT_CATEGORY_ASSIGNMENT'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, EventCategoryAssignment entity) {
        // The statement is reused between rows, so old bindings are cleared first; a null id is
        // then left unbound and is written as SQL NULL instead of the previous row's value.
        stmt.clearBindings();
 
        Long eventId = entity.getEventId();
        if (eventId != null) {
            stmt.bindLong(1, eventId);
        }
 
        Long categoryId = entity.getCategoryId();
        if (categoryId != null) {
            stmt.bindLong(2, categoryId);
        }
    }

    @Override
    protected void attachEntity(EventCategoryAssignment entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        // There is no key column, so nothing is read and the key of every row is null.
        return null;
    }    

    /** @inheritdoc */
    @Override
    public EventCategoryAssignment readEntity(Cursor cursor, int offset) {
        // Columns are read relative to offset, so with offset 2 the event id comes from column 2
        // and the category id from column 3; a NULL column gives a null Long.
        EventCategoryAssignment entity = new EventCategoryAssignment( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // eventId
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1) // categoryId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, EventCategoryAssignment entity, int offset) {
        entity.setEventId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCategoryId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
     }
    
    /** @inheritdoc */
    @Override
    protected Void updateKeyAfterInsert(EventCategoryAssignment entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(EventCategoryAssignment entity) {
        return null;
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "categoryRefs" to-many relationship of Event. */
    public List<EventCategoryAssignment> _queryEvent_CategoryRefs(Long eventId) {
        synchronized (this) {
            // Built with a placeholder value that setParameter replaces on each call, so one
            // compiled query serves every event id.
            if (event_CategoryRefsQuery == null) {
                QueryBuilder<EventCategoryAssignment> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.EventId.eq(null));
                event_CategoryRefsQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own copy, so setting the parameter here does not
        // race with another thread using the shared query; for eventId 5 it lists the rows where
        // EVENT_ID = 5.
        Query<EventCategoryAssignment> query = event_CategoryRefsQuery.forCurrentThread();
        query.setParameter(0, eventId);
        return query.list();
    }
    
    /** Internal query to resolve the "eventRefs" to-many relationship of EventCategory. */
    public List<EventCategoryAssignment> _queryEventCategory_EventRefs(Long categoryId) {
        synchronized (this) {
            if (eventCategory_EventRefsQuery == null) {
                QueryBuilder<EventCategoryAssignment> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.CategoryId.eq(null));
                eventCategory_EventRefsQuery = queryBuilder.build();
            }
        }
        Query<EventCategoryAssignment> query = eventCategory_EventRefsQuery.forCurrentThread();
        query.setParameter(0, categoryId);
        return query.list();
    }

}
