/*
 * Maps one attraction row to an entity bound to a persistence session. It holds plain columns,
 * foreign keys to a grouping, address, location and organiser, and three lists of join rows for
 * tags, categories and content items. Related objects load lazily through the DaoSession passed to
 * __setDaoSession, so every relation getter and the delete, update and refresh calls need that
 * session first. setValues fills the columns from a JSON object. The other methods build display
 * and search data from the relation getters: sorted content and categories, a primary image,
 * browse icons, searchable text and a link.
 */
package com.welledex.pakofesta.model;

import com.welledex.pakofesta.R;
import com.welledex.pakofesta.UriResolver;
import com.welledex.pakofesta.dao.AddressDao;
import com.welledex.pakofesta.dao.AttractionCategoryAssignmentDao;
import com.welledex.pakofesta.dao.AttractionContentDao;
import com.welledex.pakofesta.dao.AttractionDao;
import com.welledex.pakofesta.dao.AttractionGroupingDao;
import com.welledex.pakofesta.dao.AttractionTagDao;
import com.welledex.pakofesta.dao.DaoSession;
import com.welledex.pakofesta.dao.LocationDao;
import com.welledex.pakofesta.dao.OrganiserDao;
import com.welledex.util.JSONTool;

import de.greenrobot.dao.DaoException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * Natural ordering is ascending displayOrder, so Collections.sort on a list of attractions puts
 * lower values first.
 */
public class Attraction extends Model implements Comparable<Attraction> {
    // Name of the grouping that holds activities
    public static final String ACTIVITY_GROUPING_NAME = "Activities";

    private String name;

    private String sortKey;

    private String descriptionHtml;

    private String descriptionSearchText;

    private Boolean isUnlisted;

    private Integer displayOrder;

    /**
     * Foreign keys; each to-one getter compares its key with the matching __resolvedKey field to
     * decide whether its cached object is still current.
     */
    private Long groupingId;
    private Long addressId;
    private Long locationId;
    private Long organiserId;
    private Long id;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient AttractionDao myDao;

    private AttractionGrouping attractionGrouping;
    /**
     * Key that attractionGrouping was loaded or set for; null means nothing is resolved yet, so
     * the next getAttractionGrouping call goes to the DAO.
     */
    private Long attractionGrouping__resolvedKey;

    private Address address;
    private Long address__resolvedKey;

    private Location location;
    private Long location__resolvedKey;

    private Organiser organiser;
    private Long organiser__resolvedKey;

    /**
     * Cached to-many lists; each stays null until its getter first queries it, and becomes null
     * again after the matching reset method.
     */
    private List<AttractionTag> tags;
    private List<AttractionCategoryAssignment> categoryRefs;
    private List<AttractionContent> contentItemRefs;

    public Attraction() {
    }

    public Attraction(Long id) {
        this.id = id;
    }

