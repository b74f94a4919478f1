/*
 * Links one story to one story category by holding both ids, and loads each linked object on
 * demand through an attached DAO session. __setDaoSession must be called first; until then the
 * relation getters and delete, update and refresh throw DaoException. Each to-one getter caches
 * the loaded object together with the key it was loaded for. Changing an id through a setter
 * therefore makes the next getter call load again, while the object setters copy the target's id
 * and mark the cache as current.
 */
package com.welledex.pakofesta.model;

import com.welledex.pakofesta.dao.DaoSession;
import com.welledex.pakofesta.dao.StoryCategoryAssignmentDao;
import com.welledex.pakofesta.dao.StoryCategoryDao;
import com.welledex.pakofesta.dao.StoryDao;

import de.greenrobot.dao.DaoException;

public class StoryCategoryAssignment {

    /**
     * Key of the linked story; getStory compares it with story__resolvedKey to decide whether the
     * cached story is stale.
     */
    private Long storyId;
    private Long categoryId;
    private Story story;
    /**
     * Key the cached story belongs to; null means nothing is cached yet, so getStory goes to the
     * database.
     */
    private Long story__resolvedKey;

    private StoryCategory storyCategory;
    private Long storyCategory__resolvedKey;

    /**
     * Transient, so a serialized copy carries no session and acts detached until a session is set
     * again.
     */
    private transient DaoSession daoSession;
    private transient StoryCategoryAssignmentDao myDao;

    public StoryCategoryAssignment() {
    }

    public StoryCategoryAssignment(Long storyId, Long categoryId) {
        this.storyId = storyId;
        this.categoryId = categoryId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session also clears myDao, putting the entity back in the detached state that
        // delete, update and refresh reject.
        myDao = daoSession != null ? daoSession.getStoryCategoryAssignmentDao() : null;
    }

    public Long getStoryId() {
        return storyId;
    }

    /**
     * Changes only the key; the cached story stays but no longer matches story__resolvedKey, so
     * the next getStory reloads.
     */
    public void setStoryId(Long storyId) {
        this.storyId = storyId;
    }

    public Long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(Long categoryId) {
        this.categoryId = categoryId;
    }

    /** To-one relationship, resolved on first access. */
    public Story getStory() {
        Long __key = this.storyId;
        // Reload when nothing is cached or the id moved since the last load, e.g. resolved key 5
        // with storyId now 7 loads story 7.
        if (story__resolvedKey == null || !story__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            StoryDao targetDao = daoSession.getStoryDao();
            // Read outside the lock, so the database call never holds the monitor; two threads may
            // both load, and the last write wins.
            Story storyNew = targetDao.load(__key);
            // Object and key are written as a pair under the lock so setStory cannot interleave
            // between the two assignments.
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
            // Passing a story with id 12 sets storyId to 12 and marks it resolved without a query;
            // passing null clears the key.
            storyId = story == null ? null : story.getId();
            story__resolvedKey = storyId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public StoryCategory getStoryCategory() {
        Long __key = this.categoryId;
        // Same staleness test as getStory, driven by categoryId.
        if (storyCategory__resolvedKey == null || !storyCategory__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            StoryCategoryDao targetDao = daoSession.getStoryCategoryDao();
            StoryCategory storyCategoryNew = targetDao.load(__key);
            synchronized (this) {
                storyCategory = storyCategoryNew;
            	storyCategory__resolvedKey = __key;
            }
        }
        return storyCategory;
    }

    public void setStoryCategory(StoryCategory storyCategory) {
        synchronized (this) {
            this.storyCategory = storyCategory;
            categoryId = storyCategory == null ? null : storyCategory.getId();
            // Recording the key as resolved lets getStoryCategory return the given object without
            // a load.
            storyCategory__resolvedKey = categoryId;
        }
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // Guard shared with update and refresh: each needs the DAO that __setDaoSession looked up.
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
