/*
 * Maps rows of the ATTRACTION_CATEGORY_ASSIGNMENT link table, each pairing an attraction id with a
 * category id, to AttractionCategoryAssignment objects and back. It answers both directions of the
 * pairing: the rows for one attraction, and the rows for one category. The table has no key
 * column, so the key methods return null. bindValues and both readEntity overloads share the order
 * ATTRACTION_ID then CATEGORY_ID. Each direction has its own cached query, which is built under
 * the DAO's lock and then run on a per-thread copy.
 */
package com.welledex.pakofesta.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welledex.pakofesta.model.AttractionCategoryAssignment;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/** 
 * DAO for table ATTRACTION_CATEGORY_ASSIGNMENT.
*/
public class AttractionCategoryAssignmentDao extends AbstractDao<AttractionCategoryAssignment, Void> {

    public static final String TABLENAME = "ATTRACTION_CATEGORY_ASSIGNMENT";

    /**
     * Properties of entity AttractionCategoryAssignment.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 is the cursor column position relative to offset; in the statement built by
         * bindValues this column sits at index 1.
         */
        public final static Property AttractionId = new Property(0, Long.class, "attractionId", false, "ATTRACTION_ID");
        public final static Property CategoryId = new Property(1, Long.class, "categoryId", false, "CATEGORY_ID");
    };

    private DaoSession daoSession;

    /**
     * Each query stays null until its lookup method first runs, and is then reused on every later
     * call.
     */
    private Query<AttractionCategoryAssignment> attraction_CategoryRefsQuery;
    /**
     * Filters on CATEGORY_ID instead of ATTRACTION_ID; it is cached separately because the filter
     * column differs.
     */
    private Query<AttractionCategoryAssignment> attractionCategory_AttractionRefsQuery;

    public AttractionCategoryAssignmentDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Neither column is a key or unique, so duplicate assignment rows can be stored.
        db.execSQL("CREATE TABLE " + constraint + "'ATTRACTION_CATEGORY_ASSIGNMENT' (" + //
                "'ATTRACTION_ID' INTEGER," + // 0: attractionId
                "'CATEGORY_ID' INTEGER);"); // 1: categoryId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ATTRACTION_CATEGORY_ASSIGNMENT'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, AttractionCategoryAssignment entity) {
        // Without this clear, a null attractionId or categoryId would leave the previous entity's
        // value bound at that index instead of NULL.
        stmt.clearBindings();
 
        Long attractionId = entity.getAttractionId();
        if (attractionId != null) {
            // attractionId binds at index 1 and categoryId at index 2, the Property ordinal plus
            // one.
            stmt.bindLong(1, attractionId);
        }
 
        Long categoryId = entity.getCategoryId();
        if (categoryId != null) {
            stmt.bindLong(2, categoryId);
        }
    }

    @Override
    protected void attachEntity(AttractionCategoryAssignment entity) {
        super.attachEntity(entity);
        // After the base class registers the entity, it receives the shared DaoSession so it can
        // reach related DAOs.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        // There is no key column, so the key read from the cursor is always null.
        return null;
    }    

    /** @inheritdoc */
    @Override
    public AttractionCategoryAssignment readEntity(Cursor cursor, int offset) {
        // For example, with offset 3 attractionId comes from column 3 and categoryId from column
        // 4; isNull keeps NULL as a null Long.
        AttractionCategoryAssignment entity = new AttractionCategoryAssignment( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // attractionId
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1) // categoryId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, AttractionCategoryAssignment entity, int offset) {
        // Refreshes an existing object using the same column positions as the factory form.
        entity.setAttractionId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCategoryId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
     }
    
    /** @inheritdoc */
    @Override
    protected Void updateKeyAfterInsert(AttractionCategoryAssignment entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(AttractionCategoryAssignment entity) {
        // Assignments have no key, so null is returned for every entity.
        return null;
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "categoryRefs" to-many relationship of Attraction. */
    public List<AttractionCategoryAssignment> _queryAttraction_CategoryRefs(Long attractionId) {
        // Synchronizing on the DAO lets only one thread build the query when several call this at
        // the same time.
        synchronized (this) {
            if (attraction_CategoryRefsQuery == null) {
                QueryBuilder<AttractionCategoryAssignment> queryBuilder = queryBuilder();
                // The null argument creates parameter 0 as a placeholder, which setParameter fills
                // with the attraction id on each call.
                queryBuilder.where(Properties.AttractionId.eq(null));
                attraction_CategoryRefsQuery = queryBuilder.build();
            }
        }
        // The per-thread copy lets each thread set its own parameter without disturbing a query
        // running on another thread.
        Query<AttractionCategoryAssignment> query = attraction_CategoryRefsQuery.forCurrentThread();
        query.setParameter(0, attractionId);
        return query.list();
    }
    
    /** Internal query to resolve the "attractionRefs" to-many relationship of AttractionCategory. */
    public List<AttractionCategoryAssignment> _queryAttractionCategory_AttractionRefs(Long categoryId) {
        synchronized (this) {
            if (attractionCategory_AttractionRefsQuery == null) {
                QueryBuilder<AttractionCategoryAssignment> queryBuilder = queryBuilder();
                // Placeholder for the category id, which is set just before list() below.
                queryBuilder.where(Properties.CategoryId.eq(null));
                attractionCategory_AttractionRefsQuery = queryBuilder.build();
            }
        }
        Query<AttractionCategoryAssignment> query = attractionCategory_AttractionRefsQuery.forCurrentThread();
        query.setParameter(0, categoryId);
        return query.list();
    }

}
