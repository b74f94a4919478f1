package com.welledex.pakofesta.filter;

import java.util.Collection;

/**
 * Base interface for filtering different types of entities.
 */
public interface Filter<T> {

    /**
     * Returns true if the supplied object is allowed by this filter, false if it should be excluded.
     */
    public boolean allows(T object);

    /**
     * Removes from the supplied collection every object that this filter does not allow.
     */
    public void filter(Collection<T> data);

}
