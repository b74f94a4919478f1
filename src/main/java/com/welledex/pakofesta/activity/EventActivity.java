/*
 * Shows one festival event and what is linked to it. loadData reads the map-link extra, takes the
 * event id from the data URI and starts LoadTask, which loads the event in the background and
 * passes it to setEntity. updateDisplay rebuilds the options group each time it runs. It adds a
 * date-range subtitle, then map-marker, directions and organiser buttons, then sorted performance
 * buttons, the description and the remaining content items. handleButtonClickWithTag sends each
 * click on by the tag's type, and the options menu adds an "add to calendar" item that needs the
 * loaded entity.
 */
package com.welledex.pakofesta.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import com.welledex.pakofesta.App;
import com.welledex.pakofesta.DataQueryTask;
import com.welledex.pakofesta.DataStoreManager;
import com.welledex.pakofesta.R;
import com.welledex.pakofesta.UriResolver;
import com.welledex.pakofesta.activity.generic.StandardContentActivity;
import com.welledex.pakofesta.dao.DaoSession;
import com.welledex.pakofesta.dao.SessionDao;
import com.welledex.pakofesta.model.Address;
import com.welledex.pakofesta.model.ContentItem;
import com.welledex.pakofesta.model.Event;
import com.welledex.pakofesta.model.MapMarker;
import com.welledex.pakofesta.model.Organiser;
import com.welledex.pakofesta.model.Session;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * An activity for displaying and navigating content associated with a particular festival event.
 */
public class EventActivity extends StandardContentActivity<Event> {

  /**
   * Used both as the log tag and inside the extra key, so changing it also changes that key.
   */
  private static final String TAG = "EventActivity";

  /**
   * Boolean intent extra; when true, updateDisplay adds no map-marker buttons.
   */
  public static final String EXTRA_NO_MAP_LINK = "com.welledex.pakofesta.activity."+TAG+".EXTRA_NO_MAP_LINK";
  
  /**
   * Converted with dipsToPixels below; in this class the result is never used after that.
   */
  private static final int SPACE_BETWEEN_BADGES = 4;
  
  //============================================================================================
  // Options Menu Items
  //============================================================================================

  private MenuItem addToCalendarItem;
  
  //============================================================================================
  // Volatile State
  //============================================================================================

  private boolean canLinkToMap;
  /**
   * The description view now in the options group, kept so the next rebuild can drop its
   * reference.
   */
  private View descriptionView;

  //============================================================================================
  // Asynchronous Tasks
  //============================================================================================

  private LoadTask loadTask;

  //============================================================================================
  // Page Lifecycle Methods
  //============================================================================================
  
  @Override
  protected void loadData(Uri itemUri) {
    //Handle the map marker suppression option
    Bundle extras = getIntent().getExtras();
    // A missing bundle or key reads as false, so map links stay enabled by default.
    if(extras != null && extras.getBoolean(EXTRA_NO_MAP_LINK))
      canLinkToMap = false;
    else
      canLinkToMap = true;

    // Null when the URI does not identify an event; the activity then closes without querying.
    Long id = UriResolver.getEventIdFromUri(itemUri);
    if(id == null) {
      Log.e(TAG, "Activity was launched with an invalid or inappropriate data URI: "+itemUri);
      finish();
      return;
    }
    
    //Query the database for (the details of) the event
    loadTask = new LoadTask();
    // The id is passed as the single parameter that doQuery reads as params[0].
    loadTask.execute(id);
  }

  //============================================================================================
  // UI Update Methods
  //============================================================================================

