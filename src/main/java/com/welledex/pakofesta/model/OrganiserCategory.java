package com.welledex.pakofesta.model;

import android.graphics.Color;

import com.welledex.pakofesta.App;
import com.welledex.pakofesta.R;
import com.welledex.pakofesta.dao.DaoSession;
import com.welledex.pakofesta.dao.OrganiserCategoryAssignmentDao;
import com.welledex.pakofesta.dao.OrganiserCategoryDao;
import com.welledex.util.JSONTool;

import de.greenrobot.dao.DaoException;

import java.util.List;

import org.json.JSONObject;

/**
 * Organisers can be assigned to one or various categories.
 */
public class OrganiserCategory extends Model implements ModelCategoryInterface, Comparable<OrganiserCategory> {

    private Long id;
    /** Name. */
    private String name;
    /** Order in which this category is listed. */
    private Integer displayOrder;

    /** File name of an icon for this category. */
    private String iconImageFileName;

    /** Tint color components for the category icon */
    private Integer tintRed;
    /**
     * All three components must be set for the tint to be used; see getTintColor.
     */
    private Integer tintGreen;
    private Integer tintBlue;

    /**
     * Null until __setDaoSession attaches this entity. Getters and delete, update and refresh
     * throw DaoException while detached.
     */
    private transient DaoSession daoSession;

    /**
     * Used for active entity operations.
     */
    private transient OrganiserCategoryDao myDao;

    /**
     * Cached after first access until resetOrganiserRefs, and the same list instance is handed to
     * every caller.
     */
    private List<OrganiserCategoryAssignment> organiserRefs;

    public OrganiserCategory() {
    }

    public OrganiserCategory(Long id) {
        this.id = id;
    }

    public OrganiserCategory(Long id, String name, Integer displayOrder, String iconImageFileName,
            Integer tintRed, Integer tintGreen, Integer tintBlue) {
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
        myDao = daoSession != null ? daoSession.getOrganiserCategoryDao() : null;
    }

    /* (non-Javadoc)
     * @see com.welledex.pakofesta.model.ModelCategoryInterface#getId()
     */
    @Override
    public Long getId() {
        return id;
    }

    /* (non-Javadoc)
     * @see com.welledex.pakofesta.model.ModelCategoryInterface#setId(java.lang.Long)
     */
    @Override
    public void setId(Long id) {
        this.id = id;
    }

    /* (non-Javadoc)
     * @see com.welledex.pakofesta.model.ModelCategoryInterface#getName()
     */
    @Override
    public String getName() {
        return name;
    }

    /* (non-Javadoc)
     * @see com.welledex.pakofesta.model.ModelCategoryInterface#setName(java.lang.String)
     */
    @Override
    public void setName(String name) {
        this.name = name;
    }

    /* (non-Javadoc)
     * @see com.welledex.pakofesta.model.ModelCategoryInterface#getDisplayOrder()
     */
    @Override
    public Integer getDisplayOrder() {
        return displayOrder;
    }

    /* (non-Javadoc)
     * @see com.welledex.pakofesta.model.ModelCategoryInterface#setDisplayOrder(java.lang.Integer)
     */
    @Override
    public void setDisplayOrder(Integer displayOrder) {
        this.displayOrder = displayOrder;
    }

    /* (non-Javadoc)
     * @see com.welledex.pakofesta.model.ModelCategoryInterface#getIconImageFileName()
     */
    @Override
    public String getIconImageFileName() {
        return iconImageFileName;
    }

    /* (non-Javadoc)
     * @see com.welledex.pakofesta.model.ModelCategoryInterface#setIconImageFileName(java.lang.String)
     */
    @Override
    public void setIconImageFileName(String iconImageFileName) {
        this.iconImageFileName = iconImageFileName;
    }

    /* (non-Javadoc)
     * @see com.welledex.pakofesta.model.ModelCategoryInterface#getTintRed()
     */
    @Override
    public Integer getTintRed() {
        return tintRed;
    }

    /* (non-Javadoc)
     * @see com.welledex.pakofesta.model.ModelCategoryInterface#setTintRed(java.lang.Integer)
     */
    @Override
    public void setTintRed(Integer tintRed) {
        this.tintRed = tintRed;
    }

