/*
 * Shows one attraction from the local database. loadData reads the map-link extra into
 * canLinkToMap, takes the attraction id from the data URI and starts LoadTask, which loads the row
 * in the background and passes it to the base class's setEntity. updateDisplay then rebuilds the
 * options group from scratch, in this order: category badges, performance buttons, description,
 * the remaining content-item buttons, map-marker buttons, directions and organiser. Each button is
 * tagged with its model object, and handleButtonClickWithTag uses that tag's type to decide where
 * a click goes.
 */
package com.welledex.pakofesta.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.welledex.pakofesta.App;
import com.welledex.pakofesta.DataQueryTask;
import com.welledex.pakofesta.DataStoreManager;
import com.welledex.pakofesta.R;
import com.welledex.pakofesta.UriResolver;
import com.welledex.pakofesta.activity.generic.StandardContentActivity;
import com.welledex.pakofesta.dao.DaoSession;
import com.welledex.pakofesta.dao.SessionDao;
import com.welledex.pakofesta.model.Address;
import com.welledex.pakofesta.model.Attraction;
import com.welledex.pakofesta.model.AttractionCategory;
import com.welledex.pakofesta.model.ContentItem;
import com.welledex.pakofesta.model.MapMarker;
import com.welledex.pakofesta.model.Organiser;
import com.welledex.pakofesta.model.Session;
import com.readystatesoftware.viewbadger.BadgeView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * An activity for displaying the contents of an Attraction.
 */
public class AttractionActivity extends StandardContentActivity<Attraction> {

  /**
   * Used both as the log tag and as part of the extra key below, so changing it also changes the
   * key callers must send.
   */
  private static final String TAG = "AttractionActivity";

  /**
   * Boolean intent extra; when true, updateDisplay adds no "Show on map" buttons.
   */
  public static final String EXTRA_NO_MAP_LINK = "com.welledex.pakofesta.activity."+TAG+".EXTRA_NO_MAP_LINK";
  
  /**
   * Given in dips and converted with dipsToPixels; it sets the badge margins and is part of the
   * width budget for badges.
   */
  private static final int SPACE_BETWEEN_BADGES = 4;

  private LoadTask loadTask;
  /**
   * The description view currently in the options group, kept so a later rebuild can drop it.
   */
  private View descriptionView;
  /**
   * Set in loadData and only read in updateDisplay.
   */
  private boolean canLinkToMap;
  
  @Override
  protected void loadData(Uri itemUri) {
    //Handle the map marker suppression option
    Bundle extras = getIntent().getExtras();
    // getBoolean returns false for a missing key, so a missing bundle or a missing key both leave
    // map links enabled.
    if(extras != null && extras.getBoolean(EXTRA_NO_MAP_LINK))
      canLinkToMap = false;
    else
      canLinkToMap = true;

    // Null means the URI does not identify an attraction.
    Long id = UriResolver.getAttractionIdFromUri(itemUri);
    if(id == null) {
      Log.e(TAG, "Activity was launched with an invalid or inappropriate data URI: "+itemUri);
      // Returning after finish stops a query from starting for a bad URI.
      finish();
      return;
    }
    
    //Query the database for the attraction
    loadTask = new LoadTask();
    // The id is the only parameter; doQuery reads it as params[0].
    loadTask.execute(id);
  }
  
  @Override
  protected void updateDisplay(Attraction item) {
    ContentItem primaryImageSet = item.getPrimaryImageSet();
    // Each call rebuilds every button, so the old ones must be removed first or a refresh would
    // show them twice.
    getOptionsGroup().removeAllViews();
    WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
    // The display width in pixels, used from here on as the space still free for badges.
    int screenWidth = wm.getDefaultDisplay().getWidth();
    int spacing = dipsToPixels(SPACE_BETWEEN_BADGES);
    
    CharSequence currentTitle = getSupportActionBar().getTitle();
    // The title and tracking name are updated only when the name has changed, so a refresh with
    // the same name is not reported again.
    if(currentTitle == null || !currentTitle.equals(item.getName())) {
      getSupportActionBar().setTitle(item.getName());
      App.setTrackingScreenName(item.getName());
    }
    getTitleView().setText(item.getName());

    // When no primary content fragment is returned, the group is hidden rather than left empty.
    if(updatePrimaryContentFragment(primaryImageSet) == null)
      getPrimaryContentGroup().setVisibility(View.GONE);
    else
      getPrimaryContentGroup().setVisibility(View.VISIBLE);
    
    //Badge the attraction's categories, as many as fit across the screen
    List<AttractionCategory> categories = item.getSortedCategories();
    // When there are no categories, no badge row is added at all.
    if(categories.size() > 0) {
      LinearLayout badgeGroup = new LinearLayout(this);
      badgeGroup.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
      badgeGroup.setOrientation(LinearLayout.HORIZONTAL);
      badgeGroup.setDuplicateParentStateEnabled(true);
      badgeGroup.setBackgroundResource(R.color.white);
      getOptionsGroup().addView(badgeGroup);
      
      // Removes the first badge's double left margin from the budget. Example: width 720 px and
      // spacing 8 px leave 704.
      screenWidth -= spacing*2;
      for(int i=0; i<categories.size(); i++) {
        AttractionCategory category = categories.get(i);
        
        BadgeView badge = new BadgeView(this);
        badge.setText(category.getName());
        badge.setBadgeBackgroundColor(category.getTintColor());
        // A spec of 0 means UNSPECIFIED, so the badge reports its natural width before it is laid
        // out.
        badge.measure(0, 0);
        int badgeWidth = badge.getMeasuredWidth();
        
        // The budget drops by each badge's width. With 704 px and badges of 300, 250 and 200 px it
        // goes 404, 154, -46, so the third badge is dropped and the loop ends; later, narrower
        // badges are not tried.
        screenWidth -= badgeWidth;
        if(screenWidth < 0)
          break;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The first badge gets double left inset and every badge gets double top inset; badges
        // after the first are spaced by one unit.
        if(i == 0)
          layoutParams.setMargins(spacing*2, spacing*2, 0, spacing);
        else
          layoutParams.setMargins(spacing, spacing*2, 0, spacing);
        badge.setLayoutParams(layoutParams);
        badgeGroup.addView(badge);
        badge.setBackgroundDrawable(null);
        badge.show();
      }
    }
    
    // This sorted list is used twice: once to find performance links and once for the generic
    // buttons.
    List<ContentItem> items = item.getSortedContentItems();

    //Collect the performances linked from the content items
    List<ContentItem> performanceLinkContentItems = new ArrayList<ContentItem>();
    List<Session> performances = new ArrayList<Session>();
    {
      SessionDao performanceDao = DataStoreManager.getInstance().getDataAccessSession().getSessionDao();
      for(final ContentItem contentItem : items) {
        // Null unless the item's content URI points at a session.
        Long sessionId = UriResolver.getSessionIdFromUri(contentItem.getContentUri());
        if(sessionId != null) {
          // The item is recorded even when its session no longer exists, so it never becomes a
          // generic button.
          performanceLinkContentItems.add(contentItem);
          // This lookup runs synchronously on the calling thread, not in LoadTask.
          Session performance = performanceDao.load(sessionId);
          if(performance != null)
            performances.add(performance);
        }
      }
    }
    // Orders performances by start date, earliest first.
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
      // Tagged with the Session, so a click takes the Session branch of handleButtonClickWithTag.
      createPerformanceButton(getOptionsGroup(), title.toString(), subtitle.toString(),  performance); 
    }
    
