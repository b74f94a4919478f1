/*
 * Base for the app's entities. It fixes the persistence and JSON-loading methods that each
 * subclass must provide and gives null defaults for the naming, search, icon and grouping hooks,
 * which subclasses override as needed. The derived defaults for search eligibility, sort key and
 * primary text are built on those hooks.
 */
package com.welledex.pakofesta.model;

import com.welledex.pakofesta.widget.adapter.GroupedModelAdapter;

import java.util.List;

import org.json.JSONObject;

public abstract class Model implements GroupedModelAdapter.SectionedModelAdapter {

    public abstract Object getId();

    public abstract void delete();
    public abstract void update();
    public abstract void refresh();

    public String getIdString() {
        // Throws NullPointerException when getId returns null.
        return getId().toString();
    }

    public abstract void setValues(JSONObject values);

    /**
     * The display order to sort by: a missing one counts as 0.
     */
    protected static int displayOrderOf(Integer displayOrder) {
        return displayOrder == null ? 0 : displayOrder;
    }

    @Override
    public String getName() {
        return null;
    }

    public String getSearchableText() {
        return null;
    }

    public String getSearchLinkUrl() {
        return null;
    }

    @Override
    public String getIconFileName() {
        return null;
    }

    @Override
    public String getIconAssetFileName() {
        return null;
    }

    @Override
    public String getBrowseIconAssetFileName() {
        return null;
    }

    @Override
    public Integer getBrowseIconResourceId() {
        return null;
    }

    public Boolean isSearchable() {
        // True only when a subclass supplies both search text and a link URL.
        return (this.getSearchableText() != null) && (this.getSearchLinkUrl() != null);
    }

    public List<ModelCategoryInterface> getCategories() {
        return null;
    }

    @Override
    public ModelGroupingInterface getGrouping() {
        return null;
    }

    @Override
    public String getSortKey() {
        // Sorts by name unless a subclass overrides this.
        return getName();
    }

    @Override
    public String getDisplayName() {
        return null;
    }

    @Override
    public String getPrimaryText() {
        // Falls back to getName when no display name is given.
        return (this.getDisplayName() != null) ? this.getDisplayName() : this.getName();
    }

    @Override
    public String getSecondaryText() {
        return null;
    }

}
