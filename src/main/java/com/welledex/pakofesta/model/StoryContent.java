/*
 * Joins one story to one content item by holding both ids, and fetches either linked object on
 * demand through an attached DAO session. A session must be supplied through __setDaoSession
 * before the relation getters or delete, update and refresh are used; otherwise each throws
 * DaoException. Each getter keeps the loaded object next to the key it came from, and reloads
 * whenever the current id no longer equals that key. The object setters copy the target's id and
 * mark it resolved, so no query follows.
 */
package com.welledex.pakofesta.model;

import com.welledex.pakofesta.dao.ContentItemDao;
import com.welledex.pakofesta.dao.DaoSession;
import com.welledex.pakofesta.dao.StoryContentDao;
import com.welledex.pakofesta.dao.StoryDao;

import de.greenrobot.dao.DaoException;

public class StoryContent {

    private Long storyId;
    /**
     * Key of the linked content item; getContentItem reloads whenever it differs from
     * contentItem__resolvedKey.
     */
    private Long contentItemId;
    private Story story;
    private Long story__resolvedKey;

    private ContentItem contentItem;
    /**
     * Key the cached content item was loaded or set for; null forces a load on the next
     * getContentItem.
     */
    private Long contentItem__resolvedKey;

    private transient DaoSession daoSession;
    /**
     * Looked up once per session change so the persistence calls below need no session access.
     */
    private transient StoryContentDao myDao;

    public StoryContent() {
    }

    public StoryContent(Long storyId, Long contentItemId) {
        this.storyId = storyId;
        this.contentItemId = contentItemId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Clearing the session also clears myDao, which makes the persistence calls throw again.
        myDao = daoSession != null ? daoSession.getStoryContentDao() : null;
    }

    public Long getStoryId() {
        return storyId;
    }

    public void setStoryId(Long storyId) {
        this.storyId = storyId;
    }

    public Long getContentItemId() {
        return contentItemId;
    }

    /**
     * Only the key changes here; the stale cached item is replaced on the next getContentItem.
     */
    public void setContentItemId(Long contentItemId) {
        this.contentItemId = contentItemId;
    }

    /** To-one relationship, resolved on first access. */
    public Story getStory() {
        Long __key = this.storyId;
        // A cache hit needs both a resolved key and equality with storyId; e.g. cached key 3 with
        // storyId 3 returns without a query.
        if (story__resolvedKey == null || !story__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            StoryDao targetDao = daoSession.getStoryDao();
            // Loaded before taking the lock so the monitor is not held during database access.
            Story storyNew = targetDao.load(__key);
            synchronized (this) {
                story = storyNew;
            	story__resolvedKey = __key;
            }
        }
        return story;
    }

    public void setStory(Story story) {
        synchronized (this) {
            this.story = story;
            // Passing null clears the key; passing a story with id 8 sets storyId to 8 and counts
            // it as resolved.
            storyId = story == null ? null : story.getId();
            story__resolvedKey = storyId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public ContentItem getContentItem() {
        Long __key = this.contentItemId;
        // Reload when unresolved or when contentItemId moved, e.g. cached key 4 and id now 9 loads
        // item 9.
        if (contentItem__resolvedKey == null || !contentItem__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ContentItemDao targetDao = daoSession.getContentItemDao();
            ContentItem contentItemNew = targetDao.load(__key);
            // Object and key are updated together so setContentItem cannot interleave between the
            // two assignments.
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
            // Marking the copied id as resolved lets getContentItem return this object directly.
            contentItem__resolvedKey = contentItemId;
        }
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // Rejected before any call on the DAO when no session has been attached.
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
