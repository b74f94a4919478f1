/*
 * Stores links from a story to content items as rows holding a STORY_ID and CONTENT_ITEM_ID pair,
 * using greenDAO's AbstractDao. createTable and dropTable handle the schema. bindValues and both
 * readEntity overloads translate between a StoryContent and a row in the column order storyId then
 * contentItemId. Because the table has no primary key, the key methods return null.
 * _queryStory_ContentItemRefs lists all rows for one story id through a query that is built once
 * and reused.
 */
package com.welledex.pakofesta.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welledex.pakofesta.model.StoryContent;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/** 
 * DAO for table STORY_CONTENT.
*/
public class StoryContentDao extends AbstractDao<StoryContent, Void> {

    public static final String TABLENAME = "STORY_CONTENT";

    /**
     * Properties of entity StoryContent.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 is the story side and ordinal 1 the content item side; bind indices are one
         * higher.
         */
        public final static Property StoryId = new Property(0, Long.class, "storyId", false, "STORY_ID");
        public final static Property ContentItemId = new Property(1, Long.class, "contentItemId", false, "CONTENT_ITEM_ID");
    };

    private DaoSession daoSession;

    private Query<StoryContent> story_ContentItemRefsQuery;

    public StoryContentDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Without a key or unique constraint, the same story and content item pair can be stored
        // more than once.
        db.execSQL("CREATE TABLE " + constraint + "'STORY_CONTENT' (" + //
                "'STORY_ID' INTEGER," + // 0: storyId
                "'CONTENT_ITEM_ID' INTEGER);"); // 1: contentItemId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'STORY_CONTENT'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, StoryContent entity) {
        // Needed because the insert statement is reused: a null id must not inherit the previous
        // entity's binding.
        stmt.clearBindings();
 
        Long storyId = entity.getStoryId();
        if (storyId != null) {
            stmt.bindLong(1, storyId);
        }
 
        Long contentItemId = entity.getContentItemId();
        if (contentItemId != null) {
            stmt.bindLong(2, contentItemId);
        }
    }

    @Override
    protected void attachEntity(StoryContent entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        // No key column exists, so every row reads as a null key.
        return null;
    }    

    /** @inheritdoc */
    @Override
    public StoryContent readEntity(Cursor cursor, int offset) {
        StoryContent entity = new StoryContent( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // storyId
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1) // contentItemId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, StoryContent entity, int offset) {
        // Overwrites both ids, setting null where the column is NULL.
        entity.setStoryId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setContentItemId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
     }
    
    /** @inheritdoc */
    @Override
    protected Void updateKeyAfterInsert(StoryContent entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(StoryContent entity) {
        // The entity's ids aren't used as a key; null is returned for any StoryContent.
        return null;
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "contentItemRefs" to-many relationship of Story. */
    public List<StoryContent> _queryStory_ContentItemRefs(Long storyId) {
        synchronized (this) {
            // The build happens under the DAO's lock, so only one query object is created and then
            // shared.
            if (story_ContentItemRefsQuery == null) {
                QueryBuilder<StoryContent> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.StoryId.eq(null));
                story_ContentItemRefsQuery = queryBuilder.build();
            }
        }
        // Each thread gets its own copy, so concurrent calls with different story ids don't
        // overwrite each other's parameter.
        Query<StoryContent> query = story_ContentItemRefsQuery.forCurrentThread();
        query.setParameter(0, storyId);
        return query.list();
    }

}
