/*
 * Serves search suggestions to the platform search UI by matching stored search results against
 * the typed prefix. A URI carrying the typed text returns a cursor with one row per name match.
 * The bare suggestion path returns no cursor. Insert, delete and update change nothing.
 */
package com.welledex.pakofesta;

import android.app.SearchManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.welledex.pakofesta.dao.DaoSession;
import com.welledex.pakofesta.dao.SearchResultDao;
import com.welledex.pakofesta.model.SearchResult;

import java.util.List;
import java.util.Locale;

/**
 * Makes search results available to Android's content provider suggestion feature.
 */
public class ContentProvider extends android.content.ContentProvider {
    private static final int URI_TYPE_SEARCH_SUGGESTIONS = 1;
    private static final int URI_TYPE_SEARCH_COMPLETION_SUGGESTIONS = 2;
    private static final String AUTHORITY = "com.welledex.pakofesta.provider";
    private static final String MEDIA_TYPE_SEARCH_SUGGESTIONS =
            ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.com.welledex.pakofesta.provider.result";
    /**
     * Codes 1 and 2 registered below are what match() returns for the two suggestion paths;
     * getType and query both branch on them.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(0);

    static {
        uriMatcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY, URI_TYPE_SEARCH_SUGGESTIONS);
        // The wildcard takes exactly one extra segment, so the typed text arrives as the last path
        // segment.
        uriMatcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY+"/*", URI_TYPE_SEARCH_COMPLETION_SUGGESTIONS);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // Only the completion URI reports a MIME type; the bare suggestion path and unmatched URIs
        // get null.
        switch (uriMatcher.match(uri)) {
            case URI_TYPE_SEARCH_COMPLETION_SUGGESTIONS:
                return MEDIA_TYPE_SEARCH_SUGGESTIONS;
            default:
                return null;
        }
    }

    @Override
    public Uri insert(Uri insertUri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public Cursor query(Uri queryUri, String[] projection, String selection, String[] selectionArgs,
                        String sort) {
        Cursor result;
        // The session is fetched before the URI is checked, so even an invalid URI initialises the
        // data store, which may block while expansion downloads are still required.
        DaoSession daoSession = DataStoreManager.getInstance().getDataAccessSession();
        switch (uriMatcher.match(queryUri)) {
            case URI_TYPE_SEARCH_SUGGESTIONS:
                // No typed text means no suggestions, signalled by a null cursor rather than an
                // empty one.
                result = null;
                break;
            case URI_TYPE_SEARCH_COMPLETION_SUGGESTIONS:
                // Typing "Fe" becomes the pattern "fe%", which selects every name starting with
                // those letters.
                String query = queryUri.getLastPathSegment().toLowerCase(Locale.US);

                //This implementation simply searches by name
                List<SearchResult> results = daoSession.getSearchResultDao()
                        .queryBuilder()
                        .where(SearchResultDao.Properties.Name.like(query + "%"))
                        .list();

                //Generate suggestions cursor
                MatrixCursor mc = new MatrixCursor(new String[] {"_id", SearchManager.SUGGEST_COLUMN_TEXT_1, SearchManager.SUGGEST_COLUMN_INTENT_DATA
                }, results.size());
                // Values are added in the same order as the three column names, so _id, display
                // text and intent data line up; no matches yields an empty cursor.
                for (SearchResult res : results) {
                    mc.newRow()
                            .add(res.getId())
                            .add(res.getName())
                            .add(res.getSearchLinkUrl());
                }
                result = mc;
                break;
            default:
                // Any other URI is treated as a caller error rather than returning no results.
                throw new IllegalArgumentException("Invalid content URI " + queryUri);
        }
        return result;
    }
}