    /* (non-Javadoc)
     * @see com.welledex.pakofesta.model.ModelCategoryInterface#getTintGreen()
     */
    @Override
    public Integer getTintGreen() {
        return tintGreen;
    }

    /* (non-Javadoc)
     * @see com.welledex.pakofesta.model.ModelCategoryInterface#setTintGreen(java.lang.Integer)
     */
    @Override
    public void setTintGreen(Integer tintGreen) {
        this.tintGreen = tintGreen;
    }

    /* (non-Javadoc)
     * @see com.welledex.pakofesta.model.ModelCategoryInterface#getTintBlue()
     */
    @Override
    public Integer getTintBlue() {
        return tintBlue;
    }

    /* (non-Javadoc)
     * @see com.welledex.pakofesta.model.ModelCategoryInterface#setTintBlue(java.lang.Integer)
     */
    @Override
    public void setTintBlue(Integer tintBlue) {
        this.tintBlue = tintBlue;
    }

    /** To-many relationship, resolved on first access. */
    public List<OrganiserCategoryAssignment> getOrganiserRefs() {
        if (organiserRefs == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            OrganiserCategoryAssignmentDao targetDao = daoSession.getOrganiserCategoryAssignmentDao();
            // Queried by the current id. The query runs outside the lock, and only the first
            // stored result is kept.
            List<OrganiserCategoryAssignment> organiserRefsNew = targetDao._queryOrganiserCategory_OrganiserRefs(id);
            synchronized (this) {
                if(organiserRefs == null) {
                    organiserRefs = organiserRefsNew;
                }
            }
        }
        return organiserRefs;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetOrganiserRefs() {
        organiserRefs = null;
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

    // KEEP METHODS - put your custom methods here
    /* (non-Javadoc)
     * @see com.welledex.pakofesta.model.Model#setValues(org.json.JSONObject)
     */
    @Override
    public void setValues(JSONObject values) {
        // Partial update: keys missing from the JSON leave the current field values in place. The
        // cached organiserRefs list is not reset.
        if (values.has("id"))
            this.setId(JSONTool.getLongValue(values, "id"));
        if (values.has("name"))
            this.setName(JSONTool.getStringValue(values, "name"));
        if (values.has("displayOrder"))
            this.setDisplayOrder(JSONTool.getIntegerValue(values, "displayOrder"));
        if (values.has("iconImageFileName"))
            this.setIconImageFileName(JSONTool.getStringValue(values, "iconImageFileName"));
        if (values.has("tintRed"))
            this.setTintRed(JSONTool.getIntegerValue(values, "tintRed"));
        if (values.has("tintGreen"))
            this.setTintGreen(JSONTool.getIntegerValue(values, "tintGreen"));
        if (values.has("tintBlue"))
            this.setTintBlue(JSONTool.getIntegerValue(values, "tintBlue"));

    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return getName();
    }

    /* (non-Javadoc)
     * @see com.welledex.pakofesta.model.ModelCategoryInterface#getBrowseIconAssetFileName()
     */
    @Override
    public String getBrowseIconAssetFileName() {
        // The browse icon uses the same file as iconImageFileName.
        return getIconImageFileName();
    }

    /* (non-Javadoc)
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    @Override
    public int compareTo(OrganiserCategory another) {
        // Ascending by displayOrder: 2 against 7 gives -5. A null displayOrder on either side
        // counts as 0.
        return displayOrderOf(this.getDisplayOrder())-displayOrderOf(another.getDisplayOrder());
    }

    /* (non-Javadoc)
     * @see com.welledex.pakofesta.model.ModelCategoryInterface#getTintColor()
     */
    @Override
    public int getTintColor() {
        // Components go to Color.argb with full alpha and should each be 0 to 255; for example
        // 255, 128, 0 gives 0xFFFF8000. If any one is null, the dark_gray resource color is used
        // instead, which needs the App context.
        if (getTintRed() != null && getTintGreen() != null && getTintBlue() != null)
            return Color.argb(255, getTintRed(), getTintGreen(), getTintBlue());
        else
            return App.getContext().getResources().getColor(R.color.dark_gray);
    }

    // KEEP METHODS END

}
