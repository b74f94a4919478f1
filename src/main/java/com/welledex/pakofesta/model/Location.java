package com.welledex.pakofesta.model;

import android.net.Uri;

import com.welledex.pakofesta.dao.AttractionDao;
import com.welledex.pakofesta.dao.DaoSession;
import com.welledex.pakofesta.dao.EventDao;
import com.welledex.pakofesta.dao.LocationDao;
import com.welledex.pakofesta.dao.LocationTagDao;
import com.welledex.pakofesta.dao.MapMarkerDao;
import com.welledex.pakofesta.dao.StoryDao;
import com.welledex.pakofesta.dao.VenueDao;
import com.welledex.util.JSONTool;

import de.greenrobot.dao.DaoException;

import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Entity whose fields come from the database or from JSON via setValues. The class name shadows
 * android.location.Location in this file, so the platform type is always written fully qualified.
 */
public class Location extends Model {

    /**
     * Used as a String.format pattern with one %s slot, so any literal percent sign added here
     * must be written as %%. The stylesheet href is relative and resolves against whatever base
     * URL the page is loaded with.
     */
    private static final String HTML_DOCUMENT_TEMPLATE =
            "<html>"
                    + "<head>"
                    + "<link href=\"default.css\" rel=\"stylesheet\" type=\"text/css\" >"
                    + "</head>"
                    + "<body class=\"platform-android\">"
                    + "<div class=\"justified\">%s</div>"
                    + "</body>"
                    + "</html>";
    /**
     * Fallback returned by getRealGeofenceRadius when the stored radius is null or not positive.
     */
    public final static double DEFAULT_GEOFENCE_RADIUS = 100.0;
    public final static String GEOFENCE_ACTION_UNHIDE = "unhide";
    public final static String GEOFENCE_ACTION_UNLOCK = "unlock";

    private Long id;
    private String name;
    private Double latitude;
    private Double longitude;
    private String linkUrl;
    private String linkTitle;
    private String contentHtml;
    private String contentSearchText;
    private String geofenceAction;
    private Double geofenceRadius;

    private List<LocationTag> tags;
    private List<MapMarker> mapMarkers;
    private List<Attraction> attractions;
    private List<Event> events;
    private List<Venue> venues;
    private List<Story> stories;

	/** Used to resolve relations */
	private transient DaoSession daoSession;

	/** Used for active entity operations. */
	private transient LocationDao myDao;

    public Location() {
    }

    public Location(Long id) {
        this.id = id;
    }

