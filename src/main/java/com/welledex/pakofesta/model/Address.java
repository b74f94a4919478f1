/*
 * Address entity holding a name, street, postcode and city id, with delete, update and refresh
 * delegated to AddressDao once __setDaoSession has attached it. getCity loads the City for cityId
 * on demand and keeps it until cityId changes. getCompleteAddressString walks Address to City to
 * Country to build a one-line address, and getDisplayName falls back to that string when there is
 * no name. setValues copies only the keys present in a JSON object, leaving other fields as they
 * were.
 */
package com.welledex.pakofesta.model;

import com.welledex.pakofesta.dao.AddressDao;
import com.welledex.pakofesta.dao.CityDao;
import com.welledex.pakofesta.dao.DaoSession;
import com.welledex.util.JSONTool;

import de.greenrobot.dao.DaoException;

import org.json.JSONObject;

/**
 * A postal address, used for directions to attractions, events and venues.
 */
public class Address extends Model {

    private Long id;
    private String name;
    private String street;
    private String postcode;
    private Long cityId;

    /** Used for active entity operations. */
    private transient DaoSession daoSession;
    /**
     * Null while detached, which makes delete, update and refresh throw DaoException.
     */
    private transient AddressDao myDao;

    private City city;
    /**
     * The cityId that city was loaded for; getCity compares it with the current cityId to notice a
     * change.
     */
    private Long city__resolvedKey;

    public Address() {
    }

    public Address(Long id, String name, String street, String postcode, Long cityId) {
        this.id = id;
        this.name = name;
        this.street = street;
        this.postcode = postcode;
        this.cityId = cityId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the entity: both the session and the DAO are cleared.
        myDao = daoSession != null ? daoSession.getAddressDao() : null;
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

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getPostcode() {
        return postcode;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    public Long getCityId() {
        return cityId;
    }

    public void setCityId(Long cityId) {
        this.cityId = cityId;
    }

    /** To-one relationship, resolved on first access. */
    public City getCity() {
        Long __key = this.cityId;
        // Reloads when nothing was resolved yet or cityId changed since; with city 3 resolved and
        // cityId then set to 4, the next call loads city 4. A null cityId leaves the resolved key
        // null, so each call goes through the load again.
        if (city__resolvedKey == null || !city__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            CityDao targetDao = daoSession.getCityDao();
            City cityNew = targetDao.load(__key);
            // The load runs outside the lock; only the paired assignment is synchronized, so
            // readers never see a city with another city's key.
            synchronized (this) {
                city = cityNew;
                city__resolvedKey = __key;
            }
        }
        return city;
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
        // Each field is set only when its key is present, so a partial object updates just those
        // fields.
        if (values.has("id"))
            setId(JSONTool.getLongValue(values, "id"));
        if (values.has("name"))
            setName(JSONTool.getStringValue(values, "name"));
        if (values.has("street"))
            setStreet(JSONTool.getStringValue(values, "street"));
        if (values.has("postcode"))
            setPostcode(JSONTool.getStringValue(values, "postcode"));
        if (values.has("cityId"))
            setCityId(JSONTool.getLongValue(values, "cityId"));
    }

    /** The name, or the complete address when there is none. */
    @Override
    public String getDisplayName() {
        // Reaching getCompleteAddressString calls getCity, which throws DaoException when the
        // entity is detached and the city is not yet resolved.
        return name != null ? name : getCompleteAddressString();
    }

    /** Street, postcode, city and country, comma-separated; missing parts are left out. */
    public String getCompleteAddressString() {
        // City and country may each be null; their names are then treated as missing parts.
        City city = getCity();
        Country country = city == null ? null : city.getCountry();
        StringBuilder sb = new StringBuilder();
        for (String part : new String[] {street, postcode, city == null ? null : city.getName(),
                country == null ? null : country.getName()}) {
            // Null and empty parts are skipped so no doubled separators appear; street "Oak Road
            // 4", empty postcode, city "Springfield" and no country give "Oak Road 4,
            // Springfield".
            if (part == null || part.length() == 0) continue;
            if (sb.length() > 0) sb.append(", ");
            sb.append(part);
        }
        return sb.toString();
    }

}
