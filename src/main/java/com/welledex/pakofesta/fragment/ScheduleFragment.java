/*
 * Shows the schedule in a WeekView in which each horizontal page stands for one column: page 0 is
 * the favourites list and pages 1 to n are the listed venues in sorted order, mapped to dates by
 * WeekViewEventAdapter. reloadData reads days and venues from the data store, fills the day
 * spinner and sets its selection. onItemSelected then builds an adapter for that day, shows the
 * calendar, and either applies a pending venue or performance selection or restores the saved page
 * and hour. storeState captures the scroll position into three fields, which go into the instance
 * Bundle on save and into shared preferences on pause, and are read back in onViewCreated.
 * Requests to select a day, venue or performance that arrive before data or the calendar are ready
 * are parked in fields and applied later by reloadData or onItemSelected.
 */
package com.welledex.pakofesta.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alamkanak.weekview.WeekView;
import com.alamkanak.weekview.WeekViewEvent;
import com.welledex.pakofesta.App;
import com.welledex.pakofesta.AppFragment;
import com.welledex.pakofesta.DataStoreManager;
import com.welledex.pakofesta.FavoritesList;
import com.welledex.pakofesta.R;
import com.welledex.pakofesta.UriResolver;
import com.welledex.pakofesta.activity.ArtistActivity;
import com.welledex.pakofesta.activity.OrganiserActivity;
import com.welledex.pakofesta.activity.PerformanceActivity;
import com.welledex.pakofesta.model.ScheduleDay;
import com.welledex.pakofesta.model.Session;
import com.welledex.pakofesta.model.Venue;
import com.welledex.pakofesta.widget.adapter.WeekViewEventAdapter;
import com.welledex.util.DateTool;
import com.welledex.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class ScheduleFragment extends AppFragment implements WeekView.EventClickListener,
        WeekView.EventLongPressListener, AdapterView.OnItemSelectedListener {
private static final String TAG = "ScheduleFragment";

/**
 * Menu items are matched by comparing their titles with these strings, so each string is both the
 * label shown and the key used to recognise the item.
 */
private static final String MENU_ITEM_FAVORITES = "Your Schedule";
private static final String MENU_ITEM_ADD_FAVORITE = "Add to your schedule";
private static final String MENU_ITEM_REMOVE_FAVORITE = "Remove from your schedule";

/**
 * The same keys are used for the instance Bundle and for shared preferences.
 */
private static final String STATE_HOUR_OFFSET = "ScheduleFragment.HourOffset";
private static final String STATE_CALENDAR_INDEX = "ScheduleFragment.CalendarIndex";
private static final String STATE_DAY_INDEX = "ScheduleFragment.DayIndex";

private TextView noScheduleMessage;
private WeekView calendarView;
private Spinner daySelector;
private ArrayAdapter<String> daySelectorAdapter;
private MenuItem daySelectorItem;
private WeekViewEventAdapter adapter;
private BroadcastReceiver favoritesChangedReceiver;

/**
 * These defaults are the same values storeState resets to: hour 0, page 1 (the first venue) and
 * the first day.
 */
private double savedHourOffset = 0.0;
private int savedCalendarIndex = 1;
private int savedDayIndex = 0;
/**
 * Pending selections are held here until the calendar can show them, then cleared by
 * onItemSelected or reloadData.
 */
private Long venueIdToSelect = null;
private Session performanceToSelect = null;
/**
 * Set by a long press on an event and cleared once a context menu item is chosen.
 */
private Session contextMenuPerformance = null;
private Calendar dayToSelect = null;

/**
 * Only listed venues, sorted; the venue at index i is shown on page i+1.
 */
private List<Venue> allVenues;
/**
 * Distinct days at midnight in ascending order; dayLabels runs parallel, so a spinner position
 * indexes both lists.
 */
private List<Calendar> dayCals;
private List<String> dayLabels;

@Override
public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setHasOptionsMenu(true);

    this.favoritesChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // storeState captures the current page and hour before the events are rebuilt, and
            // restoreScrollPosition puts them back after configureView.
            if (calendarView != null && calendarView.getVisibility() == View.VISIBLE) {
                //Re-load the events for the currently-visible day, without changing the scroll
                //position.
                storeState();
                adapter.reloadEvents();
                adapter.configureView(calendarView);
                restoreScrollPosition();
            }
        }
    };
    // The receiver is registered in onCreate and unregistered in onDestroy, so it outlives any
    // single view; the null and visibility checks guard the time without a shown calendar.
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction(FavoritesList.ACTION_FAVORITES_UPDATED);
    LocalBroadcastManager.getInstance(App.getContext()).registerReceiver(
            this.favoritesChangedReceiver, intentFilter);
}

