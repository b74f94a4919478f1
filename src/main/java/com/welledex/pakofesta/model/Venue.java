package com.welledex.pakofesta.model;

import android.graphics.Color;

import com.welledex.pakofesta.R;
import com.welledex.pakofesta.UriResolver;
import com.welledex.pakofesta.dao.AddressDao;
import com.welledex.pakofesta.dao.DaoSession;
import com.welledex.pakofesta.dao.LocationDao;
import com.welledex.pakofesta.dao.ScheduleDayDao;
import com.welledex.pakofesta.dao.SessionDao;
import com.welledex.pakofesta.dao.VenueDao;
import com.welledex.pakofesta.dao.VenueTagDao;
import com.welledex.util.DateTool;
import com.welledex.util.JSONTool;

import de.greenrobot.dao.DaoException;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * Database entity.
 */
public class Venue extends Model
    implements Comparable<Venue>
{

	/**
	 * Database entity for a venue, with lazily loaded address, location, tags, schedule days and
	 * sessions.
	 */
	private Long id;
	private String name;
	private Integer displayOrder;
	private Boolean isUnlisted;
	/**
	 * The three tint channels feed getTintColor, which needs all three set.
	 */
	private Integer tintRed;
	private Integer tintGreen;
	private Integer tintBlue;
	private Long addressId;
	private Long locationId;

	/** Used to resolve relations */
	private transient DaoSession daoSession;

	/** Used for active entity operations. */
	private transient VenueDao myDao;

	private Address address;
	private Long address__resolvedKey;

	private Location location;
	private Long location__resolvedKey;

	private List<VenueTag> tags;
	private List<ScheduleDay> scheduleDays;
	private List<Session> sessions;


	public Venue() {
	}

	public Venue(Long id) {
		this.id = id;
	}

	public Venue(Long id, String name, Integer displayOrder, Boolean isUnlisted, Integer tintRed, Integer tintGreen, Integer tintBlue, Long addressId, Long locationId) {
		this.id = id;
		this.name = name;
		this.displayOrder = displayOrder;
		this.isUnlisted = isUnlisted;
		this.tintRed = tintRed;
		this.tintGreen = tintGreen;
		this.tintBlue = tintBlue;
		this.addressId = addressId;
		this.locationId = locationId;
	}

	/** called by internal mechanisms, do not call yourself. */
	public void __setDaoSession(DaoSession daoSession) {
		this.daoSession = daoSession;
		myDao = daoSession != null ? daoSession.getVenueDao() : null;
	}
	
	@Override
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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

	public Long getAddressId() {
		return addressId;
	}

	public void setAddressId(Long addressId) {
		this.addressId = addressId;
	}

	public Long getLocationId() {
		return locationId;
	}

	public void setLocationId(Long locationId) {
		this.locationId = locationId;
	}

	/** To-one relationship, resolved on first access. */
	public Address getAddress() {
		Long __key = this.addressId;
        // Reloads whenever addressId differs from the key the cached Address was loaded for, so
        // setAddressId invalidates the cache.
        if (address__resolvedKey == null || !address__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            AddressDao targetDao = daoSession.getAddressDao();
            Address addressNew = targetDao.load(__key);
            // The query runs outside the lock; only the paired update of object and key is locked
            // so they stay consistent.
            synchronized (this) {
                address = addressNew;
            	address__resolvedKey = __key;
            }
        }
        return address;
    }

    public void setAddress(Address address) {
        synchronized (this) {
            this.address = address;
            // Keeps addressId and the cache key in step, so the next getAddress returns this
            // object without a query.
            addressId = address == null ? null : address.getId();
            address__resolvedKey = addressId;
        }
    }

    /** To-one relationship, resolved on first access. */
	public Location getLocation() {
		Long __key = this.locationId;
        // Same caching rule as getAddress: a change to locationId forces a reload on the next
        // call.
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
            // Keeps locationId and the cache key in step, so getLocation does not query again.
            locationId = location == null ? null : location.getId();
            location__resolvedKey = locationId;
        }
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<VenueTag> getTags() {
        // Loaded once per reset. The query runs unlocked, and the second null check inside the
        // lock keeps a list another thread already stored.
        if (tags == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            VenueTagDao targetDao = daoSession.getVenueTagDao();
            // The list is queried by this venue's id. The entity must be attached the first time
            // this is called.
            List<VenueTag> tagsNew = targetDao._queryVenue_Tags(id);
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

    /**
     * To-many relationship, resolved on first access (and after reset). 
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public List<ScheduleDay> getScheduleDays() {
        if (scheduleDays == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ScheduleDayDao targetDao = daoSession.getScheduleDayDao();
            // Same lazy, double-checked loading as getTags. The cached list is returned until
            // resetScheduleDays.
            List<ScheduleDay> scheduleDaysNew = targetDao._queryVenue_ScheduleDays(id);
            synchronized (this) {
                if(scheduleDays == null) {
                    scheduleDays = scheduleDaysNew;
                }
            }
        }
        return scheduleDays;
    }

    /**
     * Resets a to-many relationship, making the next get call to query for a fresh result.
     */
    public synchronized void resetScheduleDays() {
        scheduleDays = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<Session> getSessions() {
        if (sessions == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            SessionDao targetDao = daoSession.getSessionDao();
            // Same lazy, double-checked loading as getTags. The cached list is returned until
            // resetSessions.
            List<Session> sessionsNew = targetDao._queryVenue_Sessions(id);
            synchronized (this) {
                if(sessions == null) {
                    sessions = sessionsNew;
                }
            }
        }
        return sessions;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetSessions() {
        sessions = null;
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

    @Override
	public void setValues(JSONObject values) {
    	// Only keys present in the JSON are applied; absent keys keep their current values.
    	if (values.has("id"))
    		setId(JSONTool.getLongValue(values, "id"));
    	
		if (values.has("name"))
			setName(JSONTool.getStringValue(values, "name"));
    	
		if (values.has("displayOrder"))
			setDisplayOrder(JSONTool.getIntegerValue(values, "displayOrder"));
    	
		if (values.has("isUnlisted"))
			setIsUnlisted(JSONTool.getBooleanValue(values, "isUnlisted"));
    	
		if (values.has("tintRed"))
			setTintRed(JSONTool.getIntegerValue(values, "tintRed"));
    	
		if (values.has("tintGreen"))
			setTintGreen(JSONTool.getIntegerValue(values, "tintGreen"));
    	
		if (values.has("tintBlue"))
			setTintBlue(JSONTool.getIntegerValue(values, "tintBlue"));
    	
		if (values.has("addressId"))
			setAddressId(JSONTool.getLongValue(values, "addressId"));
    	
		if (values.has("locationId"))
			setLocationId(JSONTool.getLongValue(values, "locationId"));
	}
	
    public Integer getTintColor()
    {
		// Null unless all three channels are set. Alpha is fixed at 255 (opaque), e.g. 255, 128, 0
		// gives 0xFFFF8000. Each channel is expected in 0..255.
		return ((getTintRed() != null) && (getTintGreen() != null) && (getTintBlue() != null) 
			? Color.argb(255, getTintRed(), getTintGreen(), getTintBlue()) 
			: null);
    }
    
	@Override
	public String toString()
	{
		return getName();
	}
	
	@Override
    public int compareTo(Venue another)
    {
    	// Ascending displayOrder; a missing one counts as 0.
    	return displayOrderOf(getDisplayOrder()) - displayOrderOf(another.getDisplayOrder());
    }
	
	/**
	 * Returns the schedule day with the specified date for this venue, or null if the venue has
	 * no schedule day on the specified date
	 */
	public ScheduleDay getScheduleDayByDate(Date date)
	{
		ScheduleDay day = null;
		// Both dates go through ScheduleDay.makeCalendar, so the match is by calendar day through
		// DateTool.isSameCalendarDay, not by exact instant.
		Calendar cal = ScheduleDay.makeCalendar(date);
		// May load the schedule days on first use, which throws DaoException if the entity is
		// detached. The first matching day wins.
		for (ScheduleDay scheduleDay : getScheduleDays())
		{
			Calendar scheduleDayCal = ScheduleDay.makeCalendar(scheduleDay.getDay());
			if (DateTool.isSameCalendarDay(cal, scheduleDayCal))
			{
				day = scheduleDay;
				break;
			}
		}
		return day;
	}

	@Override
	public String getSearchableText() {
		return getName() + " - Schedule";
	}

	@Override
	public String getSearchLinkUrl() {
		return UriResolver.getUriForVenueId(getId()).toString();
	}

	@Override
	public String getIconFileName() {
		// Returns the drawable resource ID as a decimal string, not an actual file name.
		return String.valueOf(R.drawable.ic_menu_schedule);
	}

}
