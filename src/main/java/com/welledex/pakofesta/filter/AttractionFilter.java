/*
 * Decides which attractions pass a filter by category id and by grouping id, each kept as a sorted
 * list so that binarySearch can test membership. The ids are read from a JSON config in the
 * constructor or set from entity sets through the setters, and serialize writes them back under
 * the same keys. allows requires both the category check and the grouping check to pass. An empty
 * id list, or an attraction with no categories or no grouping, passes that check. filter removes
 * disallowed attractions in place, and filterCategories and filterGroupings return the given
 * options whose ids are allowed.
 */
package com.welledex.pakofesta.filter;

import com.welledex.pakofesta.model.Attraction;
import com.welledex.pakofesta.model.AttractionCategory;
import com.welledex.pakofesta.model.AttractionCategoryAssignment;
import com.welledex.pakofesta.model.AttractionGrouping;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttractionFilter implements Filter<Attraction> {


    private static final String ATTRACTION_CATEGORIES_KEY = "attractionCategories";
    private static final String ATTRACTION_GROUPINGS_KEY = "attractionGroupings";

    /**
     * Both lists must stay sorted ascending for binarySearch to work, so every method that fills
     * them sorts afterwards; an empty list means no restriction on that attribute.
     */
    private List<Long> categoryIds = new ArrayList<Long>();
    private List<Long> groupingIds = new ArrayList<Long>();


    public AttractionFilter() {}

    /**
     * A key that is absent leaves its list empty; a non-numeric element makes getLong throw
     * JSONException.
     */
    public AttractionFilter(JSONObject config) throws JSONException {

        if (config.has(ATTRACTION_CATEGORIES_KEY)) {
            JSONArray arr = config.getJSONArray(ATTRACTION_CATEGORIES_KEY);
            for (int i = 0; i < arr.length(); i++) {
                categoryIds.add(arr.getLong(i));
            }
            Collections.sort(categoryIds);
        }

        if (config.has(ATTRACTION_GROUPINGS_KEY)) {
            JSONArray arr = config.getJSONArray(ATTRACTION_GROUPINGS_KEY);
            for (int i = 0; i < arr.length(); i++) {
                groupingIds.add(arr.getLong(i));
            }
            Collections.sort(groupingIds);
        }
    }

    /**
     * Both arrays are always written, even when empty, so the constructor can rebuild the same
     * lists from the result.
     */
    public JSONObject serialize() throws JSONException {
        JSONObject config = new JSONObject();

        JSONArray arr = new JSONArray();
        for (Long categoryId : categoryIds) {
            arr.put(categoryId);
        }
        config.put(ATTRACTION_CATEGORIES_KEY, arr);

        JSONArray groupingArr = new JSONArray();
        for (Long groupingId : groupingIds) {
            groupingArr.put(groupingId);
        }
        config.put(ATTRACTION_GROUPINGS_KEY, groupingArr);

        return config;
    }


    /**
     * Replaces the current ids instead of merging; passing an empty set removes the category
     * restriction.
     */
    public void setAllowedCategories(Set<AttractionCategory> categories) {
        categoryIds = new ArrayList<Long>();
        for (AttractionCategory category : categories) {
            categoryIds.add(category.getId());
        }
        Collections.sort(categoryIds);
    }

    public void setAllowedGroupings(Set<AttractionGrouping> groupings) {
        groupingIds = new ArrayList<Long>();
        for (AttractionGrouping grouping : groupings) {
            groupingIds.add(grouping.getId());
        }
        Collections.sort(groupingIds);
    }

    public Set<AttractionCategory> filterCategories(Collection<AttractionCategory> categories) {
        Set<AttractionCategory> filteredCategories = new HashSet<AttractionCategory>();
        for (AttractionCategory category : categories) {
            if (Collections.binarySearch(categoryIds, category.getId()) >= 0) {
                filteredCategories.add(category);
            }
        }
        return filteredCategories;
    }

    /**
     * Returns an empty set when no grouping ids are set, although isAllowedByGroupingFilter then
     * allows every attraction.
     */
    public Set<AttractionGrouping> filterGroupings(Collection<AttractionGrouping> groupings) {
        Set<AttractionGrouping> filteredGroupings = new HashSet<AttractionGrouping>();
        for (AttractionGrouping grouping : groupings) {
            if (Collections.binarySearch(groupingIds, grouping.getId()) >= 0) {
                filteredGroupings.add(grouping);
            }
        }
        return filteredGroupings;
    }


    @Override
    public boolean allows(Attraction object) {
        return isAllowedByCategoryFilter(object) && isAllowedByGroupingFilter(object);
    }

    @Override
    public void filter(Collection<Attraction> collection) {
        // Iterating over a copy keeps removals from the collection out of the loop's own iterator.
        for (Attraction object : new ArrayList<Attraction>(collection)) {
            if (!allows(object)) {
                collection.remove(object);
            }
        }
    }


    protected boolean isAllowedByCategoryFilter(Attraction object) {
        // Passing needs only one of the attraction's category assignments to be allowed, e.g.
        // allowed [4] and assignments to categories 4 and 9 pass.
        if (categoryIds.size() == 0 || object.getCategoryRefs().size() == 0) {
            return true;
        }

        boolean allowed = false;
        for (AttractionCategoryAssignment catRef : object.getCategoryRefs()) {
            if (Collections.binarySearch(categoryIds, catRef.getCategoryId()) >= 0) {
                allowed = true;
                break;
            }
        }
        return allowed;
    }

    protected boolean isAllowedByGroupingFilter(Attraction object) {
        // For example, with ids [1, 6], grouping 6 passes, grouping 2 fails, and an attraction
        // with no grouping passes.
        if (groupingIds.size() == 0
                || object.getGrouping() == null
                || Collections.binarySearch(groupingIds, object.getGroupingId()) >= 0) {
            return true;
        }
        else {
            return false;
        }
    }

}
