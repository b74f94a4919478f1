package com.welledex.pakofesta.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.welledex.pakofesta.App;
import com.welledex.pakofesta.AppFragment;
import com.welledex.pakofesta.AssetDecoder;
import com.welledex.pakofesta.DataQueryTask;
import com.welledex.pakofesta.R;
import com.welledex.pakofesta.UriResolver;
import com.welledex.pakofesta.activity.EventActivity;
import com.welledex.pakofesta.dao.DaoSession;
import com.welledex.pakofesta.dao.EventDao;
import com.welledex.pakofesta.model.Event;
import com.welledex.pakofesta.model.EventCategory;
import com.welledex.pakofesta.model.EventCategoryAssignment;
import com.welledex.pakofesta.model.EventGrouping;
import com.welledex.pakofesta.widget.adapter.EventListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * Shows a list of events.
 */
public class EventListFragment extends AppFragment {
  private static final String TAG = "EventListFragment";
  private static final String STATE_LIST_SCROLL_OFFSET = "EventListFragment.ListScrollOffset";
  private static final String STATE_LOAD_IN_PROGRESS = "EventListFragment.LoadInProgress";

  private EventListAdapter listAdapter;
  private ListView listView;
  private ProgressBar progressBar;
  private ListLoadTask listLoadTask;
  /**
   * The position is a row index, not a pixel offset. A first visible row of 0 is never stored, so
   * on restore the Bundle default of 0 means no scroll.
   */
  private int savedScrollOffset;
  protected List<Event> allEvents;
  protected List<EventCategory> allCategories;
  protected List<EventGrouping> allGroupings;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.activity_attraction_list, container, false);
    listView = (ListView)view.findViewById(R.id.list_view);
    progressBar = (ProgressBar)view.findViewById(R.id.progress_bar);
    progressBar.setVisibility(View.INVISIBLE);
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object obj = listView.getItemAtPosition(position);
        if(obj == null || (!(obj instanceof Event))) {
          return;
        }
        Intent intent = new Intent(getActivity(), EventActivity.class);
        Uri eventUri = UriResolver.getUriForEventId(((Event)obj).getId());
        intent.setData(eventUri);
        startActivity(intent);
      }
    });
    return view;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    if (savedInstanceState != null) {
      savedScrollOffset = savedInstanceState.getInt(STATE_LIST_SCROLL_OFFSET);
      // A new load starts when no adapter survived, or when onSaveInstanceState cancelled a load
      // still in flight. An adapter that survived goes to the new list view.
      if(listAdapter == null || savedInstanceState.getBoolean(STATE_LOAD_IN_PROGRESS)) {
        reloadData();
      }
      if(listAdapter != null) {
        listView.setAdapter(listAdapter);
      }
    } else if(listAdapter == null) {
      reloadData();
    } else {
      // The view was rebuilt without saved state but the fields survived, so the existing adapter
      // is reattached without a new query.
      listView.setAdapter(listAdapter);
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    if(listView != null && listView.getFirstVisiblePosition() > 0) {
      outState.putInt(STATE_LIST_SCROLL_OFFSET, listView.getFirstVisiblePosition());
    }
    if(listLoadTask != null && listLoadTask.getStatus() == AsyncTask.Status.RUNNING) {
      // cancel(false) lets doQuery run to completion, but AsyncTask then skips onPostExecute, so
      // the flag makes the next onViewCreated start a fresh load, and onResume starts one when the
      // same view returns.
      listLoadTask.cancel(false);
      listLoadTask = null;
      outState.putBoolean(STATE_LOAD_IN_PROGRESS, true);
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    if(listLoadTask == null) {
      reloadData();
    }
  }

  @Override
  public void onDataSetUpdated() {
    super.onDataSetUpdated();
    // A load that is still running is left alone. No load starts if none has ever been started.
    if(listLoadTask != null && listLoadTask.getStatus() == AsyncTask.Status.FINISHED) {
      reloadData();
    }
  }

  @Override
  public String getActionBarTitle() {
    return "Celebrating 40 Years";
  }

  /**
   * (Re)loads the current fragment's data, possibly displaying a progress indicator in the
   * process.
   */
  protected void reloadData() {
    listLoadTask = new ListLoadTask();
    // doQuery ignores these parameters.
    listLoadTask.execute((Void)null, (Void)null);
  }

  /**
   * Called once the fragment has (re)loaded its essential data. This results in a call to
   * sortAndFilter().
   * @param data The loaded data, as provided by doQuery()
   */
  protected void onDataLoaded(List<Event> data) {
    //Classify the event categories
    HashSet<EventCategory> categories = new HashSet<>();
    // The HashSet keeps each category once even when many events share it. Sorting needs
    // EventCategory to be Comparable.
    for(Event event : data) {
      for(EventCategoryAssignment catAssig : event.getCategoryRefs()) {
        categories.add(catAssig.getEventCategory());
      }
    }
    List<EventCategory> orderedCategories = new ArrayList<>(categories);
    Collections.sort(orderedCategories);

    //Classify the event groupings
    HashSet<EventGrouping> groupings = new HashSet<>();
    for(Event event : data) {
      if(event.getGrouping() == null) continue;
      groupings.add(event.getEventGrouping());
    }
    List<EventGrouping> orderedGroupings = new ArrayList<>(groupings);
    Collections.sort(orderedGroupings);

    // These fields must be set before sortAndFilter, which reads allEvents.
    allEvents = data;
    allCategories = orderedCategories;
    allGroupings = orderedGroupings;

    sortAndFilter();
  }

  /**
   * Refreshes the list view with the current events, creating the adapter if needed.
   */
  protected void sortAndFilter() {
    // The local variable shadows the field. Going through the getter and setter lets subclass
    // overrides take effect.
    EventListAdapter listAdapter = getListAdapter();
    if(listAdapter == null) {
      listAdapter = new EventListAdapter(App.getContext(), allEvents, new AssetDecoder(App.getContext()));
      setListAdapter(listAdapter);
    } else {
      listAdapter.setEvents(allEvents);
    }
  }

  /**
   * @return The adapter currently being used to display the list of events. May be null if
   * the list hasn't been initialised yet.
   */
  protected EventListAdapter getListAdapter() {
    return listAdapter;
  }

  /**
   * Sets the adapter that should be used to populate the list view.
   * @param adapter The adapter to plug into the list view
   */
  protected void setListAdapter(EventListAdapter adapter) {
    listAdapter = adapter;
    listView.setAdapter(listAdapter);
    // The saved position is applied only when the adapter is first attached. Later setEvents calls
    // keep the user's scroll.
    if(savedScrollOffset > 0) {
      listView.setSelection(savedScrollOffset);
    }
  }

  /**
   * Loads the initial list data in an asynchronous background task.
   */
  private class ListLoadTask extends DataQueryTask<Void, Void, List<Event>> {
    @Override
    protected void onPreExecute() {
      progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected List<Event> doQuery(DaoSession session, Void... params) {
      // Unlisted events are excluded. Events with the same start date are ordered by DisplayOrder.
      return session.getEventDao().queryBuilder()
          .where(EventDao.Properties.IsUnlisted.eq(false))
          .orderAsc(EventDao.Properties.StartDate)
          .orderAsc(EventDao.Properties.DisplayOrder)
          .list();
    }

    @Override
    protected void onPostExecute(List<Event> events) {
      // This runs on the UI thread, so views may be touched. The spinner is hidden only after the
      // list is filled.
      onDataLoaded(events);
      progressBar.setVisibility(View.INVISIBLE);
    }
  }
}
