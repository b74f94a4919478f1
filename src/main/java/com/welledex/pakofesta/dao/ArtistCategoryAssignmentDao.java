/*
 * Maps ArtistCategoryAssignment rows to entities; each row is a pair of ARTIST_ID and CATEGORY_ID,
 * and the table has no primary key column. The key type is Void, so readKey, getKey and
 * updateKeyAfterInsert all return null. Rows are found through the two lookup methods at the end.
 * Each lookup builds its query once under the DAO's monitor, caches it in a field, then runs a
 * copy for the calling thread with the id bound as its only parameter. Properties, the schema,
 * bindValues and readEntity all use the column order ARTIST_ID, CATEGORY_ID.
 */
package com.welledex.pakofesta.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welledex.pakofesta.model.ArtistCategoryAssignment;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/** 
 * DAO for table ARTIST_CATEGORY_ASSIGNMENT.
*/
public class ArtistCategoryAssignmentDao extends AbstractDao<ArtistCategoryAssignment, Void> {

    public static final String TABLENAME = "ARTIST_CATEGORY_ASSIGNMENT";

    /**
     * Properties of entity ArtistCategoryAssignment.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Neither property is flagged as a key. Ordinals 0 and 1 match bind indexes 1 and 2 and
         * cursor columns offset+0 and offset+1.
         */
        public final static Property ArtistId = new Property(0, Long.class, "artistId", false, "ARTIST_ID");
        public final static Property CategoryId = new Property(1, Long.class, "categoryId", false, "CATEGORY_ID");
    };

    private DaoSession daoSession;

    /**
     * Both cached queries stay null until their lookup method is first called. After that they are
     * reused for every call.
     */
    private Query<ArtistCategoryAssignment> artist_CategoryRefsQuery;
    private Query<ArtistCategoryAssignment> artistCategory_ArtistRefsQuery;

    public ArtistCategoryAssignmentDao(DaoConfig config, DaoSession daoSession) {
        // Stores the session so attachEntity can give it to each entity this DAO attaches.
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The schema has no primary key and no UNIQUE constraint, so the same artist and category
        // pair can be stored more than once, and the lookups then return each copy.
        db.execSQL("CREATE TABLE " + constraint + "'ARTIST_CATEGORY_ASSIGNMENT' (" + //
                "'ARTIST_ID' INTEGER," + // 0: artistId
                "'CATEGORY_ID' INTEGER);"); // 1: categoryId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ARTIST_CATEGORY_ASSIGNMENT'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ArtistCategoryAssignment entity) {
        // Clears values left over from the previous entity bound to this reused statement. A null
        // id below stays unbound and is stored as NULL.
        stmt.clearBindings();
 
        Long artistId = entity.getArtistId();
        if (artistId != null) {
            stmt.bindLong(1, artistId);
        }
 
        Long categoryId = entity.getCategoryId();
        if (categoryId != null) {
            stmt.bindLong(2, categoryId);
        }
    }

    @Override
    protected void attachEntity(ArtistCategoryAssignment entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        // There is no key column, so no cursor value is read and the result is null.
        return null;
    }    

    /** @inheritdoc */
    @Override
    public ArtistCategoryAssignment readEntity(Cursor cursor, int offset) {
        // A NULL column becomes a null id in the entity instead of a number.
        ArtistCategoryAssignment entity = new ArtistCategoryAssignment( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // artistId
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1) // categoryId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ArtistCategoryAssignment entity, int offset) {
        entity.setArtistId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCategoryId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
     }
    
    /** @inheritdoc */
    @Override
    protected Void updateKeyAfterInsert(ArtistCategoryAssignment entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(ArtistCategoryAssignment entity) {
        // The result is null for every entity, null included, because an assignment has no key of
        // its own.
        return null;
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "categoryRefs" to-many relationship of Artist. */
    public List<ArtistCategoryAssignment> _queryArtist_CategoryRefs(Long artistId) {
        // Synchronized so that two threads arriving together build the query only once. The null
        // check and the assignment must stay inside the block.
        synchronized (this) {
            if (artist_CategoryRefsQuery == null) {
                QueryBuilder<ArtistCategoryAssignment> queryBuilder = queryBuilder();
                // eq(null) only creates the placeholder parameter at index 0. The real artist id
                // is set on each call below.
                queryBuilder.where(Properties.ArtistId.eq(null));
                artist_CategoryRefsQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives a copy owned by the calling thread, so setting its parameter does
        // not disturb a call running on another thread.
        Query<ArtistCategoryAssignment> query = artist_CategoryRefsQuery.forCurrentThread();
        query.setParameter(0, artistId);
        // Lists every assignment whose ARTIST_ID equals the given id; for example, artistId 7
        // returns all pairs for artist 7. An id with no rows gives an empty list.
        return query.list();
    }
    
    /** Internal query to resolve the "artistRefs" to-many relationship of ArtistCategory. */
    public List<ArtistCategoryAssignment> _queryArtistCategory_ArtistRefs(Long categoryId) {
        // Mirrors the artist lookup above, with its own cached query and its own placeholder on
        // CATEGORY_ID.
        synchronized (this) {
            if (artistCategory_ArtistRefsQuery == null) {
                QueryBuilder<ArtistCategoryAssignment> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.CategoryId.eq(null));
                artistCategory_ArtistRefsQuery = queryBuilder.build();
            }
        }
        Query<ArtistCategoryAssignment> query = artistCategory_ArtistRefsQuery.forCurrentThread();
        // Binds the category id to placeholder 0, so the list holds every row with that
        // CATEGORY_ID.
        query.setParameter(0, categoryId);
        return query.list();
    }

}
