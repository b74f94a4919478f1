/*
 * Join row between a session and a session category, kept as two ids, that can lazily load its
 * SessionCategory through an attached DaoSession. The loaded category is cached with the
 * categoryId it came from. setSessionCategory sets the category, the id and that key together, so
 * the next get returns it with no query. sessionId has no relation accessor in this class.
 */
package com.welledex.pakofesta.model;

import com.welledex.pakofesta.dao.DaoSession;
import com.welledex.pakofesta.dao.SessionCategoryDao;

import de.greenrobot.dao.DaoException;

/**
 * Join row linking one Session to one SessionCategory. It holds only the two foreign keys
 * and has no id of its own.
 */
public class SessionCategoryAssignment {

    private Long sessionId;
    private Long categoryId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    private SessionCategory sessionCategory;
    private Long sessionCategory__resolvedKey;

    public SessionCategoryAssignment() {
    }

    public SessionCategoryAssignment(Long sessionId, Long categoryId) {
        this.sessionId = sessionId;
        this.categoryId = categoryId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    public Long getSessionId() {
        return sessionId;
    }

    public void setSessionId(Long sessionId) {
        this.sessionId = sessionId;
    }

    public Long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(Long categoryId) {
        this.categoryId = categoryId;
    }

    /** To-one relationship, resolved on first access. */
    public SessionCategory getSessionCategory() {
        Long __key = this.categoryId;
        // Example: a category loaded for id 2 is reused while categoryId stays 2; after
        // setCategoryId(6) the next call loads 6. A null categoryId is never treated as cached.
        if (sessionCategory__resolvedKey == null || !sessionCategory__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            SessionCategoryDao targetDao = daoSession.getSessionCategoryDao();
            SessionCategory sessionCategoryNew = targetDao.load(__key);
            synchronized (this) {
                sessionCategory = sessionCategoryNew;
                sessionCategory__resolvedKey = __key;
            }
        }
        return sessionCategory;
    }

    public void setSessionCategory(SessionCategory sessionCategory) {
        synchronized (this) {
            this.sessionCategory = sessionCategory;
            // Null clears categoryId, and the recorded key becomes null too, so a later get goes
            // back to the DAO.
            categoryId = sessionCategory == null ? null : sessionCategory.getId();
            sessionCategory__resolvedKey = categoryId;
        }
    }

}
