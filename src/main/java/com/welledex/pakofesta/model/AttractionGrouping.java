/*
 * Holds a named, ordered group of attractions with an icon file name and an optional RGB tint,
 * filled from JSON by setValues and stored through the attached DAO. The grouping's attractions
 * are queried by this grouping's id on first access and then cached until resetAttractions clears
 * them. Groupings sort by display order through compareTo. getTintColor turns the three tint parts
 * into an opaque color, or falls back to the app's dark gray when any part is missing. As a
 * ModelGroupingInterface it supplies the icon file name and tint color to browsing code.
 */
package com.welledex.pakofesta.model;

import android.graphics.Color;

import com.welledex.pakofesta.App;
import com.welledex.pakofesta.R;
import com.welledex.pakofesta.dao.AttractionDao;
import com.welledex.pakofesta.dao.AttractionGroupingDao;
import com.welledex.pakofesta.dao.DaoSession;
import com.welledex.util.JSONTool;

import de.greenrobot.dao.DaoException;

import java.util.List;

import org.json.JSONObject;

public class AttractionGrouping extends Model implements ModelGroupingInterface, Comparable<AttractionGrouping> {

    private Long id;

    private String name;

    private Integer displayOrder;

    private String iconImageFileName;

    /**
     * Red part of the tint, used only when green and blue are also set; Color.argb expects 0 to
     * 255, and nothing here checks that range.
     */
    private Integer tintRed;

    private Integer tintGreen;

    private Integer tintBlue;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient AttractionGroupingDao myDao;

    /**
     * Cached to-many list; null means it was never loaded or was reset, so the next getAttractions
     * call queries again.
     */
    private List<Attraction> attractions;

    public AttractionGrouping() {
    }

    public AttractionGrouping(Long id) {
        this.id = id;
    }

    public AttractionGrouping(Long id, String name, Integer displayOrder, String iconImageFileName, Integer tintRed, Integer tintGreen, Integer tintBlue) {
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
        myDao = daoSession != null ? daoSession.getAttractionGroupingDao() : null;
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

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted,
     * make changes to the target entity. */
    public List<Attraction> getAttractions() {
        if (attractions == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            AttractionDao targetDao = daoSession.getAttractionDao();
            // The query uses the current id, and the result stays cached afterward, so a later
            // change to id has no effect until resetAttractions is called.
            List<Attraction> attractionsNew = targetDao._queryAttractionGrouping_Attractions(id);
            synchronized (this) {
                // A second null check inside the lock keeps the first stored list when two threads
                // race, so both threads return the same instance.
                if(attractions == null) {
                    attractions = attractionsNew;
                }
            }
        }
        return attractions;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetAttractions() {
        // Synchronized so that clearing the list cannot interleave with the locked store in
        // getAttractions.
        attractions = null;
    }

    /** Convenient call for {@link AbstractDao#delete(T)}. Entity must attached to an entity context. */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#update(T)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(T)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    public void setValues(JSONObject values){
        // Copies only the keys present in the JSON; absent keys leave the current values, so a
        // partial object updates just those fields.
        if(values.has("id")) setId(JSONTool.getLongValue(values,"id"));
        if(values.has("name")) setName(JSONTool.getStringValue(values,"name"));
        if(values.has("displayOrder")) setDisplayOrder(JSONTool.getIntegerValue(values,"displayOrder"));
        if(values.has("iconImageFileName")) setIconImageFileName(JSONTool.getStringValue(values,"iconImageFileName"));
        if(values.has("tintRed")) setTintRed(JSONTool.getIntegerValue(values,"tintRed"));
        if(values.has("tintGreen")) setTintGreen(JSONTool.getIntegerValue(values,"tintGreen"));
        if(values.has("tintBlue")) setTintBlue(JSONTool.getIntegerValue(values,"tintBlue"));
    }

    public String toString() {
        // Returns the name, which is null for a grouping built from an id alone.
        return getName();
    }

    @Override
    public String getBrowseIconAssetFileName() {
        // Browse screens read the icon from the stored file name, the same value
        // getIconImageFileName returns.
        return getIconImageFileName();
    }

    @Override
    public int compareTo(AttractionGrouping another) {
        // Ascending by displayOrder, e.g. 2 against 5 gives -3. A missing displayOrder counts as 0.
        return displayOrderOf(getDisplayOrder()) - displayOrderOf(another.getDisplayOrder());
    }

    @Override
    public int getTintColor() {
        int color;
        if(getTintRed()!=null && getTintGreen()!=null && getTintBlue()!=null) {
            // Alpha is fixed at 255, so a tint of 255, 128, 0 gives opaque orange, 0xFFFF8000.
            color = Color.argb(255,getTintRed(),getTintGreen(),getTintBlue());
        } else {
            // Any null part triggers the fallback for the whole tint; for example, red and green
            // set with blue null still gives dark gray.
            color = App.getContext().getResources().getColor(R.color.dark_gray);
        }
        return color;
    }

}
