package com.welledex.pakofesta.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import com.welledex.pakofesta.App;
import com.welledex.pakofesta.AppFragment;
import com.welledex.pakofesta.AssetDecoder;
import com.welledex.pakofesta.DataStoreManager;
import com.welledex.pakofesta.LocationManager;
import com.welledex.pakofesta.R;
import com.welledex.pakofesta.TilePackage;
import com.welledex.pakofesta.UriResolver;
import com.welledex.pakofesta.UserStateManager;
import com.welledex.pakofesta.activity.AttractionActivity;
import com.welledex.pakofesta.activity.MapMarkerListActivity;
import com.welledex.pakofesta.activity.MarkerDetailActivity;
import com.welledex.pakofesta.model.Attraction;
import com.welledex.pakofesta.model.Map;
import com.welledex.pakofesta.model.MapMarker;
import com.welledex.pakofesta.model.MapMarkerSet;
import com.welledex.pakofesta.widget.Annotation;
import com.welledex.pakofesta.widget.MarkerView;
import com.welledex.pakofesta.widget.UserMarkerView;
import com.welledex.pakofesta.widget.adapter.MapMarkerSetMultiSelectAdapter;
import com.welledex.util.MapRegion;
import com.welledex.widget.ArrayAdapter;
import com.qozix.tileview.TileView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Shows one map at a time in a TileView, with its markers, callouts and the user's location, and
 * lets the user switch maps through an action-bar spinner and filter markers by set. Requests to
 * show a map or marker made before the map list or tile view exist are held in mapIdToSelect and
 * markerIdToSelect, and replayed later.
 */
