/*
 * Plain holder for one configuration row: an id, a name and its string value. It has no DAO
 * session and no relations, so it cannot load, update or delete itself.
 */
package com.welledex.pakofesta.model;

/**
 * A named configuration value. Only the bundled database fills this table.
 */
public class ConfigurationItem {

    private Long id;
    private String name;
    private String value;

    public ConfigurationItem() {
    }

    /**
     * Fields are stored as given, and null is accepted for each.
     */
    public ConfigurationItem(Long id, String name, String value) {
        this.id = id;
        this.name = name;
        this.value = value;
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

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
