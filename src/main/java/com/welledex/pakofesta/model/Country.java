/*
 * Country row that can delete, update and refresh itself through its own DAO once a DaoSession is
 * attached, and that can be filled from a JSON object. Calling delete, update or refresh before
 * __setDaoSession, or after it was passed null, throws DaoException.
 */
package com.welledex.pakofesta.model;

import com.welledex.pakofesta.dao.CountryDao;
import com.welledex.pakofesta.dao.DaoSession;
import com.welledex.util.JSONTool;

import de.greenrobot.dao.DaoException;

import org.json.JSONObject;

/**
 * A country that cities belong to.
 */
public class Country extends Model {

    private Long id;
    private String name;

    /** Used for active entity operations. */
    private transient CountryDao myDao;

    public Country() {
    }

    public Country(Long id, String name) {
        this.id = id;
        this.name = name;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // Passing null detaches the entity again, so later delete, update and refresh calls throw.
        myDao = daoSession != null ? daoSession.getCountryDao() : null;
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

    @Override
    public void setValues(JSONObject values) {
        // Only keys present in the JSON are applied, and absent keys leave their field as it was,
        // so {"name":"X"} renames the country without touching id. A null values object throws
        // NullPointerException here.
        if (values.has("id"))
            setId(JSONTool.getLongValue(values, "id"));
        if (values.has("name"))
            setName(JSONTool.getStringValue(values, "name"));
    }

}
