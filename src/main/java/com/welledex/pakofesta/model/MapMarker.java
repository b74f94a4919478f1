/*
 * Holds one map marker row that ties a location to a marker set, with an optional icon file of its
 * own. The set and the location are loaded lazily through the attached DaoSession and cached
 * against the foreign key they were loaded for, so a changed markerSetId or locationId makes the
 * next getter reload. Name, lock state, search text and icons are derived from the location, its
 * first attraction, or the marker set, in that order of preference. The relation getters and
 * delete, update and refresh need __setDaoSession with a non-null session first, or they throw
 * DaoException.
 */
package com.welledex.pakofesta.model;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.welledex.pakofesta.AssetDecoder;
import com.welledex.pakofesta.R;
import com.welledex.pakofesta.UriResolver;
import com.welledex.pakofesta.UserStateManager;
import com.welledex.pakofesta.dao.DaoSession;
import com.welledex.pakofesta.dao.LocationDao;
import com.welledex.pakofesta.dao.MapMarkerDao;
import com.welledex.pakofesta.dao.MapMarkerSetDao;
import com.welledex.util.JSONTool;

import de.greenrobot.dao.DaoException;

import org.json.JSONObject;

public class MapMarker extends Model {

    private Long id;
    private String displayIdentifier;
    private String iconImageFileName;
    private Long markerSetId;
    private Long locationId;

    /** Used to resolve relations */
    @SuppressWarnings("unused")
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    @SuppressWarnings("unused")
    private transient MapMarkerDao myDao;

    private MapMarkerSet mapMarkerSet;
    /**
     * Foreign key that the cached mapMarkerSet was loaded for; null means nothing has been cached
     * yet.
     */
    private Long mapMarkerSet__resolvedKey;

    private Location location;
    /**
     * Foreign key that the cached location was loaded for, used the same way as
     * mapMarkerSet__resolvedKey.
     */
    private Long location__resolvedKey;


    public MapMarker() {
    }

    public MapMarker(Long id) {
        this.id = id;
    }

