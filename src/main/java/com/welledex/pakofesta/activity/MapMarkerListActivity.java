/*
 * Lists the locations of one map, grouped into marker sets. loadData reads the map id from the
 * launch URI and starts a MapLoadTask, which passes the loaded Map to setEntity. updateDisplay
 * builds a MapMarkerListAdapter from the map's visible marker sets and gives it the user's
 * location for distances. Tapping a marker opens HomeActivity on that marker through a deep link.
 */
package com.welledex.pakofesta.activity;

import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.util.Log;

import com.welledex.pakofesta.DataQueryTask;
import com.welledex.pakofesta.LocationManager;
import com.welledex.pakofesta.UriResolver;
import com.welledex.pakofesta.activity.generic.DetailListActivity;
import com.welledex.pakofesta.dao.DaoSession;
import com.welledex.pakofesta.model.Map;
import com.welledex.pakofesta.model.MapMarker;
import com.welledex.pakofesta.model.MapMarkerSet;
import com.welledex.pakofesta.widget.adapter.MapMarkerListAdapter;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Content screen that displays a list of all the locations associated with a map.
 */
public class MapMarkerListActivity extends DetailListActivity<Map> {
    private static final String TAG = "MapMarkerListActivity";

    private MapLoadTask loadTask;
    
    @Override
    protected void loadData(Uri uri) {
        // Load the user's chosen Map
        Long id = UriResolver.getMapIdFromUri(uri);
        // Without a map id there is nothing to list, so the error is logged and the screen closes.
        if (id == null) {
            Log.e(TAG, "Activity was launched with an invalid or inappropriate data URI: " + uri);
            finish();
        }
        else {
            loadTask = new MapLoadTask();
            loadTask.execute(id);
        }
    }

    @Override
    protected void updateDisplay(Map entity) {
        // Display the map markers
        getSupportActionBar().setTitle("Locations - " + entity.getName());
        // Marker sets hidden by default are left out, and the rest are ordered by MapMarkerSet's
        // natural ordering before the adapter is built.
        ArrayList<MapMarkerSet> markerSets = new ArrayList<>();
        for (MapMarkerSet markerSet : entity.getMarkerSets()) {
            if (!markerSet.getIsHiddenByDefault())
                markerSets.add(markerSet);
        }
        Collections.sort(markerSets);
        MapMarkerListAdapter adapter = new MapMarkerListAdapter(this, markerSets, getAssetDecoder());
        // A stale fix gives null here rather than an outdated position.
        adapter.setGeoLocation(getUserLocationForDistanceDisplay());
        setListAdapter(adapter);
    }

    @Override
    protected void handleItemClick(Object item) {
        // Show the chosen marker on the map screen
        if (item instanceof MapMarker) {
            // HomeActivity.handleUri turns this marker URI into the Maps option and calls
            // selectMarker on its MapFragment. Clicks on items that are not a MapMarker do
            // nothing.
            Intent intent = new Intent(this, HomeActivity.class);
            intent.setData(UriResolver.getUriForMapMarkerId(((MapMarker)item).getId()));
            startActivity(intent);
        }
    }

    /**
     * @return The user's current geographic location, or null if no fresh information is available from the
     * LocationManager.
     */
    protected Location getUserLocationForDistanceDisplay() {
        LocationManager lm = LocationManager.get();
        return lm.locationIsStale() ? null : lm.getLocation();
    }

    private class MapLoadTask extends DataQueryTask<Long, Void, Map> {
        @Override
        protected Map doQuery(DaoSession daoSession, Long... params) {
            return daoSession.getMapDao().load(params[0]);
        }

        @Override
        protected void onPostExecute(Map map) {
            // With no map to show, the error is logged and the screen closes instead of calling
            // setEntity.
            if (map == null) { // (Isn't supposed to happen)
                Log.e(TAG, "Map not found.");
                finish();
            }
            else
                setEntity(map);
        }
    }
}
