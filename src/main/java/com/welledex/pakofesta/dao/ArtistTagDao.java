/*
 * Maps rows of the ARTIST_TAG table, each holding a tag string and the id of the entity it belongs
 * to, to ArtistTag objects and back, and lists the tags stored for one artist id. The table has no
 * key column, so the key methods return null. bindValues and the readEntity overloads share one
 * column order, TAG then ENTITY_ID. The single lookup query is built on first use, cached, and
 * then run through a per-thread copy with that call's id.
 */
package com.welledex.pakofesta.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welledex.pakofesta.model.ArtistTag;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/** 
 * DAO for table ARTIST_TAG.
*/
public class ArtistTagDao extends AbstractDao<ArtistTag, Void> {

    public static final String TABLENAME = "ARTIST_TAG";

    /**
     * Properties of entity ArtistTag.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * TAG is ordinal 0 and is read with getString; ENTITY_ID is ordinal 1 and is read as a
         * Long.
         */
        public final static Property Tag = new Property(0, String.class, "tag", false, "TAG");
        public final static Property EntityId = new Property(1, Long.class, "entityId", false, "ENTITY_ID");
    };

    private DaoSession daoSession;

    /**
     * Null until the first call to _queryArtist_Tags builds it; after that it is reused.
     */
    private Query<ArtistTag> artist_TagsQuery;

    public ArtistTagDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Neither column is declared as a key, so the same tag and entity pair can be stored more
        // than once.
        db.execSQL("CREATE TABLE " + constraint + "'ARTIST_TAG' (" + //
                "'TAG' TEXT," + // 0: tag
                "'ENTITY_ID' INTEGER);"); // 1: entityId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ARTIST_TAG'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ArtistTag entity) {
        // Clears the previous entity's bindings so that a null tag or entityId goes in as SQL NULL
        // instead of an old value.
        stmt.clearBindings();
 
        String tag = entity.getTag();
        if (tag != null) {
            // TAG binds at index 1 and ENTITY_ID at index 2, one above their Property ordinals.
            stmt.bindString(1, tag);
        }
 
        Long entityId = entity.getEntityId();
        if (entityId != null) {
            stmt.bindLong(2, entityId);
        }
    }

    @Override
    protected void attachEntity(ArtistTag entity) {
        super.attachEntity(entity);
        // Gives every entity this DAO attaches the shared DaoSession after the base class has
        // registered it.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        // There is no key column to read.
        return null;
    }    

    /** @inheritdoc */
    @Override
    public ArtistTag readEntity(Cursor cursor, int offset) {
        // Reads the tag from column offset and the entity id from offset + 1; a NULL column
        // becomes null instead of an empty string or a number.
        ArtistTag entity = new ArtistTag( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // tag
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1) // entityId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ArtistTag entity, int offset) {
        entity.setTag(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setEntityId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
     }
    
    /** @inheritdoc */
    @Override
    protected Void updateKeyAfterInsert(ArtistTag entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(ArtistTag entity) {
        // Always null, since the table has no key.
        return null;
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "tags" to-many relationship of Artist. */
    public List<ArtistTag> _queryArtist_Tags(Long entityId) {
        // The lock only guards the one-time build, so concurrent first calls produce a single
        // shared query.
        synchronized (this) {
            if (artist_TagsQuery == null) {
                QueryBuilder<ArtistTag> queryBuilder = queryBuilder();
                // The null is a placeholder for parameter 0, which is replaced by entityId before
                // each run.
                queryBuilder.where(Properties.EntityId.eq(null));
                artist_TagsQuery = queryBuilder.build();
            }
        }
        // Each thread works on its own copy of the cached query, so the parameter set here does
        // not leak into a list() call on another thread.
        Query<ArtistTag> query = artist_TagsQuery.forCurrentThread();
        query.setParameter(0, entityId);
        return query.list();
    }

}
