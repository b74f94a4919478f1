/*
 * Converts Location objects to and from rows of the LOCATION table. Each row has an integer
 * primary key, a name, latitude and longitude, a link URL and title, an HTML body with its search
 * text, and a geofence action and radius. createTable and dropTable manage the schema. bindValues
 * writes the ten fields into a prepared statement, and the readEntity overloads either build a new
 * Location or overwrite an existing one from a cursor row. After an insert, updateKeyAfterInsert
 * stores the assigned row id in the entity, getKey and readKey supply that id to the base class,
 * and attachEntity passes the DAO's session to each entity it attaches.
 */
package com.welledex.pakofesta.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welledex.pakofesta.model.Location;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table LOCATION.
*/
public class LocationDao extends AbstractDao<Location, Long> {

    public static final String TABLENAME = "LOCATION";

    /**
     * Properties of entity Location.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Column ordinals run from 0 to 9. readEntity reads cursor index offset plus ordinal and
         * bindValues binds index ordinal plus one; for example, GeofenceRadius (9) is read at
         * offset + 9 and bound at 10.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Latitude = new Property(2, Double.class, "latitude", false, "LATITUDE");
        public final static Property Longitude = new Property(3, Double.class, "longitude", false, "LONGITUDE");
        public final static Property LinkUrl = new Property(4, String.class, "linkUrl", false, "LINK_URL");
        public final static Property LinkTitle = new Property(5, String.class, "linkTitle", false, "LINK_TITLE");
        public final static Property ContentHtml = new Property(6, String.class, "contentHtml", false, "CONTENT_HTML");
        public final static Property ContentSearchText = new Property(7, String.class, "contentSearchText", false, "CONTENT_SEARCH_TEXT");
        public final static Property GeofenceAction = new Property(8, String.class, "geofenceAction", false, "GEOFENCE_ACTION");
        public final static Property GeofenceRadius = new Property(9, Double.class, "geofenceRadius", false, "GEOFENCE_RADIUS");
    };

    /**
     * The session given to the constructor, which attachEntity passes on to each attached entity.
     */
    private DaoSession daoSession;

    public LocationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The column list must stay in the same order as the Properties ordinals, because
        // readEntity and bindValues address columns only by position.
        db.execSQL("CREATE TABLE " + constraint + "'LOCATION' (" + //
                "'ID' INTEGER PRIMARY KEY ," + // 0: id
                "'NAME' TEXT," + // 1: name
                "'LATITUDE' REAL," + // 2: latitude
                "'LONGITUDE' REAL," + // 3: longitude
                "'LINK_URL' TEXT," + // 4: linkUrl
                "'LINK_TITLE' TEXT," + // 5: linkTitle
                "'CONTENT_HTML' TEXT," + // 6: contentHtml
                "'CONTENT_SEARCH_TEXT' TEXT," + // 7: contentSearchText
                "'GEOFENCE_ACTION' TEXT," + // 8: geofenceAction
                "'GEOFENCE_RADIUS' REAL);"); // 9: geofenceRadius
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'LOCATION'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Location entity) {
        // Every parameter is reset to NULL first, so each null field skipped below is written as
        // NULL rather than as a value from an earlier entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        Double latitude = entity.getLatitude();
        if (latitude != null) {
            // Coordinates, like the geofence radius later, are bound as doubles to match the REAL
            // columns; a null Double is skipped and stays NULL.
            stmt.bindDouble(3, latitude);
        }
 
        Double longitude = entity.getLongitude();
        if (longitude != null) {
            stmt.bindDouble(4, longitude);
        }
 
        String linkUrl = entity.getLinkUrl();
        if (linkUrl != null) {
            stmt.bindString(5, linkUrl);
        }
 
        String linkTitle = entity.getLinkTitle();
        if (linkTitle != null) {
            stmt.bindString(6, linkTitle);
        }
 
        String contentHtml = entity.getContentHtml();
        if (contentHtml != null) {
            stmt.bindString(7, contentHtml);
        }
 
        String contentSearchText = entity.getContentSearchText();
        if (contentSearchText != null) {
            stmt.bindString(8, contentSearchText);
        }
 
        String geofenceAction = entity.getGeofenceAction();
        if (geofenceAction != null) {
            stmt.bindString(9, geofenceAction);
        }
 
        Double geofenceRadius = entity.getGeofenceRadius();
        if (geofenceRadius != null) {
            stmt.bindDouble(10, geofenceRadius);
        }
    }

    @Override
    protected void attachEntity(Location entity) {
        super.attachEntity(entity);
        // Runs after the base class attach, so the entity is given the same session this DAO was
        // constructed with.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Location readEntity(Cursor cursor, int offset) {
        // isNull is checked before each getter, so a NULL column becomes a Java null in the boxed
        // field instead of whatever the getter would return.
        Location entity = new Location( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getDouble(offset + 2), // latitude
            cursor.isNull(offset + 3) ? null : cursor.getDouble(offset + 3), // longitude
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // linkUrl
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // linkTitle
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // contentHtml
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // contentSearchText
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // geofenceAction
            cursor.isNull(offset + 9) ? null : cursor.getDouble(offset + 9) // geofenceRadius
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Location entity, int offset) {
        // Overwrites every field, setting null wherever the column is NULL, so the refreshed
        // entity matches the row exactly.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setLatitude(cursor.isNull(offset + 2) ? null : cursor.getDouble(offset + 2));
        entity.setLongitude(cursor.isNull(offset + 3) ? null : cursor.getDouble(offset + 3));
        entity.setLinkUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setLinkTitle(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setContentHtml(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setContentSearchText(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setGeofenceAction(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setGeofenceRadius(cursor.isNull(offset + 9) ? null : cursor.getDouble(offset + 9));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Location entity, long rowId) {
        // ID is declared INTEGER PRIMARY KEY, so SQLite's row id and ID are the same value.
        // Copying rowId back lets the entity be found and updated by key afterwards.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Location entity) {
        // A null entity returns a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true marks Location rows as updatable through the base class.
        return true;
    }

}
