/*
 * Persists per-user UI state as one versioned JSON document in app-private storage, with each
 * section keyed by an item id string. The constructor tries load(), and if the file is missing,
 * unparseable or has another version, clearAllState() resets every section to empty and writes a
 * fresh file. Each setter changes its in-memory JSONObject or filter field and then calls save(),
 * which rewrites the whole file, so a change is persisted right away. Getters read only the
 * in-memory copies. The marker-unlock and attraction-list-filter setters also send a synchronous
 * local broadcast so listeners can refresh.
 */
package com.welledex.pakofesta;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.welledex.pakofesta.filter.ArtistFilter;
import com.welledex.pakofesta.filter.AttractionFilter;
import com.welledex.pakofesta.model.ContentItem;
import com.welledex.pakofesta.model.Map;
import com.welledex.pakofesta.model.MapMarker;
import com.welledex.pakofesta.model.Survey;
import com.welledex.pakofesta.model.SurveyUserState;
import com.welledex.util.JSONTool;

import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads and saves details about the state the UI had the last time it was actively in use.
 *
 * Note that the user-facing code of this class is not strictly thread-safe. Worst case, however,
 * simultaneous calls from multiple threads are likely to result in irrelevant values being
 * overwritten.
 */
public class UserStateManager
{
    /**
     * Sent with no extras after a marker's unlock flag has been stored and saved.
     */
    public final static String ACTION_MARKER_UNLOCK_STATE_CHANGED = "com.welledex.pakofesta.ACTION_MARKER_UNLOCK_STATE_CHANGED";
    /**
     * Sent only when the main attraction list filter changes; the activity attraction and artist
     * filters change without any broadcast.
     */
    public final static String ACTION_ATTRACTION_LIST_FILTER_CHANGED = "com.welledex.pakofesta.ACTION_ATTRACTION_LIST_FILTER_CHANGED";

    private static final String TAG = "UserStateManager";

    /**
     * Lazily created by getInstance(). The constructor is also public, so other instances with
     * separate in-memory copies can exist, and each one's save() writes to the same file.
     */
    private static UserStateManager instance;

    private static final String FILE_NAME = "state.json";
    private static final String VERSION_KEY = "version";
    private static final String CONTENT_ITEM_STATE_KEY = "contentItemState";
    private static final String MAP_STATE_KEY = "mapState";
    private static final String MAP_MARKER_STATE_KEY = "mapMarkerState";
    private static final String SURVEY_STATE_KEY = "surveyState";
    private static final String PHOTO_FEATURE_STATE_KEY = "photoFeatureState";
    private static final String ATTRACTION_LIST_FILTER_STATE_KEY = "attractionListFilterState";
    private static final String ACTIVITY_ATTRACTION_LIST_FILTER_STATE_KEY = "activityAttractionListFilterState";
    private static final String ARTIST_LIST_FILTER_STATE_KEY = "artistListFilterState";
    /**
     * Written on every save. load() rejects any file whose stored version differs, so a file
     * holding version 2, or with no version key, is discarded and replaced by empty state.
     */
    private static final int CURRENT_VERSION = 1;

    /**
     * Maps a content item's URL to its last playback position.
     */
    private JSONObject contentItemState;
    private JSONObject mapState;
    /**
     * Maps a marker id string to its boolean unlocked flag.
     */
    private JSONObject mapMarkerState;
    /**
     * Maps a survey id, written as a decimal string, to a serialized SurveyUserState.
     */
    private JSONObject surveyState;
    private JSONObject photoFeatureState;
    /**
     * A null filter means none is stored, and its key is left out of the file.
     */
    private AttractionFilter attractionListFilter;
    private AttractionFilter activityAttractionListFilter;
    private ArtistFilter artistListFilter;

    /**
     * Synchronized so that concurrent first callers cannot create two instances.
     */
    public static synchronized UserStateManager getInstance()
    {
        if (instance == null)
        {
            instance = new UserStateManager();
        }
        return instance;
    }

    public UserStateManager()
    {
        // A failed load may leave some fields assigned from the bad file; clearAllState()
        // overwrites them all and saves a clean file.
        if (!load())
        {
            clearAllState();
        }
    }

