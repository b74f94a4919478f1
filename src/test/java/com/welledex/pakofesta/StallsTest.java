/*
 * Robolectric tests of the stalls and activities sections and of a single attraction's screen,
 * built on list helpers imported from PerformersTest. Attractions are split into two lists, stalls
 * and activities. Each list has its own filter, which must survive resetAppState without changing
 * the other list. The attraction test edits the served data set so that attraction 1 has an
 * organiser and content items, then taps each link and checks the intent it starts. A final test
 * checks the stalls list after a load cut short by leaving the app and after the view is rebuilt
 * from saved state.
 */
package com.welledex.pakofesta;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.readystatesoftware.viewbadger.BadgeView;
import com.welledex.pakofesta.activity.AttractionActivity;
import com.welledex.pakofesta.activity.HomeActivity;
import com.welledex.pakofesta.activity.OrganiserActivity;

import org.json.JSONArray;
import org.junit.Test;

import java.util.Arrays;

import static com.welledex.pakofesta.PerformersTest.colourOf;
import static com.welledex.pakofesta.PerformersTest.filter;
import static com.welledex.pakofesta.PerformersTest.find;
import static com.welledex.pakofesta.PerformersTest.items;
import static com.welledex.pakofesta.PerformersTest.leaveWhileLoadingAndReturn;
import static com.welledex.pakofesta.PerformersTest.list;
import static com.welledex.pakofesta.PerformersTest.open;
import static com.welledex.pakofesta.PerformersTest.openSection;
import static com.welledex.pakofesta.PerformersTest.recreateViewWithSavedState;
import static com.welledex.pakofesta.PerformersTest.row;
import static com.welledex.pakofesta.PerformersTest.tap;
import static com.welledex.pakofesta.PerformersTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StallsTest extends AppTestCase
{
    /**
     * These are the stall titles in the order the unfiltered stalls list must show them.
     */
    private static final java.util.List<String> STALLS = Arrays.asList("Dumpling Stall", "Honey Puffs", "Jewellery Stall");
    /**
     * These are the activity titles in the order the unfiltered activities list must show them.
     */
    private static final java.util.List<String> ACTIVITIES = Arrays.asList("Craft Tent", "Kids Dance Class");

    @Test
    public void stallsListsNonActivityAttractionsWithTheirGroupingAndKeepsItsFilter() throws Exception
    {
        HomeActivity home = openSection("stalls");
        ListView list = list(home);

        assertEquals(STALLS, items(list));
        // Row 2 is Jewellery Stall, and its texts are the title followed by its grouping.
        View row = row(list, 2);
        assertEquals(Arrays.asList("Jewellery Stall", "Crafts"), texts(row));
        // The word Crafts in the secondary text is expected in the colour rgb(142, 68, 173).
        assertEquals(Color.rgb(142, 68, 173), colourOf((TextView) row.findViewById(R.id.secondary_text), "Crafts"));
        list.performItemClick(row, 2, 2);
        assertStarted(shadowOf(home).getNextStartedActivity(), AttractionActivity.class, "app://attraction/3");

        // After choosing the Food filter, only Jewellery Stall is expected to stay in the list.
        filter(home, "Food");
        assertEquals(Arrays.asList("Jewellery Stall"), items(list(home)));
        // After resetting the app state, the filtered stalls list is rebuilt with the same one
        // item, so the filter choice is kept. The activities list must still show everything, so
        // the filter belongs to the stalls section only.
        resetAppState();
        assertEquals(Arrays.asList("Jewellery Stall"), items(list(openSection("stalls"))));
        assertEquals(ACTIVITIES, items(list(openSection("activities"))));
    }

    @Test
    public void activitiesListsActivityAttractionsWithColouredCategoriesAndKeepsItsOwnFilter() throws Exception
    {
        HomeActivity home = openSection("activities");
        ListView list = list(home);

        assertEquals(ACTIVITIES, items(list));
        TextView categories = (TextView) row(list, 0).findViewById(R.id.secondary_text);
        // The row's categories are joined with two spaces, and each category name is coloured
        // separately.
        assertEquals("Kids  Workshops", categories.getText().toString());
        assertEquals(Color.rgb(251, 140, 0), colourOf(categories, "Kids"));
        assertEquals(Color.rgb(30, 136, 229), colourOf(categories, "Workshops"));

        // With the Kids filter, only Craft Tent is expected to stay, and its category text then
        // reads just Workshops.
        filter(home, "Kids");
        assertEquals(Arrays.asList("Craft Tent"), items(list(home)));
        assertEquals("Workshops", ((TextView) row(list(home), 0).findViewById(R.id.secondary_text)).getText().toString());
        // After a reset, the activities filter is kept and the stalls list is left unfiltered.
        resetAppState();
        assertEquals(Arrays.asList("Craft Tent"), items(list(openSection("activities"))));
        assertEquals(STALLS, items(list(openSection("stalls"))));
    }

    @Test
    public void attractionScreenShowsItsDetailsAndLinks() throws Exception
    {
        // Attraction 0 of the served data gets organiser 1 and content items 6, 7 and 12. These
        // supply the session, map, directions and organiser rows that the screen is expected to
        // show.
        serveEditedDataset(data -> data.getJSONArray("attractions").getJSONObject(0)
            .put("organiserId", 1).put("contentItems", new JSONArray("[6, 7, 12]")));
        AttractionActivity attraction = open(AttractionActivity.class, "app://attraction/1");

        assertEquals("Dumpling Stall", ((TextView) attraction.findViewById(R.id.title_view)).getText().toString());
        assertEquals(View.VISIBLE, attraction.findViewById(R.id.primary_content_group).getVisibility());
        // These are the texts of the options group in on-screen order: the badge, the linked
        // session, the description, and then each link section with its heading.
        assertEquals(Arrays.asList("Vegetarian", "Taverna Trio", "Main Stage 7:30 PM", "Hand-made dumplings, steamed or fried.",
            "Menu", "Show on map", "Festival Site", "Get directions", "Community Group", "Olive Dance Group"),
            texts(attraction.findViewById(R.id.options_group)));
        BadgeView badge = (BadgeView) find(attraction, "Vegetarian");
        // A positive width shows that the badge was laid out.
        assertTrue(badge.getWidth() > 0);
        // The badge colour is read from the paint of its ShapeDrawable background.
        assertEquals(Color.rgb(67, 160, 71), ((ShapeDrawable) badge.getBackground()).getPaint().getColor());

        assertStarted(tap(attraction, "Taverna Trio"), HomeActivity.class, "app://session/2");
        assertStarted(tap(attraction, "Show on map"), HomeActivity.class, "app://map-marker/4");
        Intent directions = tap(attraction, "Get directions");
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        // The venue address is sent URL-encoded as the daddr parameter of a maps URL.
        assertEquals("https://maps.google.com/maps?daddr=Alexandra%20Avenue%2C%203004%2C%20Melbourne%2C%20Australia",
            directions.getDataString());
        assertStarted(tap(attraction, "Olive Dance Group"), OrganiserActivity.class, "app://organiser/1");
    }

    @Test
    public void stallsAreShownAfterALoadCutShortByLeavingTheAppAndAfterTheViewIsRecreated() throws Exception
    {
        // The stalls load is interrupted by leaving the app; after returning, the full list must
        // still appear.
        HomeActivity home = leaveWhileLoadingAndReturn("stalls");
        assertEquals(STALLS, items(list(home)));
        // The list rebuilt from the saved view state must keep the same items.
        assertEquals(STALLS, items(recreateViewWithSavedState(home)));
    }
}
