/*
 * Maps VenueTag rows, each a tag text plus an entity id, to and from the VENUE_TAG table through
 * greenDAO's AbstractDao. The table has no key column, so every key method returns null. Writes go
 * through bindValues and reads through the readEntity pair, with tag at offset and entityId at
 * offset + 1. The deep methods build one SELECT that LEFT JOINs VENUE on ENTITY_ID; the tag's
 * columns come first and the Venue's after, and loadCurrentDeep reads them in that order.
 * _queryVenue_Tags lists the tags of one venue id through a query that is built once and then
 * reused per thread.
 */
package com.welledex.pakofesta.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welledex.pakofesta.model.Venue;
import com.welledex.pakofesta.model.VenueTag;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.internal.SqlUtils;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

/** 
 * DAO for table VENUE_TAG.
*/
public class VenueTagDao extends AbstractDao<VenueTag, Void> {

    /**
     * createTable, dropTable and getSelectDeep spell the table name out literally, so renaming the
     * table means changing them as well.
     */
    public static final String TABLENAME = "VENUE_TAG";

    /**
     * Properties of entity VenueTag.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0 and 1 match the column order in createTable and the cursor offsets in
         * readEntity; neither property is flagged as a primary key.
         */
        public final static Property Tag = new Property(0, String.class, "tag", false, "TAG");
        public final static Property EntityId = new Property(1, Long.class, "entityId", false, "ENTITY_ID");
    }

    /**
     * Only the two-argument constructor sets this; attachEntity and the deep-loading methods read
     * it, so those need a DAO built with a session.
     */
    private DaoSession daoSession;

    /**
     * Built lazily on the first _queryVenue_Tags call and shared by all threads afterwards.
     */
    private Query<VenueTag> venue_TagsQuery;

    public VenueTagDao(DaoConfig config) {
        super(config);
    }
    
    public VenueTagDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // For example, true yields "CREATE TABLE IF NOT EXISTS 'VENUE_TAG' (...".
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'VENUE_TAG' (" + //
                "'TAG' TEXT," + // 0: tag
                "'ENTITY_ID' INTEGER);"); // 1: entityId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'VENUE_TAG'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, VenueTag entity) {
        // Null fields are skipped rather than bound below, so without clearing first a reused
        // statement would keep the previous entity's value in that slot.
        stmt.clearBindings();
 
        String tag = entity.getTag();
        if (tag != null) {
            // SQLite bind positions are 1-based, one more than the Property ordinal.
            stmt.bindString(1, tag);
        }
 
        Long entityId = entity.getEntityId();
        if (entityId != null) {
            stmt.bindLong(2, entityId);
        }
    }

    @Override
    protected void attachEntity(VenueTag entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        // With no key column there is no key to read.
        return null;
    }    

    /** @inheritdoc */
    @Override
    public VenueTag readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the row; a null column becomes null
        // rather than the 0 that getLong would return.
        VenueTag entity = new VenueTag( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // tag
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1) // entityId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, VenueTag entity, int offset) {
        // Refills an existing instance using the same column order as the constructor call above.
        entity.setTag(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setEntityId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
     }
    
    /** @inheritdoc */
    @Override
    protected Void updateKeyAfterInsert(VenueTag entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(VenueTag entity) {
        return null;
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "venue_Tags" to-many relationship of Venue. */
    public List<VenueTag> _queryVenue_Tags(Long entityId) {
        // The lock covers only the lazy build, so two threads cannot both build the query;
        // forCurrentThread then gives each thread its own copy, so setParameter does not affect
        // other threads.
        synchronized (this) {
            if (venue_TagsQuery == null) {
                QueryBuilder<VenueTag> queryBuilder = queryBuilder();
                // The null value only reserves parameter slot 0, which is filled below on each
                // call.
                queryBuilder.where(Properties.EntityId.eq((Long)null));
                venue_TagsQuery = queryBuilder.build();
            }
        }
        Query<VenueTag> query = venue_TagsQuery.forCurrentThread();
        // For example, entityId 7 lists every tag row whose ENTITY_ID is 7.
        query.setParameter(0, entityId);
        return query.list();
    }

    private String selectDeep;

    protected String getSelectDeep() {
        // Built once and cached; the string ends in a space so that callers can append "WHERE ..."
        // directly.
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            // The Venue columns under alias T0 follow the tag columns under T; loadCurrentDeep
            // depends on this order.
            SqlUtils.appendColumns(builder, "T0", daoSession.getVenueDao().getAllColumns());
            builder.append(" FROM VENUE_TAG T");
            // The LEFT JOIN keeps tags whose ENTITY_ID matches no venue; the Venue columns in
            // those rows are null.
            builder.append(" LEFT JOIN VENUE T0 ON T.'ENTITY_ID'=T0.'ID'");
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected VenueTag loadCurrentDeep(Cursor cursor, boolean lock) {
        VenueTag entity = loadCurrent(cursor, 0, lock);
        // For example, with two tag columns the Venue columns start at cursor index 2.
        int offset = getAllColumns().length;

        Venue taggedEntity = loadCurrentOther(daoSession.getVenueDao(), cursor, offset);
        entity.setTaggedEntity(taggedEntity);

        return entity;    
    }

    public VenueTag loadDeep(Long key) {
        assertSinglePk();
        if (key == null) {
            return null;
        }

        // Copies the cached prefix so that appending the WHERE clause leaves the cache unchanged.
        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            // Zero rows give null, and more than one row gives an exception.
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // true makes this load lock the identity scope itself, since no caller holds the lock
            // here.
            return loadCurrentDeep(cursor, true);
        } finally {
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new VenueTag objects. */
    public List<VenueTag> loadAllDeepFromCursor(Cursor cursor) {
        int count = cursor.getCount();
        List<VenueTag> list = new ArrayList<VenueTag>(count);
        
        if (cursor.moveToFirst()) {
            // Locks once for the whole loop and reserves room for count entries; the finally block
            // unlocks even if reading a row fails.
            if (identityScope != null) {
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    // false because the lock is already held above when an identity scope exists.
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        return list;
    }
    
    protected List<VenueTag> loadDeepAllAndCloseCursor(Cursor cursor) {
        // The cursor is closed whether loading succeeds or throws.
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<VenueTag> queryDeep(String where, String... selectionArg) {
        // where is appended verbatim, so it must start with the WHERE keyword and use alias T for
        // tag columns and T0 for venue columns, e.g. queryDeep("WHERE T.'TAG'=?", "rock").
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
