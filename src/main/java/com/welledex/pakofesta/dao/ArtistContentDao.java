/*
 * Maps ArtistContent rows to entities; each row pairs an ARTIST_ID with a CONTENT_ITEM_ID, and the
 * table has no primary key. The key type is Void, so the key methods return null, and rows are
 * found by artist through _queryArtist_ContentItemRefs. That method builds its query once under
 * the DAO's monitor, caches it, and runs a per-thread copy with the artist id bound. Properties,
 * schema, bindValues and readEntity share one column order: ARTIST_ID first, CONTENT_ITEM_ID
 * second.
 */
package com.welledex.pakofesta.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welledex.pakofesta.model.ArtistContent;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/** 
 * DAO for table ARTIST_CONTENT.
*/
public class ArtistContentDao extends AbstractDao<ArtistContent, Void> {

    public static final String TABLENAME = "ARTIST_CONTENT";

    /**
     * Properties of entity ArtistContent.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Neither property is a key. Ordinals 0 and 1 match bind indexes 1 and 2 and cursor
         * offsets offset+0 and offset+1.
         */
        public final static Property ArtistId = new Property(0, Long.class, "artistId", false, "ARTIST_ID");
        public final static Property ContentItemId = new Property(1, Long.class, "contentItemId", false, "CONTENT_ITEM_ID");
    };

    private DaoSession daoSession;

    /**
     * Stays null until the first lookup builds it, then is reused for later calls.
     */
    private Query<ArtistContent> artist_ContentItemRefsQuery;

    public ArtistContentDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The schema has no primary key or UNIQUE constraint, so a repeated artist and content
        // pair is stored as a second row.
        db.execSQL("CREATE TABLE " + constraint + "'ARTIST_CONTENT' (" + //
                "'ARTIST_ID' INTEGER," + // 0: artistId
                "'CONTENT_ITEM_ID' INTEGER);"); // 1: contentItemId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ARTIST_CONTENT'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ArtistContent entity) {
        // Clears bindings left by the previous entity on this reused statement, so a null id stays
        // NULL.
        stmt.clearBindings();
 
        Long artistId = entity.getArtistId();
        if (artistId != null) {
            stmt.bindLong(1, artistId);
        }
 
        Long contentItemId = entity.getContentItemId();
        if (contentItemId != null) {
            stmt.bindLong(2, contentItemId);
        }
    }

    @Override
    protected void attachEntity(ArtistContent entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        // The table has no key column, so nothing is read.
        return null;
    }    

    /** @inheritdoc */
    @Override
    public ArtistContent readEntity(Cursor cursor, int offset) {
        // NULL columns become null ids instead of numbers.
        ArtistContent entity = new ArtistContent( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // artistId
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1) // contentItemId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ArtistContent entity, int offset) {
        entity.setArtistId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setContentItemId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
     }
    
    /** @inheritdoc */
    @Override
    protected Void updateKeyAfterInsert(ArtistContent entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(ArtistContent entity) {
        // Returns null for every entity, because rows here have no key.
        return null;
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "contentItemRefs" to-many relationship of Artist. */
    public List<ArtistContent> _queryArtist_ContentItemRefs(Long artistId) {
        // The monitor makes sure only one thread builds and stores the query; the check and the
        // assignment belong together inside it.
        synchronized (this) {
            if (artist_ContentItemRefsQuery == null) {
                QueryBuilder<ArtistContent> queryBuilder = queryBuilder();
                // eq(null) only sets up placeholder 0 for the artist id.
                queryBuilder.where(Properties.ArtistId.eq(null));
                artist_ContentItemRefsQuery = queryBuilder.build();
            }
        }
        // A per-thread copy lets this call bind its own parameter without affecting other threads.
        Query<ArtistContent> query = artist_ContentItemRefsQuery.forCurrentThread();
        query.setParameter(0, artistId);
        // Returns every row with the given ARTIST_ID, or an empty list when there are none.
        return query.list();
    }

}