@Override
public void onDestroy() {
    super.onDestroy();
    if (this.favoritesChangedReceiver != null)
        LocalBroadcastManager.getInstance(App.getContext()).unregisterReceiver(
                this.favoritesChangedReceiver);
}

@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.frag_schedule, container, false);

    noScheduleMessage = (TextView)rootView.findViewById(R.id.no_schedule_message);
    calendarView = (WeekView)rootView.findViewById(R.id.calendar);
    calendarView.setOnEventClickListener(ScheduleFragment.this);
    calendarView.setEventLongPressListener(ScheduleFragment.this);
    calendarView.setHorizontalFlingEnabled(false);
    // The calendar stays hidden until onItemSelected has given it an adapter; storeState and
    // selectVenue treat visibility as the sign that a day is loaded.
    calendarView.setVisibility(View.INVISIBLE);
    calendarView.setEventTextColor(getActivity().getResources().getColor(R.color.event_primary_text));

    // The spinner is built in code rather than taken from the layout, because onCreateOptionsMenu
    // places it in the action bar as an action view.
    daySelector = new Spinner(getActivity());
    daySelector.setOnItemSelectedListener(ScheduleFragment.this);
    daySelectorAdapter = new ArrayAdapter<String>(getActivity(), R.layout.action_bar_spinner_item);
    daySelector.setAdapter(daySelectorAdapter);

    return rootView;
}

@Override
public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    //Retrieve previous scroll position if saved instance state or shared prefs available
    if (savedInstanceState != null && savedInstanceState.containsKey(STATE_HOUR_OFFSET)) {
        savedHourOffset = savedInstanceState.getDouble(STATE_HOUR_OFFSET, 0.0);
        savedCalendarIndex = savedInstanceState.getInt(STATE_CALENDAR_INDEX, 1);
        savedDayIndex = savedInstanceState.getInt(STATE_DAY_INDEX, 0);

    } else {
        SharedPreferences prefs = App.getPreferences();
        if (prefs.contains(STATE_HOUR_OFFSET)) {
            savedHourOffset = prefs.getFloat(STATE_HOUR_OFFSET, 0.0f);
            savedCalendarIndex = prefs.getInt(STATE_CALENDAR_INDEX, 1);
            savedDayIndex = prefs.getInt(STATE_DAY_INDEX, 0);
        }
    }

    reloadData();
}

@Override
public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);

    // The menu is built only when there are days: the day selector when there is more than one
    // day, then the favourites item, then one item per venue.
    if (dayCals != null && dayCals.size() > 0) {
        if (dayCals.size() > 1) {
            this.daySelectorItem = menu.add("Select Day");
            MenuItemCompat.setShowAsAction(this.daySelectorItem, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
            MenuItemCompat.setActionView(this.daySelectorItem, daySelector);
        }
        menu.add(MENU_ITEM_FAVORITES);
        if (allVenues != null) {
            for (Venue v : allVenues)
                menu.add(v.getName());
        }

        // This runs on every menu rebuild, including the one requested by reloadData, so with a
        // single day position 0 is selected again and the adapter is rebuilt. The null view and id
        // 0 are never read by onItemSelected.
        if (dayCals.size() == 1) {
            //With only one day there is no day selector in the menu, so select that day
            //ourselves once the menu has been set up.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    ScheduleFragment.this.onItemSelected(ScheduleFragment.this.daySelector, null, 0, 0);
                }
            });
        }
    }
}

@Override
public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled = false;

    // The day selector item is consumed here without action; choosing a day goes through the
    // spinner listener.
    if (item != this.daySelectorItem) {
        if (item.getTitle().equals(MENU_ITEM_FAVORITES)) {
            goToPage(0);
            handled = true;
        } else {
            //Check for menu items that jump to a particular venue
            if (allVenues != null) {
                // Counting starts at 1 because page 0 is the favourites list; the third venue in
                // allVenues maps to page 3. A venue whose name equals MENU_ITEM_FAVORITES is
                // caught by the favourites branch first.
                int i = 1;
                for (Venue v : allVenues) {
                    if (v.getName().equals(item.getTitle())) {
                        goToPage(i);
                        handled = true;
                        break;
                    }
                    ++i;
                }
            }
            if (!handled)
                handled = super.onOptionsItemSelected(item);
        }
    } else
        handled = true;
    return handled;
}

