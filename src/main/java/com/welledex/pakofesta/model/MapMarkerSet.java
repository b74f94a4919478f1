/*
 * Holds one marker set on a map: its name, icon file, display order, hidden-by-default flag, tint
 * components and the id of its map. The map is loaded lazily and cached against mapId. The markers
 * list is queried once by this set's id and kept until resetMarkers clears it. Sets sort by
 * display order through compareTo, and decodeImageDrawable yields the set's icon or the default
 * marker drawable. Relation getters and delete, update and refresh throw DaoException until
 * __setDaoSession supplies a non-null session.
 */
package com.welledex.pakofesta.model;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.welledex.pakofesta.AssetDecoder;
import com.welledex.pakofesta.R;
import com.welledex.pakofesta.dao.DaoSession;
import com.welledex.pakofesta.dao.MapDao;
import com.welledex.pakofesta.dao.MapMarkerDao;
import com.welledex.pakofesta.dao.MapMarkerSetDao;
import com.welledex.util.JSONTool;

import de.greenrobot.dao.DaoException;

import java.util.List;

import org.json.JSONObject;

public class MapMarkerSet extends Model implements Comparable<MapMarkerSet> {

    private Long id;
    private String name;
    private String iconImageFileName;
    /**
     * Nullable; compareTo treats null as 0.
     */
    private Integer displayOrder;
    private Boolean isHiddenByDefault;
    private Integer tintRed;
    private Integer tintGreen;
    private Integer tintBlue;
    private Long mapId;

    /** Used to resolve relations */
    @SuppressWarnings("unused")
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    @SuppressWarnings("unused")
    private transient MapMarkerSetDao myDao;

    private Map map;
    /**
     * mapId that the cached map was loaded for; null until the first load or a setMap call.
     */
    private Long map__resolvedKey;

    /**
     * Null means not yet queried. It is filled by getMarkers and cleared by resetMarkers.
     */
    private List<MapMarker> markers;


    public MapMarkerSet() {
    }

    public MapMarkerSet(Long id) {
        this.id = id;
    }

    public MapMarkerSet(Long id, String name, String iconImageFileName, Integer displayOrder, Boolean isHiddenByDefault, Integer tintRed, Integer tintGreen, Integer tintBlue, Long mapId) {
        this.id = id;
        this.name = name;
        this.iconImageFileName = iconImageFileName;
        this.displayOrder = displayOrder;
        this.isHiddenByDefault = isHiddenByDefault;
        this.tintRed = tintRed;
        this.tintGreen = tintGreen;
        this.tintBlue = tintBlue;
        this.mapId = mapId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session also clears myDao, which detaches the entity so that delete, update and
        // refresh throw.
        myDao = daoSession != null ? daoSession.getMapMarkerSetDao() : null;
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

    public String getIconImageFileName() {
        return iconImageFileName;
    }

    public void setIconImageFileName(String iconImageFileName) {
        this.iconImageFileName = iconImageFileName;
    }

    public Integer getDisplayOrder() {
        return displayOrder;
    }

    public void setDisplayOrder(Integer displayOrder) {
        this.displayOrder = displayOrder;
    }

    public Boolean getIsHiddenByDefault() {
        return isHiddenByDefault;
    }

    public void setIsHiddenByDefault(Boolean isHiddenByDefault) {
        this.isHiddenByDefault = isHiddenByDefault;
    }

    public Integer getTintRed() {
        return tintRed;
    }

    public void setTintRed(Integer tintRed) {
        this.tintRed = tintRed;
    }

    public Integer getTintGreen() {
        return tintGreen;
    }

    public void setTintGreen(Integer tintGreen) {
        this.tintGreen = tintGreen;
    }

    public Integer getTintBlue() {
        return tintBlue;
    }

    public void setTintBlue(Integer tintBlue) {
        this.tintBlue = tintBlue;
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
        // Reloads when nothing is cached or mapId has changed since, for example after setValues
        // writes a new mapId.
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
            // Keeps mapId and the cache in step, so getMap returns this object without a load.
            mapId = map == null ? null : map.getId();
            map__resolvedKey = mapId;
        }
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public List<MapMarker> getMarkers() {
        if (markers == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            MapMarkerDao targetDao = daoSession.getMapMarkerDao();
            // Queries by this set's id. The query runs outside the lock, and the second null check
            // inside it keeps whichever list was stored first if two threads load at once.
            List<MapMarker> markersNew = targetDao._queryMapMarkerSet_Markers(id);
            synchronized (this) {
                if (markers == null) {
                    markers = markersNew;
                }
            }
        }
        // Returns the cached list itself, so a caller sees the same list until resetMarkers runs.
        return markers;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetMarkers() {
        markers = null;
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
        // Applies only keys present in the JSON, so a partial object updates just those fields and
        // leaves the rest as they were.
        if (values.has("id"))
            setId(JSONTool.getLongValue(values, "id"));
        if (values.has("name"))
            setName(JSONTool.getStringValue(values, "name"));
        if (values.has("iconImageFileName"))
            setIconImageFileName(JSONTool.getStringValue(values, "iconImageFileName"));
        if (values.has("displayOrder"))
            setDisplayOrder(JSONTool.getIntegerValue(values, "displayOrder"));
        if (values.has("isHiddenByDefault"))
            setIsHiddenByDefault(JSONTool.getBooleanValue(values, "isHiddenByDefault"));
        if (values.has("tintRed"))
            setTintRed(JSONTool.getIntegerValue(values, "tintRed"));
        if (values.has("tintGreen"))
            setTintGreen(JSONTool.getIntegerValue(values, "tintGreen"));
        if (values.has("tintBlue"))
            setTintBlue(JSONTool.getIntegerValue(values, "tintBlue"));
        if (values.has("mapId"))
            setMapId(JSONTool.getLongValue(values, "mapId"));
    }

    @Override
    public int compareTo(MapMarkerSet another) {
        // A missing displayOrder counts as 0. Lower order sorts first; for example, 1 against 3
        // gives -2.
        return displayOrderOf(this.getDisplayOrder()) - displayOrderOf(another.getDisplayOrder());
    }

    /**
     * Uses only this set's icon file. An empty name or a bitmap that fails to decode gives the
     * bundled default marker drawable.
     */
    public Drawable decodeImageDrawable(Context context) {
        Resources res = context.getResources();
        AssetDecoder helper = new AssetDecoder(context);
        String path = this.getIconImageFileName();
        if (path != null && path.length() > 0) {
            Bitmap bitmap = helper.loadImageAssetBitmapWithDensity(path);
            if (bitmap != null) return new BitmapDrawable(res, bitmap);
        }
        //Default setting
        return res.getDrawable(R.drawable.marker_default);
    }

}
