/*
 * Maps rows of the ATTRACTION_CONTENT link table, each pairing an attraction id with a content
 * item id, to AttractionContent objects and back, and lists the rows for one attraction. The table
 * has no key column, so readKey, getKey and updateKeyAfterInsert return null. bindValues and both
 * readEntity overloads share the order ATTRACTION_ID then CONTENT_ITEM_ID. Each attached entity
 * receives the shared DaoSession, and the single lookup query is built once and then reused
 * through per-thread copies.
 */
package com.welledex.pakofesta.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welledex.pakofesta.model.AttractionContent;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/** 
 * DAO for table ATTRACTION_CONTENT.
*/
public class AttractionContentDao extends AbstractDao<AttractionContent, Void> {

    public static final String TABLENAME = "ATTRACTION_CONTENT";

    /**
     * Properties of entity AttractionContent.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 is the cursor column relative to offset and the bind index minus one.
         */
        public final static Property AttractionId = new Property(0, Long.class, "attractionId", false, "ATTRACTION_ID");
        public final static Property ContentItemId = new Property(1, Long.class, "contentItemId", false, "CONTENT_ITEM_ID");
    };

    private DaoSession daoSession;

    /**
     * Null until _queryAttraction_ContentItemRefs first runs, then reused for the life of the DAO.
     */
    private Query<AttractionContent> attraction_ContentItemRefsQuery;

    public AttractionContentDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // No key or uniqueness constraint is declared, so repeated attraction and content item
        // pairs are kept as separate rows.
        db.execSQL("CREATE TABLE " + constraint + "'ATTRACTION_CONTENT' (" + //
                "'ATTRACTION_ID' INTEGER," + // 0: attractionId
                "'CONTENT_ITEM_ID' INTEGER);"); // 1: contentItemId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ATTRACTION_CONTENT'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, AttractionContent entity) {
        // Clears the previous entity's bindings so that a null id goes in as SQL NULL rather than
        // a stale value.
        stmt.clearBindings();
 
        Long attractionId = entity.getAttractionId();
        if (attractionId != null) {
            // attractionId binds at index 1 and contentItemId at index 2.
            stmt.bindLong(1, attractionId);
        }
 
        Long contentItemId = entity.getContentItemId();
        if (contentItemId != null) {
            stmt.bindLong(2, contentItemId);
        }
    }

    @Override
    protected void attachEntity(AttractionContent entity) {
        super.attachEntity(entity);
        // The entity is given the shared DaoSession once the base class has registered it.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        // Always null, since there is no key column to read.
        return null;
    }    

    /** @inheritdoc */
    @Override
    public AttractionContent readEntity(Cursor cursor, int offset) {
        // Reads attractionId from column offset and contentItemId from offset + 1; a NULL column
        // becomes a null Long.
        AttractionContent entity = new AttractionContent( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // attractionId
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1) // contentItemId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, AttractionContent entity, int offset) {
        entity.setAttractionId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setContentItemId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
     }
    
    /** @inheritdoc */
    @Override
    protected Void updateKeyAfterInsert(AttractionContent entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(AttractionContent entity) {
        // No key exists, so every entity reports null.
        return null;
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "contentItemRefs" to-many relationship of Attraction. */
    public List<AttractionContent> _queryAttraction_ContentItemRefs(Long attractionId) {
        // The lock covers only the null check and the build, so at most one thread builds the
        // cached query.
        synchronized (this) {
            if (attraction_ContentItemRefsQuery == null) {
                QueryBuilder<AttractionContent> queryBuilder = queryBuilder();
                // eq(null) reserves parameter 0, which is filled with attractionId just before the
                // query runs.
                queryBuilder.where(Properties.AttractionId.eq(null));
                attraction_ContentItemRefsQuery = queryBuilder.build();
            }
        }
        // A per-thread copy keeps this call's parameter apart from the same query running on other
        // threads.
        Query<AttractionContent> query = attraction_ContentItemRefsQuery.forCurrentThread();
        query.setParameter(0, attractionId);
        return query.list();
    }

}
