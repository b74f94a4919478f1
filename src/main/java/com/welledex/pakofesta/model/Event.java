package com.welledex.pakofesta.model;

import com.welledex.pakofesta.R;
import com.welledex.pakofesta.UriResolver;
import com.welledex.pakofesta.dao.AddressDao;
import com.welledex.pakofesta.dao.DaoSession;
import com.welledex.pakofesta.dao.EventCategoryAssignmentDao;
import com.welledex.pakofesta.dao.EventContentDao;
import com.welledex.pakofesta.dao.EventDao;
import com.welledex.pakofesta.dao.EventGroupingDao;
import com.welledex.pakofesta.dao.EventTagDao;
import com.welledex.pakofesta.dao.LocationDao;
import com.welledex.pakofesta.dao.OrganiserDao;
import com.welledex.pakofesta.dao.SessionDao;
import com.welledex.util.JSONTool;

import de.greenrobot.dao.DaoException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

// KEEP INCLUDES - put your custom includes here
// KEEP INCLUDES END
public class Event extends Model implements Comparable<Event> {

    /**
     * An event entity whose to-one and to-many relations are loaded lazily through the attached
     * DaoSession and cached on the instance.
     */
    private Long id;
    private String name;
    private String subtitle;
    private String sortKey;
    private java.util.Date startDate;
    private java.util.Date endDate;
    private String descriptionHtml;
    private String descriptionSearchText;
    private Boolean isUnlisted;
    private Integer displayOrder;
    private Long groupingId;
    private Long addressId;
    private Long locationId;
    private Long organiserId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient EventDao myDao;

    private EventGrouping eventGrouping;
    private Long eventGrouping__resolvedKey;

    private Address address;
    private Long address__resolvedKey;

    private Location location;
    private Long location__resolvedKey;

    private Organiser organiser;
    private Long organiser__resolvedKey;

    private List<EventTag> tags;
    private List<EventCategoryAssignment> categoryRefs;
    private List<EventContent> contentItemRefs;
    private List<Session> sessions;

    public Event() {
    }

    public Event(Long id) {
        this.id = id;
    }