@Override
public String getActionBarTitle() {
    return "Schedule";
}

@Override
public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    if (this.contextMenuPerformance != null) {
        // The item offered toggles on whether the long-pressed performance is already a favourite.
        if (FavoritesList.hasPerformance(this.contextMenuPerformance))
            menu.add(MENU_ITEM_REMOVE_FAVORITE);
        else
            menu.add(MENU_ITEM_ADD_FAVORITE);
    } else
        super.onCreateContextMenu(menu, v, menuInfo);
}

@Override
public boolean onContextItemSelected(MenuItem item) {
    boolean handled = false;

    if (this.contextMenuPerformance != null) {
        if (item.getTitle().equals(MENU_ITEM_ADD_FAVORITE)) {
            FavoritesList.addPerformance(this.contextMenuPerformance);
        } else if (item.getTitle().equals(MENU_ITEM_REMOVE_FAVORITE)) {
            FavoritesList.removePerformance(this.contextMenuPerformance);
        }
        // Cleared after any choice, so later context menus without a long-pressed event fall
        // through to the superclass.
        this.contextMenuPerformance = null;
        handled = true;
    } else
        handled = super.onContextItemSelected(item);

    return handled;
}

@Override
public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    // storeState runs first so the Bundle gets the position currently on screen rather than
    // whatever was captured last.
    storeState();
    outState.putDouble(STATE_HOUR_OFFSET, this.savedHourOffset);
    outState.putInt(STATE_CALENDAR_INDEX, this.savedCalendarIndex);
    outState.putInt(STATE_DAY_INDEX, this.savedDayIndex);
}

@Override
public void onPause() {
    super.onPause();

    // Persisting to preferences lets a fresh fragment reopen the same day, page and hour; the hour
    // is narrowed to a float here.
    storeState();

    SharedPreferences prefs = App.getPreferences();
    SharedPreferences.Editor prefsEditor = prefs.edit();
    prefsEditor.putFloat(STATE_HOUR_OFFSET, (float)this.savedHourOffset);
    prefsEditor.putInt(STATE_CALENDAR_INDEX, this.savedCalendarIndex);
    prefsEditor.putInt(STATE_DAY_INDEX, this.savedDayIndex);
    prefsEditor.apply();
}

@Override
public void onDataSetUpdated() {
    super.onDataSetUpdated();

    // The position is captured before reloading, since reloadData ends by selecting savedDayIndex,
    // and onItemSelected then restores the saved page and hour.
    storeState();
    reloadData();
}

public void reloadData() {
    // Several ScheduleDay rows can fall on the same date; after setMidnight they compare equal, so
    // two rows for the same date with different times yield one entry.
    List<ScheduleDay> allScheduleDays = DataStoreManager.getInstance().getDataAccessSession().getScheduleDayDao().loadAll();
    this.dayCals = new ArrayList<Calendar>();
    for (ScheduleDay scheduleDay : allScheduleDays) {
        Calendar cal = ScheduleDay.makeCalendar(scheduleDay.getDay());
        DateTool.setMidnight(cal);

        boolean duplicate = false;
        for (Calendar existingCal : this.dayCals) {
            if (existingCal.equals(cal)) {
                duplicate = true;
                break;
            }
        }

        if (!duplicate)
            this.dayCals.add(cal);
    }
    // Sorting makes spinner positions chronological.
    Collections.sort(this.dayCals);

    this.dayLabels = new ArrayList<String>();
    // Labels are US English weekday names such as "Saturday", so two dates on the same weekday get
    // identical labels.
    for (Calendar cal : this.dayCals)
        this.dayLabels.add(cal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.US));

    this.allVenues = new ArrayList<Venue>();
    for (Venue v : DataStoreManager.getInstance().getDataAccessSession().getVenueDao().loadAll()) {
        if (!v.getIsUnlisted())
            this.allVenues.add(v);
    }
    Collections.sort(this.allVenues);

    // This checks the raw row count before de-duplication, and only listed venues.
    if (allScheduleDays.size() > 0 && this.allVenues.size() > 0) {
        noScheduleMessage.setVisibility(View.INVISIBLE);
        daySelector.setVisibility(View.VISIBLE);
    } else {
        noScheduleMessage.setVisibility(View.VISIBLE);
        daySelector.setVisibility(View.INVISIBLE);
        calendarView.setVisibility(View.INVISIBLE);
    }

    this.daySelectorAdapter.replaceArray(this.dayLabels);

    // Rebuilding the options menu brings the day selector and venue items in line with the newly
    // loaded data.
    if (getAppActivity() != null)
        getAppActivity().supportInvalidateOptionsMenu();

    // A pending day request takes precedence over the saved index; the saved index is used only if
    // it is still within the day list.
    if (this.dayToSelect != null) {
        selectDay(this.dayToSelect);
        this.dayToSelect = null;
    } else if (this.savedDayIndex >= 0 && this.savedDayIndex < dayLabels.size())
        this.daySelector.setSelection(this.savedDayIndex);
}

