/*
 * Tags one Story, identified by entityId, with a string. It loads that Story on first use through
 * the attached DaoSession and keeps it until entityId changes.
 */
package com.welledex.pakofesta.model;

import com.welledex.pakofesta.dao.DaoSession;
import com.welledex.pakofesta.dao.StoryDao;

import de.greenrobot.dao.DaoException;

/**
 * A tag string applied to a Story, which entityId identifies.
 */
public class StoryTag implements ModelTagInterface {

    private String tag;
    /**
     * Foreign key to the Story; editing it does not clear the cache, because the getter compares
     * it with the recorded key.
     */
    private Long entityId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    private Story taggedEntity;
    private Long taggedEntity__resolvedKey;

    public StoryTag() {
    }

    public StoryTag(String tag, Long entityId) {
        this.tag = tag;
        this.entityId = entityId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public Long getEntityId() {
        return entityId;
    }

    public void setEntityId(Long entityId) {
        this.entityId = entityId;
    }

    /** To-one relationship, resolved on first access. */
    public Story getTaggedEntity() {
        Long __key = this.entityId;
        // Example: Story 4 is loaded, then setEntityId(5) is called; the keys now differ, so Story
        // 5 is loaded and 5 is recorded. The DAO call runs before the lock, and only the two
        // assignments are synchronized.
        if (taggedEntity__resolvedKey == null || !taggedEntity__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            StoryDao targetDao = daoSession.getStoryDao();
            Story taggedEntityNew = targetDao.load(__key);
            synchronized (this) {
                taggedEntity = taggedEntityNew;
                taggedEntity__resolvedKey = __key;
            }
        }
        return taggedEntity;
    }

}
