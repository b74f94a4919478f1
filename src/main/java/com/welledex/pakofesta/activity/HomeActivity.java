package com.welledex.pakofesta.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welledex.pakofesta.App;
import com.welledex.pakofesta.AppActivity;
import com.welledex.pakofesta.AppFragment;
import com.welledex.pakofesta.R;
import com.welledex.pakofesta.UriResolver;
import com.welledex.pakofesta.fragment.AboutFragment;
import com.welledex.pakofesta.fragment.ActivityAttractionListFragment;
import com.welledex.pakofesta.fragment.ArtistListFragment;
import com.welledex.pakofesta.fragment.AttractionListFragment;
import com.welledex.pakofesta.fragment.ConfigFragment;
import com.welledex.pakofesta.fragment.EventListFragment;
import com.welledex.pakofesta.fragment.HomeFragment;
import com.welledex.pakofesta.fragment.InfoListFragment;
import com.welledex.pakofesta.fragment.MapFragment;
import com.welledex.pakofesta.fragment.OrganiserListFragment;
import com.welledex.pakofesta.fragment.ScheduleFragment;
import com.welledex.pakofesta.widget.adapter.MenuListAdapter;

import java.util.Arrays;
import java.util.Stack;

import net.hockeyapp.android.UpdateManager;

/**
 * The app's activity for presenting the home screen, which is a navigation menu with multiple content screens properly
 * associated with each entry.
 */
public class HomeActivity extends AppActivity {
    /**
     * Keys shared by the instance state bundle and the app preferences. Both store the selected
     * menu option's ordinal under STATE_SELECTED_MENU_OPTION.
     */
    private static final String STATE_SELECTED_MENU_OPTION = "HomeActivity.SelectedMenuOption";
    private static final String STATE_FRAGMENT = "HomeActivity.Fragment";
    private static final String TAG = "HomeActivity";
    
    /**
     * Drawer rows, one per MainMenuOption and in the same order. A row's position is used directly
     * as the enum ordinal: tapping "Map" at position 8 selects values()[8], which is MAPS. Adding,
     * removing or reordering a row needs the same change in the enum. Row 0 is the logo heading
     * and cannot be selected.
     */
    private static final MenuListAdapter.MenuItem[] menuItems = new MenuListAdapter.MenuItem[] {
        new MenuListAdapter.HeadingMenuItem(R.drawable.main_logo),
        new MenuListAdapter.MenuItem("Home", R.drawable.selector_ic_menu_home),
        new MenuListAdapter.MenuItem("Celebrating 40 Years", R.drawable.selector_ic_menu_40yrs),
        new MenuListAdapter.MenuItem("Community Groups", R.drawable.selector_ic_menu_communities),
        new MenuListAdapter.MenuItem("Stalls", R.drawable.selector_ic_menu_stalls),
        new MenuListAdapter.MenuItem("Performers", R.drawable.selector_ic_menu_performers),
        new MenuListAdapter.MenuItem("Activities", R.drawable.selector_ic_menu_activities),
        new MenuListAdapter.MenuItem("Schedule", R.drawable.selector_ic_menu_schedule),
        new MenuListAdapter.MenuItem("Map", R.drawable.selector_ic_menu_maps),
        new MenuListAdapter.MenuItem("Info", R.drawable.selector_ic_menu_info),
        new MenuListAdapter.MenuItem("Settings", R.drawable.selector_ic_menu_settings),
        new MenuListAdapter.MenuItem("About", R.drawable.selector_ic_menu_about)
    };
    
    
    private DrawerLayout drawerLayout;
    private View drawer;
    private ListView drawerList;
    private ActionBarDrawerToggle drawerToggle;
    private ActionBar actionBar;
    /**
     * Null until onCreate has selected an option. Every path through onCreate selects one, and
     * onPause, onSaveInstanceState and onDrawerClosed rely on that.
     */
    private MainMenuOption selectedMenuOption;
    /**
     * Drawer position that was tapped but not yet applied, or -1 for none. It is applied only once
     * the drawer has finished closing.
     */
    private int pendingMenuSelection = -1;
    /**
     * Screens to return to with Back, each holding the option and the saved fragment state.
     * Cleared in onResume.
     */
    private Stack<MenuBackStackFrame> menuBackStack = new Stack<MenuBackStackFrame>();

