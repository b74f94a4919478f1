package com.welledex.pakofesta.model;

import com.welledex.pakofesta.R;
import com.welledex.pakofesta.UriResolver;
import com.welledex.pakofesta.dao.AttractionDao;
import com.welledex.pakofesta.dao.DaoSession;
import com.welledex.pakofesta.dao.EventDao;
import com.welledex.pakofesta.dao.OrganiserCategoryAssignmentDao;
import com.welledex.pakofesta.dao.OrganiserContentDao;
import com.welledex.pakofesta.dao.OrganiserDao;
import com.welledex.pakofesta.dao.OrganiserGroupingDao;
import com.welledex.pakofesta.dao.OrganiserTagDao;
import com.welledex.pakofesta.dao.SessionDao;
import com.welledex.util.JSONTool;

import de.greenrobot.dao.DaoException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * Organisers may be grouped into various spheres. Each organiser may have multiple
 * ContentItems, and multiple attractions, events and sessions. They are categorised via
 * assignment to multiple categories, and may have various tags assigned to them.
 */
public class Organiser extends Model implements Comparable<Organiser> {
	
	/**
	 * Matched exactly and case-sensitively against category names in isInParade, so a category
	 * whose name differs in any character is never treated as the parade category.
	 */
	public static final String PARADE_PARTICIPANT_CATEGORY_NAME = "Parade Participant";

    private Long id;
    /** Name. */
    private String name;

    /** Key used to sort this organiser. */
    private String sortKey;

    /** Descriptive text in HTML. */
    private String descriptionHtml;

    /** Plain text version of descriptionHtml, used for searching. */
    private String descriptionSearchText;

    /** Whether this organiser is unlisted. */
    private Boolean isUnlisted;

    /**
     * the order in which this organiser should be sorted when displayed.
     */
    private Integer displayOrder;

    /** Grouping this organiser belongs to. */
    private Long groupingId;

    /**
     * Null until __setDaoSession attaches this entity. Every lazy getter throws DaoException while
     * it is null. Being transient, it is left out of Java serialization.
     */
    private transient DaoSession daoSession;

    /**
     * Used for active entity operations.
     */
    private transient OrganiserDao myDao;

    private OrganiserGrouping organiserGrouping;
    /**
     * The groupingId for which organiserGrouping was last loaded or set. When it no longer equals
     * groupingId, the cached grouping is stale and getOrganiserGrouping reloads it.
     */
    private Long organiserGrouping__resolvedKey;

    /**
     * To-many lists stay null until first requested, then stay cached until the matching reset
     * call. Changes made through the DAOs are not seen before that.
     */
    private List<OrganiserTag> tags;

    private List<OrganiserCategoryAssignment> categoryRefs;

    private List<OrganiserContent> contentItemRefs;

    private List<Attraction> attractions;
    
    private List<Event> events;
    
    private List<Session> sessions;

    public Organiser() {
    }

    public Organiser(Long id) {
        this.id = id;
    }

