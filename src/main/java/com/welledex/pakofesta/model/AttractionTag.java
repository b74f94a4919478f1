/*
 * Tag string attached to an attraction through entityId. getTaggedEntity loads that Attraction
 * through the DaoSession set by __setDaoSession and keeps it until entityId changes, throwing
 * DaoException when detached and a load is needed.
 */
package com.welledex.pakofesta.model;

import com.welledex.pakofesta.dao.AttractionDao;
import com.welledex.pakofesta.dao.DaoSession;

import de.greenrobot.dao.DaoException;

/**
 * A tag string applied to an Attraction, which entityId identifies.
 */
public class AttractionTag implements ModelTagInterface {

    private String tag;
    private Long entityId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    private Attraction taggedEntity;
    /**
     * The entityId that taggedEntity was loaded for.
     */
    private Long taggedEntity__resolvedKey;

    public AttractionTag() {
    }

    public AttractionTag(String tag, Long entityId) {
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
    public Attraction getTaggedEntity() {
        Long __key = this.entityId;
        // Loads again when nothing is resolved or entityId changed; with attraction 2 resolved and
        // entityId set to 5, the next call loads attraction 5.
        if (taggedEntity__resolvedKey == null || !taggedEntity__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            AttractionDao targetDao = daoSession.getAttractionDao();
            // The load runs outside the lock; only storing the attraction with its key is
            // synchronized.
            Attraction taggedEntityNew = targetDao.load(__key);
            synchronized (this) {
                taggedEntity = taggedEntityNew;
                taggedEntity__resolvedKey = __key;
            }
        }
        return taggedEntity;
    }

}