public class MapFragment extends AppFragment implements TileView.TileViewEventListener,
		Annotation.OnDetailButtonTapListener, LocationManager.LocationObserver,
		MapMarkerSetFilterFragment.ItemSelectionListener, AdapterView.OnItemSelectedListener {

	private static final String TAG = "MapFragment";
	private static final String STATE_MAP_ID = "MapFragment.MapId";
	private static final String USER_MARKER_TAG = "userMarkerView";
	private static final String MENU_ITEM_LIST_VIEW = "List View";
	private static final String MENU_ITEM_FILTER = "Filter";

	private boolean storiesMayReturnToMap = true;
	private HashMap<Long,MarkerView> markerViews;
	private HashMap<Long,MapRegion> regionObjs;
	private MarkerView activeMarkerView;
	private HashSet<MapMarker> notifiedHiddenMarkers;
	private boolean showsUserLocation;
	private boolean scrollingFollowsUserLocation;
	private boolean userTrackingEnabled;
	private boolean navigationModeEnabled;
	private Location userLocation;
	private List<Map> allMaps;
	protected List<MapMarkerSet> allMarkerSets;
	/**
	 * Null means no filtering and every set is shown. The code never leaves it empty: an
	 * all-selected filter collapses back to null, and an empty result after retainAll also becomes
	 * null.
	 */
	protected Set<MapMarkerSet> enabledMarkerSets;
	private ArrayAdapter<Map> mapSelectorAdapter;
	private Spinner mapSelector;
	private Map map;
	private TilePackage tilePackage;
	private TileView tileView;
	private Annotation visibleAnnotation;
	private UserMarkerView userMarkerView;
	private Long selectedMapId;
	private Long markerIdToSelect;
	private Long mapIdToSelect;
	protected MenuItem listButton;
	protected MenuItem filterButton;

	private ProgressBar progressBar;
	private ViewGroup mapHolder;
	private ImageButton navModeButton;
	private ImageButton locateButton;

	public Map getMap() {
		return map;
	}

	public void setMap(Map map) {
		// Save zoom and centre of the outgoing map before the field is replaced, so returning to
		// it restores the view.
		if (this.map != null)
			storeMapState();

		UserStateManager.getInstance().restoreStateForMap(map);

		this.map = map;
		selectedMapId = null;

		if (map != null) {
			selectedMapId = map.getId();

			// Before onCreateView there is no holder to build into. onViewCreated calls setMap
			// again for a preloaded map.
			if (mapHolder != null) {
				// Reload the map
				createTileView();
			}
		}

		// Map is loaded and ready, select marker if applicable
		if (markerIdToSelect != null) {
			selectMarker(markerIdToSelect);
			markerIdToSelect = null;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_map, container, false);

		mapHolder = (ViewGroup)view.findViewById(R.id.map_holder);
		progressBar = (ProgressBar)view.findViewById(R.id.progress_bar);
		navModeButton = (ImageButton)view.findViewById(R.id.nav_mode_button);
		locateButton = (ImageButton)view.findViewById(R.id.locate_button);

		navModeButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				toggleNavigationMode();
			}});

		locateButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				toggleUserTracking();
			}});

		// Map selector is a spinner in the action bar
		mapSelector = new Spinner(getActivity());
		mapSelector.setOnItemSelectedListener(this);
		mapSelectorAdapter = new ArrayAdapter<Map>(getActivity(), R.layout.action_bar_spinner_item);
		mapSelector.setAdapter(mapSelectorAdapter);

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Determine which map should be selected in the selector
		selectedMapId = null;
		// Saved instance state takes precedence. Otherwise the id stored in preferences by onPause
		// is used.
		if (savedInstanceState != null &&
				savedInstanceState.containsKey(STATE_MAP_ID)) {
			// User was on this fragment previously and restored state
			selectedMapId = savedInstanceState.getLong(STATE_MAP_ID);
		} else {
			// App was closed and restarted, try to reselect the map they
			// last viewed
			SharedPreferences prefs = App.getPreferences();
			if (prefs.contains(STATE_MAP_ID))
				selectedMapId = prefs.getLong(STATE_MAP_ID, -1);
		}
		if (map != null) {
			// A map is preloaded, use this
			setMap(map);
		}
		populateMapSelector();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		if (selectedMapId != null)
			outState.putLong(STATE_MAP_ID, selectedMapId);
	}

	@Override
	public void onPause() {
		// Tracking and the location dot are switched off here, but navigationModeEnabled is kept.
		// onResume then re-adds the observer through setNavigationModeActive.
		LocationManager.get().removeLocationObserver(this);
		setUserTrackingEnabled(false);
		setShowsUserLocation(false);

		if (tileView != null) {
			tileView.pause();
			storeMapState();
		}

		// Remember last-displayed map so we can later display it again
		if (selectedMapId != null) {
			SharedPreferences prefs = App.getPreferences();
			SharedPreferences.Editor editor = prefs.edit();
			editor.putLong(STATE_MAP_ID, selectedMapId);
			editor.apply();
		}

		super.onPause();
	}

	@Override
	public void onResume() {
		if (tileView != null)
			tileView.resume();

		setNavigationModeActive(navigationModeEnabled);

		// Map is loaded and ready, select marker if applicable
		if (mapIdToSelect != null) {
			selectMap(mapIdToSelect);
			mapIdToSelect = null;
		} else if (markerIdToSelect != null) {
			selectMarker(markerIdToSelect);
			markerIdToSelect = null;
		}

		super.onResume();
	};

	@Override
	public void onDetach() {
		super.onDetach();

		if (getAppActivity() != null) {
			// Remove the map selector from the action bar if we're attached to
			// it
			ActionBar bar = getAppActivity().getSupportActionBar();
			// Only removes the spinner if it is still the custom view, leaving another fragment's
			// view in place.
			if (bar.getCustomView() == mapSelector)
				bar.setCustomView(null);
		}
	}

	@Override
	public void onDestroy() {
		clearAnnotation();

		try {
			if (tilePackage != null)
				tilePackage.close();
		} catch (Exception e) {
			// ignore
		}

		super.onDestroy();
	}

	@Override
	public void onDataSetUpdated() {
		super.onDataSetUpdated();

		Map map = getMap();

		// State is stored before the marker sets are reset. Reload failures are swallowed, but the
		// map list is still refreshed.
		if (map != null && tileView != null) {
			storeMapState();

			try {
				map.resetMarkerSets();
				map.refresh();

				// Recreate the map
				if (isVisible())
					prepareMap();
			} catch (Exception e) {
				// ignore
			}
		}

		populateMapSelector();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		// Show the map selector as the ActionBar custom view
		if (getAppActivity() != null) {
			if (allMaps != null && allMaps.size() > 1) {
				ActionBar bar = getAppActivity().getSupportActionBar();
				bar.setCustomView(mapSelector);
				bar.setDisplayShowCustomEnabled(true);
			}
		}

		// Add the filter and map list buttons
		filterButton = menu.add(MENU_ITEM_FILTER);
		MenuItemCompat.setShowAsAction(filterButton, MenuItem.SHOW_AS_ACTION_IF_ROOM);
		listButton = menu.add(MENU_ITEM_LIST_VIEW);
		listButton.setIcon(R.drawable.ic_action_maplist);
		MenuItemCompat.setShowAsAction(listButton, MenuItem.SHOW_AS_ACTION_ALWAYS);

		updateActionBarState();

		// Select the map
		if (allMaps.size() == 1) {
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					selectMap(allMaps.get(0).getId());
				}});;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;

		// Items are told apart by the titles they were added with in onCreateOptionsMenu.
		if (item.getTitle().equals(MENU_ITEM_LIST_VIEW)) {
			// Load the map marker list for this map
			if (map != null) {
				Intent i = new Intent(getActivity(), MapMarkerListActivity.class);
				i.setData(UriResolver.getUriForMapId(map.getId()));
				startActivity(i);
			}
		} else if (item.getTitle().equals(MENU_ITEM_FILTER)) {
			// Display the marker set filter selection dialog
			if (allMarkerSets != null) {
				final MapMarkerSetMultiSelectAdapter adapter =
						new MapMarkerSetMultiSelectAdapter(
								App.getContext(), allMarkerSets, new AssetDecoder(App.getContext()));

				// Create the dialog
				final MapMarkerSetFilterFragment dialog = new MapMarkerSetFilterFragment();

				// Preload it with the current selections
				if (enabledMarkerSets == null)
					adapter.selectAllObjects();
				else
					adapter.setSelectedObjects(enabledMarkerSets);

				dialog.setListAdapter(adapter);
				dialog.setItemSelectionListener(this);
				dialog.setOnDialogDismissListener(new MapMarkerSetFilterFragment.OnDialogDismissListener(){
					@Override
					public void onDialogDismiss(DialogFragment dialog) {
						// Update marker visibility based on any changes to
						// their filter selection
						enabledMarkerSets = adapter.getSelectedObjects();
						// Every set selected is stored as null, meaning no filter.
						if (enabledMarkerSets.size() == allMarkerSets.size())
							enabledMarkerSets = null;
						prepareMarkers();
						updateActionBarState();
					}});
				dialog.show(getFragmentManager(), "MarkerSetFilterDialog");
			}
		} else {
			ret = super.onOptionsItemSelected(item);
		}

		return ret;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Permission is checked directly, so requestCode and grantResults are not needed.
		if (LocationManager.get().hasPermission())
			setNavigationModeActive(true);
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public String getActionBarTitle() {
		return "Map";
	}

	@Override
	public boolean onFilterItemSelected(MapMarkerSetFilterFragment dialog,
			MapMarkerSet item) {
		return true;
	}

	@Override
	public boolean onFilterItemDeselected(MapMarkerSetFilterFragment dialog,
			MapMarkerSet item) {
		// Do not allow the selection of all markers to be cleared
		return dialog.getListAdapter().getSelectedObjects().size() > 1;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Index matches the spinner because the adapter was filled from allMaps. The identity
		// check avoids reloading the map already shown.
		Map newMap = allMaps.get(position);
		if (newMap != getMap())
			setMap(newMap);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		// Not allowed
	}

	public void setStoriesMayReturnToMap(boolean mayReturn) {
		storiesMayReturnToMap = mayReturn;
	}

	public boolean storiesMayReturnToMap() {
		return storiesMayReturnToMap;
	}

	public boolean navigationModeIsActive() {
		return navigationModeEnabled;
	}

	public void setUserLocation(Location location) {
		userLocation = location;
		if (tileView != null && userMarkerView != null && location != null) {
			invalidateUserMarkerView();
		}
	}

	/**
	 * Bounds are inclusive. Top must be the larger latitude and right the larger longitude.
	 * Example: left 10, right 11, longitude 10.5 is in horizontal range.
	 */
	public boolean getUserIsInRange() {
		Map map = getMap();
		if (map == null || userLocation == null)
			return false;

		boolean inHoriz = (userLocation.getLongitude() >= map.getLeftCoordinate() &&
				userLocation.getLongitude() <= map.getRightCoordinate());
		boolean inVert = (userLocation.getLatitude() <= map.getTopCoordinate() &&
				userLocation.getLatitude() >= map.getBottomCoordinate());

		return inHoriz && inVert;
	}

	/**
	 * Unlisted maps are left out of the spinner. The options menu is rebuilt because the spinner
	 * is placed only when more than one map exists.
	 */
	private void populateMapSelector() {
		allMaps = new ArrayList<Map>();
		for (Map map : DataStoreManager.getInstance().getDataAccessSession().getMapDao().loadAll()) {
			if (!map.getIsUnlisted())
				allMaps.add(map);
		}

		mapSelectorAdapter.replaceArray(allMaps);
		mapSelector.setVisibility((allMaps.size() > 1 ? View.VISIBLE : View.INVISIBLE));
		if (getAppActivity() != null)
			getAppActivity().supportInvalidateOptionsMenu();

		// Mark as selected
		if (selectedMapId != null) {
			selectMap(selectedMapId);
		}
	}

	/**
	 * Scroll offset plus half the viewport. Example: scroll (200, 300) in a 1080x1920 view gives
	 * (740, 1260).
	 */
	private Point getCurrentCenterPoint() {
		Point origin = new Point(tileView.getScrollX(), tileView.getScrollY());
		int offsetX = (int)( 0.5 * tileView.getWidth() );
		int offsetY = (int)( 0.5 * tileView.getHeight() );
		origin.offset( offsetX, offsetY );
		return origin;
	}

	private void storeMapState() {
		Map map = getMap();
		// Stored centre is in scaled pixels of the current zoom. It is restored after setScale in
		// scrollMapToPosition.
		if (map != null && tileView != null) {
			// Record zoom level and scroll position in case we navigate away
			// from this map and then back to it, or exit the app
			map.setStoredZoomScale( tileView.getScale() );
			map.setStoredCenterPoint( getCurrentCenterPoint() );

			// Update user state manager also
			UserStateManager.getInstance().storeStateForMap(map);
		}
	}

	/** Show the user marker at the right place, if applicable */
	private void invalidateUserMarkerView() {
		// Control visibility of user location marker
		if (userMarkerView != null) {
			if (showsUserLocation && getUserIsInRange()) {
				// Keeps the location dot above the place markers.
				userMarkerView.getParent().bringChildToFront(userMarkerView);

				if (userLocation != null)
					tileView.moveMarker(userMarkerView, userLocation.getLongitude(), userLocation.getLatitude());
				if (userMarkerView.getVisibility() == View.INVISIBLE)
					userMarkerView.setVisibility(View.VISIBLE);
				if (!userMarkerView.getIsAnimating())
					userMarkerView.startAnimating();
				if (scrollingFollowsUserLocation && userLocation != null) {
					tileView.slideToAndCenter(
							userLocation.getLongitude(),
							userLocation.getLatitude());
				}
			} else {
				userMarkerView.stopAnimating();
				userMarkerView.setVisibility(View.INVISIBLE);
			}
		}
	}

	/** Create the TileView to display the map from scratch */
	private void createTileView() {
		// The old view is destroyed and detached before a new one is added, so the holder never
		// holds two TileViews.
		if (tileView != null) {
			tileView.setVisibility(View.GONE);
			tileView.destroy();
			mapHolder.removeView(tileView);
			tileView = null;
		}

		tileView = new TileView(getActivity());

		// Start out hidden until the map is ready to prevent flickering
		tileView.setVisibility(View.INVISIBLE);

		tileView.addTileViewEventListener(this);
		tileView.setBackgroundResource(R.color.map_background);
		tileView.setCacheEnabled(false);
		tileView.setTransitionsEnabled(false);

		mapHolder.addView(tileView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		userMarkerView = new UserMarkerView(getActivity());
		userMarkerView.setTag(USER_MARKER_TAG);
		// Anchors of -0.5 centre the view on its point. It starts at 0,0 and is moved once a
		// location is known.
		tileView.addMarker(userMarkerView, 0, 0, -0.5f, -0.5f);

		prepareMap();
	}

	/**
	 * (Re)load the tiles and place the markers for the current map (must
	 * have been initialized previously). The tile view specified must
	 * already be attached to the view hierarchy.
	 */
	private void prepareMap() {
		Map map = getMap();

		if (map == null) {
			Log.e(TAG, "No map to load.");
			return;
		}

		if (tileView == null)
			createTileView();

		progressBar.setVisibility(View.VISIBLE);

		try {
			// Only one tile package is open at a time. The previous one is closed before the new
			// map's file is opened.
			if (tilePackage != null)
				tilePackage.close();

			File mapFile = DataStoreManager.getInstance().getAssetFile(map.getPackageFileName());
			tilePackage = new TilePackage(mapFile);
			tilePackage.configureTileView(tileView);
			tileView.defineRelativeBounds(
					map.getLeftCoordinate(),
					map.getTopCoordinate(),
					map.getRightCoordinate(),
					map.getBottomCoordinate());

			// Prepare map markers, regions, etc.
			prepareMarkerSets();
			prepareRegions();
			prepareMarkers();
		} catch (Exception e) {
			Log.e(TAG, "Unable to initialize map '" + map.getName() + "'.", e);
		}

		// Set initial zoom level
		if (map.getStoredZoomScale() > getMinScale())
			tileView.setScale(map.getStoredZoomScale());
		else
			tileView.setScale(getDefaultScale());

		// Wait until the map finishes loading to move to the initial center
		// point because the calculations for the map size are not done
		// immediately
		new Handler().postDelayed(new Runnable(){
			@Override
			public void run() {
				scrollMapToPosition();
				progressBar.setVisibility(View.GONE);
				tileView.setVisibility(View.VISIBLE);

				// Force re-render
				tileView.redraw();
			}}, 100);
	}

	/** Read in the marker sets from the selected map */
	private void prepareMarkerSets() {
		allMarkerSets = getMap().getMarkerSets();
		Collections.sort(allMarkerSets);

		// Sets from the previous map are dropped, because the selection is kept across map
		// changes.
		if (enabledMarkerSets != null) {
			// Only allow valid marker sets
			enabledMarkerSets.retainAll(allMarkerSets);
			if (enabledMarkerSets.size() == 0) {
				enabledMarkerSets = null;

				updateActionBarState();
			}
		}
	}

	/** Build internal MapRegion obj collection */
	private void prepareRegions() {
		regionObjs = new HashMap<Long, MapRegion>();

		for (com.welledex.pakofesta.model.MapRegion dbRegion : map.getRegions()) {
			MapRegion region = dbRegion.getRegion();
			if (region != null)
				regionObjs.put(dbRegion.getId(), region);
		}
	}

	/**
	 * (Re)place all markers on the current map. The tile view specified must
	 * have been already loaded with a map.
	 */
	private void prepareMarkers() {
		if (markerViews != null) {
			for (java.util.Map.Entry<Long, MarkerView> entry : markerViews.entrySet()) {
				tileView.removeMarker(entry.getValue());
			}
		}
		if (userMarkerView != null)
			tileView.removeMarker(userMarkerView);

		Map map = getMap();

		markerViews = new HashMap<Long, MarkerView>();

		// Add the user marker to the map again as it was forced to be removed
		tileView.addMarker(userMarkerView, 0, 0, -0.5f, -0.5f);

		// Add a view for each marker
		for (MapMarkerSet markerSet : map.getMarkerSets()) {
			for (MapMarker marker : markerSet.getMarkers()) {
				if (markerIsAllowedByFilter(marker)) {
					MarkerView markerView = new MarkerView(getActivity(), marker);
					markerView.setTag(marker.getId().toString());
					markerView.setOnClickListener(markerClickListener);
					if (marker.isHidden())
						markerView.hide();

					tileView.addMarker(
							markerView,
							marker.getLocation().getLongitude(),
							marker.getLocation().getLatitude(),
							-0.5f,
							-0.5f);
					markerViews.put(marker.getId(), markerView);
				}
			}
		}

		// Views are rebuilt with hidden markers hidden. In navigation mode, the geofence
		// visibility must be reapplied.
		if (navigationModeIsActive())
			updateHiddenMarkerVisibility();
	}

	/** Indicates if the given marker passes the filtering currently in
	 * place */
	private boolean markerIsAllowedByFilter(MapMarker marker) {
		return (enabledMarkerSets != null) ? enabledMarkerSets.contains(marker.getMapMarkerSet()) : true;
	}

	/**
	 * Display the given map with the map selector widget in the action bar.
	 * If not certain the map selector has been created at the time this
	 * function is called, use {@link #setMap(Map)} instead to preselect
	 * a map.
	 */
	public void selectMap(final Long mapId) {
		if (allMaps != null) {
			// Returns after the first id match. With more than one map, setSelection fires
			// onItemSelected, which calls setMap.
			for (int i = 0; i < allMaps.size(); i++) {
				if (allMaps.get(i).getId().equals(mapId)) {
					if (allMaps.size() > 1)
						mapSelector.setSelection(i);
					else {
						// With only one map the selector is not used, so
						// post a call to onItemSelected directly.
						new Handler().post(new Runnable(){
							@Override
							public void run() {
								onItemSelected(mapSelector, null, 0, mapId);
							}});;
					}
					return;
				}
			}
			Log.e(TAG, "selectMap: Unable to find map " + mapId);
		} else {
			// The map list is not loaded yet. populateMapSelector or onResume selects it later.
			mapIdToSelect = mapId;
		}
	}

	/**
	 * Display the map containing this marker and open its point detail view.
	 * If no marker exists with this ID, no action will be taken.
	 */
	public void selectMarker(Long markerId) {
		MapMarker marker =
				DataStoreManager.getInstance().getDataAccessSession().getMapMarkerDao().load(markerId);
		if (marker == null) {
			Log.e(TAG, "selectMarker: No marker exists with ID " + markerId);
			return;
		}

		selectMarker(marker);
	}

	/**
	 * Display the map containing this marker and open its point detail view.
	 * If the map is not ready yet, the marker is selected once it is.
	 */
	public void selectMarker(MapMarker marker) {
		final Long markerId = marker.getId();
		Long mapId = marker.getMapMarkerSet().getMap().getId();

		// Load the map if necessary
		if (map == null || !map.getId().equals(mapId)) {
			selectMap(mapId);
		}

		// Find the marker for this point
		if (map != null && tileView != null) {
			View v = tileView.findViewWithTag(markerId.toString());
			// A marker from a filtered-out set has no view. Its set is re-enabled, and if that
			// makes every set enabled, the filter reverts to null.
			if (v == null &&
					enabledMarkerSets != null &&
					!enabledMarkerSets.contains(marker.getMapMarkerSet())) {
				// Maybe it's hidden because of marker set filtering
				enabledMarkerSets.add(marker.getMapMarkerSet());
				if (enabledMarkerSets.size() == allMarkerSets.size())
					enabledMarkerSets = null;

				prepareMarkers();
				v = tileView.findViewWithTag(markerId.toString());
			}

			if (v != null && v instanceof MarkerView) {
				// Clearing the active marker first makes the simulated click open a callout
				// instead of acting as a second tap on the same marker.
				clearAnnotation();
				activeMarkerView = null;

				final View fV = v;

				// Open the detail view for this marker.
				new Handler().postDelayed(new Runnable(){
					@Override
					public void run() {
						tileView.setScale(1);
						fV.performClick();
					}}, 100);
			} else {
				Log.e(TAG, "selectMarker: Unable to find marker " + markerId + " on map");
			}
		} else {
			markerIdToSelect = markerId;
		}
	}

	/** @return the smallest allowable zoom level, which fits the map to the
	 *          device width in portrait or the device height in landscape */
	private double getMinScale() {
		double scale = 1.0;

		Point screenSize = getScreenSize();
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
			scale = (double)screenSize.x / tileView.getBaseWidth();
		else
			scale = (double)screenSize.y / tileView.getBaseHeight();

		return scale;
	}

	/**
	 * @return the zoom factor needed for the map to fill its container
	 */
	private double getDefaultScale() {
		Point frame;

		if (tileView.getParent() != null && tileView.getParent() instanceof ViewGroup) {
			ViewGroup parent = (ViewGroup)tileView.getParent();
			frame = new Point( parent.getWidth(), parent.getHeight() );
		} else {
			frame = getScreenSize();
		}

		Point baseSize = new Point( tileView.getBaseWidth(), tileView.getBaseHeight() );

		double widthRatio = (double)frame.x / baseSize.x;
		double heightRatio = (double)frame.y / baseSize.y;

		return Math.max( widthRatio, heightRatio );
	}

	/**
	 * Scroll the map to display the previously-viewed region, or the center
	 * if not applicable.
	 */
	private void scrollMapToPosition() {
		Point pointToScrollTo;

		// With no stored point, the centre of the map at its current scale is used.
		if (getMap().getStoredCenterPoint() == null) {
			// No stored position, so center the map
			pointToScrollTo = new Point(0, 0);
			pointToScrollTo.x = (int)Math.floor(tileView.getScaledWidth() / 2);
			pointToScrollTo.y = (int)Math.floor(tileView.getScaledHeight() / 2);
		} else {
			// Restore the last viewed center point
			pointToScrollTo = getMap().getStoredCenterPoint();
		}

		tileView.scrollToAndCenter(pointToScrollTo);
	}

	/**
	 * The user location will only be shown if this is true AND the map's
	 * bounds include their current position.
	 */
	public void setShowsUserLocation(boolean showsUserLocation) {
		this.showsUserLocation = showsUserLocation;
		invalidateUserMarkerView();

		// Following the user is meaningless without the dot, so it is switched off as well.
		if (!showsUserLocation)
			scrollingFollowsUserLocation = false;
	}

	/**
	 * <i>Requires user location to be tracked also.</i>
	 * When enabled, the MapFragment will automatically update the map scroll
	 * position to reflect any change in user position.
	 */
	public void setScrollingFollowsUserLocation(boolean scrollingFollowsUserLocation) {
		this.scrollingFollowsUserLocation = scrollingFollowsUserLocation;
		invalidateUserMarkerView();
	}

	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	private Point getScreenSize() {
		Point size = new Point();
		Display display = getActivity().getWindowManager().getDefaultDisplay();

		// getSize needs API 13. Older devices use the deprecated getters.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
			display.getSize(size);
		else {
			size.x = display.getWidth();
			size.y = display.getHeight();
		}

		return size;
	}

	/** Update the filter button on the action bar to reflect current state */
	private void updateActionBarState() {
		if (filterButton != null) {
			// The selected icon marks an active filter.
			if (enabledMarkerSets == null)
				filterButton.setIcon(R.drawable.ic_action_eyeslash);
			else
				filterButton.setIcon(R.drawable.ic_action_eyeslash_selected);
		}
	}

	////////////////////////////////
	// Map event implementations  //
	////////////////////////////////

	@Override
	public void onFingerDown(int x, int y) {
	}

	@Override
	public void onFingerUp(int x, int y) {
	}

	@Override
	public void onDrag(int x, int y) {
		// A manual drag ends tracking so the map stops snapping back to the user.
		setUserTrackingEnabled(false);
	}

	@Override
	public void onDoubleTap(int x, int y) {
	}

	@Override
	public void onTap(int x, int y) {
		clearAnnotation();
		activeMarkerView = null;

		// x and y are scaled pixels of the map; regions are tested in map coordinates
		double longitude = map.getLeftCoordinate() + (map.getRightCoordinate() - map.getLeftCoordinate()) * x / tileView.getScaledWidth();
		double latitude = map.getTopCoordinate() + (map.getBottomCoordinate() - map.getTopCoordinate()) * y / tileView.getScaledHeight();
		for (com.welledex.pakofesta.model.MapRegion region : map.getRegions()) {
			MapRegion shape = (regionObjs != null) ? regionObjs.get(region.getId()) : null;
			if (shape != null && shape.containsPoint(latitude, longitude)) {
				handleRegionTap(latitude, longitude, region);
				break;
			}
		}
	}

	@Override
	public void onPinch(int x, int y) {
	}

	@Override
	public void onPinchStart(int x, int y) {
	}

	@Override
	public void onPinchComplete(int x, int y) {
	}

	@Override
	public void onFling(int x, int y, int velocityX, int velocityY) {
	}

	@Override
	public void onFlingComplete(int x, int y) {
	}

	@Override
	public void onScaleChanged(double scale) {
	}

	@Override
	public void onScrollChanged(int x, int y) {
	}

	@Override
	public void onZoomStart(double scale) {
	}

	@Override
	public void onZoomComplete(double scale) {
		// A zoom while following ends tracking as well.
		if (scrollingFollowsUserLocation)
			setUserTrackingEnabled(false);
	}

	@Override
	public void onDetailLevelChanged() {
	}

	@Override
	public void onRenderStart() {
	}

	@Override
	public void onRenderComplete() {
	}

	////////////////////////////////
	// Click event handlers       //
	////////////////////////////////

	private View.OnClickListener markerClickListener = new View.OnClickListener(){
		@Override
		public void onClick(android.view.View v) {
			MarkerView markerView = (MarkerView)v;

			// A second tap on the active marker only clears activeMarkerView. The callout stays,
			// and the next tap on that marker opens a new one.
			if (activeMarkerView == null ||
					activeMarkerView != null && !activeMarkerView.equals(markerView)) {
				activeMarkerView = markerView;

				double longitude = markerView.getMarker().getLocation().getLongitude();
				double latitude = markerView.getMarker().getLocation().getLatitude();
				final MapMarker pointObj = markerView.getMarker();

				// See if the callout should show a link
				boolean hasUrl = pointObj.getLocation().getAttractions().size() > 0 ||
						(pointObj.getLocation().getContentHtml() != null && pointObj.getLocation().getContentHtml().length() > 0) ||
						pointObj.getLocation().getLinkUrl() != null;

				final Annotation callout = new Annotation(v.getContext(), pointObj.getName(), hasUrl);
				callout.setTag(pointObj);

				setAnnotation(callout, latitude, longitude);
			} else {
				// Clicked on the marker of the already-showing callout
				activeMarkerView = null;
			}
		}};

	@Override
	public void onDetailButtonTap(Annotation annotation) {
		Object obj = annotation.getTag();

		if (obj != null) {
			if (obj instanceof MapMarker) {
				// Clicked on the detail button, begin appropriate action

				// Find an attraction that this map marker is linked to, if any
				MapMarker marker = (MapMarker)obj;
				Attraction attraction = null;
				if (marker.getLocation().getAttractions().size() > 0)
					attraction = marker.getLocation().getAttractions().get(0);

				String html = marker.getLocation().getContentHtml();
				Uri uri = marker.getLocation().getLinkUri();

				// First choice is to navigate to the attraction
				if (attraction != null) {
					uri = UriResolver.getUriForAttractionId(attraction.getId());

					// Open the handler activity for this attraction
					Intent i = new Intent(getActivity(), UriResolver.getHandlerClassForUri(uri));
					i.setData(uri);

					if (!storiesMayReturnToMap()) {
						// Tells the attraction screen to omit its link back to the map.
						i.putExtra(AttractionActivity.EXTRA_NO_MAP_LINK, true);
					}
					startActivity(i);
				} else if (html != null && html.length() > 0) {
					// Next choice is to show a HTML snippet
					uri = UriResolver.getUriForDetailsOfMapMarkerId(marker.getId());

					// Open a new activity to display this HTML snippet
					Intent i = new Intent(getActivity(), MarkerDetailActivity.class);
					i.setData(uri);
					startActivity(i);
				} else if (uri != null) {
					// Next choice is to follow a URL
					getAppActivity().launchUri(uri);
				}
			} else if (obj instanceof com.welledex.pakofesta.model.MapRegion) {
				// Tapped on a region with a defined action
				com.welledex.pakofesta.model.MapRegion region =
						(com.welledex.pakofesta.model.MapRegion)obj;

				Uri uri = region.getUri();
				if (uri != null)
					getAppActivity().launchUri(uri);
			}
		}
	}

	////////////////////////////////
	// Location management events //
	////////////////////////////////

	@Override
	public void onLocationChanged(Location location) {
		userLocation = location;
		// The field is set directly. setUserLocation below calls invalidateUserMarkerView, which
		// applies it.
		if (getUserIsInRange()) {
			showsUserLocation = true;
		} else {
			showsUserLocation = false;

			if (userTrackingEnabled) {
				// User left the area that is being tracked
				setUserTrackingEnabled(false);

				// The user has moved outside the map bounds, so tracking is stopped and they are
				// told why.
				Toast.makeText(getActivity(), R.string.location_outside_map, Toast.LENGTH_SHORT).show();
			}
		}

		setUserLocation(location);
		updateHiddenMarkerVisibility();
	}

	@Override
	public void onLocationManagerError(LocationManager manager, int errorCode) {
		getAppActivity().handleLocationServiceFailure(manager);
	}

	private void toggleUserTracking() {
		setUserTrackingEnabled(!userTrackingEnabled);
	}

	private void setUserTrackingEnabled(boolean enabled) {
		userTrackingEnabled = enabled;
		locateButton.setSelected(enabled);
		// Tracking needs location updates, so enabling it forces navigation mode on.
		if (enabled) {
			setNavigationModeActive(true);
			setScrollingFollowsUserLocation(true);
		} else {
			setScrollingFollowsUserLocation(false);
		}
	}

	private void toggleNavigationMode() {
		setNavigationModeActive(!navigationModeIsActive());
	}

	private void setNavigationModeActive(boolean active) {
		navigationModeEnabled = active;
		navModeButton.setSelected(active);
		LocationManager lm = LocationManager.get();

		// Without permission the observer is not added here. onRequestPermissionsResult calls back
		// into this method once permission is granted.
		if (active) {
			if (!lm.hasPermission())
				requestPermissions(lm.getRequiredPermissions(), 0);
			else
				lm.addLocationObserver(this);
		} else {
			lm.removeLocationObserver(this);
			setUserTrackingEnabled(false);
			setShowsUserLocation(false);
			resetHiddenMarkerVisibility();
		}
	}

	//////////////////////////
	// Callout animation    //
	//////////////////////////

	/** remove the current callout, if one exists */
	private void clearAnnotation() {
		if (visibleAnnotation != null) {
			// The listener is detached so a removed callout cannot fire detail taps.
			visibleAnnotation.setListener(null);
			tileView.removeCallout(visibleAnnotation);
			visibleAnnotation = null;
		}
	}

	/** set and show a new callout */
	private void setAnnotation(Annotation annotation, double latitude, double longitude) {
		clearAnnotation();
		annotation.setListener(this);

		tileView.slideToAndCenter(longitude, latitude);
		// Anchors centre the callout horizontally and raise it one and a half of its height above
		// the point, clear of the marker.
		tileView.addCallout(annotation, longitude, latitude, -0.5f, -1.5f);
		annotation.transitionIn();

		visibleAnnotation = annotation;
	}

	/** Launch an annotation view for a map region */
	private void handleRegionTap(double latitude, double longitude,
			final com.welledex.pakofesta.model.MapRegion region) {
		boolean hasUrl = (region.getUrl() != null);
		Annotation annotation = new Annotation(getActivity(), region.getName(), hasUrl);
		// The region tag routes a detail tap to the region branch of onDetailButtonTap.
		annotation.setTag(region);

		setAnnotation(annotation, latitude, longitude);
	}

	////////////////////////
	// Hidden map markers //
	////////////////////////

	/**
	 * Display hidden markers which are currently in range and hide those
	 * which are out of range.
	 */
	private void updateHiddenMarkerVisibility() {
		Map map = getMap();
		if (map == null || markerViews == null)
			return;

		if (notifiedHiddenMarkers == null)
			notifiedHiddenMarkers = new HashSet<MapMarker>();

		for (MapMarkerSet markerSet : map.getMarkerSets()) {
			for (MapMarker marker : markerSet.getMarkers()) {
				// Only markers flagged hidden are geofenced. A marker is shown only when newly in
				// range, so one already visible is not re-animated on every location update.
				if (marker.isHidden()) {
					MarkerView view = markerViews.get( marker.getId() );
					if (view != null) {
						boolean inRange = LocationManager.get().isInsideMarkerGeofence(marker);
						if (inRange && view.isHidden()) {
							notifiedHiddenMarkers.add(marker);
							// Show this marker now as we are newly in range
							view.showAnimated();
						} else if (!inRange) {
							notifiedHiddenMarkers.remove(marker);

							// Hide the marker from the map
							if (!view.isHidden())
								view.hideAnimated();
						}
					}
				}
			}
		}
	}

	/** Hide all markers that are marked hidden */
	private void resetHiddenMarkerVisibility() {
		Map map = getMap();
		if (map == null || markerViews == null)
			return;

		for (MapMarkerSet markerSet : map.getMarkerSets()) {
			for (MapMarker marker : markerSet.getMarkers()) {
				if (marker.isHidden()) {
					MarkerView view = markerViews.get( marker.getId() );
					if (view != null) {
						// Hide the marker from the map (if it isn't already)
						if (!view.isHidden())
							view.hideAnimated();
					}
				}
			}
		}

		// Dropped so the next navigation session starts with no markers recorded as shown.
		notifiedHiddenMarkers = null;
	}
}