    public Organiser(Long id, String name, String sortKey, String descriptionHtml,
            String descriptionSearchText, Boolean isUnlisted, Integer displayOrder, Long groupingId) {
        this.id = id;
        this.name = name;
        this.sortKey = sortKey;
        this.descriptionHtml = descriptionHtml;
        this.descriptionSearchText = descriptionSearchText;
        this.isUnlisted = isUnlisted;
        this.displayOrder = displayOrder;
        this.groupingId = groupingId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getOrganiserDao() : null;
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

    @Override
    public String getSortKey() {
        return sortKey;
    }

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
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

    public void setOrganiserGrouping(OrganiserGrouping organiserGrouping) {
            // Object, foreign key and resolved key are updated together under the lock, so a
            // concurrent getter never sees a grouping paired with another id. Passing null clears
            // groupingId.
            synchronized (this) {
            this.organiserGrouping = organiserGrouping;
            groupingId = organiserGrouping == null ? null : organiserGrouping.getId();
            organiserGrouping__resolvedKey = groupingId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public OrganiserGrouping getOrganiserGrouping() {
        Long __key = this.groupingId;
        // A null groupingId never counts as resolved, so an organiser without a grouping queries
        // the DAO on every call.
        if (organiserGrouping__resolvedKey == null || !organiserGrouping__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            OrganiserGroupingDao targetDao = daoSession.getOrganiserGroupingDao();
            // Loaded outside the lock. Two threads may both load, and the last one into the block
            // wins, with the same key either way.
            OrganiserGrouping organiserGroupingNew = targetDao.load(__key);
            synchronized (this) {
                organiserGrouping = organiserGroupingNew;
            	organiserGrouping__resolvedKey = __key;
            }
        }
        return organiserGrouping;
    }

    public List<OrganiserTag> getTags() {
        // Checked once without the lock and again inside it. The query runs unlocked, and only the
        // first list stored is kept, so every later caller gets that same list instance.
        if (tags == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            OrganiserTagDao targetDao = daoSession.getOrganiserTagDao();
            // Queried by the current id. Changing the id later does not reset lists already
            // cached.
            List<OrganiserTag> tagsNew = targetDao._queryOrganiser_Tags(id);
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
     * Set of categories that the organiser is a member of.
     * Same as getCategories from Model.
     */
    public List<OrganiserCategoryAssignment> getCategoryRefs() {
        if (categoryRefs == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            OrganiserCategoryAssignmentDao targetDao = daoSession.getOrganiserCategoryAssignmentDao();
            List<OrganiserCategoryAssignment> categoryRefsNew = targetDao._queryOrganiser_CategoryRefs(id);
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

    public List<OrganiserContent> getContentItemRefs() {
        if (contentItemRefs == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            OrganiserContentDao targetDao = daoSession.getOrganiserContentDao();
            List<OrganiserContent> contentItemRefsNew = targetDao._queryOrganiser_ContentItemRefs(id);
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

    public List<Attraction> getAttractions() {
        if (attractions == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            AttractionDao targetDao = daoSession.getAttractionDao();
            List<Attraction> attractionsNew = targetDao._queryOrganiser_Attractions(id);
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

    public List<Event> getEvents() {
    	if (events == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
    		EventDao targetDao = daoSession.getEventDao();
    		List<Event> eventsNew = targetDao._queryOrganiser_Events(id);
            synchronized (this) {
                if(events == null) {
                    events = eventsNew;
                }
            }
        }
    	return events;
    }
    
    public synchronized void resetEvents() {
    	events = null;
    }
    
    public List<Session> getSessions() {
    	if (sessions == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
    		SessionDao targetDao = daoSession.getSessionDao();
    		List<Session> sessionsNew = targetDao._queryOrganiser_Sessions(id);
            synchronized (this) {
                if(sessions == null) {
                    sessions = sessionsNew;
                }
            }
        }
    	return sessions;
    }
    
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

    // KEEP METHODS - put your custom methods here
    /* (non-Javadoc)
     * @see com.welledex.pakofesta.model.Model#setValues(org.json.JSONObject)
     */
    @Override
    public void setValues(JSONObject values) {
        // Only keys present in the JSON are written, and absent keys keep their current values.
        // Cached relations are not reset here, though a changed groupingId makes the grouping
        // reload on next access.
        if (values.has("id"))
            this.setId(JSONTool.getLongValue(values, "id"));
        if (values.has("name"))
            this.setName(JSONTool.getStringValue(values, "name"));
        if (values.has("sortKey"))
            this.setSortKey(JSONTool.getStringValue(values, "sortKey"));
        if (values.has("isUnlisted"))
            this.setIsUnlisted(JSONTool.getBooleanValue(values, "isUnlisted"));
        if (values.has("descriptionHtml"))
            this.setDescriptionHtml(JSONTool.getStringValue(values, "descriptionHtml"));
        if (values.has("descriptionSearchText"))
            this.setDescriptionSearchText(JSONTool.getStringValue(values, "descriptionSearchText"));
        if (values.has("displayOrder"))
            this.setDisplayOrder(JSONTool.getIntegerValue(values, "displayOrder"));
        if (values.has("groupingId"))
            this.setGroupingId(JSONTool.getLongValue(values, "groupingId"));

    }

    /* (non-Javadoc)
     * @see com.welledex.pakofesta.model.Model#getCategories()
     */
    @Override
    public List<ModelCategoryInterface> getCategories() {
        List<ModelCategoryInterface> list = new ArrayList<ModelCategoryInterface>();
        // Each assignment resolves its own category, which can mean one load per assignment on
        // first access.
        for (OrganiserCategoryAssignment relation : getCategoryRefs())
            list.add(relation.getOrganiserCategory());
        return list;
    }

    /* (non-Javadoc)
     * @see com.welledex.pakofesta.model.Model#getGrouping()
     */
    @Override
    public ModelGroupingInterface getGrouping() {
        return getOrganiserGrouping();
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return getName();
    }

    /* (non-Javadoc)
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    @Override
    public int compareTo(Organiser another) {
        // Lower displayOrder sorts first: 3 against 5 gives -2. A missing displayOrder counts as 0.
        return displayOrderOf(this.getDisplayOrder()) - displayOrderOf(another.getDisplayOrder());
    }

    /**
     * Retrieves the content items associated with this organiser, in order.
     * @return Sorted list of content items
     */
    public List<ContentItem> getSortedContentItems() {
        List<ContentItem> items = new ArrayList<ContentItem>();
        for (OrganiserContent assignment : getContentItemRefs())
            items.add(assignment.getContentItem());
        // Order comes from ContentItem's own compareTo. Collections.sort is stable, so equal items
        // keep their assignment order.
        Collections.<ContentItem>sort(items);
        return items;
    }

    /**
     * Retrieves the categories associated with this organiser, in order.
     * @return Sorted list of organiser categories
     */
    public List<OrganiserCategory> getSortedCategories() {
        List<OrganiserCategory> list = new ArrayList<OrganiserCategory>();
        for (OrganiserCategoryAssignment assignment : getCategoryRefs())
            list.add(assignment.getOrganiserCategory());
        Collections.<OrganiserCategory>sort(list);
        return list;
    }

    /**
     * Retrieves the first image set for this organiser.
     * @return An image set containing at least one image, or null.
     */
    public ContentItem getPrimaryImageSet() {
        // Empty image sets are skipped, so a returned set holds at least one image. A null type on
        // an item reached before a match throws.
        List<ContentItem> items = getSortedContentItems();
        for (int i = 0; i < items.size(); i++) {
            ContentItem item = items.get(i);
            if (item.getType().equals(ContentItem.TYPE_IMAGE) &&
                    item.getImages().size() > 0)
                return item;
        }
        return null;
    }

    /**
     * Retrieves the first image for this organiser.
     * @return The image. Returns null if there is no primary image set or it contains no images.
     */
    public Image getPrimaryImage() {
        ContentItem imageSet = getPrimaryImageSet();
        if (imageSet != null) {
            // Takes the first image in sorted order, not in storage order.
            List<Image> images = imageSet.getSortedImages();
            if (images.size() > 0)
                return images.get(0);
        }
        return null;
    }

    /**
     * @return File name of the asset icon for this organiser
     */
    @Override
    public String getIconAssetFileName() {
        Image image = getPrimaryImage();
        // Null when the organiser has no image set with images.
        return image != null ? image.getThumbnailFileName() : null;
    }

    /* (non-Javadoc)
     * @see com.welledex.pakofesta.model.Model#getIconFileName()
     */
    @Override
    public String getIconFileName() {
        // Returns the drawable resource id as a decimal string, the same for every organiser,
        // rather than a file path.
        return String.valueOf(R.drawable.thumb_organisers);
    }

    /* (non-Javadoc)
     * @see com.welledex.pakofesta.model.Model#getSearchableText()
     */
    @Override
    public String getSearchableText() {
        // String concatenation turns a null name or description into the text "null".
        String text = getName()+" "+getDescriptionSearchText();
        for (ContentItem item : getSortedContentItems()) {
            // Only text items add to the search text, each preceded by a space, in sorted content
            // item order.
            if (item.getType().equals(ContentItem.TYPE_TEXT))
                text += " "+item.getBodySearchText();
        }
        return text;
    }

    /* (non-Javadoc)
     * @see com.welledex.pakofesta.model.Model#getSearchLinkUrl()
     */
    @Override
    public String getSearchLinkUrl() {
        return UriResolver.getUriForOrganiserId(getId()).toString();
    }

    // KEEP METHODS END

	public boolean isInParade() {
		// True as soon as any category name equals the constant exactly. A category with a null
		// name throws.
		for (OrganiserCategory cat : getSortedCategories()) {
			if (cat.getName().equals(PARADE_PARTICIPANT_CATEGORY_NAME))
				return true;
		}
		return false;
	}

}