    private boolean load()
    {
        try
        {
            InputStream in = App.getContext().openFileInput(FILE_NAME);
            JSONObject obj = JSONTool.parseJsonStream(in);

            // A missing version key yields null and is treated the same as a mismatched version.
            Integer fileVersion = JSONTool.getIntegerValue(obj, VERSION_KEY);
            if ((fileVersion == null) || (fileVersion != CURRENT_VERSION))
            {
                Log.i(TAG, "Incompatible user state file version. Resetting.");
                return false;
            }

            // Each of these five sections is required; if one is absent, getJSONObject throws, the
            // catch below runs, and the constructor resets all state.
            contentItemState = obj.getJSONObject(CONTENT_ITEM_STATE_KEY);
            mapState = obj.getJSONObject(MAP_STATE_KEY);
            mapMarkerState = obj.getJSONObject(MAP_MARKER_STATE_KEY);
            surveyState = obj.getJSONObject(SURVEY_STATE_KEY);
            photoFeatureState = obj.getJSONObject(PHOTO_FEATURE_STATE_KEY);

            // The field is nulled first so that a file without this key clears any filter held
            // from an earlier load.
            attractionListFilter = null;
            if (obj.has(ATTRACTION_LIST_FILTER_STATE_KEY))
            {
                attractionListFilter = new AttractionFilter(obj.getJSONObject(ATTRACTION_LIST_FILTER_STATE_KEY));
            }
            activityAttractionListFilter = null;
            if (obj.has(ACTIVITY_ATTRACTION_LIST_FILTER_STATE_KEY))
            {
                activityAttractionListFilter = new AttractionFilter(obj.getJSONObject(ACTIVITY_ATTRACTION_LIST_FILTER_STATE_KEY));
            }
            artistListFilter = null;
            if (obj.has(ARTIST_LIST_FILTER_STATE_KEY))
            {
                artistListFilter = new ArtistFilter(obj.getJSONObject(ARTIST_LIST_FILTER_STATE_KEY));
            }
            return true;
        }
        catch (Exception e)
        {
            // Any failure lands here, including the normal first-run case where the file does not
            // exist yet; it is logged only at info level.
            Log.i(TAG, "User state file does not exist or could not be parsed.", e);
            return false;
        }
    }

    private void save()
    {
        try
        {
            // The whole document is rebuilt on each save. Null filters are skipped, so the next
            // load sees their keys as absent and restores null.
            JSONObject obj = new JSONObject();
            obj.put(VERSION_KEY, CURRENT_VERSION);
            obj.put(CONTENT_ITEM_STATE_KEY, contentItemState);
            obj.put(MAP_STATE_KEY, mapState);
            obj.put(MAP_MARKER_STATE_KEY, mapMarkerState);
            obj.put(SURVEY_STATE_KEY, surveyState);
            obj.put(PHOTO_FEATURE_STATE_KEY, photoFeatureState);
            if (attractionListFilter != null)
            {
                obj.put(ATTRACTION_LIST_FILTER_STATE_KEY, attractionListFilter.serialize());
            }
            if (activityAttractionListFilter != null)
            {
                obj.put(ACTIVITY_ATTRACTION_LIST_FILTER_STATE_KEY, activityAttractionListFilter.serialize());
            }
            if (artistListFilter != null)
            {
                obj.put(ARTIST_LIST_FILTER_STATE_KEY, artistListFilter.serialize());
            }

            // With MODE_PRIVATE, openFileOutput replaces the existing file instead of appending to
            // it.
            OutputStream out = App.getContext().openFileOutput(FILE_NAME, Context.MODE_PRIVATE);
            try
            {
                JSONTool.writeJsonObjectToStream(obj, out);
                out.flush();
            }
            finally
            {
                // Closing in finally releases the stream even when writing fails. The failure is
                // only logged, and the in-memory state stays as it is.
                out.close();
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, "Unable to write user state file.", e);
        }
    }

    /**
     * The empty state is saved at once, so the file on disk matches the reset.
     */
    public void clearAllState()
    {
        contentItemState = new JSONObject();
        mapState = new JSONObject();
        mapMarkerState = new JSONObject();
        surveyState = new JSONObject();
        photoFeatureState = new JSONObject();
        attractionListFilter = null;
        activityAttractionListFilter = null;
        artistListFilter = null;
        save();
    }

    /**
     * The item's URL is the key. A null or empty URL, or an item never stored, both give 0.
     */
    public int getPlaybackPositionForContentItem(ContentItem item)
    {
        String id = item.getUrl();
        if ((id != null) && (id.length() > 0))
        {
            Integer val = JSONTool.getIntegerValue(contentItemState, id);
            if (val != null)
            {
                return val;
            }
        }
        return 0;
    }

