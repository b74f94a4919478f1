/*
 * Stores links between stories and story categories as rows holding a STORY_ID and CATEGORY_ID
 * pair, through greenDAO's AbstractDao. Schema helpers create and drop the table. bindValues and
 * the readEntity overloads convert between an assignment and a row in the column order storyId
 * then categoryId. The table has no primary key, so key lookups give null. Two lazily built
 * queries read the table from either side: one lists the assignments for a story id, the other
 * those for a category id.
 */
package com.welledex.pakofesta.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welledex.pakofesta.model.StoryCategoryAssignment;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/** 
 * DAO for table STORY_CATEGORY_ASSIGNMENT.
*/
public class StoryCategoryAssignmentDao extends AbstractDao<StoryCategoryAssignment, Void> {

    public static final String TABLENAME = "STORY_CATEGORY_ASSIGNMENT";

    /**
     * Properties of entity StoryCategoryAssignment.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals follow the column order in createTable, and bindValues binds at the ordinal
         * plus one.
         */
        public final static Property StoryId = new Property(0, Long.class, "storyId", false, "STORY_ID");
        public final static Property CategoryId = new Property(1, Long.class, "categoryId", false, "CATEGORY_ID");
    };

    private DaoSession daoSession;

    /**
     * Each cached query is built once, by its own lookup method, and then reused.
     */
    private Query<StoryCategoryAssignment> story_CategoryRefsQuery;
    private Query<StoryCategoryAssignment> storyCategory_StoryRefsQuery;

    public StoryCategoryAssignmentDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // There is no uniqueness constraint, so linking the same story and category twice stores
        // two rows, and both come back from either lookup.
        db.execSQL("CREATE TABLE " + constraint + "'STORY_CATEGORY_ASSIGNMENT' (" + //
                "'STORY_ID' INTEGER," + // 0: storyId
                "'CATEGORY_ID' INTEGER);"); // 1: categoryId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'STORY_CATEGORY_ASSIGNMENT'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, StoryCategoryAssignment entity) {
        // Clearing matters because the statement is shared: a null storyId or categoryId then
        // stays NULL instead of keeping the last bound id.
        stmt.clearBindings();
 
        Long storyId = entity.getStoryId();
        if (storyId != null) {
            stmt.bindLong(1, storyId);
        }
 
        Long categoryId = entity.getCategoryId();
        if (categoryId != null) {
            stmt.bindLong(2, categoryId);
        }
    }

    @Override
    protected void attachEntity(StoryCategoryAssignment entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }    

    /** @inheritdoc */
    @Override
    public StoryCategoryAssignment readEntity(Cursor cursor, int offset) {
        // Columns are read from offset onward, so offset 0 reads the first two columns and offset
        // 3 reads the fourth and fifth. This lets the row sit inside a wider cursor.
        StoryCategoryAssignment entity = new StoryCategoryAssignment( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // storyId
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1) // categoryId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, StoryCategoryAssignment entity, int offset) {
        entity.setStoryId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCategoryId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
     }
    
    /** @inheritdoc */
    @Override
    protected Void updateKeyAfterInsert(StoryCategoryAssignment entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(StoryCategoryAssignment entity) {
        // Returns null for every assignment, since no column identifies a row; the entity argument
        // isn't consulted.
        return null;
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "categoryRefs" to-many relationship of Story. */
    public List<StoryCategoryAssignment> _queryStory_CategoryRefs(Long storyId) {
        // Both lookup methods synchronize on this DAO, so building one query briefly blocks the
        // other method's build check too.
        synchronized (this) {
            if (story_CategoryRefsQuery == null) {
                QueryBuilder<StoryCategoryAssignment> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.StoryId.eq(null));
                story_CategoryRefsQuery = queryBuilder.build();
            }
        }
        // A per-thread copy of the shared query, so only this thread's run sees the story id set
        // next.
        Query<StoryCategoryAssignment> query = story_CategoryRefsQuery.forCurrentThread();
        query.setParameter(0, storyId);
        return query.list();
    }
    
    /** Internal query to resolve the "storyRefs" to-many relationship of StoryCategory. */
    public List<StoryCategoryAssignment> _queryStoryCategory_StoryRefs(Long categoryId) {
        synchronized (this) {
            if (storyCategory_StoryRefsQuery == null) {
                QueryBuilder<StoryCategoryAssignment> queryBuilder = queryBuilder();
                // eq(null) only reserves parameter slot 0; the category id is filled in on each
                // call.
                queryBuilder.where(Properties.CategoryId.eq(null));
                storyCategory_StoryRefsQuery = queryBuilder.build();
            }
        }
        Query<StoryCategoryAssignment> query = storyCategory_StoryRefsQuery.forCurrentThread();
        query.setParameter(0, categoryId);
        return query.list();
    }

}
