/*
 * Join row holding an artist id and a content item id. getContentItem loads the ContentItem for
 * contentItemId through the session set by __setDaoSession and keeps it until contentItemId
 * changes. setArtist stores an Artist object and copies its id into artistId under one lock.
 */
package com.welledex.pakofesta.model;

import com.welledex.pakofesta.dao.ContentItemDao;
import com.welledex.pakofesta.dao.DaoSession;

import de.greenrobot.dao.DaoException;

/**
 * Join row linking one Artist to one ContentItem by id.
 */
public class ArtistContent {

    private Long artistId;
    private Long contentItemId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    private Artist artist;
    /**
     * Set only by setArtist, to the id taken from the stored artist.
     */
    private Long artist__resolvedKey;

    private ContentItem contentItem;
    private Long contentItem__resolvedKey;

    public ArtistContent() {
    }

    public ArtistContent(Long artistId, Long contentItemId) {
        this.artistId = artistId;
        this.contentItemId = contentItemId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    public Long getArtistId() {
        return artistId;
    }

    public void setArtistId(Long artistId) {
        this.artistId = artistId;
    }

    public Long getContentItemId() {
        return contentItemId;
    }

    public void setContentItemId(Long contentItemId) {
        this.contentItemId = contentItemId;
    }

    public void setArtist(Artist artist) {
        synchronized (this) {
            this.artist = artist;
            // A null artist clears artistId as well.
            artistId = artist == null ? null : artist.getId();
            artist__resolvedKey = artistId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public ContentItem getContentItem() {
        Long __key = this.contentItemId;
        // Reloads when nothing is resolved or contentItemId changed since the last load; a
        // detached row throws DaoException.
        if (contentItem__resolvedKey == null || !contentItem__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ContentItemDao targetDao = daoSession.getContentItemDao();
            // The load runs outside the lock; only storing the item with its key is synchronized.
            ContentItem contentItemNew = targetDao.load(__key);
            synchronized (this) {
                contentItem = contentItemNew;
                contentItem__resolvedKey = __key;
            }
        }
        return contentItem;
    }

}
