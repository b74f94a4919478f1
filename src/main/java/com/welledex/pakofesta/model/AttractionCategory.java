/*
 * Holds one category that attractions can be assigned to, with a display order, an optional icon
 * asset file name and optional red, green and blue tint values. Its side of the assignment join
 * rows loads lazily through the DaoSession given to __setDaoSession, which delete, update and
 * refresh also need. setValues copies the JSON keys that are present onto the fields, and
 * compareTo orders by ascending display order. getTintColor turns the three components into an
 * opaque color or falls back to a resource color.
 */
package com.welledex.pakofesta.model;

import android.graphics.Color;

import com.welledex.pakofesta.App;
import com.welledex.pakofesta.R;
import com.welledex.pakofesta.dao.AttractionCategoryAssignmentDao;
import com.welledex.pakofesta.dao.AttractionCategoryDao;
import com.welledex.pakofesta.dao.DaoSession;
import com.welledex.util.JSONTool;

import de.greenrobot.dao.DaoException;

import java.util.List;

import org.json.JSONObject;

public class AttractionCategory extends Model implements ModelCategoryInterface, Comparable<AttractionCategory> {

    private String name;

    private Integer displayOrder;

    private String iconImageFileName;
    /**
     * Tint components, each expected in 0..255 for Color.argb; they are used only when all three
     * are non-null.
     */
    private Integer tintRed;
    private Integer tintGreen;
    private Integer tintBlue;
    private Long id;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient AttractionCategoryDao myDao;

    private List<AttractionCategoryAssignment> attractionRefs;

    public AttractionCategory() {
    }

    public AttractionCategory(Long id) {
        this.id = id;
    }

    public AttractionCategory(Long id, String name, Integer displayOrder, String iconImageFileName, Integer tintRed, Integer tintGreen, Integer tintBlue) {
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
        // A null session leaves myDao null, which makes delete, update and refresh throw
        // DaoException.
        myDao = daoSession != null ? daoSession.getAttractionCategoryDao() : null;
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public Integer getDisplayOrder() {
        return displayOrder;
    }

    @Override
    public void setDisplayOrder(Integer displayOrder) {
        this.displayOrder = displayOrder;
    }

    @Override
    public String getIconImageFileName() {
        return iconImageFileName;
    }

    @Override
    public void setIconImageFileName(String iconImageFileName) {
        this.iconImageFileName = iconImageFileName;
    }

    @Override
    public Integer getTintRed() {
        return tintRed;
    }

    @Override
    public void setTintRed(Integer tintRed) {
        this.tintRed = tintRed;
    }

    @Override
    public Integer getTintGreen() {
        return tintGreen;
    }

    @Override
    public void setTintGreen(Integer tintGreen) {
        this.tintGreen = tintGreen;
    }

    @Override
    public Integer getTintBlue() {
        return tintBlue;
    }

    @Override
    public void setTintBlue(Integer tintBlue) {
        this.tintBlue = tintBlue;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<AttractionCategoryAssignment> getAttractionRefs() {
        // Loads this category's join rows by its id on first use and caches them; the synchronized
        // recheck keeps the first stored list if two threads race, and resetAttractionRefs forces
        // a fresh query.
        if (attractionRefs == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            AttractionCategoryAssignmentDao targetDao = daoSession.getAttractionCategoryAssignmentDao();
            List<AttractionCategoryAssignment> attractionRefsNew = targetDao._queryAttractionCategory_AttractionRefs(id);
            synchronized (this) {
                if(attractionRefs == null) {
                    attractionRefs = attractionRefsNew;
                }
            }
        }
        return attractionRefs;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetAttractionRefs() {
        attractionRefs = null;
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
        myDao.refresh(this);
    }

    @Override
    public void setValues(JSONObject values) {
        // Applies only the keys present in values; a missing tint key leaves the earlier component
        // in place, so a category can end up with some tints but not all three.
        if (values.has("id")) {
            setId(JSONTool.getLongValue(values, "id"));
        }
        if (values.has("name")) {
            setName(JSONTool.getStringValue(values, "name"));
        }
        if (values.has("displayOrder")) {
            setDisplayOrder(JSONTool.getIntegerValue(values, "displayOrder"));
        }
        if (values.has("iconImageFileName")) {
            setIconImageFileName(JSONTool.getStringValue(values, "iconImageFileName"));
        }
        if (values.has("tintRed")) {
            setTintRed(JSONTool.getIntegerValue(values, "tintRed"));
        }
        if (values.has("tintGreen")) {
            setTintGreen(JSONTool.getIntegerValue(values, "tintGreen"));
        }
        if (values.has("tintBlue")) {
            setTintBlue(JSONTool.getIntegerValue(values, "tintBlue"));
        }
    }

    @Override
    public String toString() {
        return getName();
    }

    @Override
    public String getBrowseIconAssetFileName() {
        // May return null when no icon file is set; Attraction.getBrowseIconAssetFileName then
        // falls back to the attraction's image.
        return getIconImageFileName();
    }

    @Override
    public int compareTo(AttractionCategory another) {
        // Ascending display order; a missing one counts as 0.
        return displayOrderOf(getDisplayOrder()) - displayOrderOf(another.getDisplayOrder());
    }

    @Override
    public int getTintColor() {
        // All three components must be present; with any one null the color falls back to the dark
        // gray resource. Example: 255, 128, 0 gives the opaque color 0xFFFF8000.
        if (getTintRed() != null && getTintGreen() != null && getTintBlue() != null) {
            return Color.argb(255, getTintRed(), getTintGreen(), getTintBlue());
        }
        else {
            // Reads the fallback through the application context from App, so that context must be
            // available when this runs.
            return App.getContext().getResources().getColor(R.color.dark_gray);
        }
    }
}
