/*
 * Maps InfoPageTag objects to the INFO_PAGE_TAG table, which has a TAG text column and an
 * ENTITY_ID integer column and no primary key. Plain reads and writes go through bindValues and
 * readEntity, which use column positions 0 and 1 in the same order as Properties.
 * _queryInfoPage_Tags lists the tags for one info page id with a query built once and reused. The
 * deep-load methods LEFT JOIN INFO_PAGE on ENTITY_ID so that each tag comes back with its info
 * page already attached. Statement and cursor handling come from AbstractDao and the DaoSession
 * passed in at construction.
 */
package com.welledex.pakofesta.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welledex.pakofesta.model.InfoPage;
import com.welledex.pakofesta.model.InfoPageTag;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.internal.SqlUtils;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

/** 
 * DAO for table INFO_PAGE_TAG.
 * 
*/
public class InfoPageTagDao extends AbstractDao<InfoPageTag, Void> {

    public static final String TABLENAME = "INFO_PAGE_TAG";
    /**
     * Set only by the two-argument constructor; the deep-load methods and attachEntity need it, so
     * this DAO must come from a DaoSession for them to work.
     */
    private DaoSession daoSession;


    /**
     * Properties of entity InfoPageTag.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The ordinals 0 and 1 match the column order in createTable and the cursor offsets used
         * in readEntity.
         */
        public final static Property Tag = new Property(0, String.class, "tag", false, "TAG");
        public final static Property EntityId = new Property(1, Long.class, "entityId", false, "ENTITY_ID");
    };

    /**
     * Built lazily on first use and then shared; each caller works on its own forCurrentThread
     * copy.
     */
    private Query<InfoPageTag> infoPage_TagsQuery;

    public InfoPageTagDao(DaoConfig config) {
        super(config);
    }
    
    public InfoPageTagDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'INFO_PAGE_TAG' (" + //
                "'TAG' TEXT," + // 0: tag
                "'ENTITY_ID' INTEGER);"); // 1: entityId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'INFO_PAGE_TAG'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, InfoPageTag entity) {
        // The statement is reused across entities, so clearing first makes an unset field become
        // NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        String tag = entity.getTag();
        if (tag != null) {
            // SQLite bind indices start at 1, so property ordinal 0 binds to index 1, and ordinal
            // 1 to index 2 below.
            stmt.bindString(1, tag);
        }
 
        Long entityId = entity.getEntityId();
        if (entityId != null) {
            stmt.bindLong(2, entityId);
        }
    }

    @Override
    protected void attachEntity(InfoPageTag entity) {
        super.attachEntity(entity);
        // Stores the session on the entity whenever it is attached through this DAO.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        // The key type is Void, so readKey, getKey and updateKeyAfterInsert all return null and no
        // row can be found or cached by key.
        return null;
    }    

    /** @inheritdoc */
    @Override
    public InfoPageTag readEntity(Cursor cursor, int offset) {
        // The offset lets this read from a joined row whose columns do not start at 0; the isNull
        // checks keep SQL NULL as Java null instead of the 0 or empty value the cursor getters
        // would give.
        InfoPageTag entity = new InfoPageTag( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // tag
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1) // entityId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, InfoPageTag entity, int offset) {
        entity.setTag(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setEntityId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
     }
    
    /** @inheritdoc */
    @Override
    protected Void updateKeyAfterInsert(InfoPageTag entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(InfoPageTag entity) {
        return null;
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the tags to-many relationship of InfoPage. */
    public List<InfoPageTag> _queryInfoPage_Tags(Long entityId) {
        synchronized (this) {
            // The synchronized block makes sure only one thread builds the shared query; the null
            // is a placeholder for parameter 0.
            if (infoPage_TagsQuery == null) {
                QueryBuilder<InfoPageTag> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.EntityId.eq(null));
                infoPage_TagsQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives a per-thread copy, so setting the parameter here cannot change
        // the query another thread is running.
        Query<InfoPageTag> query = infoPage_TagsQuery.forCurrentThread();
        query.setParameter(0, entityId);
        return query.list();
    }

    private String selectDeep;

    protected String getSelectDeep() {
        // Cached after the first call because the column lists never change; the trailing space
        // lets callers append a WHERE clause directly.
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getInfoPageDao().getAllColumns());
            builder.append(" FROM INFO_PAGE_TAG T");
            // A LEFT JOIN keeps tags whose ENTITY_ID has no matching INFO_PAGE row, with null info
            // page columns.
            builder.append(" LEFT JOIN INFO_PAGE T0 ON T.'ENTITY_ID'=T0.'ID'");
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected InfoPageTag loadCurrentDeep(Cursor cursor, boolean lock) {
        InfoPageTag entity = loadCurrent(cursor, 0, lock);
        // The tag's own columns fill the first positions of the joined row, so with this DAO's two
        // columns the info page columns start at offset 2.
        int offset = getAllColumns().length;

        InfoPage taggedEntity = loadCurrentOther(daoSession.getInfoPageDao(), cursor, offset);
        entity.setTaggedEntity(taggedEntity);

        return entity;    
    }

    public InfoPageTag loadDeep(Long key) {
        // Requires the DAO to have exactly one primary key column before building a key lookup.
        assertSinglePk();
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                // A key lookup must match at most one row; two or more matches throw instead of
                // silently returning the first.
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            return loadCurrentDeep(cursor, true);
        } finally {
            // Closing in finally releases the cursor on the null return, on the exception and on
            // success alike.
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new InfoPageTag objects. */
    public List<InfoPageTag> loadAllDeepFromCursor(Cursor cursor) {
        int count = cursor.getCount();
        List<InfoPageTag> list = new ArrayList<InfoPageTag>(count);
        
        if (cursor.moveToFirst()) {
            // Locks the identity scope once for the whole batch and reserves room for count
            // entries, so each row below is loaded with lock false.
            if (identityScope != null) {
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    // On an empty cursor moveToFirst is false, so the list stays empty and the
                    // scope is never locked.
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
    
    protected List<InfoPageTag> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            // loadAllDeepFromCursor leaves the cursor open; this wrapper closes it even if reading
            // throws.
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<InfoPageTag> queryDeep(String where, String... selectionArg) {
        // The where text is appended after the cached SELECT, so it should start with WHERE and
        // refer to columns as T for the tag and T0 for the info page; selectionArg values fill its
        // ? placeholders in order.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
