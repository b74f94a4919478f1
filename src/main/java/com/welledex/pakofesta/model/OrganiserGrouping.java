/*
 * Holds a named grouping of organisers with a display order, an icon file name and an optional RGB
 * tint. Values arrive through the full constructor or through setValues, which copies only the
 * keys present in a JSON object. The organisers of the grouping are queried lazily through the
 * attached DAO session by this grouping's id and cached until resetOrganisers clears them.
 * getTintColor turns the three tint parts into an opaque colour, falling back to a dark gray
 * resource when any part is missing, and toString exposes the name for display.
 */
package com.welledex.pakofesta.model;

import android.graphics.Color;

import com.welledex.pakofesta.App;
import com.welledex.pakofesta.R;
import com.welledex.pakofesta.dao.DaoSession;
import com.welledex.pakofesta.dao.OrganiserDao;
import com.welledex.pakofesta.dao.OrganiserGroupingDao;
import com.welledex.util.JSONTool;

import de.greenrobot.dao.DaoException;

import java.util.List;

import org.json.JSONObject;

public class OrganiserGrouping extends Model implements ModelGroupingInterface {

    private Long id;
    private String name;
    private Integer displayOrder;
    private String iconImageFileName;
    /**
     * The three tint parts are nullable and used only together: getTintColor needs all three to be
     * set to use them.
     */
    private Integer tintRed;
    private Integer tintGreen;
    private Integer tintBlue;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient OrganiserGroupingDao myDao;

    /**
     * Cached result of the to-many query; null means not yet loaded or cleared by resetOrganisers.
     */
    private List<Organiser> organisers;

    public OrganiserGrouping() {
    }

    public OrganiserGrouping(Long id) {
        this.id = id;
    }

    public OrganiserGrouping(Long id, String name, Integer displayOrder, String iconImageFileName, Integer tintRed, Integer tintGreen, Integer tintBlue) {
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
        myDao = daoSession != null ? daoSession.getOrganiserGroupingDao() : null;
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
    public List<Organiser> getOrganisers() {
        // Only the first call after creation or a reset runs the query; later calls return the
        // same cached list.
        if (organisers == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            OrganiserDao targetDao = daoSession.getOrganiserDao();
            // Queries organisers by this grouping's id outside the lock, so two threads can both
            // run it.
            List<Organiser> organisersNew = targetDao._queryOrganiserGrouping_Organisers(id);
            synchronized (this) {
                // Checked again under the lock so that when two threads race, the list stored
                // first is kept and every caller gets that same list.
                if(organisers == null) {
                    organisers = organisersNew;
                }
            }
        }
        return organisers;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetOrganisers() {
        // Only drops the cache; the next getOrganisers call reflects organisers changed in the
        // database since the last load.
        organisers = null;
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

    /**
     * Applies only the keys present in the JSON object; absent keys leave the current values, so a
     * partial object updates just those fields. Field conversion is left to JSONTool.
     */
    public void setValues(JSONObject values) {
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
        // Shows the grouping by its name; a grouping without a name yields null here.
        return getName();
    }

    public String getBrowseIconAssetFileName() {
        // The browse icon is the same asset as iconImageFileName; no separate field exists.
        return getIconImageFileName();
    }

    public int getTintColor() {

        int tintColor;
        // A colour is built only when all three parts are set; a single null part sends the
        // grouping to the gray fallback.
        if (this.getTintRed()!=null && this.getTintGreen()!=null && this.getTintBlue()!=null) {
            // Alpha is fixed at 255, so the tint is always opaque, e.g. parts 255, 128 and 0 pack
            // to 0xFFFF8000.
            tintColor = Color.argb(
                    255,
                    getTintRed(),
                    getTintGreen(),
                    getTintBlue()
            );
        } else {
            // Read through the application context, so it needs App's context to be available when
            // no full tint is stored.
            tintColor = App.getContext().getResources().getColor(R.color.dark_gray);
        }

        return tintColor;
    }

}
