/*
 * Stores links between sessions and session categories in SESSION_CATEGORY_ASSIGNMENT, a
 * two-column table with no primary key. The greenDAO AbstractDao here has the key type Void.
 * Because there is no key, readKey, getKey and updateKeyAfterInsert all return null, and an entity
 * carries only its two ids. The two _query methods look rows up from either side: all assignments
 * of one session, or all assignments of one category. Each builds its query once under the DAO's
 * lock, caches it in a field, and then runs a per-thread copy with the given id bound.
 */
package com.welledex.pakofesta.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welledex.pakofesta.model.SessionCategoryAssignment;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/** 
 * DAO for table SESSION_CATEGORY_ASSIGNMENT.
*/
public class SessionCategoryAssignmentDao extends AbstractDao<SessionCategoryAssignment, Void> {

    public static final String TABLENAME = "SESSION_CATEGORY_ASSIGNMENT";

    /**
     * Properties of entity SessionCategoryAssignment.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Both columns are nullable Longs and createTable declares no uniqueness constraint, so
         * the same session and category pair can be stored more than once.
         */
        public final static Property SessionId = new Property(0, Long.class, "sessionId", false, "SESSION_ID");
        public final static Property CategoryId = new Property(1, Long.class, "categoryId", false, "CATEGORY_ID");
    };

    /**
     * Kept so that attachEntity can hand it to each entity this DAO manages.
     */
    private DaoSession daoSession;

    /**
     * Both cached queries start null and are built on the first call of their _query method, then
     * reused for every later call.
     */
    private Query<SessionCategoryAssignment> session_CategoryRefsQuery;
    private Query<SessionCategoryAssignment> sessionCategory_SessionRefsQuery;

    public SessionCategoryAssignmentDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only two INTEGER columns are declared, with no PRIMARY KEY, so rows have no id column
        // for this DAO to read or set.
        db.execSQL("CREATE TABLE " + constraint + "'SESSION_CATEGORY_ASSIGNMENT' (" + //
                "'SESSION_ID' INTEGER," + // 0: sessionId
                "'CATEGORY_ID' INTEGER);"); // 1: categoryId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'SESSION_CATEGORY_ASSIGNMENT'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, SessionCategoryAssignment entity) {
        // Clearing first means a null id on this entity leaves its column NULL instead of carrying
        // over the previous entity's value.
        stmt.clearBindings();
 
        Long sessionId = entity.getSessionId();
        if (sessionId != null) {
            stmt.bindLong(1, sessionId);
        }
 
        Long categoryId = entity.getCategoryId();
        if (categoryId != null) {
            stmt.bindLong(2, categoryId);
        }
    }

    @Override
    protected void attachEntity(SessionCategoryAssignment entity) {
        // The superclass step runs first, and then the entity receives this DAO's session.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        // There is no key column, so there is no key to read.
        return null;
    }    

    /** @inheritdoc */
    @Override
    public SessionCategoryAssignment readEntity(Cursor cursor, int offset) {
        // Each column is checked with isNull before getLong, because the Cursor getters cannot
        // return null and a missing id would otherwise come back as a number.
        SessionCategoryAssignment entity = new SessionCategoryAssignment( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // sessionId
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1) // categoryId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, SessionCategoryAssignment entity, int offset) {
        // Refills an existing object in place, using the same two-column mapping as the
        // constructor form.
        entity.setSessionId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCategoryId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
     }
    
    /** @inheritdoc */
    @Override
    protected Void updateKeyAfterInsert(SessionCategoryAssignment entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(SessionCategoryAssignment entity) {
        // Every entity has a null key, since the table has no key column.
        return null;
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets the library update rows of this table through this DAO.
        return true;
    }
    
    /** Internal query to resolve the "categoryRefs" to-many relationship of Session. */
    public List<SessionCategoryAssignment> _querySession_CategoryRefs(Long sessionId) {
        // The null check and the build share one lock, so two threads cannot both build and store
        // a query. The lock is released before the query runs.
        synchronized (this) {
            if (session_CategoryRefsQuery == null) {
                QueryBuilder<SessionCategoryAssignment> queryBuilder = queryBuilder();
                // eq(null) only sets up a placeholder parameter at index 0; the real id is bound
                // on each call below.
                queryBuilder.where(Properties.SessionId.eq(null));
                session_CategoryRefsQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own query instance, so setting the parameter does
        // not race with other threads using the same cached query.
        Query<SessionCategoryAssignment> query = session_CategoryRefsQuery.forCurrentThread();
        query.setParameter(0, sessionId);
        // list() runs the query and loads every matching row into a list at once; when no row
        // matches, the list is empty.
        return query.list();
    }
    
    /** Internal query to resolve the "sessionRefs" to-many relationship of SessionCategory. */
    public List<SessionCategoryAssignment> _querySessionCategory_SessionRefs(Long categoryId) {
        // Same locked, build-once pattern as _querySession_CategoryRefs, but it filters on
        // CATEGORY_ID.
        synchronized (this) {
            if (sessionCategory_SessionRefsQuery == null) {
                QueryBuilder<SessionCategoryAssignment> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.CategoryId.eq(null));
                sessionCategory_SessionRefsQuery = queryBuilder.build();
            }
        }
        // A per-thread instance again keeps the bound categoryId separate from calls on other
        // threads.
        Query<SessionCategoryAssignment> query = sessionCategory_SessionRefsQuery.forCurrentThread();
        query.setParameter(0, categoryId);
        return query.list();
    }

}
