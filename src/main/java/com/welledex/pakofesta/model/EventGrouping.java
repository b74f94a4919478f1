package com.welledex.pakofesta.model;

import android.graphics.Color;

import com.welledex.pakofesta.App;
import com.welledex.pakofesta.R;
import com.welledex.pakofesta.dao.DaoSession;
import com.welledex.pakofesta.dao.EventDao;
import com.welledex.pakofesta.dao.EventGroupingDao;
import com.welledex.util.JSONTool;

import de.greenrobot.dao.DaoException;

import java.util.List;

import org.json.JSONObject;

/*
 * Groups and organizes the various Events into categories, for the purposes of
 * both navigation and reporting to the user.
 * 
 */
public class EventGrouping extends Model implements ModelGroupingInterface, Comparable<EventGrouping> {

    private Long id;
    private String name;
    private Integer displayOrder;
    private String iconImageFileName;
    /**
     * The three tint components are read together by getTintColor. If any one is null, the whole
     * tint falls back to the dark gray resource, so setting only some of them has no visible
     * effect.
     */
    private Integer tintRed;
    private Integer tintGreen;
    private Integer tintBlue;

    /** Used for active entity operations. */
    private transient DaoSession daoSession;
    /**
     * Null whenever the entity is detached. delete, update and refresh check this field rather
     * than daoSession.
     */
    private transient EventGroupingDao myDao;

    /**
     * Lazily loaded cache of this grouping's events. Null means not loaded yet, and it is also the
     * state that resetEvents returns to.
     */
    private List<Event> events;

    public EventGrouping() {
    }

    public EventGrouping(Long id) {
        this.id = id;
    }

    public EventGrouping(Long id, String name, Integer displayOrder, String iconImageFileName,
            Integer tintRed,
            Integer tintGreen, Integer tintBlue) {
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
        // Passing null detaches the entity. Both references become null, and delete, update,
        // refresh and any first relation load then throw DaoException.
        myDao = daoSession != null ? daoSession.getEventGroupingDao() : null;
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    /** Human-readable name of this group. */
    @Override
    public String getName() {
        return name;
    }

    /** Human-readable name of this group. */
    @Override
    public void setName(String name) {
        this.name = name;
    }

    /** Determines the order in which this group will appear in various menus. */
    @Override
    public Integer getDisplayOrder() {
        return displayOrder;
    }

    /** Determines the order in which this group will appear in various menus. */
    @Override
    public void setDisplayOrder(Integer displayOrder) {
        this.displayOrder = displayOrder;
    }

    /**
     * The base file name of an icon image to use for this group. May be a URL
     * or the bare, extensionless name of a local file available in one of the
     * app's asset directories.
     */
    @Override
    public String getIconImageFileName() {
        return iconImageFileName;
    }

    /**
     * The base file name of an icon image to use for this group. May be a URL
     * or the bare, extensionless name of a local file available in one of the
     * app's asset directories.
     */
    @Override
    public void setIconImageFileName(String iconImageFileName) {
        this.iconImageFileName = iconImageFileName;
    }

    /** The red component of the default tint to apply to elements related to this entity. */
    @Override
    public Integer getTintRed() {
        return tintRed;
    }

    /** The red component of the default tint to apply to elements related to this entity. */
    @Override
    public void setTintRed(Integer tintRed) {
        this.tintRed = tintRed;
    }

    /** The green component of the default tint to apply to elements related to this entity. */
    @Override
    public Integer getTintGreen() {
        return tintGreen;
    }

    /** The green component of the default tint to apply to elements related to this entity. */
    @Override
    public void setTintGreen(Integer tintGreen) {
        this.tintGreen = tintGreen;
    }

    /** The blue component of the default tint to apply to elements related to this entity. */
    @Override
    public Integer getTintBlue() {
        return tintBlue;
    }

    /** The blue component of the default tint to apply to elements related to this entity. */
    @Override
    public void setTintBlue(Integer tintBlue) {
        this.tintBlue = tintBlue;
    }

    /** All events in this grouping. */
    public List<Event> getEvents() {
        // The session is needed only for the first load. Once cached, the list is returned even
        // after detaching, and later database changes are not seen until resetEvents.
        if (events == null) {
            if (daoSession == null)
                throw new DaoException("Entity is detached from DAO context");
            EventDao targetDao = daoSession.getEventDao();
            // The query runs outside the lock, so two threads may both query. The re-check below
            // keeps whichever list was stored first and drops the other.
            List<Event> eventsNew = targetDao._queryEventGrouping_Events(id);
            synchronized (this) {
                if (events == null) {
                    events = eventsNew;
                }
            }
        }
        return events;
    }

    /** Resets events. */
    public synchronized void resetEvents() {
        events = null;
    }

    @Override
    public void delete() {
        if (myDao == null)
            throw new DaoException("Entity is detached from DAO context");
        myDao.delete(this);
    }

    @Override
    public void update() {
        if (myDao == null)
            throw new DaoException("Entity is detached from DAO context");
        myDao.update(this);
    }

    @Override
    public void refresh() {
        if (myDao == null)
            throw new DaoException("Entity is detached from DAO context");
        myDao.refresh(this);
    }

    /**
     * Update all non-null values in this entity from a JSONObject, setting all
     * null values to null. Does not refresh from the database first.
     */
    @Override
    public void setValues(JSONObject values) {
        // Only keys present in the object are applied. A missing key leaves the current field
        // value untouched rather than clearing it.
        if (values.has("id"))
            setId(JSONTool.getLongValue(values, "id"));
        if (values.has("name"))
            setName(JSONTool.getStringValue(values, "name"));
        if (values.has("displayOrder"))
            setDisplayOrder(JSONTool.getIntegerValue(values, "displayOrder"));
        if (values.has("iconImageFileName"))
            setIconImageFileName(JSONTool.getStringValue(values, "iconImageFileName"));
        if (values.has("tintRed"))
            setTintRed(JSONTool.getIntegerValue(values, "tintRed"));
        if (values.has("tintGreen"))
            setTintGreen(JSONTool.getIntegerValue(values, "tintGreen"));
        if (values.has("tintBlue"))
            setTintBlue(JSONTool.getIntegerValue(values, "tintBlue"));
    }

    /** For use in lists. */
    @Override
    public String toString() {
        // Returns null if no name has been set.
        return getName();
    }

    /**
     * Default icon filename to use in dashboard/browse grids.
     */
    @Override
    public String getBrowseIconAssetFileName() {
        return getIconImageFileName();
    }

    /** For sorting by display order. */
    @Override
    public int compareTo(EventGrouping another) {
        // A missing display order counts as 0. Lower values sort first: 3 against 7 gives -4.
        return displayOrderOf(getDisplayOrder()) - displayOrderOf(another.getDisplayOrder());
    }

    /**
     * Returns this entity's opaque tint color, or dark gray if any tint
     * component is missing.
     */
    @Override
    public int getTintColor() {
        if (getTintRed() == null || getTintGreen() == null || getTintBlue() == null) {
            return App.getContext().getResources().getColor(R.color.dark_gray);
        }
        // Alpha 255 makes the color fully opaque. For example, red 255, green 128 and blue 0 give
        // 0xFFFF8000.
        return Color.argb(255, getTintRed(), getTintGreen(), getTintBlue());
    }
}
