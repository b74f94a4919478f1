/*
 * Maps MapMarkerSet entities to the nine-column MAP_MARKER_SET table for the greenDAO AbstractDao
 * base. Text and numeric fields are stored directly. The isHiddenByDefault Boolean is stored as an
 * INTEGER 1 or 0 and decoded back on read. The Long ID is the SQLite rowid and is written back
 * into the entity after an insert. A lazily built, per-thread query lists the marker sets whose
 * MAP_ID matches a given map id, for the "markerSets" list of Map. The order of the columns must
 * agree across Properties, createTable, bindValues and both readEntity methods.
 */
package com.welledex.pakofesta.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welledex.pakofesta.model.MapMarkerSet;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/** 
 * DAO for table MAP_MARKER_SET.
*/
public class MapMarkerSetDao extends AbstractDao<MapMarkerSet, Long> {

    public static final String TABLENAME = "MAP_MARKER_SET";

    /**
     * Properties of entity MapMarkerSet.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property IconImageFileName = new Property(2, String.class, "iconImageFileName", false, "ICON_IMAGE_FILE_NAME");
        public final static Property DisplayOrder = new Property(3, Integer.class, "displayOrder", false, "DISPLAY_ORDER");
        /**
         * SQLite has no boolean type, so this property is stored in an INTEGER column. bindValues
         * and readEntity convert between true/false and 1/0.
         */
        public final static Property IsHiddenByDefault = new Property(4, Boolean.class, "isHiddenByDefault", false, "IS_HIDDEN_BY_DEFAULT");
        public final static Property TintRed = new Property(5, Integer.class, "tintRed", false, "TINT_RED");
        public final static Property TintGreen = new Property(6, Integer.class, "tintGreen", false, "TINT_GREEN");
        public final static Property TintBlue = new Property(7, Integer.class, "tintBlue", false, "TINT_BLUE");
        /**
         * MAP_ID links a marker set to its map, and _queryMap_MarkerSets filters on it.
         */
        public final static Property MapId = new Property(8, Long.class, "mapId", false, "MAP_ID");
    };

    private DaoSession daoSession;

    /**
     * Built on the first call to _queryMap_MarkerSets and reused on every later call.
     */
    private Query<MapMarkerSet> map_MarkerSetsQuery;

    public MapMarkerSetDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // An empty prefix gives a plain CREATE TABLE, which fails if the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The nine columns appear in ordinal order. ID INTEGER PRIMARY KEY is SQLite's rowid, so
        // SQLite fills in a null id on insert.
        db.execSQL("CREATE TABLE " + constraint + "'MAP_MARKER_SET' (" + //
                "'ID' INTEGER PRIMARY KEY ," + // 0: id
                "'NAME' TEXT," + // 1: name
                "'ICON_IMAGE_FILE_NAME' TEXT," + // 2: iconImageFileName
                "'DISPLAY_ORDER' INTEGER," + // 3: displayOrder
                "'IS_HIDDEN_BY_DEFAULT' INTEGER," + // 4: isHiddenByDefault
                "'TINT_RED' INTEGER," + // 5: tintRed
                "'TINT_GREEN' INTEGER," + // 6: tintGreen
                "'TINT_BLUE' INTEGER," + // 7: tintBlue
                "'MAP_ID' INTEGER);"); // 8: mapId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is missing raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'MAP_MARKER_SET'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, MapMarkerSet entity) {
        // Clearing the bindings first is what turns every null field skipped below into NULL,
        // because the statement still holds the bindings of the previous entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String iconImageFileName = entity.getIconImageFileName();
        if (iconImageFileName != null) {
            stmt.bindString(3, iconImageFileName);
        }
 
        Integer displayOrder = entity.getDisplayOrder();
        if (displayOrder != null) {
            // Integer fields are widened to long because SQLiteStatement binds integers only
            // through bindLong.
            stmt.bindLong(4, displayOrder);
        }
 
        Boolean isHiddenByDefault = entity.getIsHiddenByDefault();
        if (isHiddenByDefault != null) {
            // true binds 1 and false binds 0. A null value stays NULL because of the earlier
            // clearBindings.
            stmt.bindLong(5, isHiddenByDefault ? 1l: 0l);
        }
 
        Integer tintRed = entity.getTintRed();
        if (tintRed != null) {
            stmt.bindLong(6, tintRed);
        }
 
        Integer tintGreen = entity.getTintGreen();
        if (tintGreen != null) {
            stmt.bindLong(7, tintGreen);
        }
 
        Integer tintBlue = entity.getTintBlue();
        if (tintBlue != null) {
            stmt.bindLong(8, tintBlue);
        }
 
        Long mapId = entity.getMapId();
        if (mapId != null) {
            // mapId is the last column at ordinal 8, so it binds at index 9.
            stmt.bindLong(9, mapId);
        }
    }

    @Override
    protected void attachEntity(MapMarkerSet entity) {
        super.attachEntity(entity);
        // The session is set only after the base class has attached the entity.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Only the ID column is read, and a NULL ID gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public MapMarkerSet readEntity(Cursor cursor, int offset) {
        // Reads column offset plus ordinal, and each NULL becomes a null field. For
        // isHiddenByDefault, a stored 1 reads as true, 0 reads as false, and any other nonzero
        // value also reads as true.
        MapMarkerSet entity = new MapMarkerSet( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // iconImageFileName
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // displayOrder
            cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0, // isHiddenByDefault
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // tintRed
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // tintGreen
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // tintBlue
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8) // mapId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MapMarkerSet entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setIconImageFileName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDisplayOrder(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        // Uses the same Boolean decoding as the constructor path, applied here to an existing
        // instance.
        entity.setIsHiddenByDefault(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
        entity.setTintRed(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setTintGreen(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setTintBlue(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setMapId(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(MapMarkerSet entity, long rowId) {
        // Copies the SQLite-assigned rowid into the entity so that later updates and key lookups
        // use it.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(MapMarkerSet entity) {
        // A null entity returns a null key rather than throwing.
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
    
    /** Internal query to resolve the "markerSets" to-many relationship of Map. */
    public List<MapMarkerSet> _queryMap_MarkerSets(Long mapId) {
        // The lock covers only the lazy build of the shared query. The per-thread copy below keeps
        // each caller's mapId separate.
        synchronized (this) {
            if (map_MarkerSetsQuery == null) {
                QueryBuilder<MapMarkerSet> queryBuilder = queryBuilder();
                // eq(null) creates the placeholder at index 0 that setParameter fills below.
                queryBuilder.where(Properties.MapId.eq(null));
                map_MarkerSetsQuery = queryBuilder.build();
            }
        }
        // For mapId 2, this returns all marker-set rows whose MAP_ID is 2.
        Query<MapMarkerSet> query = map_MarkerSetsQuery.forCurrentThread();
        query.setParameter(0, mapId);
        return query.list();
    }

}
