/*
 * Holds one persisted grouping of sessions: its name, display order, icon file name and an
 * optional red, green and blue tint. A DaoSession passed to __setDaoSession supplies the DAO that
 * delete, update and refresh forward to. It also lets getSessions query the sessions whose
 * grouping key matches this id, caching them until resetSessions. setValues copies fields from a
 * JSON object, and getTintColor turns the three tint parts into one opaque Android color, falling
 * back to a dark gray resource. Relation and active-entity calls need the session attached first;
 * otherwise they throw DaoException.
 */
package com.welledex.pakofesta.model;

import android.graphics.Color;

import com.welledex.pakofesta.App;
import com.welledex.pakofesta.R;
import com.welledex.pakofesta.dao.DaoSession;
import com.welledex.pakofesta.dao.SessionDao;
import com.welledex.pakofesta.dao.SessionGroupingDao;
import com.welledex.util.JSONTool;

import de.greenrobot.dao.DaoException;

import java.util.List;

import org.json.JSONObject;

public class SessionGrouping extends Model implements ModelGroupingInterface {

    private Long id;
    private String name;
    private Integer displayOrder;
    private String iconImageFileName;
    /**
     * Tint parts are nullable; if any one of the three is null, getTintColor ignores the other two
     * and uses the fallback gray.
     */
    private Integer tintRed;
    private Integer tintGreen;
    private Integer tintBlue;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient SessionGroupingDao myDao;

    /**
     * Cached result of getSessions; null means not loaded yet or cleared by resetSessions.
     */
    private List<Session> sessions;

    public SessionGrouping() {
    }

    public SessionGrouping(Long id) {
        this.id = id;
    }

    public SessionGrouping(Long id, String name, Integer displayOrder, String iconImageFileName, Integer tintRed, Integer tintGreen, Integer tintBlue) {
        this.id = id;
        this.name = name;
        this.displayOrder = displayOrder;
        this.iconImageFileName = iconImageFileName;
        this.tintRed = tintRed;
        this.tintGreen = tintGreen;
        this.tintBlue = tintBlue;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session detaches the entity: myDao becomes null as well, so delete, update,
        // refresh and getSessions throw DaoException afterward.
        myDao = daoSession != null ? daoSession.getSessionGroupingDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getDisplayOrder() {
        return displayOrder;
    }

    public void setDisplayOrder(Integer displayOrder) {
        this.displayOrder = displayOrder;
    }

    public String getIconImageFileName() {
        return iconImageFileName;
    }

    public void setIconImageFileName(String iconImageFileName) {
        this.iconImageFileName = iconImageFileName;
    }

    public Integer getTintRed() {
        return tintRed;
    }

    public void setTintRed(Integer tintRed) {
        this.tintRed = tintRed;
    }

    public Integer getTintGreen() {
        return tintGreen;
    }

    public void setTintGreen(Integer tintGreen) {
        this.tintGreen = tintGreen;
    }

    public Integer getTintBlue() {
        return tintBlue;
    }

    public void setTintBlue(Integer tintBlue) {
        this.tintBlue = tintBlue;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<Session> getSessions() {
        if (sessions == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            SessionDao targetDao = daoSession.getSessionDao();
            // The query runs outside the lock, so two threads can both query; the re-check below
            // keeps whichever list was stored first and drops the other result, so every caller
            // sees one shared list.
            List<Session> sessionsNew = targetDao._querySessionGrouping_Sessions(id);
            synchronized (this) {
                if(sessions == null) {
                    sessions = sessionsNew;
                }
            }
        }
        return sessions;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetSessions() {
        sessions = null;
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    @Override
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    @Override
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    @Override
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // Reloads this entity's columns through the DAO; a cached sessions list is not cleared
        // here and stays until resetSessions.
        myDao.refresh(this);
    }

    /**
     * Applies only the keys present in values; a missing key leaves its field unchanged, so a
     * partial object updates only those fields. Nothing is written to the database here, so update
     * must be called separately. Changing id does not clear a cached sessions list.
     */
    @Override
    public void setValues(JSONObject values)
    {
        if(values.has("id"))
            setId(JSONTool.getLongValue(values, "id"));
        if(values.has("name"))
            setName(JSONTool.getStringValue(values, "name"));
        if(values.has("displayOrder"))
            setDisplayOrder(JSONTool.getIntegerValue(values, "displayOrder"));
        if(values.has("iconImageFileName"))
            setIconImageFileName(JSONTool.getStringValue(values, "iconImageFileName"));
        if(values.has("tintRed"))
            setTintRed(JSONTool.getIntegerValue(values, "tintRed"));
        if(values.has("tintGreen"))
            setTintGreen(JSONTool.getIntegerValue(values, "tintGreen"));
        if(values.has("tintBlue"))
            setTintBlue(JSONTool.getIntegerValue(values, "tintBlue"));
    }

    @Override
    public String toString() {
        // Returns null when no name has been set.
        return getName();
    }

    @Override
    public String getBrowseIconAssetFileName() {
        return getIconImageFileName();
    }

    @Override
    public int getTintColor() {
        // Example: red 200, green 100, blue 50 gives 0xFFC86432, full alpha with each part in its
        // own byte. The fallback reads a color resource through the app context.
        if(getTintRed() == null || getTintGreen() == null || getTintBlue() == null)
            return App.getContext().getResources().getColor(R.color.dark_gray);
        //Note Android color has alpha byte first
        return Color.argb(255, getTintRed(), getTintGreen(), getTintBlue());
    }
}
