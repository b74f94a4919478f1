/*
 * Session is a persisted schedule entry that holds start and end times, text fields and foreign
 * keys to a venue, grouping, genre, organiser and event. Related objects are loaded lazily through
 * the DaoSession set by __setDaoSession: to-one getters cache per key, and to-many lists cache
 * until their reset method runs. setValues copies fields from a JSON object, and the display
 * helpers build an HTML page, calendar layout times, the schedule day, search text and the
 * ordering in SessionComparator. Every relation getter and delete, update and refresh throws
 * DaoException while no DaoSession is attached.
 */
package com.welledex.pakofesta.model;

import android.text.format.DateFormat;

import com.welledex.pakofesta.R;
import com.welledex.pakofesta.UriResolver;
import com.welledex.pakofesta.dao.ArtistSessionDao;
import com.welledex.pakofesta.dao.DaoSession;
import com.welledex.pakofesta.dao.EventDao;
import com.welledex.pakofesta.dao.GenreDao;
import com.welledex.pakofesta.dao.OrganiserDao;
import com.welledex.pakofesta.dao.SessionCategoryAssignmentDao;
import com.welledex.pakofesta.dao.SessionDao;
import com.welledex.pakofesta.dao.SessionGroupingDao;
import com.welledex.pakofesta.dao.SessionTagDao;
import com.welledex.pakofesta.dao.VenueDao;
import com.welledex.util.DateTool;
import com.welledex.util.JSONTool;

