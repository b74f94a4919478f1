/*
 * Holds one persisted map record: its file names, four edge coordinates, display order, listing
 * flag and description, plus an in-memory display state that is never persisted. Related tags,
 * regions and marker sets are loaded lazily through the attached greenDAO DaoSession, keyed by
 * this map's id. The session must be attached with __setDaoSession before any relation getter,
 * findMarkerById, delete, update or refresh is called; otherwise they throw DaoException.
 * setValues merges server JSON into the fields. DisplayState keeps a center point and zoom scale
 * that can be converted to and from JSON under the keys x, y and s.
 */
package com.welledex.pakofesta.model;

import android.graphics.Point;

import com.welledex.pakofesta.R;
import com.welledex.pakofesta.dao.DaoSession;
import com.welledex.pakofesta.dao.MapDao;
import com.welledex.pakofesta.dao.MapMarkerSetDao;
import com.welledex.pakofesta.dao.MapRegionDao;
import com.welledex.pakofesta.dao.MapTagDao;
import com.welledex.util.JSONTool;

import de.greenrobot.dao.DaoException;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Map extends Model {

    /**
     * The relation getters pass this id to their queries. Changing it later does not clear lists
     * that are already cached; call the matching reset method so they are queried again.
     */
    private Long id;
    private String name;
    private String mapFileName;
    private String packageFileName;
    private String placeholderImageFileName;
    private String iconImageFileName;
    private Double topCoordinate;
    private Double leftCoordinate;
    private Double bottomCoordinate;
    private Double rightCoordinate;
    private Integer displayOrder;
    private Boolean isUnlisted;
    private String descriptionHtml;
    private String descriptionSearchText;

    //Not directly in the corresponding db table
    private List<MapTag> tags;
    /**
     * Stays null until getRegions first runs or after resetRegions; null means "not loaded yet",
     * not "no regions".
     */
    private List<MapRegion> regions;
    /**
     * Cached the same way as regions, and also read by findMarkerById.
     */
    private List<MapMarkerSet> markerSets;

    //Transient display state
    private DisplayState storedState = new DisplayState();

	/** Used to resolve relations */
	private transient DaoSession daoSession;

	/** Used for active entity operations. */
	private transient MapDao myDao;

    /**
     * storedState still gets a fresh DisplayState from its field initializer, with a null
     * centerPoint and a zoomScale of 0.0.
     */
    public Map() {
    }

    public Map(Long id) {
        this.id = id;
    }

    /**
     * Only fills the column fields. No DaoSession is attached, so the entity stays detached until
     * __setDaoSession is called.
     */
    public Map(Long id, String name, String mapFileName, String packageFileName, String placeholderImageFileName, String iconImageFileName, Double topCoordinate, Double leftCoordinate, Double bottomCoordinate, Double rightCoordinate, Integer displayOrder, Boolean isUnlisted, String descriptionHtml, String descriptionSearchText) {
        this.id = id;
        this.name = name;
        this.mapFileName = mapFileName;
        this.packageFileName = packageFileName;
        this.placeholderImageFileName = placeholderImageFileName;
        this.iconImageFileName = iconImageFileName;
        this.topCoordinate = topCoordinate;
        this.leftCoordinate = leftCoordinate;
        this.bottomCoordinate = bottomCoordinate;
        this.rightCoordinate = rightCoordinate;
        this.displayOrder = displayOrder;
        this.isUnlisted = isUnlisted;
        this.descriptionHtml = descriptionHtml;
        this.descriptionSearchText = descriptionSearchText;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // A null session also nulls myDao, which detaches the entity for both relation loading and
        // delete, update and refresh.
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getMapDao() : null;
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

    public String getMapFileName() {
        return mapFileName;
    }

    public void setMapFileName(String mapFileName) {
        this.mapFileName = mapFileName;
    }

    public String getPackageFileName() {
        return packageFileName;
    }

    public void setPackageFileName(String packageFileName) {
        this.packageFileName = packageFileName;
    }

    public String getPlaceholderImageFileName() {
        return placeholderImageFileName;
    }

    public void setPlaceholderImageFileName(String placeholderImageFileName) {
        this.placeholderImageFileName = placeholderImageFileName;
    }

    public String getIconImageFileName() {
        return iconImageFileName;
    }

    public void setIconImageFileName(String iconImageFileName) {
        this.iconImageFileName = iconImageFileName;
    }

    public Double getTopCoordinate() {
        return topCoordinate;
    }

    public void setTopCoordinate(Double topCoordinate) {
        this.topCoordinate = topCoordinate;
    }

    public Double getLeftCoordinate() {
        return leftCoordinate;
    }

    public void setLeftCoordinate(Double leftCoordinate) {
        this.leftCoordinate = leftCoordinate;
    }

    public Double getBottomCoordinate() {
        return bottomCoordinate;
    }

    public void setBottomCoordinate(Double bottomCoordinate) {
        this.bottomCoordinate = bottomCoordinate;
    }

    public Double getRightCoordinate() {
        return rightCoordinate;
    }

    public void setRightCoordinate(Double rightCoordinate) {
        this.rightCoordinate = rightCoordinate;
    }

    public Integer getDisplayOrder() {
        return displayOrder;
    }

    public void setDisplayOrder(Integer displayOrder) {
        this.displayOrder = displayOrder;
    }

    public Boolean getIsUnlisted() {
        return isUnlisted;
    }

    public void setIsUnlisted(Boolean isUnlisted) {
        this.isUnlisted = isUnlisted;
    }

    public String getDescriptionHtml() {
        return descriptionHtml;
    }

    public void setDescriptionHtml(String descriptionHtml) {
        this.descriptionHtml = descriptionHtml;
    }

    public String getDescriptionSearchText() {
        return descriptionSearchText;
    }

    public void setDescriptionSearchText(String descriptionSearchText) {
        this.descriptionSearchText = descriptionSearchText;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<MapTag> getTags() {
        // The query runs outside the lock so the database call is not made while holding the
        // monitor. If two threads race, the first assignment wins and the other result is dropped,
        // so every caller gets the same list instance.
        if (tags == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            MapTagDao targetDao = daoSession.getMapTagDao();
            List<MapTag> tagsNew = targetDao._queryMap_Tags(id);
            synchronized (this) {
                if(tags == null) {
                    tags = tagsNew;
                }
            }
        }
        return tags;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetTags() {
        // Only drops the cache. The next getTags queries again using whatever id is set at that
        // moment.
        tags = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<MapRegion> getRegions() {
        if (regions == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            MapRegionDao targetDao = daoSession.getMapRegionDao();
            List<MapRegion> regionsNew = targetDao._queryMap_Regions(id);
            synchronized (this) {
                if(regions == null) {
                    regions = regionsNew;
                }
            }
        }
        return regions;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetRegions() {
        regions = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<MapMarkerSet> getMarkerSets() {
        if (markerSets == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            MapMarkerSetDao targetDao = daoSession.getMapMarkerSetDao();
            List<MapMarkerSet> markerSetsNew = targetDao._queryMap_MarkerSets(id);
            synchronized (this) {
                if(markerSets == null) {
                    markerSets = markerSetsNew;
                }
            }
        }
        return markerSets;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetMarkerSets() {
        markerSets = null;
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // delete, update and refresh all check myDao and not daoSession, because only myDao
        // handles operations on this entity itself.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    /**
     * Only keys that are present change a field; absent keys keep their current values, so a
     * partial object merges into the entity. For example, {"name":"Old Town"} changes only name.
     * How each raw JSON value is converted is left to JSONTool. Cached relation lists are not
     * reset here, even when id changes.
     */
    public void setValues(JSONObject values) {
        if(values.has("id")) {
            setId(JSONTool.getLongValue(values, "id"));
        }
        if(values.has("name")) {
            setName(JSONTool.getStringValue(values, "name"));
        }
        if(values.has("mapFileName")) {
            setMapFileName(JSONTool.getStringValue(values, "mapFileName"));
        }
        if(values.has("packageFileName")) {
            setPackageFileName(JSONTool.getStringValue(values, "packageFileName"));
        }
        if(values.has("placeholderImageFileName")) {
            setPlaceholderImageFileName(JSONTool.getStringValue(values, "placeholderImageFileName"));
        }
        if(values.has("iconImageFileName")) {
            setIconImageFileName(JSONTool.getStringValue(values, "iconImageFileName"));
        }
        if(values.has("topCoordinate")) {
            setTopCoordinate(JSONTool.getDoubleValue(values, "topCoordinate"));
        }
        if(values.has("leftCoordinate")) {
            setLeftCoordinate(JSONTool.getDoubleValue(values, "leftCoordinate"));
        }
        if(values.has("bottomCoordinate")) {
            setBottomCoordinate(JSONTool.getDoubleValue(values, "bottomCoordinate"));
        }
        if(values.has("rightCoordinate")) {
            setRightCoordinate(JSONTool.getDoubleValue(values, "rightCoordinate"));
        }
        if(values.has("displayOrder")) {
            setDisplayOrder(JSONTool.getIntegerValue(values, "displayOrder"));
        }
        if(values.has("isUnlisted")) {
            setIsUnlisted(JSONTool.getBooleanValue(values, "isUnlisted"));
        }
        if(values.has("descriptionHtml")) {
            setDescriptionHtml(JSONTool.getStringValue(values, "descriptionHtml"));
        }
        if(values.has("descriptionSearchText")) {
            setDescriptionSearchText(JSONTool.getStringValue(values, "descriptionSearchText"));
        }
    }

    /**
     * Returns the Point held inside storedState itself, so changing its x or y changes the stored
     * state. It is null until a point is set or the state comes from the JSON constructor.
     */
    public Point getStoredCenterPoint() {
        return storedState.centerPoint;
    }

    public void setStoredCenterPoint(Point storedCenterPoint) {
        storedState.centerPoint = storedCenterPoint;
    }

    /**
     * Reads through storedState, so after setStoredState this reflects the replacement object.
     */
    public double getStoredZoomScale() {
        return storedState.zoomScale;
    }

    public void setStoredZoomScale(double storedZoomScale) {
        storedState.zoomScale = storedZoomScale;
    }

    public DisplayState getStoredState() {
        return storedState;
    }

    /**
     * Replaces the whole state object. Passing null makes the four stored-point and zoom accessors
     * throw NullPointerException.
     */
    public void setStoredState(DisplayState storedState) {
        this.storedState = storedState;
    }

    /**
     * For example, a name of "Harbor" gives "Harbor Map", and a null name gives "null Map".
     */
    public String toString() {
        return getName() + " Map";
    }

    public String getIconFileName() {
        // Returns the thumb_maps drawable resource id as a decimal string. It is the same for
        // every map and ignores iconImageFileName.
        return String.valueOf(R.drawable.thumb_maps);
    }

    /**
     * Scans each marker set in query order and then each of its markers, and returns the first
     * marker whose id matches, or null if none does. Calling getMarkerSets means the entity must
     * be attached, and the first call runs the query.
     */
    public MapMarker findMarkerById(long id) {
        for(MapMarkerSet markerSet : getMarkerSets()) {
            for(MapMarker marker : markerSet.getMarkers()) {
                if(marker.getId() == id)
                    return marker;
            }
        }
        return null;
    }

    /**
     * A plain holder with package-private fields so Map can read and write them directly. A
     * default instance has a null centerPoint and a zoom of 0.0.
     */
    public static class DisplayState {
        Point centerPoint;
        double zoomScale;

        public DisplayState() {}

        /**
         * Creates the Point before parsing, so centerPoint is never null here. The keys are read
         * in the order x, y, s, and any JSONException is swallowed. Values read before a missing
         * key are kept and the rest stay 0. For example, {"x":10,"y":20} gives the point (10,20)
         * with zoomScale 0.0.
         */
        public DisplayState(JSONObject data) {
            centerPoint = new Point();
            try {
                centerPoint.x = data.getInt("x");
                centerPoint.y = data.getInt("y");
                zoomScale = data.getDouble("s");
            } catch (JSONException e) {}
        }

        /**
         * Writes the same three keys the JSON constructor reads, so the output rebuilds an equal
         * state. centerPoint must be non-null here, which a default-constructed state does not
         * guarantee until a point is set.
         */
        public JSONObject serialize() throws JSONException {
            JSONObject data = new JSONObject();
            data.put("x", centerPoint.x);
            data.put("y", centerPoint.y);
            data.put("s", zoomScale);
            return data;
        }
    }

}
