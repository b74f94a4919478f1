/*
 * Artist entity persisted through greenDAO, holding scalar columns plus foreign keys to a
 * grouping, a city and a genre. Once __setDaoSession attaches a session, the to-one getters load
 * their target by key and cache it, and the to-many getters query assignment rows once and keep
 * the list until the matching reset call. setValues patches the columns from a JSON object. The
 * Model overrides derive display data from these relations: categories, a primary image found
 * through sorted content items, searchable text and a link URI. Relation getters that need a query
 * throw DaoException when no session is attached.
 */
package com.welledex.pakofesta.model;

import com.welledex.pakofesta.R;
import com.welledex.pakofesta.UriResolver;
import com.welledex.pakofesta.dao.ArtistCategoryAssignmentDao;
import com.welledex.pakofesta.dao.ArtistContentDao;
import com.welledex.pakofesta.dao.ArtistDao;
import com.welledex.pakofesta.dao.ArtistGroupingDao;
import com.welledex.pakofesta.dao.ArtistSessionDao;
import com.welledex.pakofesta.dao.ArtistTagDao;
import com.welledex.pakofesta.dao.CityDao;
import com.welledex.pakofesta.dao.DaoSession;
import com.welledex.pakofesta.dao.GenreDao;
import com.welledex.util.JSONTool;