    public Event(Long id, String name, String subtitle, String sortKey, java.util.Date startDate, java.util.Date endDate, String descriptionHtml, String descriptionSearchText, Boolean isUnlisted, Integer displayOrder, Long groupingId, Long addressId, Long locationId, Long organiserId) {
        this.id = id;
        this.name = name;
        this.subtitle = subtitle;
        this.sortKey = sortKey;
        this.startDate = startDate;
        this.endDate = endDate;
        this.descriptionHtml = descriptionHtml;
        this.descriptionSearchText = descriptionSearchText;
        this.isUnlisted = isUnlisted;
        this.displayOrder = displayOrder;
        this.groupingId = groupingId;
        this.addressId = addressId;
        this.locationId = locationId;
        this.organiserId = organiserId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // Passing null detaches the entity. After that, delete, update, refresh and every relation
        // that is not yet loaded throw DaoException.
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getEventDao() : null;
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

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getSortKey() {
        return sortKey;
    }

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    public java.util.Date getStartDate() {
        return startDate;
    }

    public void setStartDate(java.util.Date startDate) {
        this.startDate = startDate;
    }

    public java.util.Date getEndDate() {
        return endDate;
    }

    public void setEndDate(java.util.Date endDate) {
        this.endDate = endDate;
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

    public Boolean getIsUnlisted() {
        return isUnlisted;
    }

    public void setIsUnlisted(Boolean isUnlisted) {
        this.isUnlisted = isUnlisted;
    }

    public Integer getDisplayOrder() {
        return displayOrder;
    }

    public void setDisplayOrder(Integer displayOrder) {
        this.displayOrder = displayOrder;
    }

    public Long getGroupingId() {
        return groupingId;
    }

    public void setGroupingId(Long groupingId) {
        this.groupingId = groupingId;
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

    public Long getOrganiserId() {
        return organiserId;
    }

    public void setOrganiserId(Long organiserId) {
        this.organiserId = organiserId;
    }

    /** To-one relationship, resolved on first access. */
    public EventGrouping getEventGrouping() {
        Long __key = this.groupingId;
        // The cached object counts as current only while the resolved key equals the present
        // foreign key. Changing groupingId through setGroupingId or setValues therefore makes the
        // next call reload. A null key never counts as resolved, so every call goes through the
        // lookup again.
        if (eventGrouping__resolvedKey == null || !eventGrouping__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            EventGroupingDao targetDao = daoSession.getEventGroupingDao();
            // The load runs outside the lock. Only the object and its key are assigned together
            // under it, so readers never see one without the other.
            EventGrouping eventGroupingNew = targetDao.load(__key);
            synchronized (this) {
                eventGrouping = eventGroupingNew;
            	eventGrouping__resolvedKey = __key;
            }
        }
        return eventGrouping;
    }

    public void setEventGrouping(EventGrouping eventGrouping) {
        synchronized (this) {
            this.eventGrouping = eventGrouping;
            // Sets the id and the resolved key at the same time as the object, so the getter
            // treats the new value as already loaded. An entity whose id is null clears
            // groupingId.
            groupingId = eventGrouping == null ? null : eventGrouping.getId();
            eventGrouping__resolvedKey = groupingId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Address getAddress() {
        Long __key = this.addressId;
        if (address__resolvedKey == null || !address__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            AddressDao targetDao = daoSession.getAddressDao();
            Address addressNew = targetDao.load(__key);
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
            addressId = address == null ? null : address.getId();
            address__resolvedKey = addressId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Location getLocation() {
        Long __key = this.locationId;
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

    /** To-one relationship, resolved on first access. */
    public Organiser getOrganiser() {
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

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<EventTag> getTags() {
        // The query runs outside the lock, and the list is stored only if it is still null. When
        // two threads race on the first access, the first stored list wins and the other result is
        // dropped.
        if (tags == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            EventTagDao targetDao = daoSession.getEventTagDao();
            // The query uses this event's id, so an event without an id is looked up with a null
            // key.
            List<EventTag> tagsNew = targetDao._queryEvent_Tags(id);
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
    public List<EventCategoryAssignment> getCategoryRefs() {
        if (categoryRefs == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            EventCategoryAssignmentDao targetDao = daoSession.getEventCategoryAssignmentDao();
            List<EventCategoryAssignment> categoryRefsNew = targetDao._queryEvent_CategoryRefs(id);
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
    public List<EventContent> getContentItemRefs() {
        if (contentItemRefs == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            EventContentDao targetDao = daoSession.getEventContentDao();
            List<EventContent> contentItemRefsNew = targetDao._queryEvent_ContentItemRefs(id);
            synchronized (this) {
                if(contentItemRefs == null) {
                    contentItemRefs = contentItemRefsNew;
                }
            }
        }
        return contentItemRefs;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetContentItemRefs() {
        contentItemRefs = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<Session> getSessions() {
        if (sessions == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            SessionDao targetDao = daoSession.getSessionDao();
            List<Session> sessionsNew = targetDao._queryEvent_Sessions(id);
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
        // Only keys present in the JSON are applied; absent keys leave the current field values as
        // they are. Setting a foreign key here does not clear the cached related object, but the
        // to-one getters notice the changed key and reload.
        if(values.has("id"))
            setId(JSONTool.getLongValue(values, "id"));
        if(values.has("name"))
            setName(JSONTool.getStringValue(values, "name"));
        if(values.has("subtitle"))
            setSubtitle(JSONTool.getStringValue(values, "subtitle"));
        if(values.has("sortKey"))
            setSortKey(JSONTool.getStringValue(values, "sortKey"));
        if(values.has("startDate"))
            setStartDate(JSONTool.getDateValue(values, "startDate"));
        if(values.has("endDate"))
            setEndDate(JSONTool.getDateValue(values, "endDate"));
        if(values.has("descriptionHtml"))
            setDescriptionHtml(JSONTool.getStringValue(values, "descriptionHtml"));
        if(values.has("descriptionSearchText"))
            setDescriptionSearchText(JSONTool.getStringValue(values, "descriptionSearchText"));
        if(values.has("isUnlisted"))
            setIsUnlisted(JSONTool.getBooleanValue(values, "isUnlisted"));
        if(values.has("displayOrder"))
            setDisplayOrder(JSONTool.getIntegerValue(values, "displayOrder"));
        if(values.has("groupingId"))
            setGroupingId(JSONTool.getLongValue(values, "groupingId"));
        if(values.has("addressId"))
            setAddressId(JSONTool.getLongValue(values, "addressId"));
        if(values.has("locationId"))
            setLocationId(JSONTool.getLongValue(values, "locationId"));
        if(values.has("organiserId"))
            setOrganiserId(JSONTool.getLongValue(values, "organiserId"));
    }

    // KEEP METHODS - put your custom methods here
    @Override
    public List<ModelCategoryInterface> getCategories()
    {
        List<ModelCategoryInterface> list = new ArrayList<ModelCategoryInterface>();

        // Returns one entry per assignment in query order, without sorting. A category assigned
        // twice therefore appears twice. The event must be attached unless the refs are already
        // loaded.
        for(EventCategoryAssignment eca : getCategoryRefs())
            list.add(eca.getEventCategory());

        return list;
    }

    @Override
    public ModelGroupingInterface getGrouping()
    {
        return getEventGrouping();
    }

    @Override
    public String toString()
    {
        return getName();
    }

    /**
     * Sorts on display order only.  Note: inconsistent with equals().
     */
    @Override
    public int compareTo(Event another)
    {
        // Orders by displayOrder alone, so two events with equal displayOrder compare as 0 even
        // when they differ. A missing value counts as 0. For example, 3 against 5 gives -2, so
        // the first event sorts earlier.
        return displayOrderOf(getDisplayOrder()) - displayOrderOf(another.getDisplayOrder());
    }

    /**
     * Returns the content items that are associated with this event, sorted by display order
     */
    public List<ContentItem> getSortedContentItems()
    {
        List<ContentItem> list = new ArrayList<ContentItem>();

        for(EventContent ec : getContentItemRefs())
            list.add(ec.getContentItem());

        // Collections.sort uses ContentItem's own ordering and is stable, so items that compare as
        // equal keep their query order.
        Collections.sort(list);

        return list;
    }
    
    /**
     * Returns the categories that are associated with this event, sorted by display order
     */
    public List<EventCategory> getSortedCategories()
    {
        List<EventCategory> list = new ArrayList<EventCategory>();

        for(EventCategoryAssignment eca : getCategoryRefs())
            list.add(eca.getEventCategory());

        Collections.sort(list);

        return list;
    }

    /**
     * Returns the first non-empty image set for this event, sorted by display order. Returns null
     * if there is no image set.
     */
    public ContentItem getPrimaryImageSet()
    {
        ContentItem imageSet = null;

        List<ContentItem> sortedItems = getSortedContentItems();

        // The scan keeps the first item in content order whose type is "image" and which has at
        // least one image. Every other item resets imageSet to null, so if nothing matches, null
        // is returned rather than the last item looked at. getType() must not be null, or equals()
        // throws.
        for(int i = 0; i < sortedItems.size(); i++)
        {
            imageSet = sortedItems.get(i);
            if(imageSet.getType().equals(ContentItem.TYPE_IMAGE) && imageSet.getImages().size() > 0)
                break;
            else
                imageSet = null;
        }

        return imageSet;
    }

    /**
     * Returns the first image in the primary image set for this event. Returns null if there is no
     * image set or the image set is empty.
     */
    public Image getPrimaryImage()
    {
        Image image = null;

        ContentItem imageSet = getPrimaryImageSet();

        if(imageSet != null)
        {
            // Only the first element of getSortedImages() is used. An image set found by
            // getPrimaryImageSet can still yield null here if getSortedImages() comes back empty.
            List<Image> images = imageSet.getSortedImages();
            if(images.size() > 0)
                image = images.get(0);
        }

        return image;
    }

    /**
     * Returns the start date as a calendar built by ScheduleDay.makeCalendar().
     */
    public Calendar getStartCalendarDate()
    {
        return ScheduleDay.makeCalendar(getStartDate());
    }

    /**
     * Returns the end date as a calendar built by ScheduleDay.makeCalendar().
     */
    public Calendar getEndCalendarDate()
    {
        return ScheduleDay.makeCalendar(getEndDate());
    }

    @Override
    public String getBrowseIconAssetFileName()
    {
        Image image = getPrimaryImage();
        // This is null when the event has no non-empty image set.
        return image == null ? null : image.getThumbnailFileName();
    }

    @Override
    public Integer getBrowseIconResourceId()
    {
        return R.drawable.thumb_schedule;
    }

    @Override
    public String getIconAssetFileName()
    {
        return getBrowseIconAssetFileName();
    }

    @Override
    public String getIconFileName()
    {
        // Returns the drawable resource id written as a decimal string, not a file name.
        return String.valueOf(getBrowseIconResourceId());
    }

    @Override
    public String getSearchableText()
    {
        StringBuilder text = new StringBuilder();
        // StringBuilder appends a null name or null description as the text "null". Only content
        // items of type "text" add their body text, each separated by one space.
        text.append(getName()).append(" ");
        text.append(getDescriptionSearchText());
        List<ContentItem> items = getSortedContentItems();
        for(ContentItem item : items)
            if(item.getType().equals(ContentItem.TYPE_TEXT))
                text.append(" ").append(item.getBodySearchText());
        return text.toString();
    }

    @Override
    public String getSearchLinkUrl()
    {
        return UriResolver.getUriForEventId(getId()).toString();
    }
    // KEEP METHODS END

}
