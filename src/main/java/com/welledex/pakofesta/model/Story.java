/*
 * Represents one persisted story with its text, sort key, unlisted flag, display order and foreign
 * keys to a grouping, a location and a primary content item. After __setDaoSession attaches a
 * DaoSession, the to-one getters load their target by key and cache it together with the key used.
 * The to-many getters query tags, category assignments and content assignments once and cache the
 * lists until reset. Higher-level methods build on those caches: categories and content items are
 * gathered from the assignment rows and sorted, the primary image is picked from the sorted
 * content, and search text joins the name, description and text-type content.
 */
package com.welledex.pakofesta.model;

import com.welledex.pakofesta.R;
import com.welledex.pakofesta.UriResolver;
import com.welledex.pakofesta.dao.ContentItemDao;
import com.welledex.pakofesta.dao.DaoSession;
import com.welledex.pakofesta.dao.LocationDao;
import com.welledex.pakofesta.dao.StoryCategoryAssignmentDao;
import com.welledex.pakofesta.dao.StoryContentDao;
import com.welledex.pakofesta.dao.StoryDao;
import com.welledex.pakofesta.dao.StoryGroupingDao;
import com.welledex.pakofesta.dao.StoryTagDao;
import com.welledex.util.JSONTool;

import de.greenrobot.dao.DaoException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class Story extends Model implements Comparable<Story> {

    private Long id;
    private String name;
    private String sortKey;
    private String descriptionHtml;
    private String descriptionSearchText;
    private Boolean isUnlisted;
    private Integer displayOrder;
    private Long groupingId;
    private Long locationId;
    /**
     * The three id fields above are the foreign keys; each to-one getter compares its key with the
     * matching __resolvedKey field to decide whether its cached object is stale.
     */
    private Long primaryContentItemId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient StoryDao myDao;

    private StoryGrouping storyGrouping;
    /**
     * Key that storyGrouping was loaded for; null means nothing cached yet. The location and
     * primary content item pairs below follow the same pattern.
     */
    private Long storyGrouping__resolvedKey;

    private Location location;
    private Long location__resolvedKey;

    private ContentItem primaryContentItem;
    private Long primaryContentItem__resolvedKey;

    /**
     * Cached to-many lists; null means not loaded yet or reset. getCategories and
     * getSortedCategories both read categoryRefs, and getSortedContentItems reads contentItemRefs,
     * so the reset calls affect them too.
     */
    private List<StoryTag> tags;

    private List<StoryCategoryAssignment> categoryRefs;

    private List<StoryContent> contentItemRefs;

    public Story() {
    }

    public Story(Long id) {
        this.id = id;
    }

    public Story(Long id, String name, String sortKey, String descriptionHtml, String descriptionSearchText, Boolean isUnlisted, Integer displayOrder, Long groupingId, Long locationId, Long primaryContentItemId) {
        this.id = id;
        this.name = name;
        this.sortKey = sortKey;
        this.descriptionHtml = descriptionHtml;
        this.descriptionSearchText = descriptionSearchText;
        this.isUnlisted = isUnlisted;
        this.displayOrder = displayOrder;
        this.groupingId = groupingId;
        this.locationId = locationId;
        this.primaryContentItemId = primaryContentItemId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session also clears myDao, so relation getters and the active operations throw
        // DaoException from then on.
        myDao = daoSession != null ? daoSession.getStoryDao() : null;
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

    public Long getLocationId() {
        return locationId;
    }

    public void setLocationId(Long locationId) {
        this.locationId = locationId;
    }

    public Long getPrimaryContentItemId() {
        return primaryContentItemId;
    }

    public void setPrimaryContentItemId(Long primaryContentItemId) {
        this.primaryContentItemId = primaryContentItemId;
    }

    /** To-one relationship, resolved on first access. */
    public StoryGrouping getStoryGrouping() {
        Long __key = this.groupingId;
        // Reloads when nothing was cached or groupingId changed since the last load; for example,
        // after setGroupingId(7) replaces a cached key of 3. When groupingId is null, the resolved
        // key is stored as null too, so every call repeats the lookup.
        if (storyGrouping__resolvedKey == null || !storyGrouping__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            StoryGroupingDao targetDao = daoSession.getStoryGroupingDao();
            StoryGrouping storyGroupingNew = targetDao.load(__key);
            synchronized (this) {
                storyGrouping = storyGroupingNew;
            	storyGrouping__resolvedKey = __key;
            }
        }
        return storyGrouping;
    }

    public void setStoryGrouping(StoryGrouping storyGrouping) {
        synchronized (this) {
            this.storyGrouping = storyGrouping;
            // Keeps the foreign key and the resolved key in step with the object given, so the
            // next getStoryGrouping returns it without a lookup. Passing null clears the key, and
            // the next getter call then runs the lookup again. Nothing is saved until update runs.
            groupingId = storyGrouping == null ? null : storyGrouping.getId();
            storyGrouping__resolvedKey = groupingId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Location getLocation() {
        Long __key = this.locationId;
        // Same staleness check as getStoryGrouping, keyed on locationId.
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
            // As in setStoryGrouping, locationId and location__resolvedKey both take the given
            // location's id, or null.
            locationId = location == null ? null : location.getId();
            location__resolvedKey = locationId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public ContentItem getPrimaryContentItem() {
        Long __key = this.primaryContentItemId;
        // Same staleness check as getStoryGrouping, keyed on primaryContentItemId.
        if (primaryContentItem__resolvedKey == null || !primaryContentItem__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ContentItemDao targetDao = daoSession.getContentItemDao();
            ContentItem primaryContentItemNew = targetDao.load(__key);
            synchronized (this) {
                primaryContentItem = primaryContentItemNew;
            	primaryContentItem__resolvedKey = __key;
            }
        }
        return primaryContentItem;
    }

    public void setPrimaryContentItem(ContentItem primaryContentItem) {
        synchronized (this) {
            this.primaryContentItem = primaryContentItem;
            // Ties primaryContentItemId and its resolved key to the given item, so the next getter
            // call skips the lookup.
            primaryContentItemId = primaryContentItem == null ? null : primaryContentItem.getId();
            primaryContentItem__resolvedKey = primaryContentItemId;
        }
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<StoryTag> getTags() {
        if (tags == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            StoryTagDao targetDao = daoSession.getStoryTagDao();
            // Queried outside the lock; if two threads race, the re-check keeps the first list
            // stored, so callers share one list instance.
            List<StoryTag> tagsNew = targetDao._queryStory_Tags(id);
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
    public List<StoryCategoryAssignment> getCategoryRefs() {
        if (categoryRefs == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            StoryCategoryAssignmentDao targetDao = daoSession.getStoryCategoryAssignmentDao();
            // Same lazy pattern as getTags, querying the assignment rows by this story's id.
            List<StoryCategoryAssignment> categoryRefsNew = targetDao._queryStory_CategoryRefs(id);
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
    public List<StoryContent> getContentItemRefs() {
        if (contentItemRefs == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            StoryContentDao targetDao = daoSession.getStoryContentDao();
            // Same lazy pattern as getTags; getSortedContentItems and the image and search helpers
            // all read this cached list.
            List<StoryContent> contentItemRefsNew = targetDao._queryStory_ContentItemRefs(id);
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
        // Reloads this entity's columns through the DAO. Cached lists and to-one objects are not
        // reset here, though a changed foreign key makes the matching to-one getter reload on its
        // next call.
        myDao.refresh(this);
    }

    /**
     * Only keys present in values are applied. Setting groupingId, locationId or
     * primaryContentItemId this way changes the key, so the matching to-one getter reloads on its
     * next call. Cached to-many lists are left as they are, even if id changes.
     */
    @Override
    public void setValues(JSONObject values)
    {
        if(values.has("id"))
            setId(JSONTool.getLongValue(values, "id"));
        if(values.has("name"))
            setName(JSONTool.getStringValue(values, "name"));
        if(values.has("sortKey"))
            setSortKey(JSONTool.getStringValue(values, "sortKey"));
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
        if(values.has("locationId"))
            setLocationId(JSONTool.getLongValue(values, "locationId"));
        if(values.has("primaryContentItemId"))
            setPrimaryContentItemId(JSONTool.getLongValue(values, "primaryContentItemId"));
    }

    /**
     * Maps each cached assignment to its category in query order; unlike getSortedCategories, no
     * sort is applied.
     */
    @Override
    public List<ModelCategoryInterface> getCategories()
    {
        List<ModelCategoryInterface> result = new ArrayList<ModelCategoryInterface>();
        Iterator<StoryCategoryAssignment> it = getCategoryRefs().iterator();
        while(it.hasNext())
        {
            result.add(it.next().getStoryCategory());
        }
        return result;
    }

    @Override
    public ModelGroupingInterface getGrouping() {
        // Exposes the story grouping through the interface type, with the same lazy loading,
        // caching and detached-session exception as getStoryGrouping.
        return getStoryGrouping();
    }

    @Override
    public String toString() {
        return getName();
    }



    @Override
    public int compareTo(Story another) {
        // A missing displayOrder counts as 0. Lower values sort first; for example, 2 against 5
        // gives -3.
        return displayOrderOf(getDisplayOrder()) - displayOrderOf(another.getDisplayOrder());
    }

    /**
     * Builds a fresh list on each call from the cached assignments, so sorting never reorders
     * contentItemRefs itself; the order comes from ContentItem's own compareTo.
     */
    public List<ContentItem> getSortedContentItems()
    {
        List<ContentItem> result = new ArrayList<ContentItem>();
        for(StoryContent assignment : getContentItemRefs())
        {
            result.add(assignment.getContentItem());
        }
        Collections.sort(result);
        return result;
    }

    /**
     * Same approach as getSortedContentItems, ordered by StoryCategory.compareTo, which ranks by
     * display order.
     */
    public List<StoryCategory> getSortedCategories()
    {
        List<StoryCategory> result = new ArrayList<StoryCategory>();
        for(StoryCategoryAssignment assignment : getCategoryRefs())
        {
            result.add(assignment.getStoryCategory());
        }
        Collections.sort(result);
        return result;
    }

    /**
     * Gets the first image set of the story that contains images
     */
    public ContentItem getPrimaryImageSet()
    {
        // Walks the sorted content, so when two image items both hold images, the one that sorts
        // first wins. Image items with an empty image list are skipped, and null comes back if
        // none qualifies.
        List<ContentItem> items = getSortedContentItems();
        for(int i=0; i<items.size(); i++)
        {
            ContentItem item = items.get(i);
            if(item.getType().equals(ContentItem.TYPE_IMAGE) && item.getImages().size() > 0)
                return item;
        }
        return null;
    }

    /**
     * Gets the first image of the story
     */
    public Image getPrimaryImage()
    {
        // Returns the first image of the primary image set after sorting, or null when there is no
        // such set or its sorted list is empty.
        ContentItem imageSet = getPrimaryImageSet();
        if(imageSet != null) {
            List<Image> images = imageSet.getSortedImages();
            if (images.size() > 0)
                return images.get(0);
        }
        return null;
    }

    @Override
    public String getIconAssetFileName() {
        Image img = getPrimaryImage();
        // Null whenever getPrimaryImage finds no image.
        return img != null ? img.getThumbnailFileName() : null;
    }

    @Override
    public String getIconFileName() {
        // Returns the drawable resource id as a decimal string rather than a file name; it is the
        // same for every story.
        return String.valueOf(R.drawable.thumb_generic);
    }

    @Override
    public String getSearchableText() {
        // Only text-type items add their body search text; other types contribute nothing. Items
        // are appended in sorted content order, each after one space.
        String body = getName() + " " + getDescriptionSearchText();
        List<ContentItem> contentItems = getSortedContentItems();
        for(ContentItem ci : contentItems)
        {
            if(ci.getType().equals(ContentItem.TYPE_TEXT))
                body += " " + ci.getBodySearchText();
        }
        return body;
    }

    @Override
    public String getSearchLinkUrl() {
        // Builds the link from the story id via UriResolver and returns its string form.
        return UriResolver.getUriForStoryId(getId()).toString();
    }
}
