/*
 * Join row between an event and a content item, kept as two ids, with a ContentItem that is loaded
 * lazily through the attached DaoSession. The loaded item is cached with the contentItemId it came
 * from, so a later id change forces a reload.
 */
package com.welledex.pakofesta.model;

import com.welledex.pakofesta.dao.ContentItemDao;
import com.welledex.pakofesta.dao.DaoSession;

import de.greenrobot.dao.DaoException;

/**
 * Join row linking one Event to one ContentItem by id.
 */
public class EventContent {

    private Long eventId;
    private Long contentItemId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    private Event event;
    private Long event__resolvedKey;

    private ContentItem contentItem;
    private Long contentItem__resolvedKey;

    public EventContent() {
    }

    public EventContent(Long eventId, Long contentItemId) {
        this.eventId = eventId;
        this.contentItemId = contentItemId;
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

    public Long getContentItemId() {
        return contentItemId;
    }

    public void setContentItemId(Long contentItemId) {
        this.contentItemId = contentItemId;
    }

    public void setEvent(Event event) {
        synchronized (this) {
            this.event = event;
            // eventId follows the given event's id, and null clears it. The key is set at the same
            // time, so the stored event counts as resolved for that id.
            eventId = event == null ? null : event.getId();
            event__resolvedKey = eventId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public ContentItem getContentItem() {
        Long __key = this.contentItemId;
        // Loads again when nothing is cached or contentItemId was changed with setContentItemId
        // since the last load. The DAO call runs outside the lock; only the cache update is
        // synchronized.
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

}
