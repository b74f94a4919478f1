/*
 * Pairs a tag string with the id of the ContentItem it marks, and loads that item lazily through
 * the attached DaoSession. The session must be set before getTaggedEntity needs to load, and the
 * loaded item is cached with the key it was loaded for.
 */
package com.welledex.pakofesta.model;

import com.welledex.pakofesta.dao.ContentItemDao;
import com.welledex.pakofesta.dao.DaoSession;

import de.greenrobot.dao.DaoException;

/**
 * A tag string applied to a ContentItem, which entityId identifies.
 */
public class ContentItemTag implements ModelTagInterface {

    private String tag;
    /**
     * Changing this through setEntityId does not clear the cached item; getTaggedEntity notices
     * the key mismatch instead.
     */
    private Long entityId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    private ContentItem taggedEntity;
    private Long taggedEntity__resolvedKey;

    public ContentItemTag() {
    }

    public ContentItemTag(String tag, Long entityId) {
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
    public ContentItem getTaggedEntity() {
        Long __key = this.entityId;
        // Reloads when nothing is cached yet or entityId has changed: after resolving id 5 and
        // then setting 7, the next call loads 7. A null entityId is never treated as cached, so
        // each call goes to the DAO again.
        if (taggedEntity__resolvedKey == null || !taggedEntity__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ContentItemDao targetDao = daoSession.getContentItemDao();
            ContentItem taggedEntityNew = targetDao.load(__key);
            synchronized (this) {
                taggedEntity = taggedEntityNew;
                taggedEntity__resolvedKey = __key;
            }
        }
        return taggedEntity;
    }

}
