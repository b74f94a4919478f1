/*
 * Robolectric tests of the festival map: drawn tiles and markers, callouts and where they lead,
 * the marker-set filter, per-map zoom and scroll, the list view with distances, marker details,
 * region taps, following the user's location, and location updates after the connection is
 * suspended. The fields home and tileView are shared by the helpers within one test. openMap
 * launches home once, follows a link, and takes the current TileView from the map holder. Map
 * coordinates become tile-view pixels by linear interpolation between the bounds, and these points
 * drive the taps and the position checks.
 */
package com.welledex.pakofesta;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.welledex.pakofesta.activity.AttractionActivity;
import com.welledex.pakofesta.activity.EventActivity;
import com.welledex.pakofesta.activity.HomeActivity;
import com.welledex.pakofesta.activity.InfoActivity;
import com.welledex.pakofesta.activity.MapMarkerListActivity;
import com.welledex.pakofesta.activity.MarkerDetailActivity;
import com.welledex.pakofesta.widget.Annotation;
import com.welledex.pakofesta.widget.MarkerView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.qozix.tileview.TileView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics mode makes Canvas draw real pixels, which the tile colour checks read.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapTest extends AppTestCase
{
    // Sample map 1: its bounds and the places used below
    private static final double TOP = -37.83, LEFT = 144.97, BOTTOM = -37.835, RIGHT = 144.978;

    /**
     * Null until the first openMap in a test, then reused by every later helper call.
     */
    private HomeActivity home;
    /**
     * The map view of the map shown. A map change replaces it in the holder, so the spinner test
     * reads the new view separately.
     */
    private TileView tileView;

    @Test
    public void mapShowsTilesAndMarkersAndACalloutLeadsOnward() throws Exception
    {
        openMap("app://section/map");
        Bitmap drawn = Bitmap.createBitmap(tileView.getWidth(), tileView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(drawn);
        // Shifting by minus the scroll makes the bitmap hold the visible part of the map, which is
        // what pixel expects.
        canvas.translate(-tileView.getScrollX(), -tileView.getScrollY());
        tileView.draw(canvas);
        // Level 1 tiles (256 px) of the package: 0_0 is light green, 1_0 darker
        assertEquals(0xFFA5D6A7, pixel(drawn, 100, 10));
        assertEquals(0xFF81C784, pixel(drawn, 300, 10));
        // The marker tagged "1" shows "A" as the text of its second child.
        assertEquals("A", ((TextView) ((MarkerView) tileView.findViewWithTag("1")).getChildAt(1)).getText().toString());

        // Dumpling Stall is linked only to an attraction, First Aid has HTML, Riverside Lawn a link
        open("app://map-marker/4");
        assertEquals("Dumpling Stall", calloutTitle());
        assertOpens(AttractionActivity.class, "app://attraction/1");
        // Clicking a marker view selects it and replaces the callout.
        tileView.findViewWithTag("6").performClick();
        assertEquals("First Aid", calloutTitle());
        assertOpens(MarkerDetailActivity.class, "app://map-marker/6/details");
        tileView.findViewWithTag("3").performClick();
        assertOpens(EventActivity.class, "app://event/1");
    }

    @Test
    public void filterRemovesAMarkerSetButNotTheLast() throws Exception
    {
        openMap("app://section/map");
        ListView sets = openFilter();
        clickRow(sets, 0);  // Stages
        done();
        // With Stages filtered out, marker 1 is removed and marker 4 stays.
        assertNull(tileView.findViewWithTag("1"));
        assertNotNull(tileView.findViewWithTag("4"));

        sets = openFilter();
        clickRow(sets, 1);  // Food and Crafts
        // Services is the only set left selected, so clicking it does not deselect it. After
        // confirming, marker 4 is gone and marker 6 remains.
        clickRow(sets, 2);  // Services: the last one stays
        done();
        assertNull(tileView.findViewWithTag("4"));
        assertNotNull(tileView.findViewWithTag("6"));
    }

    @Test
    public void eachListedMapKeepsItsZoomAndCentreAfterLeaving() throws Exception
    {
        serveEditedDataset(new DatasetEdit() { public void apply(JSONObject dataset) throws Exception
        {
            // Parsing map 0's text makes a separate copy, so setting id 2 and the name on it
            // leaves map 0 as it was.
            JSONObject second = new JSONObject(dataset.getJSONArray("maps").getJSONObject(0).toString());
            dataset.getJSONArray("maps").put(second.put("id", 2).put("name", "River Bank"));
        } });
        openMap("app://map/1");
        // Map 1 is set to full scale and scrolled to (100, 50) before switching away.
        tileView.setScale(1);
        tileView.scrollTo(100, 50);
        Spinner maps = (Spinner) home.getSupportActionBar().getCustomView();
        assertEquals("River Bank Map", maps.getItemAtPosition(1).toString());
        maps.setSelection(1);
        idleFor(300);
        TileView second = (TileView) ((ViewGroup) home.findViewById(R.id.map_holder)).getChildAt(0);
        // The second map gets a new TileView with its own scale below 1, not map 1's settings.
        assertTrue(second != tileView && second.getScale() < 1);

        // The test leaves for About and comes back to map 1 by link.
        open("app://section/about");
        openMap("app://map/1");
        assertEquals(0, ((Spinner) home.getSupportActionBar().getCustomView()).getSelectedItemPosition());
        // Map 1 returns with its scale, scroll and spinner position as they were left.
        assertEquals(1, tileView.getScale(), 0);
        assertEquals(100, tileView.getScrollX());
        assertEquals(50, tileView.getScrollY());
    }

    @Test
    public void listViewShowsVisibleSetsInNaturalOrderWithDistancesAndLeadsBackToTheMap() throws Exception
    {
        serveEditedDataset(new DatasetEdit() { public void apply(JSONObject dataset) throws Exception
        {
            JSONArray locations = dataset.getJSONArray("locations");
            // Locations 0 and 1 are renamed so the order is tested. Natural order puts "Stage 9"
            // before "Stage 10", whereas plain string order would put "Stage 10" first.
            locations.getJSONObject(0).put("name", "Stage 10");
            locations.getJSONObject(1).put("name", "Stage 9");
        } });
        // Fine location permission is granted so the list can show distances from the simulated
        // position.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        openMap("app://section/map");
        simulateLocation(-37.8312, 144.9712);
        clickAction("List View");
        MapMarkerListActivity list = (MapMarkerListActivity) followStartedActivity(home);
        ListView rows = (ListView) list.findViewById(R.id.list_view);
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < rows.getAdapter().getCount(); i++)
        {
            View row = rows.getAdapter().getView(i, null, rows);
            String text = ((TextView) row.findViewById(R.id.primary_text)).getText().toString();
            TextView distance = (TextView) row.findViewById(R.id.distance_text);
            // Set header rows have no distance view and show only the name.
            texts.add(distance == null ? text : text + " " + distance.getText());
        }
        // Each set header is followed by its markers with their distances in metres. Stage 10
        // reads 0m because the device stands on it.
        assertEquals("[Stages, Riverside Lawn 540m, Stage 9 428m, Stage 10 0m, Food and Crafts, Craft Tent 353m, Dumpling Stall 193m]",
            texts.toString());

        // A row shows its marker on the map
        rows.performItemClick(null, 3, 3);
        assertEquals("app://map-marker/1", shadowOf(list).getNextStartedActivity().getDataString());
    }

    @Test
    public void markerDetailsShowNameSetContentAndLink() throws Exception
    {
        // The home screen starts first so the store is filled before the details screen reads it.
        launch(HomeActivity.class, new Intent(app(), HomeActivity.class));
        MarkerDetailActivity details = launch(MarkerDetailActivity.class,
            new Intent(app(), MarkerDetailActivity.class).setData(Uri.parse("app://map-marker/6/details")));
        assertEquals("First Aid", ((TextView) details.findViewById(R.id.detail_title)).getText().toString());
        assertEquals("Services", ((TextView) details.findViewById(R.id.detail_subtitle)).getText().toString());
        assertTrue(shadowOf((android.webkit.WebView) details.findViewById(R.id.web_view))
            .getLastLoadDataWithBaseURL().data.contains("First aid is open all weekend"));
        ViewGroup options = (ViewGroup) details.findViewById(R.id.options_group);
        assertEquals("Lost children", ((TextView) options.getChildAt(0).findViewById(R.id.button_label)).getText().toString());
        options.getChildAt(0).performClick();
        assertStarted(shadowOf(details).getNextStartedActivity(), InfoActivity.class, "app://info/3");
    }

    @Test
    public void regionTapGivesItsCallout() throws Exception
    {
        openMap("app://section/map");
        // Inside the Food Court, clear of the Dumpling Stall marker
        tap(-37.8329, 144.9731);
        assertEquals("Food Court", calloutTitle());
        // Clicking the region's callout opens its section, titled Stalls.
        callout().performClick();
        assertEquals("Stalls", home.getSupportActionBar().getTitle());
    }

    @Test
    public void userLocationShowsTheDotAndIsFollowedUntilItLeavesTheMap() throws Exception
    {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        openMap("app://section/map");
        tileView.setScale(1);
        View locate = home.findViewById(R.id.locate_button);
        View dot = tileView.findViewWithTag("userMarkerView");
        // At the Secret Garden, whose marker shows only within 50 m
        simulateLocation(-37.8344, 144.9766);
        // Even with the device at the garden, marker 7 stays hidden before locating is turned on.
        assertEquals(View.INVISIBLE, tileView.findViewWithTag("7").getVisibility());
        locate.performClick();
        idleFor(1000);
        // No toast means the location was accepted as inside the map.
        assertNull(ShadowToast.getLatestToast());
        assertTrue(locate.isSelected());
        // Turning on locating also selects the navigation mode button.
        assertTrue(home.findViewById(R.id.nav_mode_button).isSelected());
        assertEquals(View.VISIBLE, dot.getVisibility());
        assertAt(dot, -37.8344, 144.9766);
        assertEquals(View.VISIBLE, tileView.findViewWithTag("7").getVisibility());

        simulateLocation(-37.8325, 144.974);
        assertAt(dot, -37.8325, 144.974);
        // In follow mode the map centres on the location. With scroll 0, 144.974 gives (144.974 -
        // 144.97) / 0.008 = 0.5 of the scaled width, and the view is scrolled so that point sits
        // within 2 px of the middle.
        assertEquals(tileView.getWidth() / 2f, onScreen(-37.8325, 144.974)[0], 2);
        assertEquals(tileView.getHeight() / 2f, onScreen(-37.8325, 144.974)[1], 2);

        // Latitude -37.84 lies south of BOTTOM (-37.835), outside the map. Locating then stops
        // with a toast and the dot is hidden.
        simulateLocation(-37.84, 144.974);
        assertEquals(app().getString(R.string.location_outside_map), ShadowToast.getTextOfLatestToast());
        assertFalse(locate.isSelected());
        assertEquals(View.INVISIBLE, dot.getVisibility());
    }

    @Test
    public void locationUpdatesComeAgainAfterTheConnectionWasSuspended() throws Exception
    {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        final List<Location> received = new ArrayList<Location>();
        // Collects every location the manager passes on, so the test can count them.
        LocationManager.LocationObserver observer = new LocationManager.LocationObserver()
        {
            public void onLocationChanged(Location location)
            {
                received.add(location);
            }

            public void onLocationManagerError(LocationManager manager, int errorCode)
            {
            }
        };
        LocationManager manager = LocationManager.get();
        manager.addLocationObserver(observer);
        idle();
        // Play services loses the connection, and its updates with it; the app connects again
        Field field = LocationManager.class.getDeclaredField("googleApiClient");
        field.setAccessible(true);
        GoogleApiClient client = (GoogleApiClient) field.get(manager);
        client.disconnect();
        // Disconnecting and removing the updates imitates a lost connection before the manager is
        // told that it was suspended.
        LocationServices.FusedLocationApi.removeLocationUpdates(client, manager);
        manager.onConnectionSuspended(1);
        // After reconnecting, exactly one simulated fix must arrive, which shows the updates were
        // requested again.
        manager.reconnectServices();
        idle();
        simulateLocation(-37.8312, 144.9712);

        assertEquals(1, received.size());
        // Removing the observer stops it from receiving further updates from the manager returned
        // by get().
        manager.removeLocationObserver(observer);
    }

    private void open(String link) throws Exception
    {
        home.launchUri(Uri.parse(link));
        // After the link is handled, 300 ms more lets map changes and callouts appear.
        settle();
        idleFor(300);
    }

    /** Starts the app (its first data update fills the store), then follows the link to the map. */
    private void openMap(String link) throws Exception
    {
        // Only the first call launches the screen; later calls follow links on the same screen.
        if (home == null)
            home = launch(HomeActivity.class, new Intent(app(), HomeActivity.class));
        open(link);
        // The TileView is the holder's first child and must be visible.
        tileView = (TileView) ((ViewGroup) home.findViewById(R.id.map_holder)).getChildAt(0);
        assertEquals(View.VISIBLE, tileView.getVisibility());
    }

    private static void idleFor(long millis)
    {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The drawn colour at a pixel of the map at full size */
    private int pixel(Bitmap drawn, int x, int y)
    {
        // Full-size map pixels are scaled and shifted by the scroll. For example, at scale 0.5
        // with no scroll, map pixel (300, 10) is read at (150, 5).
        return drawn.getPixel((int) (x * tileView.getScale()) - tileView.getScrollX(), (int) (y * tileView.getScale()) - tileView.getScrollY());
    }

    private Annotation callout()
    {
        // The TileView's second child holds the callouts; this returns null when none is shown.
        ViewGroup callouts = (ViewGroup) tileView.getChildAt(1);
        return callouts.getChildCount() == 0 ? null : (Annotation) callouts.getChildAt(0);
    }

    private String calloutTitle()
    {
        // The title is the first text nested three levels inside the callout's first child.
        return callout() == null ? null : ((TextView) ((ViewGroup) ((ViewGroup) callout().getChildAt(0)).getChildAt(0)).getChildAt(0)).getText().toString();
    }

    private void assertOpens(Class<?> screen, String link)
    {
        // performClick returns true only when a click listener ran, so a callout that leads
        // nowhere fails here.
        assertTrue(callout().performClick());
        assertStarted(shadowOf(home).getNextStartedActivity(), screen, link);
    }

    private ListView openFilter()
    {
        clickAction("Filter");
        idle();
        // The Filter action opens a dialog whose list holds the marker sets.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        return (ListView) dialog.findViewById(R.id.list_view);
    }

    private static void clickRow(ListView list, int position)
    {
        // getChildAt needs the row to be laid out, so only positions currently visible can be
        // clicked.
        list.performItemClick(list.getChildAt(position), position, position);
    }

    private static void done()
    {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private void clickAction(String title)
    {
        // The title doubles as the failure message if no action with that title is found.
        assertTrue(title, clickAction(home.getWindow().getDecorView(), title));
    }

    private void simulateLocation(double latitude, double longitude)
    {
        Location location = new Location(android.location.LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // The time and elapsed-realtime stamps are set to now so the fix is current.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((android.location.LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        // Updates come at most every 2 s
        idleFor(2000);
    }

    /** Where a map coordinate is on the screen, in the tile view's own pixels. */
    private float[] onScreen(double latitude, double longitude)
    {
        // For example, latitude -37.8325 gives (-37.8325 + 37.83) / -0.005 = 0.5, half the scaled
        // height, less the scroll.
        return new float[] {
            (float) ((longitude - LEFT) / (RIGHT - LEFT) * tileView.getScaledWidth() - tileView.getScrollX()),
            (float) ((latitude - TOP) / (BOTTOM - TOP) * tileView.getScaledHeight() - tileView.getScrollY()) };
    }

    private void assertAt(View view, double latitude, double longitude)
    {
        float[] point = onScreen(latitude, longitude);
        // Compares the view's centre, less the scroll, with the expected point, allowing 2 px
        // either way.
        assertEquals(point[0], view.getLeft() + view.getWidth() / 2f - tileView.getScrollX(), 2);
        assertEquals(point[1], view.getTop() + view.getHeight() / 2f - tileView.getScrollY(), 2);
    }

    private void tap(double latitude, double longitude)
    {
        float[] point = onScreen(latitude, longitude);
        long now = SystemClock.uptimeMillis();
        tileView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, point[0], point[1], 0));
        // The up comes 50 ms after the down at the same point, so the tile view sees a tap rather
        // than a drag.
        tileView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, point[0], point[1], 0));
        // 500 ms lets the tap's delayed handling finish before the callout is read.
        idleFor(500);
    }
}