    /**
     * Items without a URL are silently not recorded.
     */
    public void setPlaybackPositionForContentItem(ContentItem item, int position)
    {
        String id = item.getUrl();
        if ((id != null) && (id.length() > 0))
        {
            try
            {
                contentItemState.put(id, position);
                save();
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Leaves the map untouched when there is no entry, or when the stored entry cannot be read,
     * since that exception is swallowed.
     */
    public void restoreStateForMap(Map map)
    {
        String id = map.getIdString();
        if ((id != null) && (id.length() > 0) && mapState.has(id))
        {
            try
            {
                JSONObject val = mapState.getJSONObject(id);
                map.setStoredState(new Map.DisplayState(val));
            }
            catch (JSONException e)
            {
            }
        }
    }

    /**
     * Stores the map's current display state under its id string. Serialization errors are
     * swallowed, and in that case nothing is saved.
     */
    public void storeStateForMap(Map map)
    {
        String id = map.getIdString();
        if ((id != null) && (id.length() > 0))
        {
            try
            {
                JSONObject value = map.getStoredState().serialize();
                mapState.put(id, value);
                save();
            }
            catch (JSONException e)
            {
            }
        }
    }

    /**
     * Markers that were never stored, or that have no id, count as locked.
     */
    public boolean getUnlockStateForMapMarker(MapMarker marker)
    {
        String id = marker.getIdString();
        if ((id != null) && (id.length() > 0))
        {
            Boolean val = JSONTool.getBooleanValue(mapMarkerState, id);
            if (val != null)
            {
                return val;
            }
        }
        return false;
    }

    /**
     * The broadcast goes out only after the put succeeds. sendBroadcastSync runs the registered
     * receivers before it returns, so they read the value just saved.
     */
    public void setUnlockStateForMapMarker(MapMarker marker, boolean isUnlocked)
    {
        String id = marker.getIdString();
        if ((id != null) && (id.length() > 0))
        {
            try
            {
                mapMarkerState.put(id, isUnlocked);
                save();

                Intent intent = new Intent(ACTION_MARKER_UNLOCK_STATE_CHANGED);
                Log.d(TAG, "Sending local broadcast with action "+intent.getAction());
                LocalBroadcastManager.getInstance(App.getContext()).sendBroadcastSync(intent);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * The survey's boxed id is unboxed and passed to the id-based lookup.
     */
    public SurveyUserState getStateForSurvey(Survey survey)
    {
        return getStateForSurvey(survey.getId().longValue());
    }

    public SurveyUserState getStateForSurvey(long surveyId)
    {
        String id = String.valueOf(surveyId);
        if ((id != null) && (id.length() > 0))
        {
            // opt returns null for a missing key. A value that is not a JSONObject also falls
            // through, and the method returns null.
            Object val = surveyState.opt(id);
            if ((val != null) && (val instanceof JSONObject))
            {
                try
                {
                    return new SurveyUserState(surveyId, (JSONObject)val);
                }
                catch (JSONException e)
                {
                    // If the stored state cannot be deserialized, the error is logged and the
                    // method returns null, as if no state existed.
                    Log.e(TAG, "Error when deserializing state for survey ID "+id, e);
                }
            }
        }
        return null;
    }

    public void storeSurveyState(SurveyUserState state)
    {
        String id = String.valueOf(state.getSurveyId());
        if ((id != null) && (id.length() > 0))
        {
            try
            {
                surveyState.put(id, state.serialize());
                save();
            }
            catch (JSONException e)
            {
                Log.e(TAG, "Error when serializing state for survey ID " + id, e);
            }
        }
    }

    /**
     * Removing an absent key has no effect, but save() still rewrites the file.
     */
    public void clearStateForSurvey(long surveyId)
    {
        surveyState.remove(String.valueOf(surveyId));
        save();
    }

    public Uri getPhotoFeatureLastContentUri()
    {
        // Stored under a fixed key inside photoFeatureState; the result is null if nothing has
        // been set.
        String lastContentUri = JSONTool.getStringValue(photoFeatureState, "lastContentUri");
        return (lastContentUri == null) ? null : Uri.parse(lastContentUri);
    }

    public void setPhotoFeatureLastContentUri(Uri uri)
    {
        try
        {
            // Passing null removes the key, so the getter will return null afterwards.
            if (uri == null)
            {
                photoFeatureState.remove("lastContentUri");
            }
            else
            {
                photoFeatureState.put("lastContentUri", uri.toString());
            }
            save();
        }
        catch (JSONException e)
        {
            Log.e(TAG, "Error when saving photo feature state", e);
        }
    }

    public AttractionFilter getAttractionListFilter()
    {
        return attractionListFilter;
    }

    public void setAttractionListFilter(AttractionFilter filter)
    {
        // Passing null when no filter is stored does nothing: no save and no broadcast. Setting
        // any non-null filter, even the same object again, always saves and broadcasts.
        if ((filter != null) || (attractionListFilter != null))
        {
            attractionListFilter = filter;
            save();

            Intent intent = new Intent(ACTION_ATTRACTION_LIST_FILTER_CHANGED);
            Log.d(TAG, "Sending local broadcast with action "+intent.getAction());
            LocalBroadcastManager.getInstance(App.getContext()).sendBroadcastSync(intent);
        }
    }

    public AttractionFilter getActivityAttractionListFilter()
    {
        return activityAttractionListFilter;
    }

    public void setActivityAttractionListFilter(AttractionFilter filter)
    {
        // Follows the same null rule as the main attraction filter, but sends no broadcast.
        if ((filter != null) || (activityAttractionListFilter != null))
        {
            activityAttractionListFilter = filter;
            save();
        }
    }

    public ArtistFilter getArtistListFilter()
    {
        return artistListFilter;
    }

    public void setArtistListFilter(ArtistFilter filter)
    {
        // Follows the same null rule as the attraction filters and sends no broadcast.
        if ((filter != null) || (artistListFilter != null))
        {
            artistListFilter = filter;
            save();
        }
    }
}
