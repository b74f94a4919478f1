/*
 * Maps ConfigurationItem objects, each an id with a name and a string value, to and from the
 * CONFIGURATION_ITEM table through greenDAO's AbstractDao. bindValues writes the three columns,
 * readEntity and readKey read them back in the same order, and updateKeyAfterInsert stores the
 * generated id. Unlike the other DAOs here, it neither keeps the DaoSession nor overrides
 * attachEntity, so items are not given a session.
 */
package com.welledex.pakofesta.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welledex.pakofesta.model.ConfigurationItem;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table CONFIGURATION_ITEM.
*/
public class ConfigurationItemDao extends AbstractDao<ConfigurationItem, Long> {

    public static final String TABLENAME = "CONFIGURATION_ITEM";

    /**
     * Properties of entity ConfigurationItem.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        /**
         * Values are stored as TEXT; any conversion to other types is left to callers.
         */
        public final static Property Value = new Property(2, String.class, "value", false, "VALUE");
    };

    public ConfigurationItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ID as INTEGER PRIMARY KEY aliases the rowid. Nothing makes NAME unique, so several items
        // may share a name.
        db.execSQL("CREATE TABLE " + constraint + "'CONFIGURATION_ITEM' (" + //
                "'ID' INTEGER PRIMARY KEY ," + // 0: id
                "'NAME' TEXT," + // 1: name
                "'VALUE' TEXT);"); // 2: value
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'CONFIGURATION_ITEM'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ConfigurationItem entity) {
        // Clears the previous bindings so that a null name or value is written as NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // An unbound null id lets SQLite assign one.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String value = entity.getValue();
        if (value != null) {
            stmt.bindString(3, value);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ConfigurationItem readEntity(Cursor cursor, int offset) {
        // Columns are read at offset, offset + 1 and offset + 2, with NULL mapping to null.
        ConfigurationItem entity = new ConfigurationItem( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // value
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ConfigurationItem entity, int offset) {
        // Overwrites an existing object's fields, nulls included.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setValue(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ConfigurationItem entity, long rowId) {
        // The row id equals ID, so this fills in the generated key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ConfigurationItem entity) {
        // A null entity gives a null key.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Lets update calls rewrite rows of this table.
        return true;
    }

}
