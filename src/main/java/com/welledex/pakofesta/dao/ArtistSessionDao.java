/*
 * Maps rows of the two-column ARTIST_SESSION link table to ArtistSession objects and back, and
 * finds the rows for one artist or one session. The table has no key column. createTable and
 * dropTable manage the table itself. AbstractDao calls bindValues to write an entity into a
 * prepared statement and the readEntity overloads to build one from a cursor row; both keep the
 * column order ARTIST_ID then SESSION_ID. Each attached entity receives the shared DaoSession, and
 * each of the two lookup queries is built once and then reused.
 */
package com.welledex.pakofesta.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welledex.pakofesta.model.ArtistSession;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/** 
 * DAO for table ARTIST_SESSION.
*/
public class ArtistSessionDao extends AbstractDao<ArtistSession, Void> {

    public static final String TABLENAME = "ARTIST_SESSION";

    /**
     * Properties of entity ArtistSession.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first Property argument is the column position that readEntity reads at offset +
         * ordinal; bindValues binds this column at ordinal + 1.
         */
        public final static Property ArtistId = new Property(0, Long.class, "artistId", false, "ARTIST_ID");
        public final static Property SessionId = new Property(1, Long.class, "sessionId", false, "SESSION_ID");
    };

    private DaoSession daoSession;

    /**
     * Both queries start null and are built on the first call to their lookup method, then kept
     * for the life of the DAO.
     */
    private Query<ArtistSession> artist_SessionRefsQuery;
    private Query<ArtistSession> session_ArtistRefsQuery;

    public ArtistSessionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS, so running it
        // against a database that already has the table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'ARTIST_SESSION' (" + //
                "'ARTIST_ID' INTEGER," + // 0: artistId
                "'SESSION_ID' INTEGER);"); // 1: sessionId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ARTIST_SESSION'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ArtistSession entity) {
        // Clearing first means a null field is stored as SQL NULL, because an unbound parameter is
        // NULL; without it, a reused statement would keep the previous entity's value for that
        // slot.
        stmt.clearBindings();
 
        Long artistId = entity.getArtistId();
        if (artistId != null) {
            // SQLite parameters count from 1, so artistId (ordinal 0) binds at index 1 and
            // sessionId at index 2.
            stmt.bindLong(1, artistId);
        }
 
        Long sessionId = entity.getSessionId();
        if (sessionId != null) {
            stmt.bindLong(2, sessionId);
        }
    }

    @Override
    protected void attachEntity(ArtistSession entity) {
        super.attachEntity(entity);
        // The base class registers the entity first; the entity is then given the shared
        // DaoSession so it can reach the other DAOs.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        // With no key column there is nothing to read, so the key is always null.
        return null;
    }    

    /** @inheritdoc */
    @Override
    public ArtistSession readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the row, so offset 0 reads artistId from
        // column 0 and sessionId from column 1. The isNull checks keep a NULL column as a null
        // Long rather than reading it as a number.
        ArtistSession entity = new ArtistSession( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // artistId
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1) // sessionId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ArtistSession entity, int offset) {
        // Uses the same column mapping as the factory form, but overwrites the fields of an
        // existing object in place.
        entity.setArtistId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSessionId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
     }
    
    /** @inheritdoc */
    @Override
    protected Void updateKeyAfterInsert(ArtistSession entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(ArtistSession entity) {
        // No key exists, so every entity reports a null key.
        return null;
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "sessionRefs" to-many relationship of Artist. */
    public List<ArtistSession> _queryArtist_SessionRefs(Long artistId) {
        // Locking on the DAO stops two threads that arrive together from both building the query;
        // only the check and the build are inside the lock.
        synchronized (this) {
            if (artist_SessionRefsQuery == null) {
                QueryBuilder<ArtistSession> queryBuilder = queryBuilder();
                // eq(null) only sets up a placeholder parameter at index 0; the real id is
                // supplied on each call by setParameter.
                queryBuilder.where(Properties.ArtistId.eq(null));
                artist_SessionRefsQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns this thread's own copy of the query, so setting parameter 0
        // here cannot change a copy that another thread is running.
        Query<ArtistSession> query = artist_SessionRefsQuery.forCurrentThread();
        query.setParameter(0, artistId);
        return query.list();
    }
    
    /** Internal query to resolve the "artistRefs" to-many relationship of Session. */
    public List<ArtistSession> _querySession_ArtistRefs(Long sessionId) {
        // The same once-only build as the artist lookup, but filtering on SESSION_ID.
        synchronized (this) {
            if (session_ArtistRefsQuery == null) {
                QueryBuilder<ArtistSession> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.SessionId.eq(null));
                session_ArtistRefsQuery = queryBuilder.build();
            }
        }
        Query<ArtistSession> query = session_ArtistRefsQuery.forCurrentThread();
        query.setParameter(0, sessionId);
        return query.list();
    }

}
