package com.welledex.pakofesta.model;

import android.graphics.Color;

import com.welledex.pakofesta.App;
import com.welledex.pakofesta.R;
import com.welledex.pakofesta.dao.ArtistDao;
import com.welledex.pakofesta.dao.DaoSession;
import com.welledex.pakofesta.dao.GenreDao;
import com.welledex.pakofesta.dao.SessionDao;
import com.welledex.util.JSONTool;

import de.greenrobot.dao.DaoException;

import java.util.List;

import org.json.JSONObject;

/** A single genre of artist and/or session. */
public class Genre extends Model implements ModelGroupingInterface, Comparable<Genre> {

    private Long id;

    private String name;

    private Integer displayOrder;

    private String iconImageFileName;

    /**
     * Red, green and blue are used as one unit by getTintColor. A null in any of them selects the
     * dark gray fallback.
     */
    private Integer tintRed;

    private Integer tintGreen;

    private Integer tintBlue;

    /** Used for active entity operations. */
    private transient DaoSession daoSession;
    private transient GenreDao myDao;

    /**
     * Lazily loaded caches, independent of each other. Each is null until its getter first runs,
     * or after its reset method.
     */
    private List<Artist> artists;

    private List<Session> sessions;

    public Genre() {
    }

    public Genre(Long id) {
        this.id = id;
    }

    public Genre(Long id, String name, Integer displayOrder, String iconImageFileName, Integer tintRed, Integer tintGreen, Integer tintBlue) {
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
        // A null session detaches the entity. After that, delete, update and refresh throw, and
        // relations not yet loaded cannot be fetched.
        myDao = daoSession != null ? daoSession.getGenreDao() : null;
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    /** Human-readable name of this category. */
    @Override
    public String getName() {
        return name;
    }

    /** Human-readable name of this category. */
    @Override
    public void setName(String name) {
        this.name = name;
    }

    /** Determines the order in which this category will appear in various filtering UI. */
    @Override
    public Integer getDisplayOrder() {
        return displayOrder;
    }

    /** Determines the order in which this category will appear in various filtering UI. */
    @Override
    public void setDisplayOrder(Integer displayOrder) {
        this.displayOrder = displayOrder;
    }

    /**
     * The base file name of an icon image to use for this genre. May be a URL
     * or the bare, extensionless name of a local file available in one of the
     * app's asset directories.
     */
    @Override
    public String getIconImageFileName() {
        return iconImageFileName;
    }

    /**
     * The base file name of an icon image to use for this genre. May be a URL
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

    /** Artist can have a favorite genre. */
    public List<Artist> getArtists() {
        // The session is required only for the first load. A cached list is returned as it is,
        // even after detaching, and does not reflect later database changes until resetArtists.
        if (artists == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ArtistDao targetDao = daoSession.getArtistDao();
            // Queried outside the lock. If two threads race, the list assigned first is kept and
            // the other is discarded.
            List<Artist> artistsNew = targetDao._queryGenre_Artists(id);
            synchronized (this) {
                if (artists == null) {
                    artists = artistsNew;
                }
            }
        }
        return artists;
    }

    /** Resets artists. */
    public synchronized void resetArtists() {
        artists = null;
    }

    /** Sessions are organized by genre. */
    public List<Session> getSessions() {
        if (sessions == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            SessionDao targetDao = daoSession.getSessionDao();
            // Same pattern as getArtists: the list stays cached until resetSessions, and the first
            // stored result wins.
            List<Session> sessionsNew = targetDao._queryGenre_Sessions(id);
            synchronized (this) {
                if (sessions == null) {
                    sessions = sessionsNew;
                }
            }
        }
        return sessions;
    }

    /** Resets sessions. */
    public synchronized void resetSessions() {
        sessions = null;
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
        // Keys absent from the JSON object leave the corresponding field unchanged. Only keys that
        // are present are written.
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

    /**
     * Returns this entity's opaque tint color, or dark gray if any tint
     * component is missing.
     */
    @Override
    public int getTintColor() {
        if (getTintRed() == null || getTintGreen() == null || getTintBlue() == null) {
            return App.getContext().getResources().getColor(R.color.dark_gray);
        }
        // Opaque ARGB. For example, components 0, 0 and 255 yield 0xFF0000FF.
        return Color.argb(255, getTintRed(), getTintGreen(), getTintBlue());
    }

    /** For sorting by display order. */
    @Override
    public int compareTo(Genre another) {
        // A missing display order counts as 0. The order is ascending: 10 against 2 returns 8, so
        // this genre sorts after.
        return displayOrderOf(getDisplayOrder()) - displayOrderOf(another.getDisplayOrder());
    }

}
