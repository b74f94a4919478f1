package com.welledex.pakofesta.model;

import com.welledex.pakofesta.App;
import com.welledex.pakofesta.dao.DaoSession;
import com.welledex.pakofesta.dao.ScheduleDayDao;
import com.welledex.pakofesta.dao.VenueDao;
import com.welledex.util.DateTool;

import de.greenrobot.dao.DaoException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.json.JSONObject;

/**
 * One day of the schedule at one venue. It has a start and end time, and instances sort by day.
 */
public class ScheduleDay extends Model implements Comparable<ScheduleDay> {

    /** The earliest hour in which a schedule day would start. */
    public static final int FIRST_HOUR = 0;

    /** Minimum duration for displaying an event. */
    public static final long MIN_EVENT_DISPLAY_DURATION = 30*60*1000;//30 minutes

    private Long id;
    private java.util.Date day;
    private java.util.Date startTime;
    private java.util.Date endTime;
    private Long venueId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient ScheduleDayDao myDao;

    private Venue venue;
    private Long venue__resolvedKey;


    public ScheduleDay() {
    }

    public ScheduleDay(Long id) {
        this.id = id;
    }

    public ScheduleDay(Long id, java.util.Date day, java.util.Date startTime, java.util.Date endTime, Long venueId) {
        this.id = id;
        this.day = day;
        this.startTime = startTime;
        this.endTime = endTime;
        this.venueId = venueId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getScheduleDayDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public java.util.Date getDay() {
        return day;
    }

    public void setDay(java.util.Date day) {
        this.day = day;
    }

    public java.util.Date getStartTime() {
        return startTime;
    }

    public void setStartTime(java.util.Date startTime) {
        this.startTime = startTime;
    }

    public java.util.Date getEndTime() {
        return endTime;
    }

    public void setEndTime(java.util.Date endTime) {
        this.endTime = endTime;
    }

    public Long getVenueId() {
        return venueId;
    }

    public void setVenueId(Long venueId) {
        this.venueId = venueId;
    }

    /** To-one relationship, resolved on first access. */
    public Venue getVenue() {
        Long __key = this.venueId;
        // This lazy to-one load follows the same rules as in OrganiserContent: the cache is keyed
        // by venueId, it reloads when the id changes, and it throws when detached.
        if (venue__resolvedKey == null || !venue__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            VenueDao targetDao = daoSession.getVenueDao();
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
            venueId = venue == null ? null : venue.getId();
            venue__resolvedKey = venueId;
        }
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    @Override
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    @Override
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.update(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    @Override
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.refresh(this);
    }

    /**
     * JSON values are ignored. Fields are set only through the constructors and setters.
     */
    public void setValues(JSONObject values) {
        //Intentionally empty
    }

    @Override
    public ScheduleDay clone() {
        // The copy has no id, no DaoSession and no cached venue, so it is detached and unsaved.
        // Its Date fields refer to the same Date objects as this instance.
        ScheduleDay d = new ScheduleDay();
        d.setDay(getDay());
        d.setStartTime(getStartTime());
        d.setEndTime(getEndTime());
        d.setVenueId(getVenueId());
        return d;
    }

    /**
     * @return A new calendar instance, with the timezone set to the app's default timezone
     */
    public static Calendar makeCalendar() {
        return new GregorianCalendar(App.DEFAULT_TIMEZONE);
    }

    /**
     * @param date The date used to initialise the calendar
     * @return A new calendar instance, with the timezone set to the app's default timezone, and the
     * time set to that of the given date
     */
    public static Calendar makeCalendar(Date date) {
        Calendar cal = makeCalendar();
        cal.setTime(date);
        return cal;
    }

    public List<Session> getSessions() {
        List<Session> sessions = new ArrayList<Session>();

        // The day is normalised to midnight in App.DEFAULT_TIMEZONE. A session matches only if its
        // day is exactly that instant, so session days must be stored as midnight in the same
        // zone. Needs a non-null day and an attached venue.
        Calendar dayCal = ScheduleDay.makeCalendar(this.getDay());
        DateTool.setMidnight(dayCal);

        //Filter sessions taking place that day;
        List<Session> allSessions = this.getVenue().getSessions();
        for (Session session : allSessions) {
            Date sessionDate = session.getDay();
            // A session with a null day throws here.
            if (sessionDate.equals(dayCal.getTime()))
                sessions.add(session);
        }

        return sessions;
    }


    public int getWeekDayIndex() {
        // The weekday is computed in the app's default time zone, the zone the day is kept in. The
        // result runs from Calendar.SUNDAY (1) to Calendar.SATURDAY (7).
        Calendar calendar = makeCalendar();
        calendar.setTime(getDay());
        return calendar.get(Calendar.DAY_OF_WEEK);
    }

    public int getDayHash() {
        // This is Date.hashCode, which is derived from the millisecond value. Equal days give
        // equal values, but different days can also collide.
        return getDay().hashCode();
    }

    @Override
    public int compareTo(ScheduleDay scheduleDay) {
        // Ordering is by day only. Throws if either day is null.
        return (getDay()).compareTo(scheduleDay.getDay());
    }
}