    public MapMarker(Long id, String displayIdentifier, String iconImageFileName, Long markerSetId, Long locationId) {
        this.id = id;
        this.displayIdentifier = displayIdentifier;
        this.iconImageFileName = iconImageFileName;
        this.markerSetId = markerSetId;
        this.locationId = locationId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session also clears myDao, which detaches the entity so that delete, update and
        // refresh throw.
        myDao = daoSession != null ? daoSession.getMapMarkerDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDisplayIdentifier() {
        return displayIdentifier;
    }

    public void setDisplayIdentifier(String displayIdentifier) {
        this.displayIdentifier = displayIdentifier;
    }

    public String getIconImageFileName() {
        return iconImageFileName;
    }

    public void setIconImageFileName(String iconImageFileName) {
        this.iconImageFileName = iconImageFileName;
    }

    public Long getMarkerSetId() {
        return markerSetId;
    }

    public void setMarkerSetId(Long markerSetId) {
        this.markerSetId = markerSetId;
    }

    public Long getLocationId() {
        return locationId;
    }

    public void setLocationId(Long locationId) {
        this.locationId = locationId;
    }

    /**
     * To-one relationship, resolved on first access.
     */
    public MapMarkerSet getMapMarkerSet() {
        Long __key = this.markerSetId;
        // Reloads when nothing is cached or markerSetId has changed since the last load, for
        // example after setValues, which writes the id without touching the cache.
        if (mapMarkerSet__resolvedKey == null || !mapMarkerSet__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            MapMarkerSetDao targetDao = daoSession.getMapMarkerSetDao();
            MapMarkerSet mapMarkerSetNew = targetDao.load(__key);
            // Object and key are stored together under the lock so that another thread never sees
            // a set paired with the wrong key.
            synchronized (this) {
                mapMarkerSet = mapMarkerSetNew;
                mapMarkerSet__resolvedKey = __key;
            }
        }
        return mapMarkerSet;
    }

    public void setMapMarkerSet(MapMarkerSet mapMarkerSet) {
        synchronized (this) {
            this.mapMarkerSet = mapMarkerSet;
            // Keeps the foreign key and the cache in step, so the next getMapMarkerSet returns
            // this object without a database load.
            markerSetId = mapMarkerSet == null ? null : mapMarkerSet.getId();
            mapMarkerSet__resolvedKey = markerSetId;
        }
    }

    /**
     * To-one relationship, resolved on first access.
     */
    public Location getLocation() {
        Long __key = this.locationId;
        // Uses the same cache check as getMapMarkerSet, keyed on locationId.
        if (location__resolvedKey == null || !location__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            LocationDao targetDao = daoSession.getLocationDao();
            Location locationNew = targetDao.load(__key);
            synchronized (this) {
                location = locationNew;
                location__resolvedKey = __key;
            }
        }
        return location;
    }

    public void setLocation(Location location) {
        synchronized (this) {
            this.location = location;
            locationId = location == null ? null : location.getId();
            location__resolvedKey = locationId;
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
        // Only keys present in the JSON are applied and absent keys keep their current values; new
        // ids are picked up later by the key checks in the relation getters.
        if (values.has("id"))
            setId(JSONTool.getLongValue(values, "id"));
        if (values.has("displayIdentifier"))
            setDisplayIdentifier(JSONTool.getStringValue(values, "displayIdentifier"));
        if (values.has("iconImageFileName"))
            setIconImageFileName(JSONTool.getStringValue(values, "iconImageFileName"));
        if (values.has("markerSetId"))
            setMarkerSetId(JSONTool.getLongValue(values, "markerSetId"));
        if (values.has("locationId"))
            setLocationId(JSONTool.getLongValue(values, "locationId"));
    }


    @Override
    public String getName() {
        // Needs an attached session, since getLocation loads through it.
        return getLocation().getName();
    }

    public boolean isUnlocked() {
        String geoAction = getLocation().getGeofenceAction();
        // Unlocked when the location's geofence action is null or is neither unhide nor unlock;
        // otherwise the user's saved unlock state for this marker decides.
        return (geoAction == null || !(geoAction.equals(Location.GEOFENCE_ACTION_UNHIDE) || geoAction.equals(Location.GEOFENCE_ACTION_UNLOCK)))
                || UserStateManager.getInstance().getUnlockStateForMapMarker(this);
    }

    public boolean isHidden() {
        String geoAction = getLocation().getGeofenceAction();
        // Hidden only for the unhide action while still locked. With the unlock action and no
        // saved unlock, isUnlocked is false but this is also false, so the marker shows as locked
        // rather than hidden.
        return geoAction != null && geoAction.equals(Location.GEOFENCE_ACTION_UNHIDE) && !isUnlocked();
    }

    @Override
    public String getSearchableText() {
        String searchableText;
        // Prefers the first attraction's text; otherwise, for a marker named Gate on a map named
        // North, the result is "Gate - North Map".
        if (getLocation().getAttractions().size() > 0) {
            Attraction attraction = getLocation().getAttractions().get(0);
            searchableText = attraction.getSearchableText();
        } else {
            searchableText = this.getName() + " - " + this.getMapMarkerSet().getMap().getName() + " Map";
        }

        return searchableText;
    }

    @Override
    public String getSearchLinkUrl() {
        return UriResolver.getUriForMapMarkerId(this.getId()).toString();
    }

    @Override
    public String getIconFileName() {
        String iconFileName;
        // Without attractions the result is the default marker's resource id written as decimal
        // digits, not an asset file name.
        if (this.getLocation().getAttractions().size() > 0) {
            Attraction attraction = this.getLocation().getAttractions().get(0);
            iconFileName = attraction.getIconFileName();
        } else {
            //return default marker icon
            iconFileName = String.valueOf(R.drawable.marker_default);
        }

        return iconFileName;
    }

    @Override
    public String getIconAssetFileName() {
        String path;
        // Tries the first attraction first, then this marker's own file, then the set's file.
        // Returns null if the marker has no set or if neither name is non-empty.
        if (this.getLocation().getAttractions().size() > 0) {
            Attraction attraction = this.getLocation().getAttractions().get(0);
            path = attraction.getIconAssetFileName();
        } else {
            //Get the path to the marker-specific image, or failing that, the map marker set's image.
            path = this.getIconImageFileName();
            if (path == null || path.length() <= 0) {
                if (this.getMapMarkerSet() == null) {
                    return null;
                }
                path = this.getMapMarkerSet().getIconImageFileName();
                if (path == null || path.length() <= 0) {
                    return null;
                }
            }
        }
        return path;
    }

    /**
     * Unlike getIconAssetFileName, this never looks at attractions. Each candidate falls through
     * to the next when its name is empty or its bitmap fails to decode, ending at the bundled
     * default drawable.
     */
    public Drawable decodeImageDrawable(Context context) {
        Resources res = context.getResources();
        AssetDecoder helper = new AssetDecoder(context);
        //Get the path to the marker-specific image, or failing that, the map marker set's image.
        String path = this.getIconImageFileName();
        if (path != null && path.length() > 0) {
            Bitmap bitmap = helper.loadImageAssetBitmapWithDensity(path);
            if (bitmap != null) return new BitmapDrawable(res, bitmap);
        }
        // Needs an attached session, since getMapMarkerSet loads through it.
        if (this.getMapMarkerSet() != null) {
            path = this.getMapMarkerSet().getIconImageFileName();
            if (path != null && path.length() > 0) {
                Bitmap bitmap = helper.loadImageAssetBitmapWithDensity(path);
                if (bitmap != null) return new BitmapDrawable(res, bitmap);
            }
        }
        //Default setting
        return res.getDrawable(R.drawable.marker_default);
    }

}
