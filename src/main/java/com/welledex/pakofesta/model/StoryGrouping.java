/*
 * Holds a named, ordered grouping of stories with an icon file and an optional RGB tint, filled
 * from JSON and stored through an attached DAO session. setValues copies only the keys present in
 * the JSON, so partial payloads update a subset of fields. The stories in the group are queried by
 * this grouping's id on first access and cached until resetStories clears them. getTintColor turns
 * the three tint components into an opaque colour, falling back to a resource colour when any
 * component is missing.
 */
package com.welledex.pakofesta.model;

import android.graphics.Color;

import com.welledex.pakofesta.App;
import com.welledex.pakofesta.R;
import com.welledex.pakofesta.dao.DaoSession;
import com.welledex.pakofesta.dao.StoryDao;
import com.welledex.pakofesta.dao.StoryGroupingDao;
import com.welledex.util.JSONTool;

import de.greenrobot.dao.DaoException;

import java.util.List;

import org.json.JSONObject;

public class StoryGrouping extends Model implements ModelGroupingInterface {

    private Long id;
    private String name;
    private Integer displayOrder;
    private String iconImageFileName;
    /**
     * Each tint component is expected in the 0–255 range that Color.argb takes; null means unset.
     */
    private Integer tintRed;
    private Integer tintGreen;
    private Integer tintBlue;

    /** Used for active entity operations. */
    private transient StoryGroupingDao myDao;

    /**
     * Cached result of the to-many query; null means not yet loaded or reset.
     */
    private List<Story> stories;

    private transient DaoSession daoSession;

    // KEEP METHODS - put your custom methods here
    @Override
    public void setValues(JSONObject values) { //Update values from JSON
        // Each key is applied only when present, so a payload with just name leaves the id, order,
        // icon and tint fields as they were.
        if (values.has("id")) this.setId(JSONTool.getLongValue(values, "id"));
        if (values.has("name")) this.setName(JSONTool.getStringValue(values, "name"));
        if (values.has("displayOrder")) this.setDisplayOrder(JSONTool.getIntegerValue(values, "displayOrder"));
        if (values.has("iconImageFileName")) this.setIconImageFileName(JSONTool.getStringValue(values, "iconImageFileName"));
        if (values.has("tintRed")) this.setTintRed(JSONTool.getIntegerValue(values, "tintRed"));
        if (values.has("tintGreen")) this.setTintGreen(JSONTool.getIntegerValue(values, "tintGreen"));
        if (values.has("tintBlue")) this.setTintBlue(JSONTool.getIntegerValue(values, "tintBlue"));
    }
    // KEEP METHODS END

    public StoryGrouping() {
    }

    public StoryGrouping(Long id) {
        this.id = id;
    }

    public StoryGrouping(Long id, String name, Integer displayOrder, String iconImageFileName, Integer tintRed, Integer tintGreen, Integer tintBlue) {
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
        // A null session clears myDao, so the persistence calls below throw again.
        myDao = daoSession != null ? daoSession.getStoryGroupingDao() : null;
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
    public List<Story> getStories() {
        // Only a null list triggers a query; an empty list from an earlier query is kept and
        // returned as is.
        if (stories == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            StoryDao targetDao = daoSession.getStoryDao();
            // Selects stories by this grouping's id, so the id must be set before the first call.
            List<Story> storiesNew = targetDao._queryStoryGrouping_Stories(id);
            // Second null check under the lock: if another thread stored a list meanwhile, that
            // one is kept and this result dropped.
            synchronized (this) {
                if(stories == null) {
                    stories = storiesNew;
                }
            }
        }
        return stories;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetStories() {
        // Synchronized with the store in getStories, so a reset cannot be lost in the middle of
        // it.
        stories = null;
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    @Override
    public void delete() {
        // Detached entities are rejected before the DAO is used; update and refresh do the same.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    @Override
    public String toString() {
        // May return null when no name has been set.
        return this.getName();
    }

    @Override
    public String getBrowseIconAssetFileName() {
        // Browse screens get the stored icon file name unchanged.
        return getIconImageFileName();
    }

    @Override
    public int getTintColor()
    {
        // With all three set, e.g. 255, 128, 0, the result is opaque Color.argb(255, 255, 128, 0);
        // if any is null the dark_gray resource colour is used.
        return (this.getTintRed()!=null && this.getTintGreen()!=null && this.getTintBlue()!=null)
                ? Color.argb(255, this.getTintRed(), this.getTintGreen(), this.getTintBlue())
                : App.getContext().getResources().getColor(R.color.dark_gray);
    }
}
