/*
 * Maps rows of the ASSET table, keyed by filename and holding a content hash, to Asset objects and
 * back. Unlike the link tables, the entity has a String key: readKey, getKey and
 * updateKeyAfterInsert all return the filename. bindValues and both readEntity overloads use the
 * column order FILENAME then CONTENT_HASH, and each attached entity is given the shared
 * DaoSession.
 */
package com.welledex.pakofesta.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welledex.pakofesta.model.Asset;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table ASSET.
*/
public class AssetDao extends AbstractDao<Asset, String> {

    public static final String TABLENAME = "ASSET";

    /**
     * Properties of entity Asset.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The true flag marks filename as the primary key property, which matches the String key
         * type of this DAO.
         */
        public final static Property Filename = new Property(0, String.class, "filename", true, "FILENAME");
        public final static Property ContentHash = new Property(1, String.class, "contentHash", false, "CONTENT_HASH");
    };

    private DaoSession daoSession;

    public AssetDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // FILENAME is the TEXT primary key, so two rows with the same filename conflict on insert.
        db.execSQL("CREATE TABLE " + constraint + "'ASSET' (" + //
                "'FILENAME' TEXT PRIMARY KEY ," + // 0: filename
                "'CONTENT_HASH' TEXT);"); // 1: contentHash
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ASSET'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Asset entity) {
        // Clearing first makes a null filename or contentHash go in as SQL NULL instead of the
        // previous entity's value.
        stmt.clearBindings();
 
        String filename = entity.getFilename();
        if (filename != null) {
            // Filename binds at index 1 and contentHash at index 2.
            stmt.bindString(1, filename);
        }
 
        String contentHash = entity.getContentHash();
        if (contentHash != null) {
            stmt.bindString(2, contentHash);
        }
    }

    @Override
    protected void attachEntity(Asset entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the filename in the first column of this entity's range, or null if that
        // column is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Asset readEntity(Cursor cursor, int offset) {
        // Reads filename from column offset and contentHash from offset + 1; NULL columns become
        // null strings.
        Asset entity = new Asset( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // filename
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // contentHash
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Asset entity, int offset) {
        entity.setFilename(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setContentHash(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(Asset entity, long rowId) {
        // A TEXT primary key is not the SQLite row id, so rowId is ignored and the key stays the
        // filename the entity already holds.
        return entity.getFilename();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(Asset entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getFilename();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }

}
