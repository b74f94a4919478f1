/*
 * Links one attraction to one content item through a pair of nullable foreign-key ids, and turns
 * each id into its entity through the DAO session on first access. The ids are the source of
 * truth: each relation getter compares the current id with the key it last loaded and reloads only
 * when they differ, so changing an id with its setter forces a fresh load on the next call. A
 * session must be attached through __setDaoSession before any relation getter or the delete,
 * update and refresh calls, or they throw DaoException.
 */
package com.welledex.pakofesta.model;

import com.welledex.pakofesta.dao.AttractionContentDao;
import com.welledex.pakofesta.dao.AttractionDao;
import com.welledex.pakofesta.dao.ContentItemDao;
import com.welledex.pakofesta.dao.DaoSession;

import de.greenrobot.dao.DaoException;

public class AttractionContent {

    private Long attractionId;

    private Long contentItemId;

    /**
     * Convenience to-one relationship, resolved on first access.
     */
    private ContentItem contentItem;
    /**
     * Holds the contentItemId value that contentItem was loaded for; null means nothing has been
     * loaded yet, so the first getContentItem call queries the database.
     */
    private Long contentItem__resolvedKey;

    /**
     * Convenience to-one relationship, resolved on first access.
     */
    private Attraction attraction;
    private Long attraction__resolvedKey;

    /** Used for active entity operations. */
    private transient DaoSession daoSession;
    private transient AttractionContentDao myDao;


    public AttractionContent() {
    }

    public AttractionContent(Long attractionId, Long contentItemId) {
        this.attractionId = attractionId;
        this.contentItemId = contentItemId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Caches this entity's own DAO so delete, update and refresh need no session lookup;
        // passing null detaches both the session and the DAO.
        myDao = daoSession != null ? daoSession.getAttractionContentDao() : null;
    }

    public Long getAttractionId() {
        return attractionId;
    }

    public void setAttractionId(Long attractionId) {
        this.attractionId = attractionId;
    }

    public Long getContentItemId() {
        return contentItemId;
    }

    public void setContentItemId(Long contentItemId) {
        this.contentItemId = contentItemId;
    }

    /** To-one relationship, resolved on first access. */
    public Attraction getAttraction() {
        Long __key = this.attractionId;
        // Reloads when nothing has been loaded yet or the id changed since the last load; for
        // example, a loaded key of 7 with attractionId now 9 triggers a load of attraction 9.
        if (attraction__resolvedKey == null || !attraction__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            AttractionDao targetDao = daoSession.getAttractionDao();
            // The load runs outside the lock, and only the pair assignment is synchronized, so the
            // cached entity and its key are always updated together.
            Attraction attractionNew = targetDao.load(__key);
            synchronized (this) {
                attraction = attractionNew;
            	attraction__resolvedKey = __key;
            }
        }
        return attraction;
    }

    public void setAttraction(Attraction attraction) {
        synchronized (this) {
            this.attraction = attraction;
            // Setting the entity sets both the foreign id and the loaded key to its id, so a later
            // getAttraction returns this same object without a database load; null clears both.
            attractionId = attraction == null ? null : attraction.getId();
            attraction__resolvedKey = attractionId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public ContentItem getContentItem() {
        Long __key = this.contentItemId;
        // Follows the same rule as getAttraction: if setContentItemId changes the id from 4 to 5,
        // the mismatch with the loaded key 4 makes this call load item 5.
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
            contentItemId = contentItem == null ? null : contentItem.getId();
            contentItem__resolvedKey = contentItemId;
        }
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // Fails fast for an entity that was never attached to a session, or one detached by
        // passing null to __setDaoSession.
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
