/*
 * Converts InfoPage objects to and from rows of the INFO_PAGE table, whose ID column is an INTEGER
 * PRIMARY KEY and whose other columns hold a name, a display order, an unlisted flag and two text
 * bodies. createTable and dropTable manage the schema, bindValues copies an entity's fields into a
 * prepared statement, and the two readEntity methods build or refresh an entity from a cursor row
 * starting at a given offset. After an insert, updateKeyAfterInsert writes the new row id into the
 * entity, and getKey hands that id to the base class. Every field is a boxed type, so a Java null
 * and a SQL NULL map to each other in both directions.
 */
package com.welledex.pakofesta.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welledex.pakofesta.model.InfoPage;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table INFO_PAGE.
*/
public class InfoPageDao extends AbstractDao<InfoPage, Long> {

    public static final String TABLENAME = "INFO_PAGE";

    /**
     * Properties of entity InfoPage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals give the column position. The statement bind index is the ordinal plus one, and
         * the cursor index is the offset plus the ordinal; both must follow the CREATE TABLE
         * order.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property DisplayOrder = new Property(2, Integer.class, "displayOrder", false, "DISPLAY_ORDER");
        public final static Property IsUnlisted = new Property(3, Boolean.class, "isUnlisted", false, "IS_UNLISTED");
        public final static Property ContentHtml = new Property(4, String.class, "contentHtml", false, "CONTENT_HTML");
        public final static Property ContentSearchText = new Property(5, String.class, "contentSearchText", false, "CONTENT_SEARCH_TEXT");
    };

    private DaoSession daoSession;

    public InfoPageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only ID carries a constraint, so every other column may be stored as NULL.
        db.execSQL("CREATE TABLE " + constraint + "'INFO_PAGE' (" + //
                "'ID' INTEGER PRIMARY KEY ," + // 0: id
                "'NAME' TEXT," + // 1: name
                "'DISPLAY_ORDER' INTEGER," + // 2: displayOrder
                "'IS_UNLISTED' INTEGER," + // 3: isUnlisted
                "'CONTENT_HTML' TEXT," + // 4: contentHtml
                "'CONTENT_SEARCH_TEXT' TEXT);"); // 5: contentSearchText
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'INFO_PAGE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, InfoPage entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // SQLiteStatement indexes start at 1, so column 0 (ID) binds to index 1 and each later
            // column is shifted by one.
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        Integer displayOrder = entity.getDisplayOrder();
        if (displayOrder != null) {
            stmt.bindLong(3, displayOrder);
        }
 
        Boolean isUnlisted = entity.getIsUnlisted();
        if (isUnlisted != null) {
            // Booleans are stored as integers, with true as 1 and false as 0. readEntity turns any
            // nonzero value back into true.
            stmt.bindLong(4, isUnlisted ? 1l: 0l);
        }
 
        String contentHtml = entity.getContentHtml();
        if (contentHtml != null) {
            stmt.bindString(5, contentHtml);
        }
 
        String contentSearchText = entity.getContentSearchText();
        if (contentSearchText != null) {
            stmt.bindString(6, contentSearchText);
        }
    }

    @Override
    protected void attachEntity(InfoPage entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the ID column at the start of the row, read at offset plus zero.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public InfoPage readEntity(Cursor cursor, int offset) {
        InfoPage entity = new InfoPage( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // displayOrder
            cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0, // isUnlisted
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // contentHtml
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // contentSearchText
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, InfoPage entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDisplayOrder(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        // Each setter runs even when its column is NULL. Refreshing therefore sets that field to
        // null rather than keeping its old value.
        entity.setIsUnlisted(cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0);
        entity.setContentHtml(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setContentSearchText(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(InfoPage entity, long rowId) {
        // Because ID is an INTEGER PRIMARY KEY, it is the SQLite row id. An entity inserted with a
        // null id receives the id SQLite assigned; for example, if the new row id is 5, getId then
        // returns 5.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(InfoPage entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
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