/**
 * Before reloadData has run the day is parked and applied at the end of reloadData; a day missing
 * from the schedule is logged and the selection is left unchanged.
 */
public void selectDay(Calendar day) {
    if (this.dayCals != null) {
        for (int i=0; i<this.dayCals.size(); ++i) {
            if (DateTool.isSameCalendarDay(this.dayCals.get(i), day)) {
                daySelector.setSelection(i);
                return;
            }
        }
        Log.e(TAG, "selectDay: Unable to find day " + day + " on schedule");
    } else
        this.dayToSelect = day;
}

/**
 * The venue at index i is on page i+1. If the calendar is not yet shown, the id is parked for
 * onItemSelected.
 */
public void selectVenue(Long venueId) {
    if (this.allVenues != null && calendarView != null && calendarView.getVisibility() == View.VISIBLE) {
        for (int i=0; i<this.allVenues.size(); ++i) {
            if (this.allVenues.get(i).getId().equals(venueId)) {
                goToPage(i+1);
                return;
            }
        }
        Log.e(TAG, "selectVenue: Unable to find venue " + venueId + " on schedule");
    } else
        this.venueIdToSelect = venueId;
}

public void selectPerformance(Long performanceId) {
    // The performance is loaded by id through the session DAO; an unknown id is logged and nothing
    // changes.
    Session performance = DataStoreManager.getInstance().getDataAccessSession()
            .getSessionDao().load(performanceId);

    if (performance != null)
        selectPerformance(performance);
    else
        Log.e(TAG, "selectPerformance: No performance exists with ID " + performanceId);
}

public void selectPerformance(Session performance) {
    // If the day differs, the performance is parked and the day is changed; the onItemSelected
    // that follows calls this method again, this time with matching days.
    Calendar selectedDay = getSelectedDay();
    Calendar performanceDay = ScheduleDay.makeCalendar(performance.getScheduleDay().getDay());

    if (selectedDay == null || !DateTool.isSameCalendarDay(selectedDay, performanceDay)) {
        this.performanceToSelect = performance;
        selectDay(performanceDay);
        return;
    }

    Venue selectedVenue = getSelectedVenue();
    if (selectedVenue == null ||
            !selectedVenue.getId().equals(performance.getVenueId()))
        selectVenue(performance.getVenueId());

    // With data or the calendar not ready, only the hour scroll is deferred. Otherwise the start
    // time becomes a fractional hour: a start at 14:45 gives 14 + 45/60 = 14.75.
    if (this.dayCals == null || this.allVenues == null || calendarView == null || calendarView.getVisibility() != View.VISIBLE)
        this.performanceToSelect = performance;
    else {
        Calendar startTime = performance.getStartCalendarDate();
        double hourOffset = (double)startTime.get(Calendar.HOUR_OF_DAY) +
                ((double)startTime.get(Calendar.MINUTE))/60d;
        calendarView.goToHour(hourOffset);
    }
}

/**
 * A spinner position outside the day list, such as the -1 reported when nothing is selected,
 * yields null.
 */
public Calendar getSelectedDay() {
    Calendar selectedDay = null;
    if (this.dayCals != null && this.daySelector != null) {
        int i = this.daySelector.getSelectedItemPosition();
        if (i >= 0 && i < this.dayCals.size())
            selectedDay = this.dayCals.get(i);
    }
    return selectedDay;
}

/**
 * Page 0, the favourites list, yields null; page k yields the venue at index k-1.
 */
public Venue getSelectedVenue() {
    Venue selectedVenue = null;
    if (this.allVenues != null && calendarView != null) {
        int i = (int)getCurrentPage();
        if (i > 0 && i <= this.allVenues.size())
            selectedVenue = this.allVenues.get(i-1);
    }
    return selectedVenue;
}

