package com.welledex.pakofesta.model;

import android.graphics.Color;

import com.welledex.pakofesta.App;
import com.welledex.pakofesta.R;
import com.welledex.pakofesta.dao.DaoSession;
import com.welledex.pakofesta.dao.SessionCategoryAssignmentDao;
import com.welledex.pakofesta.dao.SessionCategoryDao;
import com.welledex.util.JSONTool;

import de.greenrobot.dao.DaoException;

import java.util.List;

import org.json.JSONObject;

/**
 * Category entity that sessions reference through SessionCategoryAssignment. It sorts by
 * displayOrder and supplies a tint colour built from optional RGB components.
 */
public class SessionCategory extends Model implements ModelCategoryInterface, Comparable<SessionCategory> {

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient SessionCategoryDao myDao;

    private String name;
    private Integer displayOrder;
    private String iconImageFileName;
    private Integer tintRed;
    private Integer tintGreen;
    private Integer tintBlue;
    private Long id;

    // KEEP FIELDS - put your custom fields here
    private List<SessionCategoryAssignment> sessionRefs;
    // KEEP FIELDS END

    public SessionCategory() {
    }

    public SessionCategory(Long id) {
        this.id = id;
    }

    public SessionCategory(Long id, String name, Integer displayOrder, String iconImageFileName, Integer tintRed, Integer tintGreen, Integer tintBlue) {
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
        myDao = daoSession != null ? daoSession.getSessionCategoryDao() : null;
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
    public List<SessionCategoryAssignment> getSessionRefs() {
        // Loaded once per instance until resetSessionRefs is called. The query uses this
        // category's id, which must be set before the first call.
        if (sessionRefs == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            SessionCategoryAssignmentDao targetDao = daoSession.getSessionCategoryAssignmentDao();
            List<SessionCategoryAssignment> sessionRefsNew = targetDao._querySessionCategory_SessionRefs(id);
            synchronized (this) {
                // The check is repeated under the lock. If concurrent loads race, the first stored
                // list wins and later results are dropped.
                if(sessionRefs == null) {
                    sessionRefs = sessionRefsNew;
                }
            }
        }
        return sessionRefs;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetSessionRefs() {
        sessionRefs = null;
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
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

    //////////////////////// KEEP OVERRIDES - put your custom code here
    @Override
    public void setValues(JSONObject values) {
        // Keys absent from the JSON leave the current values unchanged.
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
        // Returns null when the name is unset.
        return getName();
    }

    @Override
    public String getBrowseIconAssetFileName() {
        return getIconImageFileName();
    }

    @Override
    public int compareTo(SessionCategory another) {
        // Sorts ascending by displayOrder. A missing value counts as 0.
        return displayOrderOf(getDisplayOrder()) - displayOrderOf(another.getDisplayOrder());
    }

    @Override
    public int getTintColor() {
        // If any of the three components is missing, the shared dark_gray resource colour is used
        // instead of a partial RGB value.
        if(getTintRed()==null || getTintGreen()==null || getTintBlue()==null)
            return App.getContext().getResources().getColor(R.color.dark_gray);
        else {
            // The result is always fully opaque. Each component is expected in 0..255; for
            // example, 255, 128, 0 gives 0xFFFF8000.
            return Color.argb(255, getTintRed(), getTintGreen(), getTintBlue());
        }
    }

}
