/*
 * Decides which artists pass a filter by genre id and by category id, holding each set of ids as a
 * sorted list so that binarySearch can test membership. The lists come from a JSON config via the
 * constructor or from the setters, and serialize writes them back under the same keys. allows
 * requires both the category check and the genre check to pass. An empty list, or an artist
 * without a genre or categories, passes that check. filter removes disallowed artists in place,
 * and filterGenres and filterCategories pick out the given options whose ids are allowed.
 */
package com.welledex.pakofesta.filter;

import com.welledex.pakofesta.model.Artist;
import com.welledex.pakofesta.model.ArtistCategory;
import com.welledex.pakofesta.model.ArtistCategoryAssignment;
import com.welledex.pakofesta.model.Genre;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArtistFilter implements Filter<Artist> {


    private static final String GENRES_KEY = "genres";
    private static final String ARTIST_CATEGORIES_KEY = "artistCategories";

    /**
     * Must stay sorted ascending, because binarySearch on an unsorted list gives unreliable
     * results; each method that fills it sorts afterwards. Empty means no genre restriction.
     */
    private List<Long> genreIds = new ArrayList<Long>();
    private List<Long> categoryIds = new ArrayList<Long>();


    public ArtistFilter() {}

    /**
     * A missing key leaves that list empty and so unrestricted; an element that getLong cannot
     * read as a number throws JSONException.
     */
    public ArtistFilter(JSONObject config) throws JSONException {

        if (config.has(GENRES_KEY)) {
            JSONArray arr = config.getJSONArray(GENRES_KEY);
            for (int i = 0; i < arr.length(); i++) {
                genreIds.add(arr.getLong(i));
            }
            Collections.sort(genreIds);
        }

        if (config.has(ARTIST_CATEGORIES_KEY)) {
            JSONArray arr = config.getJSONArray(ARTIST_CATEGORIES_KEY);
            for (int i = 0; i < arr.length(); i++) {
                categoryIds.add(arr.getLong(i));
            }
            Collections.sort(categoryIds);
        }
    }

    /**
     * Both keys are written, even as empty arrays, so passing the result back to the constructor
     * rebuilds the same lists.
     */
    public JSONObject serialize() throws JSONException {
        JSONObject config = new JSONObject();

        JSONArray arr = new JSONArray();
        for (Long genreId : genreIds) {
            arr.put(genreId);
        }
        config.put(GENRES_KEY, arr);

        JSONArray categoryArr = new JSONArray();
        for (Long categoryId : categoryIds) {
            categoryArr.put(categoryId);
        }
        config.put(ARTIST_CATEGORIES_KEY, categoryArr);

        return config;
    }


    /**
     * Replaces the previous list rather than adding to it; an empty set lifts the genre
     * restriction.
     */
    public void setAllowedGenres(Set<Genre> genres) {
        genreIds = new ArrayList<Long>();
        for (Genre genre : genres) {
            genreIds.add(genre.getId());
        }
        Collections.sort(genreIds);
    }

    public void setAllowedCategories(Set<ArtistCategory> categories) {
        categoryIds = new ArrayList<Long>();
        for (ArtistCategory category : categories) {
            categoryIds.add(category.getId());
        }
        Collections.sort(categoryIds);
    }

    /**
     * With an empty id list this returns an empty set, whereas isAllowedByGenreFilter lets every
     * artist pass in that case.
     */
    public Set<Genre> filterGenres(Collection<Genre> genres) {
        Set<Genre> filteredGenres = new HashSet<Genre>();
        for (Genre genre : genres) {
            if (Collections.binarySearch(genreIds, genre.getId()) >= 0) {
                filteredGenres.add(genre);
            }
        }
        return filteredGenres;
    }

    public Set<ArtistCategory> filterCategories(Collection<ArtistCategory> categories) {
        Set<ArtistCategory> filteredCategories = new HashSet<ArtistCategory>();
        for (ArtistCategory category : categories) {
            if (Collections.binarySearch(categoryIds, category.getId()) >= 0) {
                filteredCategories.add(category);
            }
        }
        return filteredCategories;
    }


    @Override
    public boolean allows(Artist object) {
        return isAllowedByCategoryFilter(object) && isAllowedByGenreFilter(object);
    }

    @Override
    public void filter(Collection<Artist> collection) {
        // Iterates over a copy so that removing from the collection does not disturb the loop.
        for (Artist object : new ArrayList<Artist>(collection)) {
            if (!allows(object)) {
                collection.remove(object);
            }
        }
    }


    /**
     * For example, with ids [3, 8], genre 8 passes, genre 5 fails, and an artist with no genre
     * passes.
     */
    protected boolean isAllowedByGenreFilter(Artist object) {
        if (genreIds.size() == 0
                || object.getGenre() == null
                || Collections.binarySearch(genreIds, object.getGenreId()) >= 0) {
            return true;
        }
        else {
            return false;
        }
    }

    protected boolean isAllowedByCategoryFilter(Artist object) {
        // One matching category is enough, e.g. allowed [2] and assignments to categories 1 and 2
        // pass.
        if (categoryIds.size() == 0 || object.getCategoryRefs().size() == 0) {
            return true;
        }

        boolean allowed = false;
        for (ArtistCategoryAssignment catRef : object.getCategoryRefs()) {
            if (Collections.binarySearch(categoryIds, catRef.getCategoryId()) >= 0) {
                allowed = true;
                break;
            }
        }
        return allowed;
    }
}
