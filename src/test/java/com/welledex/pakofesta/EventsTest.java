package com.welledex.pakofesta;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.welledex.pakofesta.activity.AttractionActivity;
import com.welledex.pakofesta.activity.EventActivity;
import com.welledex.pakofesta.activity.HomeActivity;
import com.welledex.pakofesta.activity.OrganiserActivity;
import com.welledex.pakofesta.widget.adapter.ArtistListAdapter;
import com.welledex.pakofesta.widget.adapter.EventListAdapter;
import com.welledex.pakofesta.widget.adapter.MapMarkerListAdapter;
import com.welledex.pakofesta.widget.adapter.OrganiserListAdapter;

import org.json.JSONArray;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EventsTest extends AppTestCase
{
    /**
     * Base dataset timestamp. The update test serves SAMPLE_TS + 60 and then expects the store to
     * report exactly that value.
     */
    private static final int SAMPLE_TS = 1801353600;

    private static HomeActivity openSection(String name) throws Exception
    {
        return launch(HomeActivity.class, new Intent(app(), HomeActivity.class).setData(Uri.parse("app://section/" + name)));
    }

    /**
     * Launches any activity class with the given link as its intent data and returns it typed, so
     * callers need no cast.
     */
    private static <T extends Activity> T open(Class<T> cls, String uri) throws Exception
    {
        return launch(cls, new Intent(app(), cls).setData(Uri.parse(uri)));
    }

    /**
     * Uses String.valueOf on each adapter item, so month or letter header rows and entry rows
     * appear in one list in adapter order; null items come out as "null".
     */
    private static List<String> items(ListView list)
    {
        List<String> items = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            items.add(String.valueOf(list.getAdapter().getItem(i)));
        return items;
    }

    /** Taps the clickable view that shows the text, and returns the intent the screen started. */
    private static Intent tap(Activity activity, String text)
    {
        ArrayList<View> found = new ArrayList<View>();
        // findViewsWithText matches views whose text contains the given text, ignoring case, so a
        // prefix such as "2 Swanston Street" finds the full address.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Takes the first match; if no view shows the text, this throws IndexOutOfBoundsException.
        View view = found.get(0);
        // A label is often not clickable itself, so the loop climbs to the nearest clickable
        // ancestor, usually the whole option row.
        while (!view.isClickable())
            view = (View) view.getParent();
        view.performClick();
        // Lets the click's queued work run before the started intent is read.
        idle();
        // getNextStartedActivity removes the intent it returns, so each tap sees only what it
        // started itself; it gives null if nothing started.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static ListView list(Activity home)
    {
        return (ListView) home.findViewById(R.id.list_view);
    }

    private static View row(ListView list, int position)
    {
        // Passing null as convertView builds a fresh row for the position, even if that row is off
        // screen and has no laid-out child.
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void eventListShowsListedEventsByStartDateThenDisplayOrderUnderMonths() throws Exception
    {
        serveEditedDataset(data -> {
            JSONArray events = data.getJSONArray("events");
            // Event 1 gets event 0's start date, so the two tie on date and the display order has
            // to decide between them.
            events.getJSONObject(1).put("startDate", events.getJSONObject(0).getString("startDate"));
            // Event 0 is Anniversary Concert, as its disappearance in the update test shows.
            // Display order 5 moves it behind Lantern Parade on the shared date.
            events.getJSONObject(0).put("displayOrder", 5);
        });
        HomeActivity home = openSection("events");
        ListView list = list(home);

        // Month headers are counted as items: 0 March, 1 Lantern Parade, 2 Anniversary Concert, 3
        // April, 4 Photo Exhibition.
        assertEquals(Arrays.asList("March", "Lantern Parade", "Anniversary Concert", "April", "Photo Exhibition"), items(list));
        // Row 2 shows the day of the month, the title, the organiser and the time range.
        assertEquals(Arrays.asList("13", "Anniversary Concert", "Lantern Society", "7:00PM - 9:30PM"), texts(row(list, 2)));
        list.performItemClick(row(list, 2), 2, 2);
        assertStarted(shadowOf(home).getNextStartedActivity(), EventActivity.class, "app://event/1");
    }

    @Test
    public void eventListShowsEachEventOnceAfterADataUpdate() throws Exception
    {
        HomeActivity home = openSection("events");
        // The list adapter is also a SectionIndexer. Before the update, section 1 (April) starts
        // at position 3: March, then two events, then April.
        SectionIndexer sections = (SectionIndexer) list(home).getAdapter();
        assertEquals(3, sections.getPositionForSection(1));
        serveEditedDataset(data -> {
            // A timestamp newer than SAMPLE_TS is what the store is then expected to hold.
            data.put("ts", SAMPLE_TS + 60);
            data.getJSONArray("events").getJSONObject(0).put("isUnlisted", true);
        });
        // The update runs on the same screen, and sections still refers to the adapter fetched
        // before it.
        home.manualDataUpdate();
        settle();

        assertEquals(SAMPLE_TS + 60, DataStoreManager.getInstance().getDatasetTimestamp());
        assertEquals(Arrays.asList("March", "Lantern Parade", "April", "Photo Exhibition"), items(list(home)));
        // The earlier adapter now reports April at position 2, so its sections were rebuilt from
        // the single remaining March event rather than added to.
        assertEquals(2, sections.getPositionForSection(1));
    }

    @Test
    public void listsBuiltWithoutRowsHaveNoSections()
    {
        AssetDecoder decoder = new AssetDecoder(app());
        // Each adapter gets null for its rows and must still answer getSections with an empty
        // array.
        assertEquals(0, new EventListAdapter(app(), null, decoder).getSections().length);
        assertEquals(0, new OrganiserListAdapter(app(), null, decoder).getSections().length);
        assertEquals(0, new ArtistListAdapter(app(), null, decoder).getSections().length);
        assertEquals(0, new MapMarkerListAdapter(app(), null, decoder).getSections().length);
    }

    @Test
    public void eventDayAndTimeReadInFestivalTimeWhateverTheDeviceZone() throws Exception
    {
        // The device zone is saved and then set to Honolulu, far from the festival. The finally
        // block restores it so later tests see the usual default.
        TimeZone deviceZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Honolulu"));
        try
        {
            HomeActivity home = openSection("events");
            ListView list = list(home);
            // Without the first test's edit, Anniversary Concert is row 1 under March, and it
            // still reads 13 and 7:00PM - 9:30PM.
            assertEquals(Arrays.asList("13", "Anniversary Concert", "Lantern Society", "7:00PM - 9:30PM"), texts(row(list, 1)));
            list.performItemClick(row(list, 1), 1, 1);
            Activity event = followStartedActivity(home);
            // The event screen opened from that row must show the same day and times in its
            // subtitle.
            assertEquals("13 March, 7:00PM - 9:30PM", ((TextView) event.findViewById(R.id.subtitle_view)).getText().toString());
        }
        finally
        {
            TimeZone.setDefault(deviceZone);
        }
    }

    @Test
    public void eventScreenShowsItsDetailsAndLinks() throws Exception
    {
        EventActivity event = open(EventActivity.class, "app://event/1");

        assertEquals("Anniversary Concert", ((TextView) event.findViewById(R.id.title_view)).getText().toString());
        assertEquals(View.VISIBLE, event.findViewById(R.id.primary_content_group).getVisibility());
        // The option texts in order: venue and site, address, organiser type and name, performer
        // with stage and time, description, then Accessibility.
        assertEquals(Arrays.asList("Riverside Lawn", "Festival Site",
            "2 Swanston Street, 3000, Melbourne, Australia", "Community Group", "Lantern Society",
            "Taverna Trio", "Main Stage 7:30 PM",
            "A concert on the lawn to celebrate forty years of the festival.", "Accessibility"),
            texts(event.findViewById(R.id.options_group)));

        // The venue option leads to its map marker on the home screen.
        assertStarted(tap(event, "Riverside Lawn"), HomeActivity.class, "app://map-marker/3");
        Intent directions = tap(event, "2 Swanston Street");
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        // The address goes into the daddr parameter URL-encoded, with spaces as %20 and commas as
        // %2C.
        assertEquals("https://maps.google.com/maps?daddr=2%20Swanston%20Street%2C%203000%2C%20Melbourne%2C%20Australia",
            directions.getDataString());
        assertStarted(tap(event, "Lantern Society"), OrganiserActivity.class, "app://organiser/2");
        assertStarted(tap(event, "Taverna Trio"), HomeActivity.class, "app://session/2");
        event.findViewById(R.id.favorite_button).performClick();
        // Only the first favourite is read, so the check holds only if that performance is first
        // in iteration order.
        assertEquals(Long.valueOf(2), FavoritesList.getPerformances().iterator().next().getId());

        Intent calendar = tap(event, "Add to Calendar");
        assertEquals(Intent.ACTION_INSERT, calendar.getAction());
        assertEquals(CalendarContract.Events.CONTENT_URI, calendar.getData());
        assertEquals("Anniversary Concert", calendar.getStringExtra("title"));
        // Begin and end are 9,000,000 ms apart, which is 2.5 hours and matches 7:00PM to 9:30PM.
        assertEquals(1804924800000L, calendar.getLongExtra("beginTime", 0));
        assertEquals(1804933800000L, calendar.getLongExtra("endTime", 0));
    }

    @Test
    public void communityGroupsListsListedOrganisersUnderTheirGroupingsFirstLetter() throws Exception
    {
        HomeActivity home = openSection("communities");
        ListView list = list(home);

        // Organisers are grouped under the first letter of their grouping: Community Group gives C
        // and Sponsors gives S.
        assertEquals(Arrays.asList("C", "Olive Dance Group", "Lantern Society", "S", "Harbour Bank"), items(list));
        // Row 4 shows the grouping name above the organiser name.
        assertEquals(Arrays.asList("Sponsors", "Harbour Bank"), texts(row(list, 4)));
        list.performItemClick(row(list, 4), 4, 4);
        assertStarted(shadowOf(home).getNextStartedActivity(), OrganiserActivity.class, "app://organiser/3");
    }

    @Test
    public void organiserScreenListsItsSessionsByStartTimeThenTheParade() throws Exception
    {
        // Session 3's start time is moved so the sessions' order depends on it. The expected list
        // shows the sessions by time (3:00 PM, then 4:30 PM) and puts the parade after them, even
        // though its 10:00 AM is earlier.
        serveEditedDataset(data -> data.getJSONArray("sessions").getJSONObject(3).put("startDate", "Sun, 14 Mar 2027 05:30:00 GMT"));
        OrganiserActivity organiser = open(OrganiserActivity.class, "app://organiser/1");

        assertEquals("Olive Dance Group", ((TextView) organiser.findViewById(R.id.title_view)).getText().toString());
        assertEquals(View.VISIBLE, organiser.findViewById(R.id.primary_content_group).getVisibility());
        // After the description come the organiser's links and then its attractions.
        assertEquals(Arrays.asList("Dance Workshop", "River Stage 3:00 PM", "Olive Dance Group", "River Stage 4:30 PM",
            "Festival Parade", "Parade Route 10:00 AM", "Folk dancers from Melbourne since 1987.",
            "Association Website", "Call the Association", "Craft Tent", "Kids Dance Class"),
            texts(organiser.findViewById(R.id.options_group)));
        assertStarted(tap(organiser, "Kids Dance Class"), AttractionActivity.class, "app://attraction/5");
    }

    @Test
    public void eventListIsShownAfterALoadCutShortByLeavingTheAppAndAfterItsViewIsRecreated() throws Exception
    {
        // With unedited data, Anniversary Concert comes before Lantern Parade in March.
        List<String> events = Arrays.asList("March", "Anniversary Concert", "Lantern Parade", "April", "Photo Exhibition");
        // The screen is left while the events section is still loading and then returned to. The
        // list must then be complete, and again on a view rebuilt from its saved state.
        HomeActivity home = PerformersTest.leaveWhileLoadingAndReturn("events");
        assertEquals(events, items(list(home)));
        assertEquals(events, items(PerformersTest.recreateViewWithSavedState(home)));
    }

    @Test
    public void communityGroupsAreShownAfterALoadCutShortByLeavingTheAppAndAfterTheViewIsRecreated() throws Exception
    {
        List<String> groups = Arrays.asList("C", "Olive Dance Group", "Lantern Society", "S", "Harbour Bank");
        // The same interrupted-load and rebuilt-view checks as the event list above, applied to
        // the community groups section.
        HomeActivity home = PerformersTest.leaveWhileLoadingAndReturn("communities");
        assertEquals(groups, items(list(home)));
        assertEquals(groups, items(PerformersTest.recreateViewWithSavedState(home)));
    }
}
