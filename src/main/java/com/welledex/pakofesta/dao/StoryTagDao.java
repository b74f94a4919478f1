/*
 * Maps StoryTag objects to the two-column STORY_TAG table and answers the lookup of all tags that
 * carry one ENTITY_ID. The table has no primary key, so the key type is Void and every key hook
 * returns null. Writes pass through bindValues and reads through readEntity, with column positions
 * following the Properties ordinals. The lookup builds its query once, caches it in a field shared
 * by all callers, and runs a per-thread copy.
 */
package com.welledex.pakofesta.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welledex.pakofesta.model.StoryTag;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/** 
 * DAO for table STORY_TAG.
*/
public class StoryTagDao extends AbstractDao<StoryTag, Void> {

    public static final String TABLENAME = "STORY_TAG";

    /**
     * Properties of entity StoryTag.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Tag = new Property(0, String.class, "tag", false, "TAG");
        public final static Property EntityId = new Property(1, Long.class, "entityId", false, "ENTITY_ID");
    };

    private DaoSession daoSession;

    /**
     * Built lazily on the first lookup and reused afterwards; guarded by the lock on this DAO.
     */
    private Query<StoryTag> story_TagsQuery;

    public StoryTagDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // No column is declared as a key, so the table can hold any number of identical rows.
        db.execSQL("CREATE TABLE " + constraint + "'STORY_TAG' (" + //
                "'TAG' TEXT," + // 0: tag
                "'ENTITY_ID' INTEGER);"); // 1: entityId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'STORY_TAG'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, StoryTag entity) {
        // Clearing first makes a null tag or entityId bind as NULL instead of keeping the previous
        // row's value.
        stmt.clearBindings();
 
        String tag = entity.getTag();
        if (tag != null) {
            stmt.bindString(1, tag);
        }
 
        Long entityId = entity.getEntityId();
        if (entityId != null) {
            stmt.bindLong(2, entityId);
        }
    }

    @Override
    protected void attachEntity(StoryTag entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        // No key column exists, so nothing is read and any row yields null.
        return null;
    }    

    /** @inheritdoc */
    @Override
    public StoryTag readEntity(Cursor cursor, int offset) {
        // isNull is checked first because getLong returns 0 for NULL, which would turn a missing
        // ENTITY_ID into 0.
        StoryTag entity = new StoryTag( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // tag
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1) // entityId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, StoryTag entity, int offset) {
        entity.setTag(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setEntityId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
     }
    
    /** @inheritdoc */
    @Override
    protected Void updateKeyAfterInsert(StoryTag entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(StoryTag entity) {
        return null;
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "tags" to-many relationship of Story. */
    public List<StoryTag> _queryStory_Tags(Long entityId) {
        // The lock makes sure two threads calling at once build the query only once.
        synchronized (this) {
            if (story_TagsQuery == null) {
                QueryBuilder<StoryTag> queryBuilder = queryBuilder();
                // eq(null) only reserves parameter 0; the real value is set on each call below.
                queryBuilder.where(Properties.EntityId.eq(null));
                story_TagsQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives each thread its own query instance, so setting the parameter here
        // does not change one that another thread is running.
        Query<StoryTag> query = story_TagsQuery.forCurrentThread();
        // An id of 5 lists every row whose ENTITY_ID is 5, in no stated order; a null id matches
        // no rows, because SQL equality with NULL is never true.
        query.setParameter(0, entityId);
        return query.list();
    }

}
