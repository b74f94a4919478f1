package com.welledex.pakofesta.model;

import android.graphics.Color;

import com.welledex.pakofesta.App;
import com.welledex.pakofesta.R;
import com.welledex.pakofesta.dao.DaoSession;
import com.welledex.pakofesta.dao.EventCategoryAssignmentDao;
import com.welledex.pakofesta.dao.EventCategoryDao;
import com.welledex.util.JSONTool;

import de.greenrobot.dao.DaoException;

import java.util.List;

import org.json.JSONObject;

// KEEP INCLUDES - put your custom includes here
// KEEP INCLUDES END
public class EventCategory extends Model implements ModelCategoryInterface, Comparable<EventCategory> {

    /**
     * A category that events are linked to through EventCategoryAssignment rows. It carries a
     * display order, an icon file name and an optional RGB tint.
     */
    private Long id;
    private String name;
    private Integer displayOrder;
    private String iconImageFileName;
    private Integer tintRed;
    private Integer tintGreen;
    private Integer tintBlue;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient EventCategoryDao myDao;

    private List<EventCategoryAssignment> eventRefs;

    public EventCategory() {
    }

    public EventCategory(Long id) {
        this.id = id;
    }

    public EventCategory(Long id, String name, Integer displayOrder, String iconImageFileName, Integer tintRed, Integer tintGreen, Integer tintBlue) {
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
        // A null session detaches the entity, after which delete, update and refresh throw
        // DaoException.
        myDao = daoSession != null ? daoSession.getEventCategoryDao() : null;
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
    public List<EventCategoryAssignment> getEventRefs() {
        if (eventRefs == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            EventCategoryAssignmentDao targetDao = daoSession.getEventCategoryAssignmentDao();
            // The query runs outside the lock, and the result is kept only if no other thread
            // stored a list first. Edits to the returned list are not persisted.
            List<EventCategoryAssignment> eventRefsNew = targetDao._queryEventCategory_EventRefs(id);
            synchronized (this) {
                if(eventRefs == null) {
                    eventRefs = eventRefsNew;
                }
            }
        }
        return eventRefs;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetEventRefs() {
        eventRefs = null;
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
        // Only keys present in the JSON overwrite fields. Absent keys leave the earlier values,
        // including any tint components.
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

    // KEEP METHODS - put your custom methods here
    @Override
    public String toString()
    {
        return getName();
    }

    @Override
    public String getBrowseIconAssetFileName()
    {
        return getIconImageFileName();
    }

    /**
     * Sorts on display order only.  Note: inconsistent with equals().
     */
    @Override
    public int compareTo(EventCategory another)
    {
        // Orders by displayOrder alone, so this ordering is inconsistent with equals(). A missing
        // value counts as 0. For example, 2 against 7 gives -5, so this category sorts first.
        return displayOrderOf(getDisplayOrder()) - displayOrderOf(another.getDisplayOrder());
    }

    @Override
    public int getTintColor()
    {
        // A custom tint is used only when all three components are set; if any one is null, the
        // app's dark_gray color is used instead. Alpha is always 255, so the tint is fully opaque.
        // Color.argb packs the values as (a<<24)|(r<<16)|(g<<8)|b, so each component should be in
        // the range 0 to 255. For example, 255, 128, 0 gives 0xFFFF8000.
        if(getTintRed() != null && getTintGreen() != null && getTintBlue() != null)
            return Color.argb(255, getTintRed(), getTintGreen(), getTintBlue());
        else
            return App.getContext().getResources().getColor(R.color.dark_gray);
    }
    // KEEP METHODS END

}
