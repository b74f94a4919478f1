/*
 * Join row between an event and a category, stored as two ids, that can lazily load its
 * EventCategory through an attached DaoSession. getEventCategory caches the loaded category with
 * the categoryId it was loaded for. setEventCategory updates the id, the cache and that key
 * together. eventId has no matching relation accessor in this class, so it is read and written
 * only as a plain id.
 */
package com.welledex.pakofesta.model;

import com.welledex.pakofesta.dao.DaoSession;
import com.welledex.pakofesta.dao.EventCategoryDao;

import de.greenrobot.dao.DaoException;

/**
 * Join row linking one Event to one EventCategory. It holds only the two foreign keys
 * and has no id of its own.
 */
public class EventCategoryAssignment {

    private Long eventId;
    private Long categoryId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    private EventCategory eventCategory;
    private Long eventCategory__resolvedKey;

    public EventCategoryAssignment() {
    }

    public EventCategoryAssignment(Long eventId, Long categoryId) {
        this.eventId = eventId;
        this.categoryId = categoryId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    public Long getEventId() {
        return eventId;
    }

    public void setEventId(Long eventId) {
        this.eventId = eventId;
    }

    public Long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(Long categoryId) {
        this.categoryId = categoryId;
    }

    /** To-one relationship, resolved on first access. */
    public EventCategory getEventCategory() {
        Long __key = this.categoryId;
        // A fresh load happens when nothing is cached or categoryId has changed since the last
        // load. A null categoryId is never treated as cached.
        if (eventCategory__resolvedKey == null || !eventCategory__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            EventCategoryDao targetDao = daoSession.getEventCategoryDao();
            EventCategory eventCategoryNew = targetDao.load(__key);
            synchronized (this) {
                eventCategory = eventCategoryNew;
                eventCategory__resolvedKey = __key;
            }
        }
        return eventCategory;
    }

    public void setEventCategory(EventCategory eventCategory) {
        synchronized (this) {
            this.eventCategory = eventCategory;
            // Setting the key equal to the new id makes the next get return this object without a
            // DAO load. Passing null clears categoryId.
            categoryId = eventCategory == null ? null : eventCategory.getId();
            eventCategory__resolvedKey = categoryId;
        }
    }

}
