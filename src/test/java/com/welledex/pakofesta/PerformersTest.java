package com.welledex.pakofesta;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.welledex.pakofesta.activity.ArtistActivity;
import com.welledex.pakofesta.activity.HomeActivity;
import com.welledex.pakofesta.activity.PerformanceActivity;
import com.welledex.pakofesta.fragment.ScheduleFragment;
import com.welledex.pakofesta.model.AbstractModelGroupingInterface;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PerformersTest extends AppTestCase
{
    static HomeActivity openSection(String name) throws Exception
    {
        return launch(HomeActivity.class, new Intent(app(), HomeActivity.class).setData(Uri.parse("app://section/" + name)));
    }

    static <T extends Activity> T open(Class<T> cls, String uri) throws Exception
    {
        return launch(cls, new Intent(app(), cls).setData(Uri.parse(uri)));
    }

    static ListView list(Activity home)
    {
        return (ListView) home.findViewById(R.id.list_view);
    }

    /**
     * Walks every adapter position, letter headers included, and keeps String.valueOf of each
     * item, so the result rests on the items' toString and gives "null" for a null item.
     */
    static List<String> items(ListView list)
    {
        List<String> items = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            items.add(String.valueOf(list.getAdapter().getItem(i)));
        return items;
    }

    /**
     * A null convertView makes the adapter build a fresh row on each call, apart from the rows on
     * screen; the tests pass it to performItemClick only as the clicked view.
     */
    static View row(ListView list, int position)
    {
        return list.getAdapter().getView(position, null, list);
    }

    /** The colour the text view shows the given part of its text in. */
    static int colourOf(TextView view, String part)
    {
        // Text without spans has one colour, the view's own.
        if (!(view.getText() instanceof Spanned))
            return view.getCurrentTextColor();
        Spanned text = (Spanned) view.getText();
        // indexOf takes the first place the part occurs, and the first ForegroundColorSpan over
        // that range gives the answer; if no such span covers it, indexing [0] throws and the test
        // fails.
        int at = text.toString().indexOf(part);
        return text.getSpans(at, at + part.length(), ForegroundColorSpan.class)[0].getForegroundColor();
    }

    /** The first shown view whose text is exactly the given text. */
    static View find(Activity activity, String text)
    {
        ArrayList<View> found = new ArrayList<View>();
        // FIND_VIEWS_WITH_TEXT matches any view whose text contains the given text, ignoring case,
        // so "Trio" would also find "Taverna Trio"; the loop keeps only an exact match, and each
        // match is cast to TextView.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found)
            if (((TextView) view).getText().toString().equals(text))
                return view;
        throw new AssertionError(text + " not shown");
    }

    /** Taps the clickable view that shows the text, and returns the intent the screen started. */
    static Intent tap(Activity activity, String text)
    {
        View view = find(activity, text);
        // A label such as a performance time is often not clickable itself, so the walk climbs the
        // parents to the view that holds the listener; with no clickable ancestor it reaches the
        // window root, which is not a View, and the cast fails.
        while (!view.isClickable())
            view = (View) view.getParent();
        view.performClick();
        idle();
        // The started intent is taken off the shadow's queue, so a second call returns the next
        // one, or null if the tap started nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Keeps the app's background tasks waiting (as a busy phone would) until the latch is counted down. */
    static CountDownLatch holdBackgroundWork()
    {
        final CountDownLatch held = new CountDownLatch(1);
        // The serial executor runs one task at a time, so every AsyncTask the app starts with
        // plain execute() waits behind this one while it blocks.
        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() { public void run()
        {
            try
            {
                held.await();
            }
            catch (InterruptedException e)
            {
                // run() cannot throw the checked exception, so an interrupt becomes an assertion
                // failure.
                throw new AssertionError(e);
            }
        } });
        return held;
    }

    /**
     * Opens the section while its list is still loading, leaves the app (its state is saved) and
     * returns to the same screen, then lets the list load.
     */
    static HomeActivity leaveWhileLoadingAndReturn(String section) throws Exception
    {
        // This first full launch is discarded; only the controller built below is held mid-load.
        openSection(section);
        CountDownLatch held = holdBackgroundWork();
        // A controller lets each lifecycle step be driven on its own; setup() creates, starts and
        // resumes the activity, whose load then waits in the held executor.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class,
            new Intent(app(), HomeActivity.class).setData(Uri.parse("app://section/" + section))).setup();
        home.pause().stop().saveInstanceState(new Bundle());
        // The work is released only after the screen has stopped and saved its state, so the load
        // finishes while the app is away.
        held.countDown();
        settle();
        home.restart().resume();
        settle();
        // A progress bar still showing after the return would mean the finished load never reached
        // the screen.
        assertEquals(View.INVISIBLE, home.get().findViewById(R.id.progress_bar).getVisibility());
        return home.get();
    }

    /**
     * The shown section's fragment gets a new view with its saved state, the same instance kept;
     * returns the new list view.
     */
    static ListView recreateViewWithSavedState(HomeActivity home)
    {
        FragmentManager fm = home.getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.content_frame);
        // The state must be saved while the fragment is still added, and setInitialSavedState is
        // only accepted once the fragment is out of the manager; commitNow removes it at once
        // rather than on a later pass of the loop.
        Fragment.SavedState state = fm.saveFragmentInstanceState(fragment);
        fm.beginTransaction().remove(fragment).commitNow();
        fragment.setInitialSavedState(state);
        // Adding the same instance back makes it build a new view from the saved state.
        fm.beginTransaction().add(R.id.content_frame, fragment).commitNow();
        idle();
        assertNotNull("the new list view has no adapter", list(home).getAdapter());
        return list(home);
    }

    /** Opens the screen's Filter dialog, taps the named rows, and presses Done. */
    static void filter(Activity home, String... toggled)
    {
        assertTrue(clickAction(home.getWindow().getDecorView(), "Filter"));
        idle();
        // The Filter action opens an AlertDialog whose rows reuse the R.id.list_view id.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView rows = (ListView) dialog.findViewById(R.id.list_view);
        // Each name clicks each row it matches once, so naming it twice toggles it back, and a
        // name that matches no row is skipped silently; getChildAt(i) matches position i only
        // while the dialog's list is unscrolled.
        for (String name : toggled)
            for (int i = 0; i < rows.getAdapter().getCount(); i++)
                if (((AbstractModelGroupingInterface) rows.getAdapter().getItem(i)).getName().equals(name))
                    rows.performItemClick(rows.getChildAt(i), i, i);
        // The positive button is the dialog's Done.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void performersListsListedArtistsUnderTheirSortKeyLetters() throws Exception
    {
        HomeActivity home = openSection("performers");
        ListView list = list(home);

        // Letter rows come from each artist's sort key rather than the first letter of the shown
        // name, which is why the first artist is filed under P.
        assertEquals(Arrays.asList("P", "Nikos Papadakis", "T", "Taverna Trio", "Z", "Zorba Brass Band"), items(list));
        View row = row(list, 1);
        assertEquals(Arrays.asList("Nikos Papadakis", "Musicians  Solo Artists"), texts(row));
        TextView categories = (TextView) row.findViewById(R.id.secondary_text);
        assertEquals(Color.rgb(30, 136, 229), colourOf(categories, "Musicians"));
        assertEquals(Color.rgb(142, 36, 170), colourOf(categories, "Solo Artists"));
        // Position 1 is the first artist row, right after the "P" header.
        list.performItemClick(row, 1, 1);
        assertStarted(shadowOf(home).getNextStartedActivity(), ArtistActivity.class, "app://artist/2");
    }

    @Test
    public void categoryFilterNarrowsTheListAndIsKeptAfterARestart() throws Exception
    {
        // set on the first start, which downloads the data set
        filter(openSection("performers"), "Musicians", "Bands");
        // The filter chosen before resetAppState must come back on the relaunch.
        resetAppState();
        HomeActivity home = openSection("performers");
        ListView list = list(home);
        assertEquals(Arrays.asList("P", "Nikos Papadakis"), items(list));
        SectionIndexer sections = (SectionIndexer) list.getAdapter();
        // Section 0 is "P", whose header sits at position 0.
        assertEquals(0, sections.getPositionForSection(0));

        // Tapping the same two rows again undoes the filter, and the stored filter goes back to
        // null.
        filter(home, "Musicians", "Bands");
        assertEquals(Arrays.asList("P", "Nikos Papadakis", "T", "Taverna Trio", "Z", "Zorba Brass Band"), items(list));
        assertNull(UserStateManager.getInstance().getArtistListFilter());
        // With all three artists shown, section 2 is "Z" and its header sits at position 4, after
        // P, the first artist, T and Taverna Trio.
        assertEquals(4, sections.getPositionForSection(2));
    }

    @Test
    public void artistScreenShowsTheArtistAndOpensAPerformanceInTheSchedule() throws Exception
    {
        ArtistActivity artist = open(ArtistActivity.class, "app://artist/1");

        assertEquals("Taverna Trio", ((TextView) artist.findViewById(R.id.title_view)).getText().toString());
        TextView subtitle = (TextView) artist.findViewById(R.id.subtitle_view);
        // The categories after the genre follow their displayOrder;
        // artistScreenShowsACategoryWithoutDisplayOrderFirst shows the order flip when one of them
        // loses it.
        assertEquals("Rebetiko  Musicians, Bands", subtitle.getText().toString());
        assertEquals(Color.rgb(216, 27, 96), colourOf(subtitle, "Rebetiko"));
        assertEquals(View.VISIBLE, artist.findViewById(R.id.primary_content_group).getVisibility());
        assertEquals(Arrays.asList("Main Stage", "7:30 PM - 8:30 PM", "Main Stage", "6:00 PM - 7:00 PM",
            "Songs from the tavernas of Piraeus, played the old way.", "Taverna Trio Live", "Taverna Trio Sample"),
            texts(artist.findViewById(R.id.options_group)));

        // The private shareItem field is read by reflection, so renaming it breaks this test.
        Field shareField = ArtistActivity.class.getDeclaredField("shareItem");
        shareField.setAccessible(true);
        MenuItem share = (MenuItem) shareField.get(artist);
        assertTrue(share.isVisible());
        // The share provider keeps its intent in the package-private ActivityChooserModel for its
        // history file, "share_history.xml" by default; reflection reaches that same model to read
        // the intent it would send.
        Method model = Class.forName("android.support.v7.widget.ActivityChooserModel")
            .getDeclaredMethod("get", android.content.Context.class, String.class);
        model.setAccessible(true);
        Object chooser = model.invoke(null, artist, "share_history.xml");
        Method getIntent = chooser.getClass().getDeclaredMethod("getIntent");
        getIntent.setAccessible(true);
        Intent shared = (Intent) getIntent.invoke(chooser);
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals("Taverna Trio", shared.getStringExtra(Intent.EXTRA_TEXT));

        // Only the first favourited performance is checked, which for artist 1 is session 2.
        artist.findViewById(R.id.favorite_button).performClick();
        assertEquals(Long.valueOf(2), FavoritesList.getPerformances().iterator().next().getId());
        Intent performance = tap(artist, "6:00 PM - 7:00 PM");
        assertStarted(performance, HomeActivity.class, "app://session/6");
        HomeActivity home = launch(HomeActivity.class, performance);
        ScheduleFragment schedule = (ScheduleFragment) home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertEquals(14, schedule.getSelectedDay().get(Calendar.DAY_OF_MONTH));
        assertEquals("Main Stage", schedule.getSelectedVenue().getName());
    }

    @Test
    public void artistScreenShowsACategoryWithoutDisplayOrderFirst() throws Exception
    {
        // The category at index 1 loses its displayOrder, and the expected subtitle then lists
        // Bands before Musicians.
        serveEditedDataset(data -> data.getJSONArray("artistCategories").getJSONObject(1).remove("displayOrder"));
        ArtistActivity artist = open(ArtistActivity.class, "app://artist/1");

        assertEquals("Rebetiko  Bands, Musicians", ((TextView) artist.findViewById(R.id.subtitle_view)).getText().toString());
    }

    @Test
    public void performanceScreenShowsTimeGenreDescriptionAndArtists() throws Exception
    {
        // A real tracker built from R.xml.global_tracker replaces the static one, so the screen
        // views the activity sends can be read back as hits.
        setStatic(App.class, "tracker", GoogleAnalytics.getInstance(app()).newTracker(R.xml.global_tracker));
        PerformanceActivity performance = open(PerformanceActivity.class, "app://session/3/details");

        assertEquals("Brass and Lyra", performance.getSupportActionBar().getTitle().toString());
        List<String> screens = new ArrayList<String>();
        for (Map<String, String> hit : App.getTracker().getHits())
            screens.add(hit.get("&cd"));
        assertEquals(Arrays.asList("Brass and Lyra"), screens);
        // The title is shown in the action bar, so the in-page title view stays hidden.
        assertEquals(View.GONE, performance.findViewById(R.id.title_view).getVisibility());
        assertEquals(Arrays.asList("8:45 PM - 9:30 PM", "Folk", "Nikos Papadakis joins the Zorba Brass Band.",
            "Nikos Papadakis", "Zorba Brass Band"), texts(performance.findViewById(R.id.options_group)));
        assertStarted(tap(performance, "Zorba Brass Band"), ArtistActivity.class, "app://artist/3");
    }

    @Test
    public void listIsShownAfterALoadCutShortByLeavingTheAppAndAfterItsViewIsRecreated() throws Exception
    {
        List<String> performers = Arrays.asList("P", "Nikos Papadakis", "T", "Taverna Trio", "Z", "Zorba Brass Band");
        HomeActivity home = leaveWhileLoadingAndReturn("performers");
        assertEquals(performers, items(list(home)));
        // The same six rows must come back both after a load finished while the app was away and
        // on a new fragment view built from saved state.
        assertEquals(performers, items(recreateViewWithSavedState(home)));
    }
}
