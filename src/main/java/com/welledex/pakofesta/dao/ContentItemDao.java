/*
 * Maps ContentItem objects to and from the seven-column CONTENT_ITEM table through greenDAO's
 * AbstractDao. bindValues fills insert and update statements, readEntity and readKey rebuild
 * objects from cursor rows, and updateKeyAfterInsert stores the generated id. The column order in
 * Properties, createTable, bindValues and both readEntity methods must match, because each one
 * addresses columns by position rather than by name. Loaded items receive the DaoSession through
 * attachEntity.
 */
package com.welledex.pakofesta.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welledex.pakofesta.model.ContentItem;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table CONTENT_ITEM.
*/
public class ContentItemDao extends AbstractDao<ContentItem, Long> {

    public static final String TABLENAME = "CONTENT_ITEM";

    /**
     * Properties of entity ContentItem.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        /**
         * TYPE is free text; nothing here restricts its values.
         */
        public final static Property Type = new Property(1, String.class, "type", false, "TYPE");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Url = new Property(3, String.class, "url", false, "URL");
        /**
         * Ordinal n is read at offset + n and bound at statement index n + 1, so BodyHtml, with
         * ordinal 4, is read at offset + 4 and bound at index 5.
         */
        public final static Property BodyHtml = new Property(4, String.class, "bodyHtml", false, "BODY_HTML");
        public final static Property BodySearchText = new Property(5, String.class, "bodySearchText", false, "BODY_SEARCH_TEXT");
        public final static Property DisplayOrder = new Property(6, Integer.class, "displayOrder", false, "DISPLAY_ORDER");
    };

    /**
     * Passed to each entity by attachEntity.
     */
    private DaoSession daoSession;

    public ContentItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ID as INTEGER PRIMARY KEY aliases the rowid. With ifNotExists true, an existing table is
        // left as it is.
        db.execSQL("CREATE TABLE " + constraint + "'CONTENT_ITEM' (" + //
                "'ID' INTEGER PRIMARY KEY ," + // 0: id
                "'TYPE' TEXT," + // 1: type
                "'NAME' TEXT," + // 2: name
                "'URL' TEXT," + // 3: url
                "'BODY_HTML' TEXT," + // 4: bodyHtml
                "'BODY_SEARCH_TEXT' TEXT," + // 5: bodySearchText
                "'DISPLAY_ORDER' INTEGER);"); // 6: displayOrder
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'CONTENT_ITEM'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ContentItem entity) {
        // The statement is reused, so clearing it first stops a null field from keeping the
        // previous item's value.
        stmt.clearBindings();
 
        // A null id stays unbound so that SQLite assigns the row id.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(2, type);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(4, url);
        }
 
        String bodyHtml = entity.getBodyHtml();
        if (bodyHtml != null) {
            stmt.bindString(5, bodyHtml);
        }
 
        String bodySearchText = entity.getBodySearchText();
        if (bodySearchText != null) {
            stmt.bindString(6, bodySearchText);
        }
 
        Integer displayOrder = entity.getDisplayOrder();
        if (displayOrder != null) {
            // displayOrder is widened to long for binding and read back with getInt, so any
            // Integer written here round-trips unchanged.
            stmt.bindLong(7, displayOrder);
        }
    }

    @Override
    protected void attachEntity(ContentItem entity) {
        super.attachEntity(entity);
        // The superclass does its registration first, then the entity gets the session.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ContentItem readEntity(Cursor cursor, int offset) {
        // With offset 0, id is column 0 and displayOrder is column 6; a larger offset skips
        // columns that belong to other entities in a wider row. NULL columns become null.
        ContentItem entity = new ContentItem( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // type
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // url
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // bodyHtml
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // bodySearchText
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6) // displayOrder
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ContentItem entity, int offset) {
        // Updates an existing object in place, overwriting every field, nulls included.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setType(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setBodyHtml(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setBodySearchText(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setDisplayOrder(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ContentItem entity, long rowId) {
        // The row id matches ID, so the entity gets its generated key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ContentItem entity) {
        // Returns null for a null entity instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Allows update calls on this table.
        return true;
    }

}