private void goToPage(long pageNumber) {
    this.calendarView.goToDate(WeekViewEventAdapter.makeFakeDateForPage(pageNumber));
}

/**
 * With no first visible day the page is taken as 0.
 */
private long getCurrentPage() {
    Calendar date = this.calendarView.getFirstVisibleDay();
    return date == null ? 0 : WeekViewEventAdapter.getPageForFakeDate(date);
}

/**
 * Resets to the defaults (hour 0, first venue page, first day) before reading whatever views
 * exist. A hidden calendar has not shown the saved page and hour yet, so they are kept.
 */
private void storeState() {
    if (this.calendarView != null && this.calendarView.getVisibility() != View.VISIBLE)
        return;
    this.savedHourOffset = 0.0;
    this.savedCalendarIndex = 1;
    this.savedDayIndex = 0;
    if (this.calendarView != null) {
        // The fractional first visible hour is what restoreScrollPosition later passes to
        // goToHour.
        this.savedHourOffset = this.calendarView.getFirstVisibleHour();
        this.savedCalendarIndex = (int)getCurrentPage();
    }
    if (this.daySelector != null)
        this.savedDayIndex = this.daySelector.getSelectedItemPosition();
}

/**
 * Requires allVenues and calendarView, which exist once onCreateView and reloadData have run. The
 * page is bounds-checked, with 0 allowed for favourites; the hour is always applied.
 */
private void restoreScrollPosition() {
    if (this.savedCalendarIndex >= 0 && this.savedCalendarIndex <= this.allVenues.size())
        goToPage(this.savedCalendarIndex);
    this.calendarView.goToHour(this.savedHourOffset);
}

@Override
public void onEventClick(WeekViewEvent event, RectF eventRect) {
    // The cast holds for events built by WeekViewEventAdapter.
    WeekViewEventAdapter.Event e = (WeekViewEventAdapter.Event)event;
    Session perf = e.getPerformance();

    Intent intent = null;
    // Destination rules, in order: exactly one artist opens that artist; otherwise an organiser
    // with an empty or null description opens the organiser; anything else opens the performance.
    // For example, two artists plus a non-empty description open the performance.
    if (perf.getArtistRefs().size() == 1) {
        intent = new Intent(getActivity(), ArtistActivity.class);
        intent.setData(UriResolver.getUriForArtistId(perf.getArtistRefs().get(0).getArtistId()));

    } else if (perf.getOrganiser() != null &&
            (perf.getDescriptionHtml() == null || perf.getDescriptionHtml().length() == 0)) {
        intent = new Intent(getActivity(), OrganiserActivity.class);
        intent.setData(UriResolver.getUriForOrganiserId(perf.getOrganiser().getId()));

    } else {
        intent = new Intent(getActivity(), PerformanceActivity.class);
        intent.setData(UriResolver.getUriForSessionId(perf.getId()));
    }

    startActivity(intent);
}

@Override
public void onEventLongPress(WeekViewEvent event, RectF eventRect) {
    WeekViewEventAdapter.Event e = (WeekViewEventAdapter.Event)event;
    this.contextMenuPerformance = e.getPerformance();
    // Registering only for this call lets openContextMenu work here, and unregistering right after
    // keeps ordinary long presses on the calendar from opening a menu.
    registerForContextMenu(calendarView);
    getActivity().openContextMenu(calendarView);
    unregisterForContextMenu(calendarView);
}

@Override
public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    // Capturing first means that switching days keeps the same page and hour: venue page 2 at 18.5
    // on one day reopens page 2 at 18.5 on the next.
    if (calendarView.getVisibility() == View.VISIBLE)
        storeState();

    // Each selection builds a new adapter from all venues and the chosen day's date; the position
    // indexes dayCals.
    this.adapter = new WeekViewEventAdapter(this.allVenues, this.dayCals.get(position).getTime());
    this.adapter.configureView(calendarView);
    calendarView.setVisibility(View.VISIBLE);

    // Pending requests replace the scroll restore. When both are set, the venue is applied first
    // and the performance after it.
    boolean didSelection = false;
    if (this.venueIdToSelect != null) {
        selectVenue(this.venueIdToSelect);
        this.venueIdToSelect = null;
        didSelection = true;
    }
    if (this.performanceToSelect != null) {
        selectPerformance(this.performanceToSelect);
        this.performanceToSelect = null;
        didSelection = true;
    }
    if (!didSelection)
        restoreScrollPosition();
}

@Override
public void onNothingSelected(AdapterView<?> parent) {
}
}
