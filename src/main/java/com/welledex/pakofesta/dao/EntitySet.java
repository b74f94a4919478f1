package com.welledex.pakofesta.dao;

import com.welledex.pakofesta.model.Model;

import de.greenrobot.dao.AbstractDao;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Syncs a table against incoming JSON: every row is loaded once, each record in the feed marks its
 * id as touched, and deleteUntouchedEntities then removes rows the feed no longer contains. The
 * class does no locking.
 */
public class EntitySet<T extends Model>
{
    private Class<T> entityClass;
    private AbstractDao<T, ?> dao;
    private String idKey;
    private Map<String, T> entities; //Map of ID to entity for every entity that exists
    private Map<String, T> touchedEntities; //Subset of entities that were also provided in a createOrUpdateEntity() call

    public EntitySet(Class<T> entityClass, AbstractDao<T, ?> dao, String idKey)
    {
        this.entityClass = entityClass;
        this.dao = dao;
        this.idKey = idKey;

        entities = new HashMap<String, T>();
        touchedEntities = new HashMap<String, T>();

        // Reads the whole table into memory once; rows written by others afterwards are not seen.
        // If two rows share an id string, the later one replaces the earlier.
        for(T model : dao.loadAll()){
            entities.put(model.getIdString(), model);
        }
    }

    public EntitySet(Class<T> entityClass, AbstractDao<T, ?> dao)
    {
        this(entityClass, dao, "id");
    }

    /**
     * Returns the entity that exists in the database for the given primary key.
     */
    public T getEntity(Object id)
    {
        // Keys are id strings, so the id must be passed as a String; a Long with the same value
        // finds nothing.
        return entities.get(id);
    }

    /**
     * Returns a modifiable set containing every entity that currently exists in the database.
     */
    public Set<T> getAllEntities()
    {
        return new HashSet<T>(entities.values());
    }

    /**
     * Returns a modifiable set containing only the entities that have been touched via createOrUpdateEntity() at this point.
     */
    public Set<T> getTouchedEntities()
    {
        return new HashSet<T>(touchedEntities.values());
    }

    /**
     * Returns a modifiable set of all entities that have not been touched via createOrUpdateEntity() at this point.
     */
    public Set<T> getUntouchedEntities()
    {
        Set<T> untouched = getAllEntities();
        // The touched values are the same instances held in entities, so removeAll matches them.
        untouched.removeAll(touchedEntities.values());
        return untouched;
    }

    /**
     * Returns a modifiable map containing every entity that currently exists in the database.
     */
    public Map<String, T> getAllEntitiesById()
    {
        return new HashMap<String, T>(entities);
    }

    /**
     * Returns a modifiable map containing only the entities that have been touched via createOrUpdateEntity() at this point.
     */
    public Map<String, T> getTouchedEntitiesById()
    {
        return new HashMap<String, T>(touchedEntities);
    }

    /**
     * Returns a modifiable map of all entities that have not been touched via createOrUpdateEntity() at this point.
     */
    public Map<String, T> getUntouchedEntitiesById()
    {
        Map<String, T> untouched = getAllEntitiesById();
        for(String id : touchedEntities.keySet()){
            untouched.remove(id);
        }
        return untouched;
    }

    /**
     * If an entity with the given ID does not already exist, one will be created. In either case, its attributes will
     * be set to the given values, and it will be marked as touched.
     */
    public T createOrUpdateEntity(JSONObject values)
            throws JSONException, InstantiationException, IllegalAccessException
    {
        // Throws JSONException when idKey is absent; a numeric id such as 42 is read as "42".
        String id = values.getString(idKey);
        T entity;
        if(entities.containsKey(id)){
            //Entity version needs to be updated
            entity = entities.get(id);
            entity.setValues(values);
            dao.update(entity);
        }else{
            //A new entity needs to be created
            entity = entityClass.newInstance();
            entity.setValues(values);
            // Insert runs before the map is changed, so a failed insert leaves the set as it was.
            dao.insert(entity);
            // Stored under the JSON id string, which has to equal getIdString() for the removal in
            // deleteUntouchedEntities to find it.
            entities.put(id, entity);
        }
        // Repeating an id in one sync updates the same entity and counts it as touched only once.
        touchedEntities.put(id, entity);
        return entity;
    }

    /**
     * Delete those entities that belong to this set, but which have not had createOrUpdateEntity() called for them
     * since the set was created.
     */
    public void deleteUntouchedEntities(){
        // Loops over a copy, so removing from entities inside the loop is allowed.
        for(T entity : getUntouchedEntities()){
            dao.delete(entity);
            entities.remove(entity.getIdString());
        }
    }
}
