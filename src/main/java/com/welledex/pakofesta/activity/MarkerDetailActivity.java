/*
 * Shows one map marker. loadData pulls a marker id out of the launch URI and starts a background
 * MapMarkerLoadTask, whose result goes to setEntity or, when missing, closes the activity.
 * updateDisplay fills the title, the subtitle, an optional HTML view and an optional link button
 * from the marker's location. onClick opens that link. The load task is kept in a field so
 * onSaveInstanceState can cancel it.
 */
package com.welledex.pakofesta.activity;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.welledex.pakofesta.App;
import com.welledex.pakofesta.DataQueryTask;
import com.welledex.pakofesta.R;
import com.welledex.pakofesta.UriResolver;
import com.welledex.pakofesta.activity.generic.DetailActivity;
import com.welledex.pakofesta.dao.DaoSession;
import com.welledex.pakofesta.model.MapMarker;

public class MarkerDetailActivity extends DetailActivity<MapMarker> implements View.OnClickListener {
  /** Debugging identifier */
  private static final String TAG = "MarkerDetailActivity";

  /** Task for loading the map marker data */
  private MapMarkerLoadTask loadTask;

  @Override
  protected void loadData(Uri uri) {
    // A null id means the URI does not name a marker, so the activity logs it and closes instead
    // of querying.
    Long mapMarkerId = UriResolver.getMapMarkerIdFromUri(uri);
    if (mapMarkerId == null) {
      Log.e(TAG,
          "Activity was launched with an invalid or inappropriate data URI: " + uri);
      finish();
    } else {
      loadTask = new MapMarkerLoadTask();
      loadTask.execute(mapMarkerId);
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    // cancel(false) lets a running query finish, but AsyncTask then skips onPostExecute, so no
    // result reaches setEntity after state is saved. The field is cleared either way.
    if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
      loadTask.cancel(false);
    }
    loadTask = null;
  }

  @Override
  protected boolean onActionBarUpButtonPressed() {
    goToHomeActivity();
    return true;
  }

  @Override
  public void onClick(View v) {
    Object tag = v.getTag();
    if (tag != null) {
      // In this class only the link button built in updateDisplay gets a tag, and that tag is the
      // displayed marker.
      MapMarker marker = (MapMarker) tag;
      Uri uri = Uri.parse(marker.getLocation().getLinkUrl());
      launchUri(uri);
    }
  }

  @Override
  protected void updateDisplay(MapMarker marker) {
    // Clearing the group first keeps repeated calls from stacking link buttons.
    optionsGroup.removeAllViews();
    LayoutInflater inflater = getLayoutInflater();

    String name = marker.getName();

    // Set the title and subtitle
    titleView.setText(name);
    CharSequence currentTitle = getSupportActionBar().getTitle();
    // The title is set only when it changes, so the tracking screen name is reported once per
    // marker rather than on every refresh.
    if (currentTitle == null || !currentTitle.equals(name)) {
      getSupportActionBar().setTitle(name);
      App.setTrackingScreenName(name);
    }
    String subtitleStr = marker.getMapMarkerSet().getName();
    subtitleView.setText(subtitleStr);

    // A null or empty HTML string hides the web view instead of loading an empty page.
    if (marker.getLocation().getContentHtml() != null && marker.getLocation().getContentHtml().length() > 0) {
      webView.loadDataWithBaseURL(getHtmlAssetBaseURL(), marker.getLocation().getContentHtmlDocument(), "text/html", "UTF-8", null);
      webView.setVisibility(View.VISIBLE);
    } else {
      webView.setVisibility(View.GONE);
    }

    // Decide whether to show a link button
    Boolean markerHasLinkTitle = (marker.getLocation().getLinkTitle() != null &&
        !marker.getLocation().getLinkTitle().equals(""));
    Boolean markerHasLink = (marker.getLocation().getLinkUrl() != null &&
        !marker.getLocation().getLinkUrl().equals(""));
    // Both the URL and the title must be non-empty. For example, a URL with an empty title gives
    // no button.
    if (markerHasLink && markerHasLinkTitle) {
      View linkButton = inflater.inflate(R.layout.btn_media, optionsGroup, false);
      TextView buttonLabelView = (TextView) linkButton.findViewById(R.id.button_label);
      buttonLabelView.setText(marker.getLocation().getLinkTitle());
      linkButton.setTag(marker);
      linkButton.setOnClickListener(this);
      optionsGroup.addView(linkButton);
    }
  }

  /** Runs a query to load a map marker from the data store */
  private class MapMarkerLoadTask extends DataQueryTask<Long, Void, MapMarker> {
    @Override
    protected MapMarker doQuery(DaoSession session, Long... params) {
      // params[0] is the single id passed to execute in loadData. A missing row gives a null
      // result.
      return session.getMapMarkerDao().load(params[0]);
    }

    @Override
    protected void onPostExecute(MapMarker result) {
      // Runs on the UI thread. A null result closes the activity.
      if (result == null) {
        Log.e(TAG, "MapMarker not found.");
        finish();
      }
      else {
        setEntity(result);
      }
    }
  }
}
