/*
 * Contract for a tag record linking a tag string to an entity id.
 */
package com.welledex.pakofesta.model;

public interface ModelTagInterface {
    Long getEntityId();
    String getTag();
    Model getTaggedEntity();
    void setEntityId(Long id);
    void setTag(String tag);
}
