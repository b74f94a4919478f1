/*
 * Maps rows of the LOCATION_TAG table, with a TAG text column and an ENTITY_ID integer column and
 * no primary key, to LocationTag objects for greenDAO. The key type is Void, and readKey, getKey
 * and updateKeyAfterInsert all return null, so these entities carry no key. bindValues writes the
 * fields in the same column order that readEntity reads them back from a cursor.
 * _queryLocation_Tags lists the tags whose ENTITY_ID equals a given id.
 */
package com.welledex.pakofesta.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welledex.pakofesta.model.LocationTag;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/** 
 * DAO for table LOCATION_TAG.
*/
public class LocationTagDao extends AbstractDao<LocationTag, Void> {

    /**
     * createTable and dropTable quote this name in their own SQL text, so a rename must change all
     * three.
     */
    public static final String TABLENAME = "LOCATION_TAG";

    /**
     * Properties of entity LocationTag.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 must match the first column in createTable, bind index 1 in bindValues and
         * cursor offset+0 in readEntity.
         */
        public final static Property Tag = new Property(0, String.class, "tag", false, "TAG");
        public final static Property EntityId = new Property(1, Long.class, "entityId", false, "ENTITY_ID");
    };

    private DaoSession daoSession;

    /**
     * Built once on first use, then shared by every thread that calls _queryLocation_Tags.
     */
    private Query<LocationTag> location_TagsQuery;

    public LocationTagDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // For example, true gives "CREATE TABLE IF NOT EXISTS 'LOCATION_TAG' (...)", so an
        // existing table is kept.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'LOCATION_TAG' (" + //
                "'TAG' TEXT," + // 0: tag
                "'ENTITY_ID' INTEGER);"); // 1: entityId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'LOCATION_TAG'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, LocationTag entity) {
        // The statement is reused, and a null field skips its bind below. Clearing first makes
        // that column NULL instead of leaving the previous entity's value bound.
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
    protected void attachEntity(LocationTag entity) {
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
    public LocationTag readEntity(Cursor cursor, int offset) {
        // A NULL in either column becomes a null field, not 0 or an empty string.
        LocationTag entity = new LocationTag( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // tag
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1) // entityId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, LocationTag entity, int offset) {
        entity.setTag(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setEntityId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
     }
    
    /** @inheritdoc */
    @Override
    protected Void updateKeyAfterInsert(LocationTag entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(LocationTag entity) {
        return null;
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "tags" to-many relationship of Location. */
    public List<LocationTag> _queryLocation_Tags(Long entityId) {
        synchronized (this) {
            if (location_TagsQuery == null) {
                QueryBuilder<LocationTag> queryBuilder = queryBuilder();
                // The null only stands in for parameter 0, which each call sets below.
                queryBuilder.where(Properties.EntityId.eq(null));
                location_TagsQuery = queryBuilder.build();
            }
        }
        // Each thread gets its own copy, so setting the parameter here does not change the query
        // another thread is running.
        Query<LocationTag> query = location_TagsQuery.forCurrentThread();
        query.setParameter(0, entityId);
        return query.list();
    }

}
