/*
 * Artist category entity persisted through greenDAO: name, display order, icon file name and three
 * tint channels, plus a to-many list of assignment rows that link it to artists. __setDaoSession
 * attaches the session that getArtistRefs, delete, update and refresh need; without one they throw
 * DaoException. setValues patches fields from JSON, compareTo orders categories by display order,
 * and getTintColor turns the tint channels into an opaque color or a gray fallback.
 */
package com.welledex.pakofesta.model;

import android.graphics.Color;

import com.welledex.pakofesta.App;
import com.welledex.pakofesta.R;
import com.welledex.pakofesta.dao.ArtistCategoryAssignmentDao;
import com.welledex.pakofesta.dao.ArtistCategoryDao;
import com.welledex.pakofesta.dao.DaoSession;
import com.welledex.util.JSONTool;

import de.greenrobot.dao.DaoException;

import java.util.List;

import org.json.JSONObject;

public class ArtistCategory extends Model implements ModelCategoryInterface, Comparable<ArtistCategory> {

    private Long id;
    private String name;
    private Integer displayOrder;
    private String iconImageFileName;
    private Integer tintRed;
    private Integer tintGreen;
    private Integer tintBlue;

    /**
     * Null until the first getArtistRefs or after resetArtistRefs; once set, the same list is
     * returned to every later caller.
     */
    private List<ArtistCategoryAssignment> artistRefs;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient ArtistCategoryDao myDao;


    public ArtistCategory() {
    }

    public ArtistCategory(Long id) {
        this.id = id;
    }

    /**
     * Argument order follows the columns. No session is attached, so getArtistRefs and the
     * persistence calls throw until __setDaoSession runs.
     */
    public ArtistCategory(Long id, String name, Integer displayOrder, String iconImageFileName, Integer tintRed, Integer tintGreen, Integer tintBlue) {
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
        // Passing null detaches the entity, after which the relation query and persistence calls
        // throw DaoException.
        myDao = daoSession != null ? daoSession.getArtistCategoryDao() : null;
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
    public List<ArtistCategoryAssignment> getArtistRefs() {
        if (artistRefs == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ArtistCategoryAssignmentDao targetDao = daoSession.getArtistCategoryAssignmentDao();
            // Queries assignment rows by the current id; changing the id later does not refresh
            // the list until resetArtistRefs.
            List<ArtistCategoryAssignment> artistRefsNew = targetDao._queryArtistCategory_ArtistRefs(id);
            synchronized (this) {
                // Re-checked under the lock so a list stored by a racing thread wins and all
                // callers share one instance.
                if(artistRefs == null) {
                    artistRefs = artistRefsNew;
                }
            }
        }
        return artistRefs;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetArtistRefs() {
        artistRefs = null;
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

    @Override
    public void setValues(JSONObject values){
        // Only present keys are applied; the tint channels are separate keys, so a JSON object
        // carrying only tintRed leaves green and blue as they were.
        if(values.has("id")){
            setId(JSONTool.getLongValue(values, "id"));
        }
        if(values.has("name")){
            setName(JSONTool.getStringValue(values, "name"));
        }
        if(values.has("displayOrder")){
            setDisplayOrder(JSONTool.getIntegerValue(values, "displayOrder"));
        }
        if(values.has("iconImageFileName")){
            setIconImageFileName(JSONTool.getStringValue(values, "iconImageFileName"));
        }
        if(values.has("tintRed")){
            setTintRed(JSONTool.getIntegerValue(values, "tintRed"));
        }
        if(values.has("tintGreen")){
            setTintGreen(JSONTool.getIntegerValue(values, "tintGreen"));
        }
        if(values.has("tintBlue")){
            setTintBlue(JSONTool.getIntegerValue(values, "tintBlue"));
        }
    }

    /*===================== Non-persistent Versions ======================*/

    @Override
    public String toString() {
    	return this.getName();
    }
    
    @Override
    public String getBrowseIconAssetFileName() {
    	// Returns the stored icon file name unchanged, or null if none was set.
    	return this.getIconImageFileName();
    }
    
    @Override
    public int compareTo(ArtistCategory another) {
    	// Same display-order comparison as Artist.compareTo; equal orders compare as 0 regardless
    	// of name.
    	return displayOrderOf(this.getDisplayOrder()) - displayOrderOf(another.getDisplayOrder());
    }

    @Override
    public int getTintColor() {
        // All three channels must be set. For example, 255, 128 and 0 yield opaque 0xFFFF8000,
        // while a missing blue channel falls back to the dark_gray resource instead of giving a
        // partial color. Each channel is packed as an 8-bit value, so stored values are expected
        // in 0 to 255, and the fallback needs App.getContext() to be available.
        if (getTintRed() != null && getTintGreen() != null && getTintBlue() != null)
            return Color.argb(255, getTintRed(), getTintGreen(), getTintBlue());
        else
            return App.getContext().getResources().getColor(R.color.dark_gray);
    }
}