import de.greenrobot.dao.DaoException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class Session extends Model {

    public static final long PARADE_SESSION_ID = 1;
	
    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient SessionDao myDao;

    private String descriptionHtml;
    /**
     * Foreign key read by getSessionGrouping. Changing it through setGroupingId leaves the cached
     * sessionGrouping in place until the next getter call notices the key mismatch.
     */
    private Long groupingId;
    private String name;
    private String displayName;
    private String descriptionSearchText;
    private Date startDate;
    private Long genreId;
    /**
     * Cached organiser object. It is valid only while organiser__resolvedKey equals organiserId.
     */
    private Organiser organiser;
    private Long organiserId;
    private Venue venue;
    private Long venueId;
    private Date endDate;
    private String notes;
    private Genre genre;
    private SessionGrouping sessionGrouping;
    private Event event;
    private Long eventId;
    private Long id;

    /**
     * The venueId value that the cached venue was loaded for. Null means unresolved, so a null
     * venueId is never treated as resolved, and each getVenue call then goes back to the DAO.
     */
    private Long venue__resolvedKey;


    private Long organiser__resolvedKey;


    private Long genre__resolvedKey;


    private Long sessionGrouping__resolvedKey;


    private Long event__resolvedKey;

    // KEEP FIELDS - put your custom fields here
    private List<SessionTag> tags;
    /**
     * A null list means not yet loaded or reset. The same holds for tags and categoryRefs.
     */
    private List<ArtistSession> artistRefs;
    private List<SessionCategoryAssignment> categoryRefs;

    /**
     * String.format in getDescriptionHtmlDocument fills the first %s with the display name as the
     * heading and the second with the description as the body. The arguments are inserted as is,
     * so HTML in the description is rendered, and a % inside them is not read as a format code.
     */
    private static final String HTML_DOCUMENT_TEMPLATE =
            "<html><head>" +
                    "<link href=\"default.css\" rel=\"stylesheet\" type=\"text/css\" >" +
                    "</head><body class=\"platform-android\">" +
                    "<h2>%s</h2>" +
                    "<div class=\"justified\">%s</div>" +
                    "</body></html>";
    // KEEP FIELDS END

    public Session() {
    }

    public Session(Long id) {
        this.id = id;
    }

    /**
     * The argument order is dates, then the five texts, then the five foreign keys, and it differs
     * from the field declaration order. No DaoSession is set here, so relation getters throw until
     * __setDaoSession is called.
     */
    public Session(Long id, Date startDate, Date endDate, String name,
                   String displayName, String descriptionHtml, String descriptionSearchText,
                   String notes, Long venueId, Long groupingId, Long genreId,
                   Long organiserId, Long eventId) {
        this.id = id;
        this.startDate = startDate;
        this.endDate = endDate;
        this.name = name;
        this.displayName = displayName;
        this.descriptionHtml = descriptionHtml;
        this.descriptionSearchText = descriptionSearchText;
        this.notes = notes;
        this.venueId = venueId;
        this.groupingId = groupingId;
        this.genreId = genreId;
        this.organiserId = organiserId;
        this.eventId = eventId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // myDao is derived from daoSession, so both are set or cleared together. delete, update
        // and refresh check myDao, and the relation getters check daoSession.
        myDao = daoSession != null ? daoSession.getSessionDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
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

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public Long getVenueId() {
        return venueId;
    }

    public void setVenueId(Long venueId) {
        this.venueId = venueId;
    }

    public Long getGroupingId() {
        return groupingId;
    }

    public void setGroupingId(Long groupingId) {
        this.groupingId = groupingId;
    }

    public Long getGenreId() {
        return genreId;
    }

    public void setGenreId(Long genreId) {
        this.genreId = genreId;
    }

    public Long getOrganiserId() {
        return organiserId;
    }

    public void setOrganiserId(Long organiserId) {
        this.organiserId = organiserId;
    }

    public Long getEventId() {
        return eventId;
    }

    public void setEventId(Long eventId) {
        this.eventId = eventId;
    }

    /** To-one relationship, resolved on first access. */
    public Venue getVenue() {
        // The key is read once, so the load and the stored resolved key agree even if venueId
        // changes during the call. For example, with venue loaded for id 5, setVenueId(7) makes 5
        // differ from 7 and the next call loads venue 7.
        Long __key = this.venueId;
        if (venue__resolvedKey == null || !venue__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            VenueDao targetDao = daoSession.getVenueDao();
            // The load runs outside the lock, so two concurrent first calls can both query. Only
            // the assignment pair is kept consistent under the lock.
            Venue venueNew = targetDao.load(__key);
            synchronized (this) {
                venue = venueNew;
                venue__resolvedKey = __key;
            }
        }
        return venue;
    }

    public void setVenue(Venue venue) {
        synchronized (this) {
            this.venue = venue;
            // Storing the object's id as the resolved key stops getVenue from querying again. A
            // venue whose id is null leaves both keys null, so the next getVenue call reloads by a
            // null key.
            venueId = venue == null ? null : venue.getId();
            venue__resolvedKey = venueId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public SessionGrouping getSessionGrouping() {
        // Same lazy, key-checked loading as getVenue, keyed by groupingId.
        Long __key = this.groupingId;
        if (sessionGrouping__resolvedKey == null || !sessionGrouping__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            SessionGroupingDao targetDao = daoSession.getSessionGroupingDao();
            SessionGrouping sessionGroupingNew = targetDao.load(__key);
            synchronized (this) {
                sessionGrouping = sessionGroupingNew;
                sessionGrouping__resolvedKey = __key;
            }
        }
        return sessionGrouping;
    }

    public void setSessionGrouping(SessionGrouping sessionGrouping) {
        synchronized (this) {
            this.sessionGrouping = sessionGrouping;
            groupingId = sessionGrouping == null ? null : sessionGrouping.getId();
            sessionGrouping__resolvedKey = groupingId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Genre getGenre() {
        // Same pattern as getVenue, keyed by genreId.
        Long __key = this.genreId;
        if (genre__resolvedKey == null || !genre__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            GenreDao targetDao = daoSession.getGenreDao();
            Genre genreNew = targetDao.load(__key);
            synchronized (this) {
                genre = genreNew;
                genre__resolvedKey = __key;
            }
        }
        return genre;
    }

    public void setGenre(Genre genre) {
        synchronized (this) {
            this.genre = genre;
            genreId = genre == null ? null : genre.getId();
            genre__resolvedKey = genreId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Organiser getOrganiser() {
        // Same pattern as getVenue, keyed by organiserId. toString reaches this for sessions
        // titled "Untitled Event".
        Long __key = this.organiserId;
        if (organiser__resolvedKey == null || !organiser__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            OrganiserDao targetDao = daoSession.getOrganiserDao();
            Organiser organiserNew = targetDao.load(__key);
            synchronized (this) {
                organiser = organiserNew;
                organiser__resolvedKey = __key;
            }
        }
        return organiser;
    }

    public void setOrganiser(Organiser organiser) {
        synchronized (this) {
            this.organiser = organiser;
            organiserId = organiser == null ? null : organiser.getId();
            organiser__resolvedKey = organiserId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Event getEvent() {
        // Same pattern as getVenue, keyed by eventId.
        Long __key = this.eventId;
        if (event__resolvedKey == null || !event__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            EventDao targetDao = daoSession.getEventDao();
            Event eventNew = targetDao.load(__key);
            synchronized (this) {
                event = eventNew;
                event__resolvedKey = __key;
            }
        }
        return event;
    }

    public void setEvent(Event event) {
        synchronized (this) {
            this.event = event;
            eventId = event == null ? null : event.getId();
            event__resolvedKey = eventId;
        }
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<SessionTag> getTags() {
        // The list is queried by this session's id and then kept. Database changes made later are
        // not seen until resetTags clears it.
        if (tags == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            SessionTagDao targetDao = daoSession.getSessionTagDao();
            List<SessionTag> tagsNew = targetDao._querySession_Tags(id);
            synchronized (this) {
                // The second null check under the lock keeps the first stored list when two
                // threads race, so all callers share one list instance.
                if(tags == null) {
                    tags = tagsNew;
                }
            }
        }
        return tags;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetTags() {
        // Only clears the cache. The next getTags call needs an attached DaoSession to reload.
        tags = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<SessionCategoryAssignment> getCategoryRefs() {
        if (categoryRefs == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            SessionCategoryAssignmentDao targetDao = daoSession.getSessionCategoryAssignmentDao();
            // getCategories reads this list, so a stale cache there also yields stale categories
            // until resetCategoryRefs.
            List<SessionCategoryAssignment> categoryRefsNew = targetDao._querySession_CategoryRefs(id);
            synchronized (this) {
                if(categoryRefs == null) {
                    categoryRefs = categoryRefsNew;
                }
            }
        }
        return categoryRefs;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetCategoryRefs() {
        categoryRefs = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<ArtistSession> getArtistRefs() {
        if (artistRefs == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ArtistSessionDao targetDao = daoSession.getArtistSessionDao();
            // Loaded by this session's id like the other to-many lists. resetArtistRefs forces a
            // fresh query.
            List<ArtistSession> artistRefsNew = targetDao._querySession_ArtistRefs(id);
            synchronized (this) {
                if(artistRefs == null) {
                    artistRefs = artistRefsNew;
                }
            }
        }
        return artistRefs;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetArtistRefs() {
        artistRefs = null;
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // Requires __setDaoSession with a non-null session first. The same check guards update and
        // refresh.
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

    //////////////////////// KEEP OVERRIDES - put your custom code here
    @Override
    public void setValues(JSONObject values) {
        // Only keys present in the JSON are applied, and absent keys keep their current values.
        // Setting an id through these setters does not clear the cached object, but the key
        // mismatch makes the getter reload. For example, with venue 3 cached, {"venueId":4} makes
        // the next getVenue load venue 4.
        if(values.has("id"))
            setId(JSONTool.getLongValue(values, "id"));
        if(values.has("startDate"))
            setStartDate(JSONTool.getDateValue(values, "startDate"));
        if(values.has("endDate"))
            setEndDate(JSONTool.getDateValue(values, "endDate"));
        if(values.has("name"))
            setName(JSONTool.getStringValue(values, "name"));
        if(values.has("displayName"))
            setDisplayName(JSONTool.getStringValue(values, "displayName"));
        if(values.has("descriptionHtml"))
            setDescriptionHtml(JSONTool.getStringValue(values, "descriptionHtml"));
        if(values.has("descriptionSearchText"))
            setDescriptionSearchText(JSONTool.getStringValue(values, "descriptionSearchText"));
        if(values.has("notes"))
            setNotes(JSONTool.getStringValue(values, "notes"));
        if(values.has("venueId"))
            setVenueId(JSONTool.getLongValue(values, "venueId"));
        if(values.has("groupingId"))
            setGroupingId(JSONTool.getLongValue(values, "groupingId"));
        if(values.has("genreId"))
            setGenreId(JSONTool.getLongValue(values, "genreId"));
        if(values.has("organiserId"))
            setOrganiserId(JSONTool.getLongValue(values, "organiserId"));
        if(values.has("eventId"))
            setEventId(JSONTool.getLongValue(values, "eventId"));
    }

    @Override
    public List<ModelCategoryInterface> getCategories() {
        // Builds a new list in the order of the assignment rows, mapping each assignment to its
        // category. With no assignments the result is empty, and it throws when detached.
        List<ModelCategoryInterface> list = new ArrayList<ModelCategoryInterface>();
        for(SessionCategoryAssignment ref : getCategoryRefs())
            list.add(ref.getSessionCategory());
        return list;
    }

    @Override
    public ModelGroupingInterface getGrouping() {
        // Exposes the lazily loaded SessionGrouping through the interface type, with the same
        // detached-session DaoException.
        return getSessionGrouping();
    }

    public String getDescriptionHtmlDocument() {
        String desc = getDescriptionHtml();
        // For a null or empty description, the fallback needs both dates; the venue is named
        // when one resolves.
        if(desc==null || desc.length()==0) {
            //If we don't have a description, make one up based on time and venue
            desc = DateFormat.format("h:mmAA", getStartDate()) + " - " + DateFormat.format("h:mmAA", getEndDate()) +
                    (getVenue() != null ? ", " + getVenue().getName() : "");
        }

        // A null display name is formatted as the text "null" in the heading, because %s prints
        // null that way.
        return String.format(HTML_DOCUMENT_TEMPLATE, getDisplayName(), desc);
    }

    public Integer getDisplayColor() {
        // Null when no venue resolves, otherwise the venue's tint. getVenue can throw when the
        // entity is detached.
        Venue v = getVenue();
        return (v!=null) ? v.getTintColor() : null;
    }

    /**
     * For example, a 20:00–20:10 session is laid out as 20:00–20:30,
     * while 20:00–21:00 keeps its real end.
     */
    public Date getEndDateForCalendarLayout() {
        //Extend durations shorter than 30 minutes to 30 minutes for the calendar layout.
        return (getEndDate().getTime() - getStartDate().getTime() >= ScheduleDay.MIN_EVENT_DISPLAY_DURATION) ?
                getEndDate() : new Date(getStartDate().getTime() + ScheduleDay.MIN_EVENT_DISPLAY_DURATION);
    }

    /**
     * Compares the start days of both sessions using calendars from ScheduleDay.makeCalendar. s
     * must be non-null and both sessions need start dates.
     */
    public boolean appearsOnSameCalendarDayAs(Session s) {
        //Return true if both sessions start on the same calendar day
        Calendar date1 = getStartCalendarDate();
        Calendar date2 = s.getStartCalendarDate();

        if(date1.get(Calendar.HOUR_OF_DAY) < 0) {
            date1.add(Calendar.HOUR_OF_DAY, 0);
        }
        if(date2.get(Calendar.HOUR_OF_DAY) < 0) {
            date2.add(Calendar.HOUR_OF_DAY, 0);
        }

        // Both fields are compared because DAY_OF_YEAR repeats each year. For example, January 10
        // of two different years both give DAY_OF_YEAR 10, and only YEAR tells them apart.
        return date1.get(Calendar.DAY_OF_YEAR)==date2.get(Calendar.DAY_OF_YEAR) &&
               date1.get(Calendar.YEAR)==date2.get(Calendar.YEAR);
    }

    public ScheduleDay getScheduleDay() {
        // Null when the session has no venue. Otherwise the venue picks its schedule day by the
        // value from getDay.
        return getVenue()==null ? null : getVenue().getScheduleDayByDate(getDay());
    }

    public Date getDay() {
        Calendar c = getStartCalendarDate();
        if(c.get(Calendar.HOUR_OF_DAY) < 0) {
            c.add(Calendar.HOUR_OF_DAY, 0);
        }
        // The start calendar is cut to midnight by DateTool.setMidnight, so the result is the day
        // key used by getScheduleDay rather than the start time itself.
        DateTool.setMidnight(c);
        return c.getTime();
    }

    public Calendar getStartCalendarDate() {
        return ScheduleDay.makeCalendar(getStartDate());
    }

    public Calendar getEndCalendarDate() {
        return ScheduleDay.makeCalendar(getEndDate());
    }

    public static class SessionComparator implements Comparator<Session>
    {
        @Override
        public int compare(Session s1, Session s2) {
            // Orders by start time ascending, then by end time descending, then by display name.
            // For example, A at 20:00–22:00 and B at 20:00–21:00 tie on start, and B's end
            // compared with A's end is negative, so A comes first. Start and end dates must be
            // non-null, and display names must be non-null when both times tie.
            int result = s1.getStartDate().compareTo(s2.getStartDate());
            if(result == 0) {
                //If start times are equal, put the longer event first
                result = s2.getEndDate().compareTo(s1.getEndDate());
            }
            if(result == 0) {
                //If end times are also equal, just order by name
                result = s1.getDisplayName().compareTo(s2.getDisplayName());
            }
            return result;
        }
    }

    @Override
    public String getSearchableText() {
        // toString returns an empty string rather than null, so the second branch applies when the
        // display text is empty. For example, "Jazz Night" with description "late show" gives
        // "Jazz Night late show". An empty display name with description "x" gives "x", and when
        // both are empty the description value is returned even if it is null.
        String searchText = toString();
        String descText = getDescriptionSearchText();
        if(searchText != null && searchText.length() > 0 && descText != null && descText.length() > 0)
            searchText = searchText + " " + descText;
        else if (searchText == null || searchText.length() <= 0)
            searchText = descText;
        return searchText;
    }

    @Override
    public String getSearchLinkUrl() {
        // The link is built from the row id, so it depends on getId being set.
        return UriResolver.getUriForSessionId(getId()).toString();
    }

    @Override
    public String getIconFileName() {
        // String.valueOf here yields the drawable resource id as a decimal string, not a real file
        // name.
        return String.valueOf(R.drawable.thumb_schedule);
    }

    @Override
    public String toString() {
        String display = getDisplayName();
        // The match is exact and case-sensitive. Only "Untitled Event" is replaced by the
        // organiser's name, and only when an organiser resolves. getOrganiser throws when the
        // entity is detached.
        if(display != null && display.equals("Untitled Event")) {
            if(getOrganiser() != null)
                display = getOrganiser().getName();
        }
        // Covers both a null display name and an organiser whose name is null, so callers such as
        // getSearchableText never receive null from toString.
        if(display==null)
            display = "";
        return display;
    }
    // KEEP OVERRIDES END

}
