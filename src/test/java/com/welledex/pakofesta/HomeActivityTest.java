/*
 * Tests of the home screen: its start section and image feed, section links, the navigation
 * drawer, the back stack through sections, the section remembered for the next start, and the
 * auto-advancing pager stopping. The drawer is driven through the action bar's home item. Because
 * the drawer only moves as frames are drawn, slide advances the main looper in 40 ms steps and
 * draws the window after each one. choose combines opening the drawer, tapping a row and letting
 * it close.
 */
package com.welledex.pakofesta;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welledex.pakofesta.activity.HomeActivity;
import com.welledex.pakofesta.fragment.AboutFragment;
import com.welledex.pakofesta.fragment.ArtistListFragment;
import com.welledex.pakofesta.fragment.HomeFragment;
import com.welledex.pakofesta.fragment.ScheduleFragment;
import com.welledex.pakofesta.widget.AnimatingViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeActivityTest extends AppTestCase
{
    /**
     * A launcher intent carries no data, so the screen chooses its own starting section.
     */
    private static final Intent LAUNCHER = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    /**
     * Row positions in the drawer list, used both as the click position and as the child index.
     */
    private static final int ROW_HOME = 1, ROW_PERFORMERS = 5;

    @Test
    public void startsToTheHomeFeedWhoseImagesFollowTheirLinks() throws Exception
    {
        HomeActivity home = launch(HomeActivity.class, LAUNCHER);
        assertTrue(home.getActiveFragment() instanceof HomeFragment);
        ViewGroup sets = (ViewGroup) home.findViewById(R.id.primary_content_group);
        // The home feed has two sets, each with its own title.
        assertEquals(2, sets.getChildCount());
        assertEquals("Welcome", ((TextView) sets.getChildAt(0).findViewById(R.id.title_view)).getText().toString());
        assertEquals("Festival Lanterns", ((TextView) sets.getChildAt(1).findViewById(R.id.title_view)).getText().toString());
        ViewPager pager = (ViewPager) sets.getChildAt(0).findViewById(R.id.view_pager);
        assertEquals(2, pager.getAdapter().getCount());
        ImageView page = (ImageView) pager.getChildAt(0);
        // welcome.png is 320 px wide; the placeholder for an undecodable asset is 64
        assertEquals(320, ((BitmapDrawable) page.getDrawable()).getBitmap().getWidth());

        // Tapping a page follows that page's link, which here opens the schedule.
        page.performClick();
        idle();
        assertTrue(home.getActiveFragment() instanceof ScheduleFragment);
    }

    @Test
    public void sectionLinkOpensAboutWhoseLogoOpensTheDevelopersSite() throws Exception
    {
        HomeActivity home = launch(HomeActivity.class,
            new Intent(Intent.ACTION_VIEW, Uri.parse("app://section/about")));
        assertTrue(home.getActiveFragment() instanceof AboutFragment);
        assertEquals("About", home.getSupportActionBar().getTitle());
        assertEquals("Version " + App.getVersion(), ((TextView) home.findViewById(R.id.app_version)).getText().toString());
        assertTrue(((TextView) home.findViewById(R.id.copyright)).getText().toString().contains("Copyright"));

        home.findViewById(R.id.logo).performClick();
        // The logo starts a view of the developer's site.
        assertEquals(Uri.parse("http://developer.example"), shadowOf(home).getNextStartedActivity().getData());
    }

    @Test
    public void backReturnsThroughTheSectionsShown() throws Exception
    {
        HomeActivity home = launch(HomeActivity.class, LAUNCHER);
        choose(home, ROW_PERFORMERS);
        assertTrue(home.getActiveFragment() instanceof ArtistListFragment);
        View row = ((ListView) home.findViewById(R.id.drawer_list)).getChildAt(ROW_PERFORMERS);
        // The selected row's icon switches to its "on" drawable; getCurrent reads the drawable
        // actually showing when the icon is a state or level container.
        assertEquals(R.drawable.ic_menu_performers_on, shadowOf(
            ((ImageView) row.findViewById(R.id.primary_thumb)).getDrawable().getCurrent()).getCreatedFromResId());
        // Order of sections shown: Home, Performers, About. Back then walks through them in
        // reverse.
        home.launchUri(Uri.parse("app://section/about"));
        idle();

        home.onBackPressed();
        idle();
        assertTrue(home.getActiveFragment() instanceof ArtistListFragment);
        home.onBackPressed();
        idle();
        assertTrue(home.getActiveFragment() instanceof HomeFragment);
        // Home was the first section, so one more back finishes the activity.
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void nextStartReopensTheLastSection() throws Exception
    {
        // The first screen is built through a controller so that it can be paused, stopped and
        // destroyed before the second start.
        ActivityController<HomeActivity> first = Robolectric.buildActivity(HomeActivity.class, LAUNCHER).setup();
        settle();
        choose(first.get(), ROW_PERFORMERS);
        first.pause().stop().destroy();

        // The new launch with no link must come back to Performers, the last section chosen.
        HomeActivity second = launch(HomeActivity.class, LAUNCHER);
        assertTrue(second.getActiveFragment() instanceof ArtistListFragment);
    }

    @Test
    public void drawerForgetsATapOnTheSectionAlreadyShown() throws Exception
    {
        HomeActivity home = launch(HomeActivity.class, LAUNCHER);
        // Home is the section already shown, so tapping its row is the tap under test.
        choose(home, ROW_HOME);
        home.launchUri(Uri.parse("app://section/about"));
        idle();

        // Opening and closing the drawer with no new tap must leave About in place rather than act
        // on the earlier tap on Home.
        toggleDrawer(home);
        toggleDrawer(home);
        assertTrue(home.getActiveFragment() instanceof AboutFragment);
    }

    @Test
    public void autoAdvancingPagerStopsWhenItsScreenCloses()
    {
        // A plain activity holds the pager alone, so only the pager's own tie to its screen's life
        // is tested.
        ActivityController<android.app.Activity> screen = Robolectric.buildActivity(android.app.Activity.class).setup();
        AnimatingViewPager pager = new AnimatingViewPager(screen.get());
        screen.get().setContentView(pager);
        pager.startAnimating();
        // Destroying the screen must stop the pager animating.
        screen.pause().stop().destroy();
        assertFalse(pager.isAnimating());
    }

    /** Opens the drawer, taps a row and lets the drawer close. */
    private static void choose(HomeActivity home, int row) throws Exception
    {
        toggleDrawer(home);
        ListView list = (ListView) home.findViewById(R.id.drawer_list);
        list.performItemClick(list.getChildAt(row), row, row);
        slide(home);
        settle();
    }

    /** Taps the action bar's drawer button and lets the drawer slide. */
    private static void toggleDrawer(HomeActivity home)
    {
        shadowOf(home).clickMenuItem(android.R.id.home);
        slide(home);
    }

    /** The drawer slides as the screen draws its frames, which the phone would do. */
    private static void slide(HomeActivity home)
    {
        View root = home.getWindow().getDecorView();
        // The canvas matches the window's size. Bitmap.createBitmap throws if the width or height
        // is 0, so the window must be laid out first.
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        // 20 steps of 40 ms give 800 ms of looper time, with a full draw after each step.
        for (int i = 0; i < 20; i++)
        {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
            root.draw(canvas);
        }
    }
}