    /**
     * Full constructor taking every persisted column; no relation is resolved here, so the
     * relation getters still need a session.
     */
    public Attraction(Long id, String name, String sortKey, String descriptionHtml, String descriptionSearchText, Boolean isUnlisted, Integer displayOrder, Long groupingId, Long addressId, Long locationId, Long organiserId) {
        this.id = id;
        this.name = name;
        this.sortKey = sortKey;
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
        // myDao follows the session: passing null detaches the entity, after which delete, update
        // and refresh throw DaoException.
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getAttractionDao() : null;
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
    public AttractionGrouping getAttractionGrouping() {
        // The cache is reused only while the key it was resolved for equals the current
        // groupingId; after setGroupingId(5) on an entity resolved for 3, the next call loads
        // grouping 5. A null groupingId leaves the resolved key null, so each call goes back to
        // the DAO.
        Long __key = this.groupingId;
        if(attractionGrouping__resolvedKey == null || !attractionGrouping__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            AttractionGroupingDao targetDao = daoSession.getAttractionGroupingDao();
            // The load runs outside the lock; only the two cache fields are written under it, so
            // readers see an object and its key as a pair.
            AttractionGrouping attractionGroupingNew = targetDao.load(__key);
            synchronized (this) {
                attractionGrouping = attractionGroupingNew;
                attractionGrouping__resolvedKey = __key;
            }
        }
        return attractionGrouping;
    }

    /**
     * Updates the object, foreign key and resolved key together, so the next getter returns this
     * object without a DAO load; if the object has no id yet, the resolved key is null and the
     * next get loads again.
     */
    public void setAttractionGrouping(AttractionGrouping attractionGrouping) {
        synchronized (this) {
            this.attractionGrouping = attractionGrouping;
            groupingId = attractionGrouping == null ? null : attractionGrouping.getId();
            attractionGrouping__resolvedKey = groupingId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Address getAddress() {
        // Same caching rule as getAttractionGrouping, keyed on addressId.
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

    /**
     * Keeps addressId and the cache in step, as setAttractionGrouping does.
     */
    public void setAddress(Address address) {
        synchronized (this) {
            this.address = address;
            addressId = address == null ? null : address.getId();
            address__resolvedKey = addressId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Location getLocation() {
        // Same caching rule as getAttractionGrouping, keyed on locationId.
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
        // Same caching rule as getAttractionGrouping, keyed on organiserId.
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
    public List<AttractionTag> getTags() {
        // The query runs on this attraction's id outside the lock; the second null check inside
        // keeps the first stored list if two threads load at once, and later callers get that same
        // list object.
        if (tags == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            AttractionTagDao targetDao = daoSession.getAttractionTagDao();
            List<AttractionTag> tagsNew = targetDao._queryAttraction_Tags(id);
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
        // Only clears the cache; the next getTags call runs the query again, which is needed after
        // tag rows are inserted or deleted elsewhere.
        tags = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<AttractionCategoryAssignment> getCategoryRefs() {
        // Same load-once rule as getTags; getCategories, getSortedCategories and
        // getBrowseIconAssetFileName all read through this list.
        if (categoryRefs == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            AttractionCategoryAssignmentDao targetDao = daoSession.getAttractionCategoryAssignmentDao();
            List<AttractionCategoryAssignment> categoryRefsNew = targetDao._queryAttraction_CategoryRefs(id);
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
    public List<AttractionContent> getContentItemRefs() {
        // Same load-once rule as getTags; the sorted content, primary image and searchable text
        // methods all read through this list.
        if (contentItemRefs == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            AttractionContentDao targetDao = daoSession.getAttractionContentDao();
            List<AttractionContent> contentItemRefsNew = targetDao._queryAttraction_ContentItemRefs(id);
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

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    @Override
    public void delete() {
        // Requires __setDaoSession with a non-null session first; a detached entity throws instead
        // of touching the database, and update and refresh below apply the same check.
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
        // Reloads the columns from the database into this object, overwriting changes made through
        // the setters that were not yet saved.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.refresh(this);
    }

    @Override
    public void setValues(JSONObject values) {
        // Only keys present in values are applied, so a partial JSON object updates just those
        // fields and leaves the rest unchanged.
        if (values.has("id")) {
            setId(JSONTool.getLongValue(values, "id"));
        }
        if (values.has("name")) {
            setName(JSONTool.getStringValue(values, "name"));
        }
        if (values.has("sortKey")) {
            setSortKey(JSONTool.getStringValue(values, "sortKey"));
        }
        if (values.has("descriptionHtml")) {
            setDescriptionHtml(JSONTool.getStringValue(values, "descriptionHtml"));
        }
        if (values.has("descriptionSearchText")) {
            setDescriptionSearchText(JSONTool.getStringValue(values, "descriptionSearchText"));
        }
        if (values.has("isUnlisted")) {
            setIsUnlisted(JSONTool.getBooleanValue(values, "isUnlisted"));
        }
        if (values.has("displayOrder")) {
            setDisplayOrder(JSONTool.getIntegerValue(values, "displayOrder"));
        }
        if (values.has("groupingId")) {
            // Setting a foreign key does not clear the cached object, but the matching getter sees
            // the changed key and reloads on its next call.
            setGroupingId(JSONTool.getLongValue(values, "groupingId"));
        }
        if (values.has("addressId")) {
            setAddressId(JSONTool.getLongValue(values, "addressId"));
        }
        if (values.has("locationId")) {
            setLocationId(JSONTool.getLongValue(values, "locationId"));
        }
        if (values.has("organiserId")) {
            setOrganiserId(JSONTool.getLongValue(values, "organiserId"));
        }
    }

    @Override
    public List<ModelCategoryInterface> getCategories() {
        // One entry per assignment, in the order the query returned them and unsorted; each
        // category is resolved through the assignment's own cache.
        List<ModelCategoryInterface> list = new ArrayList<>();
        for (AttractionCategoryAssignment assignment : getCategoryRefs()) {
            list.add(assignment.getAttractionCategory());
        }
        return list;
    }

    @Override
    public ModelGroupingInterface getGrouping() {
        return getAttractionGrouping();
    }

    @Override
    public String toString() {
        return getName();
    }

    @Override
    public int compareTo(Attraction another) {
        // Ascending display order; a missing one counts as 0.
        return displayOrderOf(getDisplayOrder()) - displayOrderOf(another.getDisplayOrder());
    }

    /**
     * Resolves each join row to its content item and sorts with the content item's own ordering;
     * each call builds a new list, so sorting does not reorder the cached join rows.
     */
    public List<ContentItem> getSortedContentItems() {
        List<ContentItem> list = new ArrayList<>();
        for (AttractionContent ac : getContentItemRefs()) {
            list.add(ac.getContentItem());
        }
        Collections.sort(list);

        return list;
    }

    public List<AttractionCategory> getSortedCategories() {
        List<AttractionCategory> list = new ArrayList<>();
        for (AttractionCategoryAssignment assignment : getCategoryRefs()) {
            list.add(assignment.getAttractionCategory());
        }
        Collections.sort(list);

        return list;
    }

    /**
     * Walks content items in sorted order and returns the first of image type with at least one
     * image, or null if none qualifies; an image item with an empty image list is skipped.
     */
    public ContentItem getPrimaryImageSet() {
        ContentItem item;
        List<ContentItem> items = getSortedContentItems();
        for (int i=0; i<items.size(); i++) {
            item = items.get(i);
            if (item.getType().equals(ContentItem.TYPE_IMAGE)
                    && item.getImages().size()>0) {
                return item;
            }
        }
        return null;
    }

    public Image getPrimaryImage() {
        ContentItem item = getPrimaryImageSet();
        if (item != null) {
            // Images within the chosen set are sorted by their own ordering and the first is
            // taken, so the primary image is the first image of the first qualifying set.
            List<Image> images = item.getSortedImages();
            if (images.size()>0) {
                return images.get(0);
            }
        }
        return null;
    }

    @Override
    public String getBrowseIconAssetFileName() {
        AttractionCategory cat;

        // In the case of non-activity attractions, check the categories
        if (!isActivity() && getCategoryRefs().size()>0) {
            // Only the first sorted category is checked; if it has no icon file the method falls
            // through to the image even when later categories have one. Example: categories with
            // display orders 2 and 1 give the icon of the order-1 category.
            cat = getSortedCategories().get(0);
            if (cat.getIconImageFileName() != null) {
                return cat.getIconImageFileName();
            }
        }

        // If that didn't work, try to get an image of the attraction
        Image img = getPrimaryImage();
        if (img != null) {
            return img.getThumbnailFileName();
        }

        return null;
    }

    @Override
    public Integer getBrowseIconResourceId() {
        // Chooses between two bundled drawables by grouping name alone, unlike the asset file
        // name, which also looks at categories and images.
        if (isActivity()) {
            return R.drawable.thumb_activities;
        }
        else {
            return R.drawable.thumb_stalls;
        }
    }

    @Override
    public String getIconAssetFileName() {
        return getBrowseIconAssetFileName();
    }

    @Override
    public String getIconFileName() {
        // Returns the drawable resource id as decimal text, not a file name from assets.
        return String.valueOf(getBrowseIconResourceId());
    }

    @Override
    public String getSearchableText() {
        // Joins the name, the description search text and the body search text of each text-type
        // content item with single spaces, in sorted content order.
        String text = getName() + " " + getDescriptionSearchText();

        for (ContentItem item : getSortedContentItems()) {
            if (item.getType().equals(ContentItem.TYPE_TEXT)) {
                text += " " + item.getBodySearchText();
            }
        }

        return text;
    }

    @Override
    public String getSearchLinkUrl() {
        // Builds the link from the id alone through UriResolver.
        return UriResolver.getUriForAttractionId(getId()).toString();
    }

    public boolean isActivity() {
        // True only when a grouping resolves and its name equals ACTIVITY_GROUPING_NAME exactly;
        // no grouping means not an activity. The second getGrouping call reuses the cached
        // grouping when groupingId is non-null and unchanged.
        return getGrouping() != null && getGrouping().getName().equals(ACTIVITY_GROUPING_NAME);
    }

}
