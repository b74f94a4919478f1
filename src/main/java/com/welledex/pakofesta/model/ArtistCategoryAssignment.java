/*
 * Join row holding an artist id and a category id, with no id of its own. getArtistCategory loads
 * the ArtistCategory for categoryId through the session set by __setDaoSession and keeps it until
 * categoryId changes. setArtistCategory stores an object and its id together so the getter returns
 * it without a load. The artist side has only the plain id accessors.
 */
package com.welledex.pakofesta.model;

import com.welledex.pakofesta.dao.ArtistCategoryDao;
import com.welledex.pakofesta.dao.DaoSession;

import de.greenrobot.dao.DaoException;

/**
 * Join row linking one Artist to one ArtistCategory. It holds only the two foreign keys
 * and has no id of its own.
 */
public class ArtistCategoryAssignment {

    private Long artistId;
    private Long categoryId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    private ArtistCategory artistCategory;
    /**
     * The categoryId that artistCategory was loaded or set for.
     */
    private Long artistCategory__resolvedKey;

    public ArtistCategoryAssignment() {
    }

    public ArtistCategoryAssignment(Long artistId, Long categoryId) {
        this.artistId = artistId;
        this.categoryId = categoryId;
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

    public Long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(Long categoryId) {
        this.categoryId = categoryId;
    }

    /** To-one relationship, resolved on first access. */
    public ArtistCategory getArtistCategory() {
        Long __key = this.categoryId;
        // Reloads when nothing is resolved or categoryId changed; a detached row throws
        // DaoException before loading.
        if (artistCategory__resolvedKey == null || !artistCategory__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ArtistCategoryDao targetDao = daoSession.getArtistCategoryDao();
            ArtistCategory artistCategoryNew = targetDao.load(__key);
            synchronized (this) {
                artistCategory = artistCategoryNew;
                artistCategory__resolvedKey = __key;
            }
        }
        return artistCategory;
    }

    public void setArtistCategory(ArtistCategory artistCategory) {
        synchronized (this) {
            this.artistCategory = artistCategory;
            // The id follows the object and is marked resolved, so the next get returns this
            // object without reaching the database; a null object clears both, and the next get
            // loads again.
            categoryId = artistCategory == null ? null : artistCategory.getId();
            artistCategory__resolvedKey = categoryId;
        }
    }

}