    public Location(Long id, String name, Double latitude, Double longitude, String linkUrl, String linkTitle, String contentHtml, String contentSearchText, String geofenceAction, Double geofenceRadius) {
        this.id = id;
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;
        this.linkUrl = linkUrl;
        this.linkTitle = linkTitle;
        this.contentHtml = contentHtml;
        this.contentSearchText = contentSearchText;
        this.geofenceAction = geofenceAction;
        this.geofenceRadius = geofenceRadius;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // Passing null detaches the entity. Delete, update and refresh then throw DaoException,
        // and each relation getter throws once its cached list is reset. Lists already loaded stay
        // in place.
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getLocationDao() : null;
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

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public String getLinkTitle() {
        return linkTitle;
    }

    public void setLinkTitle(String linkTitle) {
        this.linkTitle = linkTitle;
    }

    public String getContentHtml() {
        return contentHtml;
    }

    public void setContentHtml(String contentHtml) {
        this.contentHtml = contentHtml;
    }

    public String getContentSearchText() {
        return contentSearchText;
    }

    public void setContentSearchText(String contentSearchText) {
        this.contentSearchText = contentSearchText;
    }

    public String getGeofenceAction() {
        return geofenceAction;
    }

    public void setGeofenceAction(String geofenceAction) {
        this.geofenceAction = geofenceAction;
    }

    public Double getGeofenceRadius() {
        return geofenceRadius;
    }

    public void setGeofenceRadius(Double geofenceRadius) {
        this.geofenceRadius = geofenceRadius;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<LocationTag> getTags() {
        // The query runs outside the lock. If two threads race, both query but only the first
        // result is stored, so every caller gets the same list instance. The list is kept until
        // resetTags, so later database changes to tags are not seen before then.
        if (tags == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            LocationTagDao targetDao = daoSession.getLocationTagDao();
            List<LocationTag> tagsNew = targetDao._queryLocation_Tags(id);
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
        tags = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<MapMarker> getMapMarkers() {
        // Same load-once pattern as getTags. This also holds for the attraction, event, venue and
        // story lists below.
        if (mapMarkers == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            MapMarkerDao targetDao = daoSession.getMapMarkerDao();
            List<MapMarker> mapMarkersNew = targetDao._queryLocation_MapMarkers(id);
            synchronized (this) {
                if(mapMarkers == null) {
                    mapMarkers = mapMarkersNew;
                }
            }
        }
        return mapMarkers;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetMapMarkers() {
        mapMarkers = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<Attraction> getAttractions() {
        if (attractions == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            AttractionDao targetDao = daoSession.getAttractionDao();
            List<Attraction> attractionsNew = targetDao._queryLocation_Attractions(id);
            synchronized (this) {
                if(attractions == null) {
                    attractions = attractionsNew;
                }
            }
        }
        return attractions;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetAttractions() {
        attractions = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<Event> getEvents() {
        if (events == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            EventDao targetDao = daoSession.getEventDao();
            List<Event> eventsNew = targetDao._queryLocation_Events(id);
            synchronized (this) {
                if(events == null) {
                    events = eventsNew;
                }
            }
        }
        return events;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetEvents() {
        events = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<Venue> getVenues() {
        if (venues == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            VenueDao targetDao = daoSession.getVenueDao();
            List<Venue> venuesNew = targetDao._queryLocation_Venues(id);
            synchronized (this) {
                if(venues == null) {
                    venues = venuesNew;
                }
            }
        }
        return venues;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetVenues() {
        venues = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<Story> getStories() {
        if (stories == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            StoryDao targetDao = daoSession.getStoryDao();
            List<Story> storiesNew = targetDao._queryLocation_Stories(id);
            synchronized (this) {
                if(stories == null) {
                    stories = storiesNew;
                }
            }
        }
        return stories;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetStories() {
        stories = null;
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // Needs a non-null session set by __setDaoSession. The same applies to update and refresh.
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

    public void setValues(JSONObject values) {
        // Only keys present in the JSON are applied. Absent keys keep their current value, so a
        // partial object updates the entity in place. Cached relation lists are not reset here.
        // After the id changes they still hold entities queried for the old id until the reset
        // methods are called.
        if(values.has("id")) {
            setId(JSONTool.getLongValue(values, "id"));
        }
        if(values.has("name")) {
            setName(JSONTool.getStringValue(values, "name"));
        }
        if(values.has("latitude")) {
            setLatitude(JSONTool.getDoubleValue(values, "latitude"));
        }
        if(values.has("longitude")) {
            setLongitude(JSONTool.getDoubleValue(values, "longitude"));
        }
        if(values.has("linkUrl")) {
            setLinkUrl(JSONTool.getStringValue(values, "linkUrl"));
        }
        if(values.has("linkTitle")) {
            setLinkTitle(JSONTool.getStringValue(values, "linkTitle"));
        }
        if(values.has("contentHtml")) {
            setContentHtml(JSONTool.getStringValue(values, "contentHtml"));
        }
        if(values.has("contentSearchText")) {
            setContentSearchText(JSONTool.getStringValue(values, "contentSearchText"));
        }
        if(values.has("geofenceAction")) {
            setGeofenceAction(JSONTool.getStringValue(values, "geofenceAction"));
        }
        if(values.has("geofenceRadius")) {
            setGeofenceRadius(JSONTool.getDoubleValue(values, "geofenceRadius"));
        }
    }

    public String getContentHtmlDocument() {
        // The content is passed as an argument rather than as part of the pattern, so percent
        // signs in it are copied as-is. A null contentHtml is rendered as the text "null".
        return String.format(HTML_DOCUMENT_TEMPLATE, getContentHtml());
    }

    public Uri getLinkUri() {
        String uriString = getLinkUrl();
        // Null and empty both give null instead of an empty Uri, so callers can test for a link
        // with one null check.
        if(uriString == null || uriString.length() == 0)
            return null;
        return Uri.parse(uriString);
    }

    public double getRealGeofenceRadius() {
        Double val = getGeofenceRadius();
        // Written as !(val > 0) rather than val <= 0 so that NaN also falls back. For example,
        // null, 0, -5 or NaN give 100.0, and 250 gives 250.
        if(val == null || !(val > 0))
            return DEFAULT_GEOFENCE_RADIUS;
        else
            return val;
    }

    public android.location.Location getGeoLocation() {
        // Latitude and longitude must both be set, because unboxing a null Double here throws
        // NullPointerException. The provider name is this class's canonical name.
        android.location.Location loc = new android.location.Location(getClass().getCanonicalName());
        loc.setLatitude(getLatitude());
        loc.setLongitude(getLongitude());
        return loc;
    }

    /**
     * Formats a distance in metres. Locale.US keeps the decimal point a dot on every device. For
     * example, 999.4 gives "999m", 1500 gives "1.5km", 99940 gives "99.9km" and 150000 gives
     * "150km". Rounding can cross a band edge: 999.6 gives "1000m" and 99960 gives "100.0km".
     */
    public static String formatDistance(float distance) {
        if(distance < 1000) {
            return String.format(Locale.US, "%.0fm", distance);
        }
        else if(distance < 100000) {
            return String.format(Locale.US, "%.1fkm", distance / 1000);
        }
        else {
            return String.format(Locale.US, "%.0fkm", distance / 1000);
        }
    }

}
