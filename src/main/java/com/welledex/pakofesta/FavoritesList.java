package com.welledex.pakofesta;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.welledex.pakofesta.dao.DaoSession;
import com.welledex.pakofesta.dao.SessionDao;
import com.welledex.pakofesta.model.Session;
import com.welledex.pakofesta.service.ReminderService;
import com.welledex.util.JSONTool;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Provides access to and manages the user's current set of favorites.
 */
public class FavoritesList
{
  public static final String ACTION_FAVORITES_UPDATED = "com.welledex.pakofesta.ACTION_FAVORITES_UPDATED";
  
  private static final String TAG = "FavoritesList";
  private static final String FILE_NAME = "favorites.json";
  private static final String OBJECT_KEY = "favorites";
  private static final String VERSION_KEY = "version";
  private static final int CURRENT_VERSION = 3;
  
  /**
   * Cached favourites. Null means the file has not been read yet. Every public method goes through
   * load(), so the file is read at most once until reload() discards the cache.
   */
  private static Set<Session> favorites = null;
  
  /**
   * Loads the favorites list and returns it as a set.
   */
  private static synchronized Set<Session> load()
  {
    DaoSession session = DataStoreManager.getInstance().getDataAccessSession();
    SessionDao dao = session.getSessionDao();
    
    if (favorites == null)
    {
      favorites = new HashSet<Session>();
      try
      {
        InputStream s = App.getContext().openFileInput(FILE_NAME);
        JSONObject o = JSONTool.parseJsonStream(s);
        Integer version = JSONTool.getIntegerValue(o, VERSION_KEY);
        // A file with no version key, or written under any other version, is ignored and the list
        // starts empty. The next save rewrites it under the current version.
        if (version != null && version == CURRENT_VERSION)
        {
          JSONArray arr = o.getJSONArray(OBJECT_KEY);
          for (int i=0; i<arr.length(); i++)
          {
            long id = arr.getLong(i);
            Session performance = dao.load(id);
            // Ids whose session is no longer in the data store are dropped here, so the next save
            // also removes them from the file.
            if (performance != null)
              favorites.add(performance);
          }
        }
        else
        {
          Log.i(TAG, "Favorites list is from an incompatible version. Resetting.");
        }
      }
      catch (Exception e)
      {
        // Any failure, such as no file on first run or unparsable JSON, keeps whatever was added
        // before the failure. The cache stays non-null, so the file is not retried.
        Log.i(TAG, "Favorites list does not exist or could not be parsed fully.", e);
      }
    }
    return favorites;
  }
  
  /**
   * Saves the favorites list.
   */
  private static synchronized void save()
  {
    try
    {
      // Goes through load() so that saving before any read writes the stored favourites rather
      // than an empty set.
      Set<Session> sessions = load();
      List<Long> sessionIds = new ArrayList<Long>(sessions.size());
      for (Session p : sessions)
      {
        sessionIds.add(p.getId());
      }
      JSONObject obj = new JSONObject();
      obj.put(OBJECT_KEY, new JSONArray(sessionIds));
      obj.put(VERSION_KEY, CURRENT_VERSION);
      
      OutputStream stream = App.getContext().openFileOutput(FILE_NAME, Context.MODE_PRIVATE);
      try
      {
        JSONTool.writeJsonObjectToStream(obj, stream);
        stream.flush();
      }
      finally
      {
        stream.close();
      }
    }
    catch (Exception e)
    {
      Log.e(TAG, "Unable to write favorites list.", e);
    }

    //Send a broadcast notifying listeners that the favorites have been updated
    Intent broadcast = new Intent(ACTION_FAVORITES_UPDATED);
    // The broadcast is sent even when writing failed, so listeners still see the in-memory change.
    // Receivers run before save() returns.
    Log.d(TAG, "Sending local broadcast with action "+broadcast.getAction());
    LocalBroadcastManager.getInstance(App.getContext()).sendBroadcastSync(broadcast);
  }
  
  /**
   * Marks the given performance as a favorite, if it was not already marked as such.
   * Executes synchronously.
   * @param performance The performance to add to the favorites
   */
  public static synchronized void addPerformance(Session performance)
  {
    // Checking first means an existing favourite gets no second reminder and no redundant write or
    // broadcast.
    if (!hasPerformance(performance))
    {
      load().add(performance);
      save();
      ReminderService.scheduleReminder(App.getContext(), performance);
    }
  }
  
  /**
   * Unmarks the given performance as a favorite, if it was marked as such.
   * Executes synchronously.
   * @param performance The performance to remove from the favorites
   */
  public static synchronized void removePerformance(Session performance)
  {
    if (hasPerformance(performance))
    {
      load().remove(performance);
      save();
      ReminderService.cancelReminder(App.getContext(), performance);
    }
  }
  
  /**
   * Checks if the given performance has been marked as a favorite.
   * @param performance The performance to check
   * @return True or false depending on whether the performance has been marked as a favorite
   */
  public static synchronized boolean hasPerformance(Session performance)
  {
    return load().contains(performance);
  }
  
  /**
   * Gets a set containing all of the performances which the user has marked as favorite.
   * Execution on the UI thread may block. Use a background thread if necessary.
   * @return The set of favorite performances
   */
  public static synchronized Set<Session> getPerformances()
  {
    // A copy, so a caller on another thread can walk it while favourites change.
    return new HashSet<Session>(load());
  }
  
  /**
   * Removes all performances from the favorites.
   */
  public static synchronized void clear()
  {
    ReminderService.cancelReminders(App.getContext());
    // The file is not read here. The empty set is written over it by save().
    favorites = new HashSet<Session>();
    save();
  }
  
  /**
   * Forces a reload of the favorites from storage in cases where the underlying data may have
   * unexpectedly changed.
   */
  public static synchronized void reload()
  {
    // Sets handed out earlier keep their old contents. Only later load() calls see the reread
    // file.
    favorites = null;
    load();
  }
}
