/*
 * Maps Image objects to an eight-column SQLite table for greenDAO's AbstractDao, whose insert,
 * update and load paths call bindValues, readKey, readEntity and updateKeyAfterInsert.
 * CONTENT_ITEM_ID links each image to a content item, and _queryContentItem_Images returns the
 * images with a given value there, using one query built on first call and then rebound per call.
 * Properties ordinals, the CREATE TABLE column list, bind indexes (ordinal plus one) and cursor
 * offsets all follow the same order and must change together.
 */
package com.welledex.pakofesta.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welledex.pakofesta.model.Image;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/** 
 * DAO for table IMAGE.
*/
public class ImageDao extends AbstractDao<Image, Long> {

    public static final String TABLENAME = "IMAGE";

    /**
     * Properties of entity Image.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Position 0 is both the first cursor offset and bind index 1; true makes Id the primary
         * key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property FileName = new Property(1, String.class, "fileName", false, "FILE_NAME");
        public final static Property ThumbnailFileName = new Property(2, String.class, "thumbnailFileName", false, "THUMBNAIL_FILE_NAME");
        public final static Property DisplayOrder = new Property(3, Integer.class, "displayOrder", false, "DISPLAY_ORDER");
        public final static Property DescriptionText = new Property(4, String.class, "descriptionText", false, "DESCRIPTION_TEXT");
        public final static Property Copyright = new Property(5, String.class, "copyright", false, "COPYRIGHT");
        public final static Property LinkUrl = new Property(6, String.class, "linkUrl", false, "LINK_URL");
        /**
         * Used by _queryContentItem_Images to select images by this column.
         */
        public final static Property ContentItemId = new Property(7, Long.class, "contentItemId", false, "CONTENT_ITEM_ID");
    };

    /**
     * Held for attachEntity to give to entities.
     */
    private DaoSession daoSession;

    /**
     * Created once by _queryContentItem_Images under a lock on this DAO, then reused.
     */
    private Query<Image> contentItem_ImagesQuery;

    public ImageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // Without ifNotExists the CREATE fails if the table is already there.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ID as INTEGER PRIMARY KEY is SQLite's row id, so inserting without an ID generates one.
        db.execSQL("CREATE TABLE " + constraint + "'IMAGE' (" + //
                "'ID' INTEGER PRIMARY KEY ," + // 0: id
                "'FILE_NAME' TEXT," + // 1: fileName
                "'THUMBNAIL_FILE_NAME' TEXT," + // 2: thumbnailFileName
                "'DISPLAY_ORDER' INTEGER," + // 3: displayOrder
                "'DESCRIPTION_TEXT' TEXT," + // 4: descriptionText
                "'COPYRIGHT' TEXT," + // 5: copyright
                "'LINK_URL' TEXT," + // 6: linkUrl
                "'CONTENT_ITEM_ID' INTEGER);"); // 7: contentItemId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'IMAGE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Image entity) {
        // Sets every parameter to NULL first, so fields that are null below are stored as NULL and
        // not as values left from the previous entity on this reused statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id is left unbound, and SQLite then assigns one that updateKeyAfterInsert writes
        // back.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String fileName = entity.getFileName();
        if (fileName != null) {
            stmt.bindString(2, fileName);
        }
 
        String thumbnailFileName = entity.getThumbnailFileName();
        if (thumbnailFileName != null) {
            stmt.bindString(3, thumbnailFileName);
        }
 
        Integer displayOrder = entity.getDisplayOrder();
        if (displayOrder != null) {
            // DisplayOrder is an Integer, widened to long for bindLong.
            stmt.bindLong(4, displayOrder);
        }
 
        String descriptionText = entity.getDescriptionText();
        if (descriptionText != null) {
            stmt.bindString(5, descriptionText);
        }
 
        String copyright = entity.getCopyright();
        if (copyright != null) {
            stmt.bindString(6, copyright);
        }
 
        String linkUrl = entity.getLinkUrl();
        if (linkUrl != null) {
            stmt.bindString(7, linkUrl);
        }
 
        Long contentItemId = entity.getContentItemId();
        // A null contentItemId is stored as NULL and binds no content item.
        if (contentItemId != null) {
            stmt.bindLong(8, contentItemId);
        }
    }

    @Override
    protected void attachEntity(Image entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first of this entity's columns, exactly at offset; NULL gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Image readEntity(Cursor cursor, int offset) {
        // Eight columns read from offset on: offset 0 covers columns 0 to 7, offset 5 (behind
        // another entity's columns in a joined row) covers 5 to 12. Each NULL gives a null field.
        Image entity = new Image( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // fileName
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // thumbnailFileName
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // displayOrder
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // descriptionText
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // copyright
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // linkUrl
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7) // contentItemId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Image entity, int offset) {
        // Refreshes an existing Image in place, using the same column offsets as the constructor
        // form.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFileName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setThumbnailFileName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDisplayOrder(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setDescriptionText(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCopyright(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setLinkUrl(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setContentItemId(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Image entity, long rowId) {
        // Puts the row id just generated by SQLite into the entity.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Image entity) {
        // Returns null for a null entity or one with no ID yet.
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
    
    /** Internal query to resolve the "images" to-many relationship of ContentItem. */
    public List<Image> _queryContentItem_Images(Long contentItemId) {
        // The lock lets only one thread build the shared query; later calls find it already built.
        synchronized (this) {
            if (contentItem_ImagesQuery == null) {
                QueryBuilder<Image> queryBuilder = queryBuilder();
                // eq(null) only places the ? for CONTENT_ITEM_ID; the real value is bound per
                // call.
                queryBuilder.where(Properties.ContentItemId.eq(null));
                contentItem_ImagesQuery = queryBuilder.build();
            }
        }
        // A per-thread copy keeps this call's parameter from changing a query running on another
        // thread.
        Query<Image> query = contentItem_ImagesQuery.forCurrentThread();
        // Index 0 is the single ? created by the where clause above.
        query.setParameter(0, contentItemId);
        // Returns every matching image in one list, or an empty list when none match.
        return query.list();
    }

}
