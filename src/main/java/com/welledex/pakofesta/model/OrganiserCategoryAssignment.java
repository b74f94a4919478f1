/*
 * A join row linking one organiser to one category by their ids. Each id is turned into its entity
 * on demand through the DaoSession, and the result is cached with the key it was loaded for.
 * Setting an entity updates the id and the cache together. delete, update and refresh forward to
 * the assignment DAO, so __setDaoSession must have been called first.
 */
package com.welledex.pakofesta.model;

import com.welledex.pakofesta.dao.DaoSession;
import com.welledex.pakofesta.dao.OrganiserCategoryAssignmentDao;
import com.welledex.pakofesta.dao.OrganiserCategoryDao;
import com.welledex.pakofesta.dao.OrganiserDao;

import de.greenrobot.dao.DaoException;

public class OrganiserCategoryAssignment {

    /**
     * Organiser.getCategoryRefs and OrganiserCategory.getOrganiserRefs load rows of this type
     * through the assignment DAO.
     */
    private Long organiserId;
    private Long categoryId;

    private transient DaoSession daoSession;

    /**
     * Used for active entity operations.
     */
    private transient OrganiserCategoryAssignmentDao myDao;

    private Organiser organiser;
    /**
     * Holds the organiserId that the cached organiser was loaded for. Null means it has not been
     * resolved yet.
     */
    private Long organiser__resolvedKey;

    private OrganiserCategory organiserCategory;
    private Long organiserCategory__resolvedKey;

    public OrganiserCategoryAssignment() {
    }

    public OrganiserCategoryAssignment(Long organiserId, Long categoryId) {
        this.organiserId = organiserId;
        this.categoryId = categoryId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session leaves myDao null, so delete, update and refresh then throw DaoException.
        myDao = daoSession != null ? daoSession.getOrganiserCategoryAssignmentDao() : null;
    }

    public Long getOrganiserId() {
        return organiserId;
    }

    public void setOrganiserId(Long organiserId) {
        this.organiserId = organiserId;
    }

    public Long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(Long categoryId) {
        this.categoryId = categoryId;
    }

    /** To-one relationship, resolved on first access. */
    public Organiser getOrganiser() {
        Long __key = this.organiserId;
        // Loads again when nothing has been resolved yet or the id changed, e.g. setOrganiserId(7)
        // after a load for 5 makes the next call load 7. A null organiserId keeps the resolved key
        // null, so every call queries again.
        if (organiser__resolvedKey == null || !organiser__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            OrganiserDao targetDao = daoSession.getOrganiserDao();
            Organiser organiserNew = targetDao.load(__key);
            // The DAO load runs outside the lock. Only the entity and its key are written
            // together, so a reader sees a matching pair.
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
            // Setting the resolved key to the new id lets the next getOrganiser return this object
            // without a query. Passing null clears both the id and the cache.
            organiserId = organiser == null ? null : organiser.getId();
            organiser__resolvedKey = organiserId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public OrganiserCategory getOrganiserCategory() {
        Long __key = this.categoryId;
        // Uses the same reload rule as getOrganiser, keyed on categoryId.
        if (organiserCategory__resolvedKey == null || !organiserCategory__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            OrganiserCategoryDao targetDao = daoSession.getOrganiserCategoryDao();
            OrganiserCategory organiserCategoryNew = targetDao.load(__key);
            synchronized (this) {
                organiserCategory = organiserCategoryNew;
            	organiserCategory__resolvedKey = __key;
            }
        }
        return organiserCategory;
    }

    public void setOrganiserCategory(OrganiserCategory organiserCategory) {
            synchronized (this) {
            this.organiserCategory = organiserCategory;
            categoryId = organiserCategory == null ? null : organiserCategory.getId();
            organiserCategory__resolvedKey = categoryId;
        }
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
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