  @Override
  protected void updateDisplay(Event event) {
    ContentItem primaryImageSet = event.getPrimaryImageSet();
    // Everything is rebuilt on each call, so the old buttons are cleared first.
    getOptionsGroup().removeAllViews();
    WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
    int screenWidth = wm.getDefaultDisplay().getWidth();
    int spacing = dipsToPixels(SPACE_BETWEEN_BADGES);
    
    CharSequence currentTitle = getSupportActionBar().getTitle();
    // The title and tracking name change only when the name differs, so a refresh does not report
    // the same screen again.
    if(currentTitle == null || !currentTitle.equals(event.getName())) {
      getSupportActionBar().setTitle(event.getName());
      App.setTrackingScreenName(event.getName());
    }
    getTitleView().setText(event.getName());

    // The start shows day, month and time, but the end shows only its time. For example, 5 March
    // 19:30 to 22:00 reads "5 March, 7:30PM - 10:00PM"; an event that ends on another day shows no
    // end date.
    String duration = DateFormat.format("d MMMM, h:mmAA", event.getStartCalendarDate())+" - "+
        DateFormat.format("h:mmAA", event.getEndCalendarDate());
    getSubtitleView().setText(duration);
    setHasSubtitle(true);
    
    // The primary content group is hidden when no fragment is returned for the primary image set.
    if(updatePrimaryContentFragment(primaryImageSet) == null)
      getPrimaryContentGroup().setVisibility(View.GONE);
    else
      getPrimaryContentGroup().setVisibility(View.VISIBLE);
    
    List<ContentItem> items = event.getSortedContentItems();

    //The basic "here's where the event occurs" button
    if(event.getLocation() != null && canLinkToMap) {
      // One button per marker, titled with the marker's location name and subtitled with its map's
      // name; only the first gets a top margin.
      List<MapMarker> markers = event.getLocation().getMapMarkers();
      for(int i=0; i<markers.size(); i++) {
        MapMarker marker = markers.get(i);
        View button = createMapMarkerButton(getOptionsGroup(), marker.getLocation().getName(),
            marker.getMapMarkerSet().getMap().getName(), marker);
        if(i == 0)
          addTopMarginToView(button);
      }
    }
    
    if(event.getAddress() != null) {
      // Labelled with the address's display name and tagged with the Address, so a click opens
      // directions.
      View button = createMediaButton(getOptionsGroup(), R.drawable.ic_directions,
          event.getAddress().getDisplayName(), event.getAddress());
      addTopMarginToView(button); 
    }
    if(event.getOrganiser() != null) {
      Organiser organiser = event.getOrganiser();
      // Tagged with the Organiser, so a click opens OrganiserActivity.
      View button = createOrganiserButton(getOptionsGroup(), organiser.getName(), organiser);
      addTopMarginToView(button);
    }
    
    //Content items
    List<ContentItem> performanceLinkContentItems = new ArrayList<ContentItem>();
    List<Session> performances = new ArrayList<Session>();
    {
      SessionDao performanceDao = DataStoreManager.getInstance().getDataAccessSession().getSessionDao();
      for(final ContentItem contentItem : items) {
        // Null unless the content URI points at a session; such items are kept out of the generic
        // buttons below even if the session row is missing.
        Long sessionId = UriResolver.getSessionIdFromUri(contentItem.getContentUri());
        if(sessionId != null) {
          performanceLinkContentItems.add(contentItem);
          // This lookup runs synchronously on the calling thread, unlike the event load.
          Session performance = performanceDao.load(sessionId);
          if(performance != null)
            performances.add(performance);
        }
      }
    }
    // Performances are listed earliest start first.
    Collections.sort(performances, new Comparator<Session>() {
      @Override
      public int compare(Session lhs, Session rhs) {
        return lhs.getStartDate().compareTo(rhs.getStartDate());
      }  
    });
    for(Session performance : performances) {
      CharSequence title = performance.toString();
      // For example, this gives "Main Stage 7:30 PM": the venue name, when there is one, followed
      // by the start time only.
      CharSequence subtitle = (performance.getVenue() != null ? performance.getVenue().getName()+" " : "")+DateFormat.format("h:mm AA", performance.getStartCalendarDate());
      // Tagged with the Session, so a click opens HomeActivity for that session.
      createPerformanceButton(getOptionsGroup(), title.toString(), subtitle.toString(),  performance); 
    }

    // removeAllViews has already removed the view, so only the reference is cleared here.
    if(descriptionView != null) {
      getOptionsGroup().removeView(descriptionView);
      descriptionView = null;
    }
    String description = event.getDescriptionHtml();
    // Unlike the attraction page, the description here gets a top margin because map, address and
    // organiser buttons come before it.
    if(description != null && description.length() > 0) {
      descriptionView = createDescriptionView(getOptionsGroup(), parseHtml(description)); 
      addTopMarginToView(descriptionView);
    }

    boolean isFirst = true;
    for(int i=0; i<items.size(); i++) {
      ContentItem mediaContentItem = items.get(i);
      // The primary image set is skipped by identity because the header already shows it;
      // performance links are skipped because they already have buttons.
      if(mediaContentItem == primaryImageSet || performanceLinkContentItems.contains(mediaContentItem))
        continue;
      View button = createContentItemButton(getOptionsGroup(), mediaContentItem.getName(), null, mediaContentItem); 
      // Only the first generic button gets a top margin.
      if(isFirst) {
        addTopMarginToView(button);
        isFirst = false;
      }
    }
  }

