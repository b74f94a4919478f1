package com.welledex.pakofesta.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.welledex.pakofesta.AppActivity;
import com.welledex.pakofesta.DataQueryTask;
import com.welledex.pakofesta.R;
import com.welledex.pakofesta.UriResolver;
import com.welledex.pakofesta.dao.DaoSession;
import com.welledex.pakofesta.fragment.content.AudioContentFragment;
import com.welledex.pakofesta.fragment.content.ContentFragment;
import com.welledex.pakofesta.fragment.content.ImageContentFragment;
import com.welledex.pakofesta.fragment.content.TextContentFragment;
import com.welledex.pakofesta.fragment.content.VideoContentFragment;
import com.welledex.pakofesta.model.ContentItem;

/**
 * An activity for displaying a single content item such as a video, audio clip, image or text.
 */
public class ContentItemActivity extends AppActivity {

  private static final String TAG = "ContentItemActivity";
  
  //============================================================================================
  // Constants
  //============================================================================================

  private static final String STATE_CONTENT_TYPE = TAG+".ContentType";
  
  //============================================================================================
  // Configuration Data
  //============================================================================================

  /**
   * A cached copy of the content type, used to determine when to add/replace the content fragment.
   */
  private String contentType;
  
  //============================================================================================
  // Volatile State
  //============================================================================================

  /**
   * The content item currently being displayed.
   */
  private ContentItem entity;

  //============================================================================================
  // Widgets
  //============================================================================================

  /**
   * Shown until the content item has been loaded.
   */
  private ProgressBar progressBar;

  //============================================================================================
  // Asynchronous Tasks
  //============================================================================================

  private LoadTask loadTask;
  
  //============================================================================================
  // Page Lifecycle Methods
  //============================================================================================
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    //Create the content view
    setContentView(R.layout.activity_content_item);
    progressBar = (ProgressBar)findViewById(R.id.progress_bar);
    
    //Read the intent
    Intent intent = getIntent();
    
    //Load the data
    loadData(intent.getData());
  }
  
  @Override
  protected void onSaveInstanceState(Bundle outState) {
    // The content type is persisted so that, after recreation, updateDisplay can tell whether the
    // restored fragment already matches.
    outState.putString(STATE_CONTENT_TYPE, contentType);
    super.onSaveInstanceState(outState);
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    // Restoring the cached type lets updateDisplay reuse the fragment restored by the framework
    // instead of replacing it with an identical one.
    contentType = savedInstanceState.getString(STATE_CONTENT_TYPE);
    super.onRestoreInstanceState(savedInstanceState);
  }
  
  @Override
  protected void onDataSetUpdated() {
    // A reload only happens after the first load has finished. Before that, the pending LoadTask
    // will show the current data.
    if(entity != null)
      reloadData(getIntent().getData());
    super.onDataSetUpdated();
  }

  /**
   * Helper method for getting the child content fragment.
   * @return Null if no such fragment is present
   */
  private ContentFragment getContentFragment() {
    // The cast assumes only ContentFragment instances are ever placed in primary_content_group.
    return (ContentFragment)getSupportFragmentManager().findFragmentById(R.id.primary_content_group);
  }
  
  /**
   * Updates the various labels and child views to match the freshly-loaded content item. If this is
   * the first time the content item has been loaded, or its type has changed, then a new content
   * fragment is installed in the activity.
   */
  private void updateDisplay() {
    progressBar.setVisibility(View.GONE);
    
    getSupportActionBar().setTitle(entity.getName());
    
    //Check if the expected fragment is present. If not (or if the kind of content item has
    //changed) then add a new one.
    ContentFragment fragment = getContentFragment();
    ContentFragment newFragment = null;
    String newContentType = entity.getType();
    // A new fragment is created when none exists, no type is cached, or the item's type changed.
    // Otherwise the existing fragment just receives the new item.
    if(fragment == null || contentType == null || !contentType.equals(newContentType)) {
      //Add the appropriate fragment
      if(newContentType.equals(ContentItem.TYPE_VIDEO))
        newFragment = new VideoContentFragment();
      else if(newContentType.equals(ContentItem.TYPE_AUDIO))
        newFragment = new AudioContentFragment();
      else if(newContentType.equals(ContentItem.TYPE_IMAGE))
        newFragment = new ImageContentFragment();
      else if(newContentType.equals(ContentItem.TYPE_TEXT))
        newFragment = new TextContentFragment();
      
      //Swap out the fragments
      FragmentManager fm = getSupportFragmentManager();
      // "replace" is used when a fragment is already present, so two content fragments never share
      // the container.
      if(fragment != null && newFragment != null)
        fm.beginTransaction().replace(R.id.primary_content_group, newFragment).commit();
      else if(newFragment != null)
        fm.beginTransaction().add(R.id.primary_content_group, newFragment).commit();
      else
        finish(); //Unsupported content type
      
      fragment = newFragment;
      // The type is cached even when unsupported, so the next comparison uses what was last seen.
      contentType = newContentType;
    }
    
    //Update the fragment with the freshly-loaded data
    if(fragment != null) {
      fragment.setContentItem(entity);
      // initialIndex is only applied to a newly created image fragment. It is then reset to 0 so
      // later refreshes don't jump back; 0 means no starting index.
      if(newFragment instanceof ImageContentFragment && initialIndex > 0) {
        ((ImageContentFragment)newFragment).setCurrentImageIndex(initialIndex);
        initialIndex = 0;
      }
    }
  }

  //============================================================================================
  // Data Loading/Reloading
  //============================================================================================

  private int initialIndex;
  
  /**
   * Begins asynchronously loading the specified content item.
   */
  private void loadData(Uri contentItemUri) {
    Long contentItemId = UriResolver.getContentItemIdFromUri(contentItemUri);
    if(contentItemId == null) {
      Log.e(TAG, "Activity was launched with an invalid or inappropriate data URI: "+contentItemUri);
      finish();
      return;
    }
    
    // An optional "index" query parameter, for example "?index=3", sets initialIndex to 3. The
    // value must be a decimal integer, or parseInt throws NumberFormatException.
    String indexString = contentItemUri.getQueryParameter(UriResolver.PARAM_IMAGE_INDEX);
    if(indexString != null)
      initialIndex = Integer.parseInt(indexString);
    
    //Query the database for the content item
    loadTask = new LoadTask();
    loadTask.execute(contentItemId);
  }
  
  /**
   * Synchronously reloads the current content item.
   */
  private void reloadData(Uri contentItemUri) {
    try {
      // The refresh runs synchronously on the current entity. Any exception from the refresh or
      // the redisplay closes the activity.
      entity.refresh();
      updateDisplay();
      
    } catch(Exception e) {
      finish();
    }
  }
  
  /**
   * Asynchronously queries the database for the details of the requested content item.
   */
  private class LoadTask extends DataQueryTask<Long, Void, ContentItem> {
    
    @Override
    protected ContentItem doQuery(DaoSession dataAccessSession, Long... params) {
      // params[0] is the id passed to execute() in loadData.
      return dataAccessSession.getContentItemDao().load(params[0]);
    }

    @Override
    protected void onPostExecute(ContentItem result) {
      // A missing content item closes the activity, so updateDisplay never sees a null entity.
      if(result == null) {
        Log.e(TAG, "Content item not found.");
        finish();
        
      } else {
        entity = result;
        updateDisplay();
      }
    }
  }
}
