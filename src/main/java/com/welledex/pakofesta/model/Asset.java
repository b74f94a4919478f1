/*
 * Asset entity keyed by its filename instead of a numeric id, with a content hash stored
 * alongside. delete, update and refresh delegate to AssetDao once __setDaoSession has attached the
 * asset, and throw DaoException while detached. setValues copies only the JSON keys that are
 * present.
 */
package com.welledex.pakofesta.model;

import com.welledex.pakofesta.dao.AssetDao;
import com.welledex.pakofesta.dao.DaoSession;
import com.welledex.util.JSONTool;

import de.greenrobot.dao.DaoException;

import org.json.JSONObject;

/**
 * A file installed from the data set's asset catalogue, keyed by its relative filename.
 */
public class Asset extends Model {

    private String filename;
    private String contentHash;

    /** Used for active entity operations. */
    private transient AssetDao myDao;

    public Asset() {
    }

    public Asset(String filename, String contentHash) {
        this.filename = filename;
        this.contentHash = contentHash;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // Keeps only the DAO; Asset has no relation getters that need the session, and null
        // detaches it.
        myDao = daoSession != null ? daoSession.getAssetDao() : null;
    }

    /** The key is the filename, so EntitySet can match rows by it. */
    @Override
    public String getId() {
        // Because the id is the filename, calling setFilename changes the entity's id.
        return filename;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getContentHash() {
        return contentHash;
    }

    public void setContentHash(String contentHash) {
        this.contentHash = contentHash;
    }

    @Override
    public void delete() {
        // Detached assets, those never attached or attached with a null session, throw here
        // instead of touching the database.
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
        // A present filename key replaces the id; absent keys leave fields unchanged.
        if (values.has("filename"))
            setFilename(JSONTool.getStringValue(values, "filename"));
        if (values.has("contentHash"))
            setContentHash(JSONTool.getStringValue(values, "contentHash"));
    }

}
