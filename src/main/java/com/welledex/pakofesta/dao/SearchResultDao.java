/*
 * Maps SearchResult objects to rows of the SEARCH_RESULT SQLite table and back, as a greenDAO
 * AbstractDao keyed by a Long id. The static createTable and dropTable manage the schema.
 * bindValues writes an entity into the library's prepared statements, and readKey and the two
 * readEntity forms rebuild keys and objects from cursor rows. Every method relies on one fixed
 * column order (id, name, searchableText, iconFileName, iconAssetFileName, searchLinkUrl), so
 * adding or moving a column means changing all of them together. After an insert, the row id is
 * copied back into the entity and then serves as its key.
 */
package com.welledex.pakofesta.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welledex.pakofesta.model.SearchResult;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table SEARCH_RESULT.
*/
public class SearchResultDao extends AbstractDao<SearchResult, Long> {

    public static final String TABLENAME = "SEARCH_RESULT";

    /**
     * Properties of entity SearchResult.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument of each Property is its column position. bindValues binds at that
         * position plus one, and the read methods read at offset plus that position, so these
         * numbers must stay in step with the CREATE TABLE column list.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property SearchableText = new Property(2, String.class, "searchableText", false, "SEARCHABLE_TEXT");
        public final static Property IconFileName = new Property(3, String.class, "iconFileName", false, "ICON_FILE_NAME");
        public final static Property IconAssetFileName = new Property(4, String.class, "iconAssetFileName", false, "ICON_ASSET_FILE_NAME");
        public final static Property SearchLinkUrl = new Property(5, String.class, "searchLinkUrl", false, "SEARCH_LINK_URL");
    };

    public SearchResultDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so calling it
        // against an existing schema does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ID is declared INTEGER PRIMARY KEY, which SQLite treats as an alias of the rowid, so a
        // row inserted with a null id gets the next rowid assigned by SQLite.
        db.execSQL("CREATE TABLE " + constraint + "'SEARCH_RESULT' (" + //
                "'ID' INTEGER PRIMARY KEY ," + // 0: id
                "'NAME' TEXT," + // 1: name
                "'SEARCHABLE_TEXT' TEXT," + // 2: searchableText
                "'ICON_FILE_NAME' TEXT," + // 3: iconFileName
                "'ICON_ASSET_FILE_NAME' TEXT," + // 4: iconAssetFileName
                "'SEARCH_LINK_URL' TEXT);"); // 5: searchLinkUrl
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without ifExists, dropping a table that is not there makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'SEARCH_RESULT'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, SearchResult entity) {
        // The statement is reused across entities, so old bindings are cleared first. Any
        // parameter left unbound below is then written as SQL NULL rather than as the previous
        // entity's value.
        stmt.clearBindings();
 
        // A null id stays unbound, so an insert leaves the choice of rowid to SQLite.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String searchableText = entity.getSearchableText();
        if (searchableText != null) {
            stmt.bindString(3, searchableText);
        }
 
        String iconFileName = entity.getIconFileName();
        if (iconFileName != null) {
            stmt.bindString(4, iconFileName);
        }
 
        String iconAssetFileName = entity.getIconAssetFileName();
        if (iconAssetFileName != null) {
            stmt.bindString(5, iconAssetFileName);
        }
 
        String searchLinkUrl = entity.getSearchLinkUrl();
        if (searchLinkUrl != null) {
            stmt.bindString(6, searchLinkUrl);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Only the first column of this entity's slice is read, and a NULL there gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public SearchResult readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor row, so the same reader works
        // when they do not start at index 0. The Cursor getters cannot return null, so each column
        // is tested with isNull first to keep a missing value as null.
        SearchResult entity = new SearchResult( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // searchableText
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // iconFileName
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // iconAssetFileName
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // searchLinkUrl
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, SearchResult entity, int offset) {
        // Refills an existing object in place, with the same column mapping as the constructor
        // form; every field is overwritten, including those read as NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSearchableText(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setIconFileName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setIconAssetFileName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSearchLinkUrl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(SearchResult entity, long rowId) {
        // The new rowid is stored in the entity and also returned, so the entity's id matches its
        // row and getKey yields it from then on.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(SearchResult entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets the library update rows of this table through this DAO.
        return true;
    }

}
