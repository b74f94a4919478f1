/*
 * Join row linking one attraction to one category by their two ids, with no key of its own in this
 * class. Each side is a lazily resolved to-one relation cached against the id it was loaded for,
 * so changing attractionId or categoryId makes the next getter reload. Attraction reads these rows
 * to list and sort its categories, and AttractionCategory reads them for its attractions. Both
 * need __setDaoSession called before any relation or DAO call.
 */
package com.welledex.pakofesta.model;

import com.welledex.pakofesta.dao.AttractionCategoryAssignmentDao;
import com.welledex.pakofesta.dao.AttractionCategoryDao;
import com.welledex.pakofesta.dao.AttractionDao;
import com.welledex.pakofesta.dao.DaoSession;

import de.greenrobot.dao.DaoException;

public class AttractionCategoryAssignment {

    /**
     * Together these two ids identify the link; neither is checked for null here.
     */
    private Long attractionId;
    private Long categoryId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient AttractionCategoryAssignmentDao myDao;

    private Attraction attraction;
    private Long attraction__resolvedKey;

    private AttractionCategory attractionCategory;
    private Long attractionCategory__resolvedKey;

    public AttractionCategoryAssignment() {
    }

    public AttractionCategoryAssignment(Long attractionId, Long categoryId) {
        this.attractionId = attractionId;
        this.categoryId = categoryId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getAttractionCategoryAssignmentDao() : null;
    }

    public Long getAttractionId() {
        return attractionId;
    }

    public void setAttractionId(Long attractionId) {
        this.attractionId = attractionId;
    }

    public Long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(Long categoryId) {
        this.categoryId = categoryId;
    }

    /** To-one relationship, resolved on first access. */
    public Attraction getAttraction() {
        // Reuses the cached attraction only while attraction__resolvedKey equals attractionId;
        // otherwise it loads by the current id. A null id keeps the resolved key null, so every
        // call loads again.
        Long __key = this.attractionId;
        if (attraction__resolvedKey == null || !attraction__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            AttractionDao targetDao = daoSession.getAttractionDao();
            Attraction attractionNew = targetDao.load(__key);
            synchronized (this) {
                attraction = attractionNew;
            	attraction__resolvedKey = __key;
            }
        }
        return attraction;
    }

    /**
     * Sets the object and the id in one locked step, so the next getAttraction returns this object
     * without a load.
     */
    public void setAttraction(Attraction attraction) {
        synchronized (this) {
            this.attraction = attraction;
            attractionId = attraction == null ? null : attraction.getId();
            attraction__resolvedKey = attractionId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public AttractionCategory getAttractionCategory() {
        // Same rule for the category side; Attraction.getCategories and getSortedCategories call
        // this once per row.
        Long __key = this.categoryId;
        if (attractionCategory__resolvedKey == null || !attractionCategory__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            AttractionCategoryDao targetDao = daoSession.getAttractionCategoryDao();
            AttractionCategory attractionCategoryNew = targetDao.load(__key);
            synchronized (this) {
                attractionCategory = attractionCategoryNew;
            	attractionCategory__resolvedKey = __key;
            }
        }
        return attractionCategory;
    }

    /**
     * Keeps categoryId and the cache in step, as setAttraction does for the attraction side.
     */
    public void setAttractionCategory(AttractionCategory attractionCategory) {
        synchronized (this) {
            this.attractionCategory = attractionCategory;
            categoryId = attractionCategory == null ? null : attractionCategory.getId();
            attractionCategory__resolvedKey = categoryId;
        }
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // Requires an attached session; update and refresh below apply the same check before
        // calling the DAO.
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

}
