/*
 * Maps OrganiserCategoryAssignment entities, each linking one organiser id to one category id, to
 * the two-column, keyless ORGANISER_CATEGORY_ASSIGNMENT table. The key type is Void, so no key is
 * read, returned or written back after an insert. Two lazily built queries read the links from
 * either side: by ORGANISER_ID for the "categoryRefs" of Organiser, and by CATEGORY_ID for the
 * "organiserRefs" of OrganiserCategory. Each query is built once under a lock and run on a
 * per-thread copy with the caller's id.
 */
package com.welledex.pakofesta.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welledex.pakofesta.model.OrganiserCategoryAssignment;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/** 
 * DAO for table ORGANISER_CATEGORY_ASSIGNMENT.
*/
public class OrganiserCategoryAssignmentDao extends AbstractDao<OrganiserCategoryAssignment, Void> {

    public static final String TABLENAME = "ORGANISER_CATEGORY_ASSIGNMENT";

    /**
     * Properties of entity OrganiserCategoryAssignment.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each row pairs one organiser id with one category id. Neither column is a primary key.
         */
        public final static Property OrganiserId = new Property(0, Long.class, "organiserId", false, "ORGANISER_ID");
        public final static Property CategoryId = new Property(1, Long.class, "categoryId", false, "CATEGORY_ID");
    };

    private DaoSession daoSession;

    /**
     * One cached query serves each side of the link. The organiser side filters on ORGANISER_ID
     * and the category side on CATEGORY_ID, and both stay null until first used.
     */
    private Query<OrganiserCategoryAssignment> organiser_CategoryRefsQuery;
    private Query<OrganiserCategoryAssignment> organiserCategory_OrganiserRefsQuery;

    public OrganiserCategoryAssignmentDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // An empty prefix makes the CREATE fail if the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // There are only two INTEGER columns and no key or uniqueness constraint, so the same
        // organiser and category pair can be inserted more than once.
        db.execSQL("CREATE TABLE " + constraint + "'ORGANISER_CATEGORY_ASSIGNMENT' (" + //
                "'ORGANISER_ID' INTEGER," + // 0: organiserId
                "'CATEGORY_ID' INTEGER);"); // 1: categoryId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ORGANISER_CATEGORY_ASSIGNMENT'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, OrganiserCategoryAssignment entity) {
        // Clearing the bindings makes a null organiserId or categoryId bind as NULL rather than as
        // the previous row's value.
        stmt.clearBindings();
 
        Long organiserId = entity.getOrganiserId();
        if (organiserId != null) {
            stmt.bindLong(1, organiserId);
        }
 
        Long categoryId = entity.getCategoryId();
        if (categoryId != null) {
            // categoryId has ordinal 1, so it binds at index 2.
            stmt.bindLong(2, categoryId);
        }
    }

    @Override
    protected void attachEntity(OrganiserCategoryAssignment entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        // There is no key column, so every row yields a null key.
        return null;
    }    

    /** @inheritdoc */
    @Override
    public OrganiserCategoryAssignment readEntity(Cursor cursor, int offset) {
        // Reads organiserId at offset and categoryId at offset plus 1, converting NULLs to nulls.
        OrganiserCategoryAssignment entity = new OrganiserCategoryAssignment( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // organiserId
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1) // categoryId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, OrganiserCategoryAssignment entity, int offset) {
        // Refills an existing instance from the same two columns.
        entity.setOrganiserId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCategoryId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
     }
    
    /** @inheritdoc */
    @Override
    protected Void updateKeyAfterInsert(OrganiserCategoryAssignment entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(OrganiserCategoryAssignment entity) {
        // Always null, because rows of this table have no key.
        return null;
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "categoryRefs" to-many relationship of Organiser. */
    public List<OrganiserCategoryAssignment> _queryOrganiser_CategoryRefs(Long organiserId) {
        // The lock covers only the first build. After that the built query is shared and reused.
        synchronized (this) {
            if (organiser_CategoryRefsQuery == null) {
                QueryBuilder<OrganiserCategoryAssignment> queryBuilder = queryBuilder();
                // eq(null) leaves parameter 0 open for the organiser id.
                queryBuilder.where(Properties.OrganiserId.eq(null));
                organiser_CategoryRefsQuery = queryBuilder.build();
            }
        }
        // A per-thread copy keeps each caller's organiserId separate. For organiserId 3, the
        // result is every assignment row naming organiser 3.
        Query<OrganiserCategoryAssignment> query = organiser_CategoryRefsQuery.forCurrentThread();
        query.setParameter(0, organiserId);
        return query.list();
    }
    
    /** Internal query to resolve the "organiserRefs" to-many relationship of OrganiserCategory. */
    public List<OrganiserCategoryAssignment> _queryOrganiserCategory_OrganiserRefs(Long categoryId) {
        // Mirrors the organiser-side query using CATEGORY_ID. For categoryId 4, it lists every
        // assignment row naming category 4, and those rows hold the matching organiser ids.
        synchronized (this) {
            if (organiserCategory_OrganiserRefsQuery == null) {
                QueryBuilder<OrganiserCategoryAssignment> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.CategoryId.eq(null));
                organiserCategory_OrganiserRefsQuery = queryBuilder.build();
            }
        }
        // The per-thread copy prevents concurrent callers from overwriting each other's
        // categoryId.
        Query<OrganiserCategoryAssignment> query = organiserCategory_OrganiserRefsQuery.forCurrentThread();
        query.setParameter(0, categoryId);
        return query.list();
    }

}