import de.greenrobot.dao.DaoException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class Artist extends Model implements Comparable<Artist> {

    private Long id;
    private String name;
    private String subtitle;
    private String sortKey;
    private Boolean isUnlisted;
    private String bioHtml;
    private String bioSearchText;
    private Integer displayOrder;
    private Long groupingId;
    private Long cityId;
    private Long genreId;

    /**
     * Cached to-one target and the foreign key it was loaded for; the getter reloads when this key
     * no longer equals groupingId. City and genre below use the same pairing.
     */
    private ArtistGrouping artistGrouping;
    private Long artistGrouping__resolvedKey;

    private City city;
    private Long city__resolvedKey;

    private Genre genre;
    private Long genre__resolvedKey;

    /**
     * To-many caches: null means not yet loaded (or reset), not empty.
     */
    private List<ArtistTag> tags;
    private List<ArtistCategoryAssignment> categoryRefs;
    private List<ArtistContent> contentItemRefs;
    private List<ArtistSession> sessionRefs;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient ArtistDao myDao;


    public Artist() {
    }

    public Artist(Long id) {
        this.id = id;
    }

    /**
     * Fills every column but attaches no session, so relation getters that must query, and delete,
     * update and refresh, throw until __setDaoSession runs.
     */
    public Artist(Long id, String name, String subtitle, String sortKey, Boolean isUnlisted, String bioHtml, String bioSearchText, Integer displayOrder, Long groupingId, Long cityId, Long genreId) {
        this.id = id;
        this.name = name;
        this.subtitle = subtitle;
        this.sortKey = sortKey;
        this.isUnlisted = isUnlisted;
        this.bioHtml = bioHtml;
        this.bioSearchText = bioSearchText;
        this.displayOrder = displayOrder;
        this.groupingId = groupingId;
        this.cityId = cityId;
        this.genreId = genreId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the entity: both fields become null, so persistence calls and any
        // relation load throw DaoException afterwards.
        myDao = daoSession != null ? daoSession.getArtistDao() : null;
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

    public Boolean getIsUnlisted() {
        return isUnlisted;
    }

    public void setIsUnlisted(Boolean isUnlisted) {
        this.isUnlisted = isUnlisted;
    }

    public String getBioHtml() {
        return bioHtml;
    }

    public void setBioHtml(String bioHtml) {
        this.bioHtml = bioHtml;
    }

    public String getBioSearchText() {
        return bioSearchText;
    }

    public void setBioSearchText(String bioSearchText) {
        this.bioSearchText = bioSearchText;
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

    /**
     * Changes only the key; the cached artistGrouping stays until getArtistGrouping sees that
     * artistGrouping__resolvedKey no longer matches and reloads.
     */
    public void setGroupingId(Long groupingId) {
        this.groupingId = groupingId;
    }

    public Long getCityId() {
        return cityId;
    }

    /**
     * As with setGroupingId, the city and genre caches are refreshed lazily on the next getter
     * call.
     */
    public void setCityId(Long cityId) {
        this.cityId = cityId;
    }

    public Long getGenreId() {
        return genreId;
    }

    public void setGenreId(Long genreId) {
        this.genreId = genreId;
    }
    
    public ArtistGrouping getArtistGrouping() {
        Long __key = this.groupingId;
        // Example: with groupingId 7 and resolved key 7 the cached object is returned without a
        // query; after setGroupingId(9) the keys differ and grouping 9 is loaded. A null
        // groupingId leaves the resolved key null, so each call goes back to the DAO.
        if (artistGrouping__resolvedKey == null || !artistGrouping__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ArtistGroupingDao targetDao = daoSession.getArtistGroupingDao();
            ArtistGrouping artistGroupingNew = targetDao.load(__key);
            // The load runs outside the lock; only the object and its key are written together
            // under it, so they are updated as one step.
            synchronized (this) {
                artistGrouping = artistGroupingNew;
            	artistGrouping__resolvedKey = __key;
            }
        }
        return artistGrouping;
    }

    public void setArtistGrouping(ArtistGrouping artistGrouping) {
        synchronized (this) {
            this.artistGrouping = artistGrouping;
            // The id is taken from the passed object and recorded as resolved, so the next
            // getArtistGrouping returns it without a query. Passing null clears the key, and
            // because the resolved key is then null, the next get queries the DAO again.
            groupingId = artistGrouping == null ? null : artistGrouping.getId();
            artistGrouping__resolvedKey = groupingId;
        }
    }

    public City getCity() {
        Long __key = this.cityId;
        // Same key-checked caching as getArtistGrouping, keyed by cityId.
        if (city__resolvedKey == null || !city__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            CityDao targetDao = daoSession.getCityDao();
            City cityNew = targetDao.load(__key);
            synchronized (this) {
                city = cityNew;
            	city__resolvedKey = __key;
            }
        }
        return city;
    }

    public void setCity(City city) {
        synchronized (this) {
            this.city = city;
            cityId = city == null ? null : city.getId();
            city__resolvedKey = cityId;
        }
    }

    public Genre getGenre() {
        Long __key = this.genreId;
        // Same key-checked caching as getArtistGrouping, keyed by genreId.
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

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<ArtistTag> getTags() {
        if (tags == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ArtistTagDao targetDao = daoSession.getArtistTagDao();
            // Queries by the id current at this moment; a later setId does not invalidate the
            // list, only resetTags does.
            List<ArtistTag> tagsNew = targetDao._queryArtist_Tags(id);
            synchronized (this) {
                // Re-checked under the lock: if another thread stored a list meanwhile, that one
                // is kept so all callers share one instance, and this query result is dropped.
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
    public List<ArtistCategoryAssignment> getCategoryRefs() {
        if (categoryRefs == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ArtistCategoryAssignmentDao targetDao = daoSession.getArtistCategoryAssignmentDao();
            // Same load-once pattern as getTags, for the category assignment rows of this artist's
            // id.
            List<ArtistCategoryAssignment> categoryRefsNew = targetDao._queryArtist_CategoryRefs(id);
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
    public List<ArtistContent> getContentItemRefs() {
        if (contentItemRefs == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ArtistContentDao targetDao = daoSession.getArtistContentDao();
            // Same load-once pattern as getTags, for the content assignment rows.
            List<ArtistContent> contentItemRefsNew = targetDao._queryArtist_ContentItemRefs(id);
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
    public List<ArtistSession> getSessionRefs() {
        if (sessionRefs == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ArtistSessionDao targetDao = daoSession.getArtistSessionDao();
            // Same load-once pattern as getTags, for the session assignment rows.
            List<ArtistSession> sessionRefsNew = targetDao._queryArtist_SessionRefs(id);
            synchronized (this) {
                if(sessionRefs == null) {
                    sessionRefs = sessionRefsNew;
                }
            }
        }
        return sessionRefs;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetSessionRefs() {
        sessionRefs = null;
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // myDao is set only by __setDaoSession, so an instance built with a constructor must be
        // attached before delete, update or refresh.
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

    @Override
    public void setValues(JSONObject values){
        // Only keys present in the JSON are applied; missing keys leave the current values
        // untouched, so a partial object patches rather than replaces. A new id does not reset the
        // cached to-many lists.
        if(values.has("id")){
            setId(JSONTool.getLongValue(values, "id"));
        }
        if(values.has("name")){
            setName(JSONTool.getStringValue(values, "name"));
        }
        if(values.has("subtitle")){
            setSubtitle(JSONTool.getStringValue(values, "subtitle"));
        }
        if(values.has("sortKey")){
            setSortKey(JSONTool.getStringValue(values, "sortKey"));
        }
        if(values.has("isUnlisted")){
            setIsUnlisted(JSONTool.getBooleanValue(values, "isUnlisted"));
        }
        if(values.has("bioHtml")){
            setBioHtml(JSONTool.getStringValue(values, "bioHtml"));
        }
        if(values.has("bioSearchText")){
            setBioSearchText(JSONTool.getStringValue(values, "bioSearchText"));
        }
        if(values.has("displayOrder")){
            setDisplayOrder(JSONTool.getIntegerValue(values, "displayOrder"));
        }
        // Foreign keys go through the plain setters, so cached to-one targets are reloaded on next
        // access through the key check.
        if(values.has("groupingId")){
            setGroupingId(JSONTool.getLongValue(values, "groupingId"));
        }
        if(values.has("cityId")){
            setCityId(JSONTool.getLongValue(values, "cityId"));
        }
        if(values.has("genreId")){
            setGenreId(JSONTool.getLongValue(values, "genreId"));
        }
    }

    /*===================== Non-persistent Versions ======================*/

    @Override
    public String getIconFileName() {
    	// Returns the decimal text of the thumb_artists drawable resource id rather than a file
    	// path.
    	return String.valueOf(R.drawable.thumb_artists);
    }
    
    @Override
    public List<ModelCategoryInterface> getCategories() {
    	List<ModelCategoryInterface> list = new ArrayList<ModelCategoryInterface>();
    	// Maps each assignment row, in query order, to its ArtistCategory; unlike
    	// getSortedCategories the result is left unsorted, and the first call needs an attached
    	// session.
    	for (ArtistCategoryAssignment assign : this.getCategoryRefs())
    		list.add(assign.getArtistCategory());
    	return list;
    }
    
    @Override
    public ModelGroupingInterface getGrouping() {
    	// Goes through the cached to-one getter, so it throws when detached and the key is not yet
    	// resolved.
    	return this.getArtistGrouping();
    }
    
    @Override
    public String toString() {
    	return this.getName();
    }
    
    @Override
    public int compareTo(Artist another) {
    	// Orders by the values displayOrderOf derives from each side's display order; a negative
    	// difference places this artist first. Names play no part, so artists with equal orders
    	// compare as 0.
    	return displayOrderOf(this.getDisplayOrder()) - displayOrderOf(another.getDisplayOrder());
    }
    
    public List<ContentItem> getSortedContentItems() {
    	// A new list is built on each call from the cached assignment rows and sorted by
    	// ContentItem's own ordering, which the image lookup below relies on.
    	List<ContentItem> items = new ArrayList<ContentItem>();
    	for (ArtistContent assign : this.getContentItemRefs())
    		items.add(assign.getContentItem());
    	Collections.sort(items);
    	return items;
    }
    
    public List<ArtistCategory> getSortedCategories() {
    	List<ArtistCategory> list = new ArrayList<ArtistCategory>();
    	for (ArtistCategoryAssignment assign : this.getCategoryRefs())
    		list.add(assign.getArtistCategory());
    	Collections.sort(list);
    	return list;
    }
    
    public ContentItem getPrimaryImageSet() {
    	List<ContentItem> items = this.getSortedContentItems();
    	// Returns the first item in sorted order whose type equals TYPE_IMAGE and that has at
    	// least one image; e.g. for sorted items [non-image item, image set with no images, image
    	// set with 3 images] the third is returned. Returns null when none qualify, including when
    	// the artist has no content.
    	for (int i = 0; i < items.size(); i++) {
    		ContentItem item = items.get(i);
    		if (item.getType().equals(ContentItem.TYPE_IMAGE) && item.getImages().size() > 0)
    			return item;
    	}
    	return null;
    }
    
    public Image getPrimaryImage() {
    	ContentItem imageSet = this.getPrimaryImageSet();
    	if (imageSet != null) {
    		// The first of the set's sorted images is the primary one; null when that list is
    		// empty or no image set was found.
    		List<Image> images = imageSet.getSortedImages();
    		return (images.size() > 0) ? images.get(0) : null;
    	}
    	return null;
    }
    
    @Override
    public String getIconAssetFileName() {
    	// Walks content assignments and images on each call; null when the artist has no primary
    	// image.
    	Image image = this.getPrimaryImage();
    	return (image != null) ? image.getThumbnailFileName() : null;
    }
    
    public String getSharingUrl() {
    	return null;
    }
    
    @Override
    public String getSearchableText() {
    	// Joins name and bioSearchText with one space; string concatenation renders a null part as
    	// the text "null".
    	return this.getName() + " " + this.getBioSearchText();
    }
    
    @Override
    public String getSearchLinkUrl() {
    	// The link is built from the artist id through UriResolver and returned in string form.
    	return UriResolver.getUriForArtistId(this.getId()).toString();
    }
}
