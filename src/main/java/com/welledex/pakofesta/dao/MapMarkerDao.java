/*
 * Maps MapMarker entities to rows of the MAP_MARKER table and back through the hooks that the
 * greenDAO AbstractDao base calls when it inserts, loads and updates. createTable and dropTable
 * manage the five-column schema, bindValues writes an entity into a prepared statement, and
 * readKey and readEntity rebuild it from a cursor. updateKeyAfterInsert copies the row id that
 * SQLite assigned back into the entity. Two queries are built lazily and return the markers whose
 * LOCATION_ID or MARKER_SET_ID equals a given id, for the "mapMarkers" list of Location and the
 * "markers" list of MapMarkerSet. The column order in Properties, the CREATE statement, bindValues
 * and readEntity must stay identical.
 */
package com.welledex.pakofesta.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welledex.pakofesta.model.MapMarker;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/** 
 * DAO for table MAP_MARKER.
*/
public class MapMarkerDao extends AbstractDao<MapMarker, Long> {

    public static final String TABLENAME = "MAP_MARKER";

    /**
     * Properties of entity MapMarker.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Property ordinals are 0-based column positions relative to the read offset. The true
         * flag marks ID as the primary key, which is why the DAO's key type is Long.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property DisplayIdentifier = new Property(1, String.class, "displayIdentifier", false, "DISPLAY_IDENTIFIER");
        public final static Property IconImageFileName = new Property(2, String.class, "iconImageFileName", false, "ICON_IMAGE_FILE_NAME");
        public final static Property MarkerSetId = new Property(3, Long.class, "markerSetId", false, "MARKER_SET_ID");
        public final static Property LocationId = new Property(4, Long.class, "locationId", false, "LOCATION_ID");
    };

    /**
     * Kept so that attachEntity can hand this session to every entity the base class attaches.
     */
    private DaoSession daoSession;

    /**
     * Both queries start as null and are built once, on the first call to the matching _query
     * method; after that they are only reused.
     */
    private Query<MapMarker> location_MapMarkersQuery;
    private Query<MapMarker> mapMarkerSet_MarkersQuery;

    public MapMarkerDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it on
        // a database that already has the table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ID INTEGER PRIMARY KEY makes ID SQLite's rowid, so an insert with a null id lets SQLite
        // choose the value, which updateKeyAfterInsert then copies back.
        db.execSQL("CREATE TABLE " + constraint + "'MAP_MARKER' (" + //
                "'ID' INTEGER PRIMARY KEY ," + // 0: id
                "'DISPLAY_IDENTIFIER' TEXT," + // 1: displayIdentifier
                "'ICON_IMAGE_FILE_NAME' TEXT," + // 2: iconImageFileName
                "'MARKER_SET_ID' INTEGER," + // 3: markerSetId
                "'LOCATION_ID' INTEGER);"); // 4: locationId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without ifExists, dropping a table that is absent raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'MAP_MARKER'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, MapMarker entity) {
        // The statement is reused across entities. Clearing it first makes every field skipped
        // below bind as NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Bind indexes are 1-based, one above the Property ordinal: id (ordinal 0) binds at 1,
            // and locationId (ordinal 4) binds at 5.
            stmt.bindLong(1, id);
        }
 
        String displayIdentifier = entity.getDisplayIdentifier();
        if (displayIdentifier != null) {
            stmt.bindString(2, displayIdentifier);
        }
 
        String iconImageFileName = entity.getIconImageFileName();
        if (iconImageFileName != null) {
            stmt.bindString(3, iconImageFileName);
        }
 
        Long markerSetId = entity.getMarkerSetId();
        if (markerSetId != null) {
            stmt.bindLong(4, markerSetId);
        }
 
        Long locationId = entity.getLocationId();
        if (locationId != null) {
            stmt.bindLong(5, locationId);
        }
    }

    @Override
    protected void attachEntity(MapMarker entity) {
        super.attachEntity(entity);
        // The base class registers the entity first, and only then is the entity given this DAO's
        // session.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column, and a NULL ID yields a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public MapMarker readEntity(Cursor cursor, int offset) {
        // Columns are read at offset plus ordinal, so the same mapping works when the marker's
        // columns start partway into a wider row. With offset 3, id comes from column 3 and
        // locationId from column 7. Each SQL NULL becomes a Java null.
        MapMarker entity = new MapMarker( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // displayIdentifier
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // iconImageFileName
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // markerSetId
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4) // locationId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MapMarker entity, int offset) {
        // Refills an existing instance in place, using the same column layout and null handling as
        // the constructor path above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDisplayIdentifier(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setIconImageFileName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMarkerSetId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setLocationId(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(MapMarker entity, long rowId) {
        // rowId is the id SQLite gave the inserted row. Writing it into the entity keeps the
        // in-memory object keyed the same as its row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(MapMarker entity) {
        // A null entity yields a null key rather than an exception.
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
    
    /** Internal query to resolve the "mapMarkers" to-many relationship of Location. */
    public List<MapMarker> _queryLocation_MapMarkers(Long locationId) {
        // The lock on this DAO guards only the one-time build, so two threads cannot both build
        // the query. The parameter is set outside the lock.
        synchronized (this) {
            if (location_MapMarkersQuery == null) {
                QueryBuilder<MapMarker> queryBuilder = queryBuilder();
                // eq(null) leaves a placeholder at parameter index 0, which each call fills with
                // its own id.
                queryBuilder.where(Properties.LocationId.eq(null));
                location_MapMarkersQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives each thread its own copy of the built query, so setting the
        // parameter here cannot change a query that another thread is running.
        Query<MapMarker> query = location_MapMarkersQuery.forCurrentThread();
        query.setParameter(0, locationId);
        return query.list();
    }
    
    /** Internal query to resolve the "markers" to-many relationship of MapMarkerSet. */
    public List<MapMarker> _queryMapMarkerSet_Markers(Long markerSetId) {
        // Uses the same lazy, lock-guarded build as the location query, but filters on
        // MARKER_SET_ID. For markerSetId 7 it returns every marker row whose MARKER_SET_ID is 7.
        synchronized (this) {
            if (mapMarkerSet_MarkersQuery == null) {
                QueryBuilder<MapMarker> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.MarkerSetId.eq(null));
                mapMarkerSet_MarkersQuery = queryBuilder.build();
            }
        }
        Query<MapMarker> query = mapMarkerSet_MarkersQuery.forCurrentThread();
        query.setParameter(0, markerSetId);
        return query.list();
    }

}
