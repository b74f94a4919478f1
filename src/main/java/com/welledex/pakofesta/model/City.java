/*
 * City entity with a name and a country id, the middle step when Address.getCompleteAddressString
 * goes from an address to its country. getCountry loads the Country for countryId through the
 * session set by __setDaoSession and keeps it until countryId changes. delete, update and refresh
 * go to CityDao and throw DaoException while detached. setValues copies only the keys present in a
 * JSON object.
 */
package com.welledex.pakofesta.model;

import com.welledex.pakofesta.dao.CityDao;
import com.welledex.pakofesta.dao.CountryDao;
import com.welledex.pakofesta.dao.DaoSession;
import com.welledex.util.JSONTool;

import de.greenrobot.dao.DaoException;

import org.json.JSONObject;

/**
 * A city, in a country, that addresses and artists refer to.
 */
public class City extends Model {

    private Long id;
    private String name;
    private Long countryId;

    /** Used for active entity operations. */
    private transient DaoSession daoSession;
    /**
     * Null while detached, which makes delete, update and refresh throw.
     */
    private transient CityDao myDao;

    private Country country;
    /**
     * The countryId that country was loaded for; getCountry compares it with the current
     * countryId.
     */
    private Long country__resolvedKey;

    public City() {
    }

    public City(Long id, String name, Long countryId) {
        this.id = id;
        this.name = name;
        this.countryId = countryId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the city: both the session and the DAO are cleared.
        myDao = daoSession != null ? daoSession.getCityDao() : null;
    }

    @Override
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getCountryId() {
        return countryId;
    }

    public void setCountryId(Long countryId) {
        this.countryId = countryId;
    }

    /** To-one relationship, resolved on first access. */
    public Country getCountry() {
        Long __key = this.countryId;
        // Reloads when nothing is resolved or countryId changed; with country 1 resolved and
        // countryId set to 2, the next call loads country 2, and a detached city throws first.
        if (country__resolvedKey == null || !country__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            CountryDao targetDao = daoSession.getCountryDao();
            // The load runs outside the lock; only storing the country with its key is
            // synchronized.
            Country countryNew = targetDao.load(__key);
            synchronized (this) {
                country = countryNew;
                country__resolvedKey = __key;
            }
        }
        return country;
    }

    @Override
    public void delete() {
        // A city never attached, or attached with a null session, throws here instead of reaching
        // the database.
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

    @Override
    public void setValues(JSONObject values) {
        // Each field is set only when its key is present, so a partial object updates just those
        // fields.
        if (values.has("id"))
            setId(JSONTool.getLongValue(values, "id"));
        if (values.has("name"))
            setName(JSONTool.getStringValue(values, "name"));
        if (values.has("countryId"))
            setCountryId(JSONTool.getLongValue(values, "countryId"));
    }

}