    /**
     * Corresponds to the list of main menu items.
     */
    public enum MainMenuOption {
        /**
         * Matches the heading row at drawer position 0. A saved selection is never restored to it.
         */
        LOGO,
        HOME,
        EVENTS,
        COMMUNITIES,
        STALLS,
        PERFORMERS,
        ACTIVTIES,
        SCHEDULE,
        MAPS,
        INFO,
        SETTINGS,
        ABOUT
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // Specify all of the actions for the drawer hamburger
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer = findViewById(R.id.drawer);
        drawerList = (ListView) findViewById(R.id.drawer_list);
        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
        drawerList.setAdapter(new MenuListAdapter(this, Arrays.asList(menuItems)));
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position > 0) { //Ignore clicks on the heading
                    pendingMenuSelection = position;
                    // Close the drawer before changing the focused fragment
                    drawerLayout.closeDrawer(drawer);
                }
            }
        });
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, null,
                R.string.drawer_open, R.string.drawer_close) {
            
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                configureActionBar();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // Switch only for a pending tap on a different option. Otherwise the action bar
                // still needs restoring, because opening the drawer hid the fragment's title and
                // menu.
                if (pendingMenuSelection >= 0 && pendingMenuSelection != selectedMenuOption.ordinal()) {
                    setSelectedMenuOption(MainMenuOption.values()[pendingMenuSelection]);
                }
                else
                    configureActionBar();
                pendingMenuSelection = -1;
            }
            
        };
        drawerLayout.setDrawerListener(drawerToggle);

        // Configure the action bar
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        // Prepare the initial state
        MainMenuOption[] menuOptions = MainMenuOption.values();
        // Defaults to HOME (index 1). A missing bundle value reads as 0 and a missing preference
        // as -1. Both fail the > 0 checks below, as does LOGO, and out-of-range values also fall
        // back to HOME.
        int selectedOptionIdx = 1;
        if (savedInstanceState != null) {
            // Get whatever fragment was active before
            AppFragment newFragment = (AppFragment)getSupportFragmentManager().getFragment(savedInstanceState, STATE_FRAGMENT);
            if (newFragment != null) {
                FragmentManager fm = getSupportFragmentManager();
                fm.beginTransaction()
                        .replace(R.id.content_frame, newFragment)
                        .commit();
            }

            // Which main menu option was selected?
            int savedIdx = savedInstanceState.getInt(STATE_SELECTED_MENU_OPTION);
            if (savedIdx > 0 && savedIdx < menuOptions.length)
                selectedOptionIdx = savedIdx;
        }
        else {
            // Which main menu option was saved?
            int prefVal = App.getPreferences().getInt(STATE_SELECTED_MENU_OPTION, -1);
            if (prefVal > 0 && prefVal < MainMenuOption.values().length)
                selectedOptionIdx = prefVal;
        }

        // If our activity was launched with a relevant deep link, show the corresponding screen immediately
        if (!handleUri(getIntent().getData()))
            setSelectedMenuOption(menuOptions[selectedOptionIdx]);

        // Prompt the user to update the app if needed
        if (App.isPrereleaseBuild() && !App.isDebugMode())
            UpdateManager.register(this, App.HOCKEYAPP_IDENTIFIER);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Matches the toggle's indicator to the drawer's open state once the views have been
        // restored.
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.syncState();
    }

    @Override
    protected void onResume() {
        super.onResume();
        
        // Reset the back stack (done here instead of onBackPressed to ensure we get rid of the stale entries if the
        // user left the app and re-opens it using one of the menu icons)
        menuBackStack.clear();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Record the selected menu option
        SharedPreferences preferences = App.getPreferences();
        // Saved on every pause so that a fresh launch with no instance state reopens the last
        // screen (see onCreate).
        preferences.edit()
            .putInt(STATE_SELECTED_MENU_OPTION, getSelectedMenuOption().ordinal())
            .apply();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Launch a specific screen in response to a new deep link
        handleUri(intent.getData());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        
        // Store the current state
        outState.putInt(STATE_SELECTED_MENU_OPTION, getSelectedMenuOption().ordinal());
        // onCreate looks this fragment up again under STATE_FRAGMENT.
        getSupportFragmentManager().putFragment(outState, STATE_FRAGMENT, getActiveFragment());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The content fragment may provide its own menu items on top of any we might add to this method
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home icon toggles the drawer instead of navigating up. Other items go to the
        // superclass, and its result is returned.
        boolean handled = true;
        
        // Handle item selection
        if (item.getItemId() == android.R.id.home) {
            // The app icon at the top-left
            if (drawerLayout.isDrawerOpen(drawer))
                drawerLayout.closeDrawer(drawer);
            else
                drawerLayout.openDrawer(drawer);
        }
        else
            handled = super.onOptionsItemSelected(item);
        return handled;
    }

    @Override
    protected boolean onActionBarUpButtonPressed() {
        //This is the top-level activity, so we won't send the user anywhere when they hit up
        //But it still seems sensible to behave like Back is implemented
        goToHomeActivity();
        return true;
    }

    /**
     * Called when nested content has updated the local map of data items.  We forward the event to the currently
     * active fragment so that it can refresh if needed.
     */
    @Override
    protected void onDataSetUpdated() {
        AppFragment fragment = getActiveFragment();
        if (fragment != null)
            fragment.onDataSetUpdated();
    }

    /**
     * If the user hits the Back button, we want to return it to the previous fragment, if any, instead of exiting the
     * app immediately
     */
    @Override
    public void onBackPressed() {
        // The restore call passes a saved state, which stops selectOptionAndGetFragment from
        // pushing the screen being left. Back therefore walks steadily down the stack instead of
        // bouncing between two screens.
        if (menuBackStack.size() > 0) {
            MenuBackStackFrame frame = menuBackStack.pop();
            selectOptionAndGetFragment(frame.menuOption, frame.fragmentState);
        }
        else
            super.onBackPressed();
    }

    /**
     * Gives receiving activities a chance to handle deep links.  If this Uri indicates a section of the app that this
     * activity manages, it will handle the Uri by swapping out its fragment as appropriate.
     * @param uri A nullable Uri received either by this activity's onCreate method, or by Android when the app is
     *            externally launched.
     * @return True if this activity was able to handle the Uri, otherwise false.  (This method will always return false
     * if the Uri is null.)
     */
    public boolean handleUri(Uri uri) {
        // Returns true whenever the Uri carries a section name, even an unrecognised one, which
        // falls back to HOME. For Uris without a section, the venue, session, map and map-marker
        // ids are tried in that order, and the first match wins.
        boolean handled = true;
        if (uri != null && UriResolver.isAppUri(uri)) {
            String section = UriResolver.getSectionNameFromUri(uri);
            if (section != null) {
                // Determine which content fragment to display for which we received a section name
                int menuIndex = 0;
                switch (section) {
                    case "info":
                        menuIndex = 8;
                        break;
                    case "events":
                        menuIndex = 0;
                        break;
                    case "stalls":
                        menuIndex = 2;
                        break;
                    case "performers":
                        menuIndex = 3;
                        break;
                    case "activities":
                        menuIndex = 4;
                        break;
                    case "schedule":
                        menuIndex = 5;
                        break;
                    case "communities":
                        menuIndex = 1;
                        break;
                    case "map":
                        menuIndex = 6;
                        break;
                    case "survey":
                        menuIndex = 7;
                        break;
                    case "settings":
                        menuIndex = 9;
                        break;
                    case "about":
                        menuIndex = 10;
                        break;
                    default:
                        menuIndex = -1;
                }

                // Swap the fragment
                MainMenuOption option;
                switch (menuIndex) {
                    case 0:
                        option = MainMenuOption.EVENTS;
                        break;
                    case 1:
                        option = MainMenuOption.COMMUNITIES;
                        break;
                    case 2:
                        option = MainMenuOption.STALLS;
                        break;
                    case 3:
                        option = MainMenuOption.PERFORMERS;
                        break;
                    case 4:
                        option = MainMenuOption.ACTIVTIES;
                        break;
                    case 5:
                        option = MainMenuOption.SCHEDULE;
                        break;
                    case 6:
                        option = MainMenuOption.MAPS;
                        break;
                    case 7:
                        option = MainMenuOption.INFO;
                        break;
                    case 8:
                        option = MainMenuOption.INFO;
                        break;
                    case 9:
                        option = MainMenuOption.SETTINGS;
                        break;
                    case 10:
                        option = MainMenuOption.ABOUT;
                        break;
                    default:
                        option = MainMenuOption.HOME;
                }
                setSelectedMenuOption(option);

                // If the 'section' was actually support for a shared survey link, launch the survey activity
                if (section.equals("survey")) {
                    // With no default survey, no survey activity is started and only the Info
                    // screen is shown.
                    Uri surveyUri = SurveyActivity.getUriForDefaultSurvey();
                    if (surveyUri != null) {
                        Intent intent = new Intent(this, SurveyActivity.class);
                        intent.setData(surveyUri);
                        startActivity(intent);
                    }
                }
            }
            else {
                Long id = UriResolver.getVenueIdFromUri(uri);
                if (id != null) {
                    // The cast holds because selectOptionAndGetFragment returns either the
                    // ScheduleFragment already showing or a new one for SCHEDULE.
                    ScheduleFragment frag = (ScheduleFragment) selectOptionAndGetFragment(MainMenuOption.SCHEDULE);
                    frag.selectVenue(id);
                }
                else {
                    id = UriResolver.getSessionIdFromUri(uri);
                    if (id != null) {
                        ScheduleFragment frag = (ScheduleFragment) selectOptionAndGetFragment(MainMenuOption.SCHEDULE);
                        frag.selectPerformance(id);
                    }
                    else {
                        id = UriResolver.getMapIdFromUri(uri);
                        if (id != null) {
                            // The cast holds for the same reason: MAPS always yields a
                            // MapFragment.
                            MapFragment frag = (MapFragment) selectOptionAndGetFragment(MainMenuOption.MAPS);
                            frag.selectMap(id);
                        }
                        else {
                            id = UriResolver.getMapMarkerIdFromUri(uri);
                            if (id != null) {
                                MapFragment frag = (MapFragment) selectOptionAndGetFragment(MainMenuOption.MAPS);
                                frag.selectMarker(id);
                            }
                            else
                                handled = false;
                        }
                    }
                }
            }
        }
        else
            handled = false;
        return handled;
    }

    /**
     * Updates the action bar to reflect the current state, including the active fragment's title and menu
     */
    private void configureActionBar() {
        configureActionBar(getActiveFragment());
    }
    /**
     * The title is first reset to the app's short name. With a fragment present and the drawer
     * closed, the fragment's title replaces it and the fragment's options menu is turned on. With
     * the drawer open, the fragment's menu is hidden and the app name stays. With no fragment, the
     * menu is left as it is.
     */
    private void configureActionBar(AppFragment activeFragment) {
        // Configure the action bar
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(App.getShortName());
        actionBar.setDisplayShowCustomEnabled(false);
        
        // Set the menu state based on whether the drawer is open, and the activity's title
        if (activeFragment != null) {
            if (drawerLayout.isDrawerOpen(drawer))
                activeFragment.setHasOptionsMenu(false);
            else {
                actionBar.setTitle(activeFragment.getActionBarTitle());
                activeFragment.setHasOptionsMenu(true);
            }
            // Force the action bar to rebuild its options menu
            supportInvalidateOptionsMenu();
        }
    }

    /**
     * @return The last-selected menu option
     */
    public MainMenuOption getSelectedMenuOption() {
        return selectedMenuOption;
    }

    /**
     * Swaps in a new content fragment for the given menu option
     * @param option The desired menu option to select
     */
    public void setSelectedMenuOption(MainMenuOption option) {
        selectOptionAndGetFragment(option);
    }

    /**
     * Swaps in a new content fragment for the provided menu option.
     * @param option The desired menu option to select
     * @return The fragment that was swapped in, or the previously active fragment if it already matches the option
     */
    public AppFragment selectOptionAndGetFragment(MainMenuOption option) {
        return selectOptionAndGetFragment(option, null);
    }
    
    /**
     * Swaps in a new content fragment for the provided menu option.
     * @param option The desired menu option to select
     * @param stateToRestore The saved state of an earlier fragment of this type, or null to start fresh
     * @return The fragment that was swapped in, or the previously active fragment if it already matches the option
     */
    public AppFragment selectOptionAndGetFragment(MainMenuOption option, Fragment.SavedState stateToRestore) {
        // What was the previous fragment?
        AppFragment oldFragment = getActiveFragment();
        AppFragment newFragment = null;

        // If this is a new menu item, add the current screen to the back stack
        FragmentManager fm = getSupportFragmentManager();
        // Push only when leaving a different screen. Restores from Back pass stateToRestore and
        // must not push.
        if (oldFragment != null && option != selectedMenuOption && stateToRestore == null)
            menuBackStack.push(new MenuBackStackFrame(selectedMenuOption, fm.saveFragmentInstanceState(oldFragment)));

        // Which fragment do we need to use?
        selectedMenuOption = option;
        // The ordinal doubles as the drawer row position (see menuItems).
        drawerList.setItemChecked(option.ordinal(), true);
        switch(option) {
            case HOME:
                // An existing fragment of the right type is kept, so reselecting the current
                // option leaves its state untouched and returns it.
                if (oldFragment == null || !(oldFragment instanceof HomeFragment))
                    newFragment = new HomeFragment();
                break;
            case EVENTS:
                if (oldFragment == null || !(oldFragment instanceof EventListFragment))
                    newFragment = new EventListFragment();
                break;
            case COMMUNITIES:
                if (oldFragment == null || !(oldFragment instanceof OrganiserListFragment))
                    newFragment = new OrganiserListFragment();
                break;
            case STALLS:
                // Compares the exact class name rather than using instanceof, because instanceof
                // would also accept a subclass of AttractionListFragment.
                if (oldFragment == null || !oldFragment.getClass().getSimpleName().equals("AttractionListFragment"))
                    newFragment = new AttractionListFragment();
                break;
            case PERFORMERS:
                if (oldFragment == null || !(oldFragment instanceof ArtistListFragment))
                    newFragment = new ArtistListFragment();
                break;
            case ACTIVTIES:
                if (oldFragment == null || !(oldFragment instanceof ActivityAttractionListFragment))
                    newFragment = new ActivityAttractionListFragment();
                break;
            case SCHEDULE:
                if (oldFragment == null || !(oldFragment instanceof ScheduleFragment))
                    newFragment = new ScheduleFragment();
                break;
            case MAPS:
                if (oldFragment == null || !(oldFragment instanceof MapFragment))
                    newFragment = new MapFragment();
                break;
            case INFO:
                if (oldFragment == null || !(oldFragment instanceof InfoListFragment))
                    newFragment = new InfoListFragment();
                break;
            case SETTINGS:
                if (oldFragment == null || !(oldFragment instanceof ConfigFragment))
                    newFragment = new ConfigFragment();
                break;
            case ABOUT:
                if (oldFragment == null || !(oldFragment instanceof AboutFragment))
                    newFragment = new AboutFragment();
                break;
            
        }
        
        // Replace the fragment (and ensure that the action bar is up-to-date afterward)
        if (newFragment != null) {
            // Has to happen before the transaction, because initial saved state can only be set on
            // a fragment that is not yet added.
            if (stateToRestore != null)
                newFragment.setInitialSavedState(stateToRestore);
            fm.beginTransaction()
                .replace(R.id.content_frame, newFragment)
                .commit();
            // Passes the new fragment directly, because commit() runs asynchronously and
            // getActiveFragment may still return the old one here.
            configureActionBar(newFragment);
        }

        // If no new fragment was needed, the previous fragment remains active instead
        if (newFragment == null)
            newFragment = oldFragment;

        return newFragment;
    }

    /**
     * @return The activity's current main content fragment
     */
    public AppFragment getActiveFragment() {
        // Null when nothing has been placed in content_frame yet.
        return (AppFragment)getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * One Back step: the option that was showing and the state its fragment had when the user left
     * it.
     */
    private static class MenuBackStackFrame {
        public MainMenuOption menuOption;
        public Fragment.SavedState fragmentState;
        public MenuBackStackFrame(MainMenuOption menuOption, Fragment.SavedState fragmentState) {
            this.menuOption = menuOption;
            this.fragmentState = fragmentState;
        }
    }

}