  @Override
  protected boolean onActionBarUpButtonPressed() {
    // Up always returns to the home activity.
    goToHomeActivity();
    return true;
  }

  @Override
  protected void handleButtonClickWithTag(Object tag) {
    if(tag instanceof ContentItem) {
      ContentItem contentItem = (ContentItem)tag;
      
      //If the content item links to external media then browse to that
      if(contentItem.getType().equals(ContentItem.TYPE_URL)) {
        Uri uri = contentItem.getContentUri();
        if(uri != null)
          launchUri(uri);
        return;
      }
      
      //Otherwise attempt to launch the appropriate activity via a data URI
      Uri uri = UriResolver.getUriForContentItemWithId(contentItem.getId());
      launchUri(uri);
      return;
      
    } else if(tag instanceof Session) {
      //Create an intent to navigate to a specific performance
      Intent intent = new Intent(this, HomeActivity.class);
      intent.setData(UriResolver.getUriForSessionId(((Session)tag).getId()));
      startActivity(intent);
    
    } else if(tag instanceof Address) {
      //Create an intent to navigate to the address via GMaps
      Address address = (Address)tag;
      // Uri.encode turns the whole address into one daddr value, e.g. "1 Main St, Town" becomes
      // "1%20Main%20St%2C%20Town".
      Uri uri = Uri.parse("https://maps.google.com/maps?daddr="+Uri.encode(address.getCompleteAddressString()));
      launchUri(uri);
        
    } else if(tag instanceof Organiser) {
      //Create an intent to navigate to a specific organiser
      Intent intent = new Intent(this, OrganiserActivity.class);
      intent.setData(UriResolver.getUriForOrganiserId(((Organiser)tag).getId()));
      startActivity(intent);
      
    } else {
      // Tags of any other type are handled by the base class.
      super.handleButtonClickWithTag(tag);
    }
  }

  //============================================================================================
  // Options Menu
  //============================================================================================

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    super.onCreateOptionsMenu(menu);
    
    //Create the menu
    getMenuInflater().inflate(R.menu.event, menu);
    // The item is kept so onOptionsItemSelected can match it by identity.
    addToCalendarItem = menu.findItem(R.id.menu_add_to_calendar);
    return true;
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if(item == addToCalendarItem) {
      Event event = getEntity();
      // Before LoadTask finishes there is no event yet, so the selection is not handled.
      if(event == null)
        return false;
      // ACTION_INSERT on the calendar Events URI asks a calendar app to open a pre-filled new
      // event; "title", "beginTime" and "endTime" are the keys it reads, and the times are epoch
      // milliseconds.
      Intent intent = new Intent(Intent.ACTION_INSERT)
          .setData(CalendarContract.Events.CONTENT_URI)
          .putExtra("title", event.getName())
          .putExtra("beginTime", event.getStartCalendarDate().getTimeInMillis())
          .putExtra("endTime", event.getEndCalendarDate().getTimeInMillis());
      startActivity(intent);
      return true;
    }
      
    // All other menu items are handled by the base class.
    return super.onOptionsItemSelected(item);
  }

  //============================================================================================
  // Asynchronous Tasks
  //============================================================================================

  /**
   * Asynchronously queries the database for the details of (i.e. all content in) the requested event.
   */
  private class LoadTask extends DataQueryTask<Long, Void, Event> {
    
    @Override
    protected Event doQuery(DaoSession dataAccessSession, Long... params) {
      // Loads by primary key and returns null when no event has that id.
      return dataAccessSession.getEventDao().load(params[0]);
    }

    @Override
    protected void onPostExecute(Event result) {
      // A missing event closes the activity instead of leaving an empty page.
      if(result == null) {
        Log.e(TAG, "Event not found.");
        finish();
      } else {
        setEntity(result);
      }
    }
  }
}