    // removeAllViews already took the view out; this only clears the stale reference.
    if(descriptionView != null) {
      getOptionsGroup().removeView(descriptionView);
      descriptionView = null;
    }
    String description = item.getDescriptionHtml();
    // A null or empty description adds no view.
    if(description != null && description.length() > 0) {
      descriptionView = createDescriptionView(getOptionsGroup(), parseHtml(description)); 
    }
    
    boolean isFirst = true;
    for(int i=0; i<items.size(); i++) {
      ContentItem mediaContentItem = items.get(i);
      // The primary image set is matched by identity because it is already shown in the primary
      // content group; session links are skipped because they already appear as performance
      // buttons.
      if(mediaContentItem == primaryImageSet || performanceLinkContentItems.contains(mediaContentItem))
        continue;
      View button = createContentItemButton(getOptionsGroup(), mediaContentItem.getName(), null, mediaContentItem); 
      // Only the first generic button gets a top margin, which separates the group from what comes
      // before it.
      if(isFirst) {
        addTopMarginToView(button);
        isFirst = false;
      }
    }

    // Needs both a location and map links enabled; one button is added per marker, subtitled with
    // that marker's map name.
    if(item.getLocation() != null && canLinkToMap) {
      List<MapMarker> markers = item.getLocation().getMapMarkers();
      for(int i=0; i<markers.size(); i++) {
        MapMarker marker = markers.get(i);
        View button = createMapMarkerButton(getOptionsGroup(), "Show on map", marker.getMapMarkerSet().getMap().getName(), marker);
        if(i == 0)
          addTopMarginToView(button);
      }
    }
    
    if(item.getAddress() != null) {
      // Tagged with the Address, so a click opens directions.
      View button = createMediaButton(getOptionsGroup(), R.drawable.ic_directions, "Get directions", item.getAddress());
      addTopMarginToView(button); 
    }
    if(item.getOrganiser() != null) {
      Organiser organiser = item.getOrganiser();
      // Tagged with the Organiser, so a click opens OrganiserActivity.
      View button = createOrganiserButton(getOptionsGroup(), organiser.getName(), organiser);
      addTopMarginToView(button);
    }
  }

  @Override
  protected boolean onActionBarUpButtonPressed() {
    // Up always goes to the home activity instead of walking back through the stack.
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
      // Uri.encode percent-encodes the whole address into one daddr value, e.g. "1 Main St, Town"
      // becomes "1%20Main%20St%2C%20Town".
      Uri uri = Uri.parse("https://maps.google.com/maps?daddr="+Uri.encode(address.getCompleteAddressString()));
      launchUri(uri);
        
    } else if(tag instanceof Organiser) {
      //Create an intent to navigate to a specific organiser
      Intent intent = new Intent(this, OrganiserActivity.class);
      intent.setData(UriResolver.getUriForOrganiserId(((Organiser)tag).getId()));
      startActivity(intent);
      
    } else {
      // Tags of any other type are passed to the base class.
      super.handleButtonClickWithTag(tag);
    }
  }
  
  /**
   * Asynchronously queries the database for the details of the requested attraction.
   */
  private class LoadTask extends DataQueryTask<Long, Void, Attraction> {
    
    @Override
    protected Attraction doQuery(DaoSession dataAccessSession, Long... params) {
      // Loads by primary key; the result is null when no row has that id.
      return dataAccessSession.getAttractionDao().load(params[0]);
    }

    @Override
    protected void onPostExecute(Attraction result) {
      // A missing attraction closes the activity instead of showing an empty page.
      if(result == null) {
        Log.e(TAG, "Attraction not found.");
        finish();
      } else {
        setEntity(result);
      }
    }
  }
}
