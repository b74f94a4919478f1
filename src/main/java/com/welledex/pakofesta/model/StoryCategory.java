/*
 * Holds one persisted story category: name, display order, icon file name and optional tint parts.
 * Once a DaoSession is attached through __setDaoSession, delete, update and refresh go through its
 * DAO. getStoryRefs then lazily queries the assignment rows that link stories to this category and
 * caches them until resetStoryRefs. setValues copies the JSON keys present into the fields,
 * compareTo orders categories by display order, and getTintColor turns the tint parts into an
 * opaque color or a dark gray fallback.
 */
package com.welledex.pakofesta.model;

import android.graphics.Color;

import com.welledex.pakofesta.App;
import com.welledex.pakofesta.R;
import com.welledex.pakofesta.dao.DaoSession;
import com.welledex.pakofesta.dao.StoryCategoryAssignmentDao;
import com.welledex.pakofesta.dao.StoryCategoryDao;
import com.welledex.util.JSONTool;

import de.greenrobot.dao.DaoException;

import java.util.List;

import org.json.JSONObject;

public class StoryCategory extends Model implements ModelCategoryInterface, Comparable<StoryCategory> {

    private Long id;
    private String name;
    private Integer displayOrder;
    private String iconImageFileName;
    private Integer tintRed;
    private Integer tintGreen;
    /**
     * Each tint part is nullable; a single null part is enough for getTintColor to use the
     * fallback gray.
     */
    private Integer tintBlue;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient StoryCategoryDao myDao;

    /**
     * Cached assignments for getStoryRefs; null means not loaded yet or cleared by resetStoryRefs.
     */
    private List<StoryCategoryAssignment> storyRefs;

    public StoryCategory() {
    }

    public StoryCategory(Long id) {
        this.id = id;
    }

    public StoryCategory(Long id, String name, Integer displayOrder, String iconImageFileName, Integer tintRed, Integer tintGreen, Integer tintBlue) {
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
        // A null session also clears myDao, so active operations and getStoryRefs throw
        // DaoException from then on.
        myDao = daoSession != null ? daoSession.getStoryCategoryDao() : null;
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
    public List<StoryCategoryAssignment> getStoryRefs() {
        if (storyRefs == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            StoryCategoryAssignmentDao targetDao = daoSession.getStoryCategoryAssignmentDao();
            // Queried by this category's id outside the lock; if two threads race, the re-check
            // keeps the first list stored and drops the other query's result.
            List<StoryCategoryAssignment> storyRefsNew = targetDao._queryStoryCategory_StoryRefs(id);
            synchronized (this) {
                if(storyRefs == null) {
                    storyRefs = storyRefsNew;
                }
            }
        }
        return storyRefs;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetStoryRefs() {
        storyRefs = null;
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
        // Reloads fields from the database through the DAO; a cached storyRefs list stays until
        // resetStoryRefs.
        myDao.refresh(this);
    }

    @Override
    public void setValues(JSONObject values)
    {
        // Only keys present in values are applied; absent ones keep their current value, and
        // nothing reaches the database until update is called. Changing id does not clear a cached
        // storyRefs list.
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
        // The icon comes straight from the stored file name; no default is substituted here.
        return getIconImageFileName();
    }

    /**
     * Story.getSortedCategories relies on this ordering.
     */
    @Override
    public int compareTo(StoryCategory another) {
        // A missing displayOrder counts as 0. Lower values sort first; for example, 1 against 4
        // gives -3.
        return displayOrderOf(getDisplayOrder()) - displayOrderOf(another.getDisplayOrder());
    }

    @Override
    public int getTintColor() {
        // Example: tint 0, 128, 255 gives 0xFF0080FF. One null part, such as an unset tintBlue,
        // returns the dark_gray color resource instead, read through the app context.
        if(getTintRed() == null || getTintGreen() == null || getTintBlue() == null)
            return App.getContext().getResources().getColor(R.color.dark_gray);
        //Note Android color has alpha byte first
        return Color.argb(255, getTintRed(), getTintGreen(), getTintBlue());
    }
}
