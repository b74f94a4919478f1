/*
 * Holds one region of a map: a name, a vertex list stored as text, an optional link and the id of
 * its map. getCoordinates turns the vertex text into a flat latitude-first array, getRegion hands
 * that array to the util class of the same name, and getUri parses the link. The map is loaded
 * lazily and cached against mapId, so the relation getter and the persistence methods need an
 * attached DaoSession.
 */
package com.welledex.pakofesta.model;

import android.net.Uri;

import com.welledex.pakofesta.dao.DaoSession;
import com.welledex.pakofesta.dao.MapDao;
import com.welledex.pakofesta.dao.MapRegionDao;
import com.welledex.util.JSONTool;

import de.greenrobot.dao.DaoException;

import org.json.JSONObject;

public class MapRegion extends Model {

    private Long id;
    private String name;
    /**
     * Space-separated vertices, each written as "lon,lat", which getCoordinates parses.
     */
    private String vertices;
    private String url;
    private Long mapId;

    /** Used to resolve relations */
    @SuppressWarnings("unused")
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    @SuppressWarnings("unused")
    private transient MapRegionDao myDao;

    private Map map;
    /**
     * mapId that the cached map was loaded for; null until the first load or a setMap call.
     */
    private Long map__resolvedKey;


    public MapRegion() {
    }

    public MapRegion(Long id) {
        this.id = id;
    }

    public MapRegion(Long id, String name, String vertices, String url, Long mapId) {
        this.id = id;
        this.name = name;
        this.vertices = vertices;
        this.url = url;
        this.mapId = mapId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session also clears myDao, which detaches the entity.
        myDao = daoSession != null ? daoSession.getMapRegionDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVertices() {
        return vertices;
    }

    public void setVertices(String vertices) {
        this.vertices = vertices;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Long getMapId() {
        return mapId;
    }

    public void setMapId(Long mapId) {
        this.mapId = mapId;
    }

    /**
     * To-one relationship, resolved on first access.
     */
    public Map getMap() {
        Long __key = this.mapId;
        // Reloads when nothing is cached or mapId has changed since the last load.
        if (map__resolvedKey == null || !map__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            MapDao targetDao = daoSession.getMapDao();
            Map mapNew = targetDao.load(__key);
            synchronized (this) {
                map = mapNew;
                map__resolvedKey = __key;
            }
        }
        return map;
    }

    public void setMap(Map map) {
        synchronized (this) {
            this.map = map;
            // Keeps mapId in step with the object, so getMap skips the load.
            mapId = map == null ? null : map.getId();
            map__resolvedKey = mapId;
        }
    }

    /** Convenience method for persisting changes to this entity. */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /** Convenience method for persisting changes to this entity. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /** Reloads this entity's values from the database. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }


    @Override
    public void setValues(JSONObject values) {
        // Only keys present in the JSON are applied; the others keep their values.
        if (values.has("id"))
            setId(JSONTool.getLongValue(values, "id"));
        if (values.has("name"))
            setName(JSONTool.getStringValue(values, "name"));
        if (values.has("vertices"))
            setVertices(JSONTool.getStringValue(values, "vertices"));
        if (values.has("url"))
            setUrl(JSONTool.getStringValue(values, "url"));
        if (values.has("mapId"))
            setMapId(JSONTool.getLongValue(values, "mapId"));
    }

    /**
     * Returns two doubles per vertex, latitude first, which is the reverse of the stored order:
     * "10.5,60.2 11,61" gives [60.2, 10.5, 61.0, 11.0]. Returns null for null or empty text.
     */
    public double[] getCoordinates() {
        String vertices = this.getVertices();
        if (vertices == null || vertices.length() == 0) return null;
        String[] vertexStrs = vertices.split(" ");
        // The array is sized from the vertex count before parsing, so a vertex with fewer than two
        // parts leaves its pair of slots at 0.0.
        double[] coords = new double[vertexStrs.length * 2];
        for (int i = 0; i < vertexStrs.length; i++) {
            String[] coordStrs = vertexStrs[i].split(",");
            if (coordStrs.length < 2) continue;
            String lon = coordStrs[0], lat = coordStrs[1];
            // Double.parseDouble throws NumberFormatException on a part that is not numeric.
            coords[i * 2] = Double.parseDouble(lat);
            coords[(i * 2) + 1] = Double.parseDouble(lon);
        }
        return coords;
    }

    public com.welledex.util.MapRegion getRegion() {
        double[] coords = this.getCoordinates();
        // Null coordinates give a null region rather than an empty one.
        return (coords == null) ? null : new com.welledex.util.MapRegion(coords);
    }

    public Uri getUri() {
        String uriString = this.getUrl();
        // Null or empty link text yields null instead of an empty Uri.
        return (uriString == null || uriString.length() == 0) ? null : Uri.parse(uriString);
    }

}
