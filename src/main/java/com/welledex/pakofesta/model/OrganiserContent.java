/*
 * Links one organiser to one content item through their two ids and lets the link load either side
 * lazily. A DAO session must first be attached with __setDaoSession; the relation getters then
 * load the related object through that session and cache it together with the id it was loaded
 * for. Setting a related object rewrites the matching id. delete, update and refresh forward to
 * this entity's own DAO and throw DaoException while no session is attached.
 */
package com.welledex.pakofesta.model;

import com.welledex.pakofesta.dao.ContentItemDao;
import com.welledex.pakofesta.dao.DaoSession;
import com.welledex.pakofesta.dao.OrganiserContentDao;
import com.welledex.pakofesta.dao.OrganiserDao;

import de.greenrobot.dao.DaoException;

public class OrganiserContent {

    /**
     * Foreign keys of the link; getOrganiser and getContentItem load their objects by these
     * values.
     */
    private Long organiserId;
    private Long contentItemId;
    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient OrganiserContentDao myDao;

    private Organiser organiser;
    /**
     * Id the cached organiser was loaded for; null means nothing is cached yet, so the next
     * getOrganiser call queries.
     */
    private Long organiser__resolvedKey;

    private ContentItem contentItem;
    private Long contentItem__resolvedKey;

    public OrganiserContent() {
    }

    public OrganiserContent(Long organiserId, Long contentItemId) {
        this.organiserId = organiserId;
        this.contentItemId = contentItemId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Clearing the session also clears myDao, which makes delete, update and refresh throw
        // until a session is attached again.
        myDao = daoSession != null ? daoSession.getOrganiserContentDao() : null;
    }

    public Long getOrganiserId() {
        return organiserId;
    }

    public void setOrganiserId(Long organiserId) {
        this.organiserId = organiserId;
    }

    public Long getContentItemId() {
        return contentItemId;
    }

    public void setContentItemId(Long contentItemId) {
        this.contentItemId = contentItemId;
    }

    /** To-one relationship, resolved on first access. */
    public Organiser getOrganiser() {
        Long __key = this.organiserId;
        // Reloads when nothing is cached or organiserId changed since the last load, e.g. after
        // setOrganiserId(5) replaces 3, the next call loads id 5. When organiserId is null the key
        // stays null, so each call repeats this branch.
        if (organiser__resolvedKey == null || !organiser__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            OrganiserDao targetDao = daoSession.getOrganiserDao();
            // The query runs outside the lock; only the cached object and its key are set under
            // it, so they always change as a pair.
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
            // Setting the object also rewrites organiserId and marks that id resolved, so the next
            // getOrganiser returns this object without a query; passing null clears both.
            organiserId = organiser == null ? null : organiser.getId();
            organiser__resolvedKey = organiserId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public ContentItem getContentItem() {
        Long __key = this.contentItemId;
        // Same lazy rule as getOrganiser, keyed on contentItemId.
        if (contentItem__resolvedKey == null || !contentItem__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ContentItemDao targetDao = daoSession.getContentItemDao();
            ContentItem contentItemNew = targetDao.load(__key);
            synchronized (this) {
                contentItem = contentItemNew;
            	contentItem__resolvedKey = __key;
            }
        }
        return contentItem;
    }

    public void setContentItem(ContentItem contentItem) {
        synchronized (this) {
            this.contentItem = contentItem;
            // Keeps contentItemId in step with the object, as setOrganiser does for the organiser.
            contentItemId = contentItem == null ? null : contentItem.getId();
            contentItem__resolvedKey = contentItemId;
        }
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // Without an attached DAO there is no table to delete from, so the call fails instead of
        // silently doing nothing.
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
