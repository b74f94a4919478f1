/*
 * Maps rows of the EVENT_CATEGORY table to EventCategory objects for greenDAO's AbstractDao, keyed
 * by a Long id. bindValues writes an entity's seven fields into an insert or update statement, and
 * readEntity rebuilds them from a cursor. The column order in createTable, the Properties
 * ordinals, the bind indices and the cursor offsets must all agree. After an insert, the database
 * row id becomes the entity's id, and each attached entity is given the session kept from the
 * constructor.
 */
package com.welledex.pakofesta.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welledex.pakofesta.model.EventCategory;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table EVENT_CATEGORY.
*/
public class EventCategoryDao extends AbstractDao<EventCategory, Long> {

    public static final String TABLENAME = "EVENT_CATEGORY";

    /**
     * Properties of entity EventCategory.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each ordinal is the cursor offset in readEntity and one less than the bind index in
         * bindValues; Id is the only property flagged as the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property DisplayOrder = new Property(2, Integer.class, "displayOrder", false, "DISPLAY_ORDER");
        public final static Property IconImageFileName = new Property(3, String.class, "iconImageFileName", false, "ICON_IMAGE_FILE_NAME");
        public final static Property TintRed = new Property(4, Integer.class, "tintRed", false, "TINT_RED");
        public final static Property TintGreen = new Property(5, Integer.class, "tintGreen", false, "TINT_GREEN");
        public final static Property TintBlue = new Property(6, Integer.class, "tintBlue", false, "TINT_BLUE");
    };

    private DaoSession daoSession;

    public EventCategoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ID is INTEGER PRIMARY KEY, so in SQLite it is the row id; inserting with a null id lets
        // SQLite choose one.
        db.execSQL("CREATE TABLE " + constraint + "'EVENT_CATEGORY' (" + //
                "'ID' INTEGER PRIMARY KEY ," + // 0: id
                "'NAME' TEXT," + // 1: name
                "'DISPLAY_ORDER' INTEGER," + // 2: displayOrder
                "'ICON_IMAGE_FILE_NAME' TEXT," + // 3: iconImageFileName
                "'TINT_RED' INTEGER," + // 4: tintRed
                "'TINT_GREEN' INTEGER," + // 5: tintGreen
                "'TINT_BLUE' INTEGER);"); // 6: tintBlue
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'EVENT_CATEGORY'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, EventCategory entity) {
        // Cleared first because the compiled statement is reused; any null field below stays
        // unbound and is stored as SQL NULL rather than as an earlier entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        Integer displayOrder = entity.getDisplayOrder();
        if (displayOrder != null) {
            // The Integer is widened to long for binding; SQLite keeps it as INTEGER, and
            // readEntity reads it back with getInt.
            stmt.bindLong(3, displayOrder);
        }
 
        String iconImageFileName = entity.getIconImageFileName();
        if (iconImageFileName != null) {
            stmt.bindString(4, iconImageFileName);
        }
 
        Integer tintRed = entity.getTintRed();
        if (tintRed != null) {
            stmt.bindLong(5, tintRed);
        }
 
        Integer tintGreen = entity.getTintGreen();
        if (tintGreen != null) {
            stmt.bindLong(6, tintGreen);
        }
 
        Integer tintBlue = entity.getTintBlue();
        if (tintBlue != null) {
            stmt.bindLong(7, tintBlue);
        }
    }

    @Override
    protected void attachEntity(EventCategory entity) {
        super.attachEntity(entity);
        // Runs after the base class's own attach step and gives the entity this DAO's session.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column at offset, or null when the ID column is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public EventCategory readEntity(Cursor cursor, int offset) {
        // The offset lets this read a row whose EventCategory columns start part-way along, for
        // example at column 3 in a joined query, where name would then come from column 4.
        EventCategory entity = new EventCategory( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // displayOrder
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // iconImageFileName
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // tintRed
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // tintGreen
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6) // tintBlue
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, EventCategory entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDisplayOrder(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setIconImageFileName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTintRed(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setTintGreen(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setTintBlue(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(EventCategory entity, long rowId) {
        // Copies the row id that SQLite assigned back into the entity; for example, inserting with
        // a null id that SQLite stores as row 7 leaves getId() returning 7.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(EventCategory entity) {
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
        return true;
    }

}
