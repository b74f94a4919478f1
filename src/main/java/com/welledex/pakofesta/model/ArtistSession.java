/*
 * Join row holding an artist id and a session id, each with an object loaded on demand through the
 * DaoSession set by __setDaoSession. getArtist and getSession each load again only when their id
 * differs from the id they last resolved, and they throw DaoException when detached and a load is
 * needed. setSession stores a Session and its id together so getSession returns it without a load;
 * the artist side has no object setter.
 */
package com.welledex.pakofesta.model;

import com.welledex.pakofesta.dao.ArtistDao;
import com.welledex.pakofesta.dao.DaoSession;
import com.welledex.pakofesta.dao.SessionDao;

import de.greenrobot.dao.DaoException;

/**
 * Join row linking one Artist to one Session (a performance) by id.
 */
public class ArtistSession {

    private Long artistId;
    private Long sessionId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    private Artist artist;
    /**
     * The artistId that artist was loaded for.
     */
    private Long artist__resolvedKey;

    private Session session;
    /**
     * The sessionId that session was loaded or set for.
     */
    private Long session__resolvedKey;

    public ArtistSession() {
    }

    public ArtistSession(Long artistId, Long sessionId) {
        this.artistId = artistId;
        this.sessionId = sessionId;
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

    public Long getSessionId() {
        return sessionId;
    }

    public void setSessionId(Long sessionId) {
        this.sessionId = sessionId;
    }

    /** To-one relationship, resolved on first access. */
    public Artist getArtist() {
        Long __key = this.artistId;
        // With artist 7 resolved and setArtistId(8) called, 8 differs from 7, so the next call
        // loads artist 8.
        if (artist__resolvedKey == null || !artist__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ArtistDao targetDao = daoSession.getArtistDao();
            Artist artistNew = targetDao.load(__key);
            synchronized (this) {
                artist = artistNew;
                artist__resolvedKey = __key;
            }
        }
        return artist;
    }

    /** To-one relationship, resolved on first access. */
    public Session getSession() {
        Long __key = this.sessionId;
        // Same rule as getArtist, keyed on sessionId.
        if (session__resolvedKey == null || !session__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            SessionDao targetDao = daoSession.getSessionDao();
            Session sessionNew = targetDao.load(__key);
            synchronized (this) {
                session = sessionNew;
                session__resolvedKey = __key;
            }
        }
        return session;
    }

    public void setSession(Session session) {
        synchronized (this) {
            this.session = session;
            // The resolved key is set to the new id, so getSession returns this object; a null
            // session clears the id and forces a load next time.
            sessionId = session == null ? null : session.getId();
            session__resolvedKey = sessionId;
        }
    }

}
