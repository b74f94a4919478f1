/*
 * Maps MapRegion entities to the MAP_REGION table, which stores an id, a name, a vertices string,
 * a url and the owning map id. The AbstractDao base drives persistence through bindValues,
 * readKey, readEntity and updateKeyAfterInsert, and the Long ID is the SQLite rowid.
 * _queryMap_Regions builds a MAP_ID filter once, then runs a per-thread copy with the requested id
 * to supply the "regions" list of Map. The column order must match in Properties, createTable,
 * bindValues and readEntity.
 */
package com.welledex.pakofesta.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welledex.pakofesta.model.MapRegion;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/** 
 * DAO for table MAP_REGION.
*/
public class MapRegionDao extends AbstractDao<MapRegion, Long> {

    public static final String TABLENAME = "MAP_REGION";

    /**
     * Properties of entity MapRegion.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        /**
         * Vertices are kept as a single TEXT value. This DAO stores and returns the string
         * unchanged and never parses it.
         */
        public final static Property Vertices = new Property(2, String.class, "vertices", false, "VERTICES");
        public final static Property Url = new Property(3, String.class, "url", false, "URL");
        public final static Property MapId = new Property(4, Long.class, "mapId", false, "MAP_ID");
    };

    private DaoSession daoSession;

    /**
     * Stays null until the first _queryMap_Regions call builds it, and is reused after that.
     */
    private Query<MapRegion> map_RegionsQuery;

    public MapRegionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, the statement adds IF NOT EXISTS so it is safe to run on an
        // existing schema.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ID INTEGER PRIMARY KEY makes the id SQLite's rowid, which SQLite assigns when an insert
        // binds it as NULL.
        db.execSQL("CREATE TABLE " + constraint + "'MAP_REGION' (" + //
                "'ID' INTEGER PRIMARY KEY ," + // 0: id
                "'NAME' TEXT," + // 1: name
                "'VERTICES' TEXT," + // 2: vertices
                "'URL' TEXT," + // 3: url
                "'MAP_ID' INTEGER);"); // 4: mapId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'MAP_REGION'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, MapRegion entity) {
        // Because the statement is reused, this reset is what makes a null name, vertices, url or
        // mapId bind as NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String vertices = entity.getVertices();
        if (vertices != null) {
            stmt.bindString(3, vertices);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(4, url);
        }
 
        Long mapId = entity.getMapId();
        if (mapId != null) {
            // mapId has ordinal 4 and so binds at index 5, the last parameter.
            stmt.bindLong(5, mapId);
        }
    }

    @Override
    protected void attachEntity(MapRegion entity) {
        super.attachEntity(entity);
        // The entity receives this session after the base class has attached it.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Returns null when the ID column is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public MapRegion readEntity(Cursor cursor, int offset) {
        // Reads column offset plus ordinal, so with offset 0 vertices comes from column 2, and
        // with offset 5 it comes from column 7. SQL NULLs become nulls.
        MapRegion entity = new MapRegion( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // vertices
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // url
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4) // mapId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MapRegion entity, int offset) {
        // Overwrites every field of the given instance from the same columns the constructor path
        // reads.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setVertices(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMapId(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(MapRegion entity, long rowId) {
        // Stores the rowid of the new row in the entity and returns it as the key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(MapRegion entity) {
        // A null entity yields a null key.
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
    
    /** Internal query to resolve the "regions" to-many relationship of Map. */
    public List<MapRegion> _queryMap_Regions(Long mapId) {
        // The one-time query build is synchronized. Setting the parameter happens on a
        // thread-local copy outside the lock.
        synchronized (this) {
            if (map_RegionsQuery == null) {
                QueryBuilder<MapRegion> queryBuilder = queryBuilder();
                // eq(null) leaves parameter 0 open for the map id.
                queryBuilder.where(Properties.MapId.eq(null));
                map_RegionsQuery = queryBuilder.build();
            }
        }
        // Using a per-thread copy means concurrent callers with different mapIds do not overwrite
        // each other's parameter.
        Query<MapRegion> query = map_RegionsQuery.forCurrentThread();
        query.setParameter(0, mapId);
        return query.list();
    }

}
