package com.welledex.pakofesta;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.welledex.pakofesta.model.MapMarker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * A wrapper for accessing the user's location.
 */
public class LocationManager implements
  LocationListener,
  GoogleApiClient.ConnectionCallbacks,
  GoogleApiClient.OnConnectionFailedListener
{
  public static final String ACTION_NAVIGATION_MODE_CHANGED = "com.welledex.pakofesta.ACTION_NAVIGATION_MODE_CHANGED";
  
  private static final String TAG = "LocationManager";
  private static final int CACHED_LOCATION_THRESHOLD = 5*1000; //Locations more than this amount old will be treated as 'cached' locations
  private static final int STALE_LOCATION_THRESHOLD = 5*60*1000; //Locations more than this amount old will be treated as stale
  /**
   * Together with the preferred interval, updates arrive about every 2000 ms, but may come as
   * often as every 1000 ms when other apps ask for more.
   */
  private static final int MAX_UPDATE_INTERVAL = 1*1000; //Location updates may be obtained as frequently as this, if other apps request them
  private static final int PREFERRED_UPDATE_INTERVAL = 2*1000; //Location updates will be requested this often
  private static final int GEOFENCE_GRACE_PERIOD = 3*60*1000; //The number of milliseconds after notifying the user about a geofenced marker that they won't be considered 'inside' that marker's geofence for future background notification purposes
  
  /**
   * Marker notifications times, keyed by marker id. If a marker is in this map and the time is
   * more recent than the grace period, then the user is not considered to be inside the marker's
   * geofence. This prevents a bug where notifications would be unlocked just standing on the edge
   * of the geofence and letting the location sensor repeatedly re-evaluate the user's position.
   */
  private static HashMap<Long,Long> notificationTimes = new HashMap<Long,Long>();
  
  /**
   * Provides notifications of new locations.
   */
  public static interface LocationObserver
  {
    /**
     * Notifies that a new location is available. The newly acquired location may be null if the
     * device was unable to determine a location.
     */
    public void onLocationChanged(Location location);
    /**
     * Notifies that an error was encountered in the location manager. 
     * @param errorCode The error code from {@link GooglePlayServicesUtil}.
     */
    public void onLocationManagerError(LocationManager manager, int errorCode);
  }
  
  /**
   * If true, the global manager instance would be released once no observers remain attached.
   * The global instance is only set once a manager has been successfully initialized, so that
   * it can readily be retrieved and re-used elsewhere (e.g. the Geofence service).
   */
  private static final boolean PURGE_MANAGER_WHEN_NO_LISTENERS_ATTACHED = false;
  /**
   * Only get() sets this, and only for a manager whose client was built. While the purge flag is
   * false, it is kept for the life of the process.
   */
  private static LocationManager instance = null;
  
  private GoogleApiClient googleApiClient;
  /**
   * Availability result from construction only. It is never refreshed, so later connection
   * failures surface through "error" instead.
   */
  private int resultCode;
  /**
   * Set by onConnectionFailed and cleared by onConnected. A suspended connection leaves it
   * unchanged.
   */
  private ConnectionResult error;
  private ArrayList<WeakReference<LocationObserver>> observers =
    new ArrayList<WeakReference<LocationObserver>>();
  //Weak references so that if the only references to a listener are the weak observer
  //references, the listener can be garbage collected. However, we also need the weak
  //reference itself so that we can track when listeners have been GC'ed, and automatically
  //stop sensor updates.
  private boolean updatesActive = false;
  
  /**
   * Creates a new instance. This method will automatically attempt to initialize the provider.
   */
  public LocationManager()
  {
    Log.d(TAG, "Creating LocationManager instance");
    resultCode =
      GooglePlayServicesUtil.isGooglePlayServicesAvailable(App.getContext());
    
    // With no client, isInitialized() is false. Every observer added later is immediately given
    // this code through onLocationManagerError.
    if (resultCode != ConnectionResult.SUCCESS)
    {
      Log.e(TAG, "Google Play Services is unavailable (ConnectionResult "+resultCode+")");
      
      //Connection results are provided via callbacks which need the GoogleApiClient to be
      //created. However, in the case where play services is not available, we still want to
      //provide the error code to any clients that are awaiting the value of isInitialize(). So,
      //in this case, we just implicitly fail provisioning. isInitialized() will return false,
      //and any .addObserver() requests will fail.
    }
    else
    {
      //If play services is available, then create the client and start a connection.
      googleApiClient = new GoogleApiClient.Builder(App.getContext())
        .addApi(LocationServices.API)
        .addConnectionCallbacks(this)
        .addOnConnectionFailedListener(this)
        .build();
      // Connecting is asynchronous. The outcome arrives through onConnected or onConnectionFailed.
      googleApiClient.connect();
    }
  }
  
  /**
   * Part of the implementation of LocationListener.
   * Provides notifications of location updates.
   */
  @Override
  public void onLocationChanged(Location location)
  {
    // Iterates a snapshot, so observers may add or remove observers during the callback without
    // altering the list being walked. Equal observers collapse to one entry in the set.
    Set<LocationObserver> observers = getLocationObservers();
    Iterator<LocationObserver> i = observers.iterator();
    while (i.hasNext())
    {
      LocationObserver observer = i.next();
      observer.onLocationChanged(location);
    }
  }
  
  /**
   * Part of the implementation of OnConnectionFailedListener.
   * Receives notifications when a connection to Google Play Services cannot be established.
   */
  @Override
  public void onConnectionFailed(ConnectionResult result)
  {
    Log.e(TAG, "Google Play Services connection failed: "+result.toString());
    error = result;
    Set<LocationObserver> observers = getLocationObservers();
    Iterator<LocationObserver> i = observers.iterator();
    while (i.hasNext())
    {
      LocationObserver observer = i.next();
      observer.onLocationManagerError(this, result.getErrorCode());
    }
  }
  
  /**
   * Part of the implementation of ConnectionCallbacks.
   * Receives notifications when a connection to Google Play Services is successfully established.
   */
  @Override
  public void onConnected(Bundle bundle)
  {
    error = null;
    
    // The connection may finish after every observer has gone or been collected. Sensors start
    // only if a live observer remains.
    if (locationNeeded())
      startUpdates(); //If the user ceased tracking while we were waiting for the connection,
                      //don't actually start the sensors
  }
  
  /**
   * Part of the implementation of ConnectionCallbacks.
   * Receives notifications when the connection to Google Play Services is disconnected.
   */
  @Override
  public void onConnectionSuspended(int cause)
  {
    //"error" is not set in this case, as it is after a connection failure
    Log.w(TAG, "Disconnected from Google Play Services: "+cause);
    //The updates ended with the connection, so onConnected requests them again
    updatesActive = false;
  }
  
  /**
   * Attempts to re-connect to Google Play Services if connectivity has been lost.
   */
  public void reconnectServices()
  {
    // Skips reconnecting while a connection is already up or in progress. Does nothing when no
    // client was ever built.
    if (googleApiClient != null && !googleApiClient.isConnected() && !googleApiClient.isConnecting())
    {
      Log.d(TAG, "Re-attempting connection to location service");
      googleApiClient.connect();
    }
  }
  
  /**
   * Gets the dialog that could be used to display Google Play Services connectivity problems to
   * the user.
   * @param activity The Activity associated with the dialog
   * @param requestCode A request code that will be passed back
   * @return The dialog, or null if no dialog could be generated.
   */
  public Dialog getErrorDialog(Activity activity, int requestCode)
  {
    // Reflects only the availability check made at construction.
    if (resultCode != ConnectionResult.SUCCESS)
      return GooglePlayServicesUtil.getErrorDialog(resultCode, activity, requestCode);
    return null;
  }
  
  /**
   * Gets the intent that could be used to resolve a Google Play Services connectivity problem
   * with the user's assistance, if such an intent exists.
   * @return The resolution intent, or null if no such intent exists.
   */
  public PendingIntent getErrorResolutionIntent()
  {
    if (error != null && error.hasResolution())
      return error.getResolution();
    return null;
  }
  
  /**
   * Checks if the application currently has permission to access the necessary
   * sensors to determine user location.
   * @return True if the application has permission, or false if it does not.
   */
  public boolean hasPermission()
  {
    return (ContextCompat.checkSelfPermission(App.getContext(), android.Manifest.permission.ACCESS_FINE_LOCATION)
      == PackageManager.PERMISSION_GRANTED);
  }
  
  /**
   * Gets a list of the permissions which must be granted for the location manager to work.
   */
  public String[] getRequiredPermissions()
  {
    return new String[] {android.Manifest.permission.ACCESS_FINE_LOCATION};
  }
  
  /**
   * Checks if we successfully connected with Google Play Services.
   * @return True or false depending on the result of the connection attempt.
   */
  public boolean isInitialized()
  {
    return googleApiClient != null;
  }
  
  /**
   * Gets the last location provided by the provider, if any. The location may be null if the
   * user has made it unavailable or it has since become available but the provider has yet to
   * obtain it. This method does not block.
   */
  public Location getLocation()
  {
    Location l = null;
    // Permission is tested first, so a missing permission yields null even while connected.
    if (!hasPermission())
    {
      Log.w(TAG, "The application does not have permission to access location.");
    }
    else if (googleApiClient == null)
    {
      Log.w(TAG, "Location unavailable as Google Play Services could not be initialized");
    }
    else if (googleApiClient.isConnected())
    {
      l = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
      if (l == null)
      {
        Log.w(TAG, "Location client does not have a last known location");
      }
    }
    else if (googleApiClient.isConnecting())
    {
      Log.d(TAG, "Location unavailable as service is still connecting");
    }
    else
    {
      Log.w(TAG, "Location unavailable as service is not connected");
    }
    return l;
  }
  
  /**
   * Returns true if the last location returned by the provider is old enough to be considered
   * a cached value, rather than a newly determined fix.
   */
  public boolean locationIsCached()
  {
    Location l = getLocation();
    // No location counts as not cached here, but as stale in locationIsStale().
    if (l == null)
      return false;
    
    // Age uses the device clock against the fix time. For example, a fix taken 7000 ms ago gives
    // 7000 > 5000, so it is cached.
    long age = System.currentTimeMillis() - l.getTime();
    return age > CACHED_LOCATION_THRESHOLD;
  }
  
  /**
   * Returns true if the last location returned by the provider is very stale and significantly
   * outdated, or is unavailable.
   */
  public boolean locationIsStale()
  {
    Location l = getLocation();
    if (l == null)
      return true;
    
    long age = System.currentTimeMillis() - l.getTime();
    // Example: a fix from 6 minutes ago is 360000 ms, which exceeds 300000, so it is stale.
    return age > STALE_LOCATION_THRESHOLD;
  }
  
  /**
   * True only outside the grace period, with both locations known, and with the distance within
   * the radius.
   */
  public boolean isInsideMarkerGeofence(MapMarker marker)
  {
    Location userLocation = getLocation();
    Location markerLocation = marker.getLocation().getGeoLocation();
    double radius = marker.getLocation().getRealGeofenceRadius();
    
    //If we already notified the user about this marker recently, don't notify again so as to give
    //them time to move out of the geofenced region (otherwise the location sensors will just
    //cause repeated notifications when the user is located on the edge as they walk in and out).
    Long notificationTime = notificationTimes.get(marker.getId());
    // Example: notified at time T and checked at T+120000 gives 120000 < 180000, so the result is
    // false. From T+180000 on, distance decides again.
    if (notificationTime != null && System.currentTimeMillis()-notificationTime < GEOFENCE_GRACE_PERIOD)
    {
      if (App.isDebugMode())
        Log.d(TAG, "User is in unlock grace period for marker "+marker.getId());
      return false;
    }
    
    if (userLocation == null || markerLocation == null)
    {
      if (App.isDebugMode())
        Log.d(TAG, "Unable to determine user distance from marker "+marker.getId());
      return false;
    }
    
    //Check the distance from the marker
    float distance = userLocation.distanceTo(markerLocation);
    if (App.isDebugMode())
    {
      Log.d(TAG, "User distance from marker "+marker.getId()+" is "+distance+" meters. Geofence radius is "+
        radius+" meters.");
    }
    // The boundary is inclusive. Distance is in metres, as returned by Location.distanceTo.
    return distance <= radius;
  }
  
  /**
   * Registers an observer to receive notifications when the location changes. Once the required
   * number of observers have been registered, the locations provider may be turned on. Calling
   * this method with the same LocationObserver instance more than once may result in it receiving
   * more than one notification per location update.
   * Note that the observers are stored using weak references. This means that if the ONLY
   * references to the object are the weak references used here, the observer can be garbage
   * collected. This is useful for avoiding memory leaks if an observer is associated with a
   * short-lived object like an Activity.
   */
  public synchronized void addLocationObserver(LocationObserver observer)
  {
    // Registered even when no client exists, so the observer stays listed until removed or
    // collected.
    observers.add(new WeakReference<LocationObserver>(observer));
    
    if (googleApiClient == null)
    {
      observer.onLocationManagerError(this, resultCode);
    }
    else
    {
      //Start location updates if available. If not, the updates will be started later when the
      //connection succeeds.
      startUpdates();
      // startUpdates() does nothing until connected. onConnected starts updates later because this
      // observer is now in the list.
      Location location = getLocation();
      if (location != null)
        observer.onLocationChanged(location); //Send a notification immediately with the initial 
                                              //location
    }
    if (App.isDebugMode())
    {
      Log.d(TAG, "Add observer: "+observer.getClass().getSimpleName()+"["+System.identityHashCode(observer)+"]");
      Log.d(TAG, "Observer count is now "+getLocationObservers().size());
    }
  }
  
  /**
   * Removes a previously registered location observer. Once all observers are removed, the
   * location sensors may be turned off.
   */
  public synchronized void removeLocationObserver(LocationObserver observer)
  {
    //Remove via iteration, rather than removing a specific index, because we have to iterate
    //through the list anyway to clean up dead listeners. Listeners can't remove themselves at
    //GC time so we need a way to remove them when the only references to the listener are in
    //the 'observers' collection.
    for (int i=observers.size()-1; i >= 0; i--)
    {
      // Compares by identity and removes every registration of this instance.
      if (observers.get(i).get() == observer)
        observers.remove(i);
    }
    
    if (App.isDebugMode())
    {
      Log.d(TAG, "Remove observer: "+observer.getClass().getSimpleName()+"["+System.identityHashCode(observer)+"]");
      Log.d(TAG, "Observer count is now "+getLocationObservers().size());
    }
    
    // Reached through getLocationObservers(), which also drops collected observers. Sensors
    // therefore stop once no live observer remains.
    if (!locationNeeded())
      stopUpdates();
  }
  
  /**
   * Gets a set of all location observers currently registered with the manager.
   * Also takes the opportunity to remove dead weak references to missing listeners.
   */
  private synchronized Set<LocationObserver> getLocationObservers()
  {
    HashSet<LocationObserver> observerSet = new HashSet<LocationObserver>();
    // Walks backwards so that removing by index does not skip the following entry.
    for (int i=observers.size()-1; i >= 0; i--)
    {
      WeakReference<LocationObserver> observerRef = observers.get(i);
      LocationObserver observer = observerRef.get();
      if (observer == null)
        observers.remove(i);
      else
        observerSet.add(observer);
    }
    return observerSet;
  }
  
  /**
   * Checks whether any part of the application still requires active location updates.
   */
  private boolean locationNeeded()
  {
    // Has the side effect of pruning dead weak references.
    return (getLocationObservers().size() > 0);
  }
  
  /**
   * Starts location updates if the provider is configured correctly and is currently stopped.
   */
  @SuppressWarnings("MissingPermission")
  private void startUpdates()
  {
    //Request updates if we have permission, the connection is up, and updates are not already active
    if (!hasPermission())
    {
      Log.w(TAG, "The application does not have permission to access location.");
    }
    else if (googleApiClient.isConnected() && !updatesActive)
    {
      LocationRequest request = LocationRequest.create();
      request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY); //Ask for highest-available precision
      request.setInterval(PREFERRED_UPDATE_INTERVAL);
      request.setFastestInterval(MAX_UPDATE_INTERVAL); //(We request updates as often as possible in order to know as soon as we
                                       //              leave the geofence for a notification marker)
      
      LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, request, this);
      // Reset by stopUpdates() and when the connection is suspended.
      updatesActive = true;
      Log.d(TAG, "Location updates started.");
    }
  }
  
  /**
   * Stops location updates if the provider is currently active.
   */
  private void stopUpdates()
  {
    if (updatesActive)
    {
      LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
      updatesActive = false;
      Log.d(TAG, "Location updates stopped.");
    }
    
    // While the flag is false, the shared instance survives after updates stop and is reused by
    // get().
    if (instance == this && PURGE_MANAGER_WHEN_NO_LISTENERS_ATTACHED)
    {
      //Release the global instance once the sensors are no longer in use
      Log.d(TAG, "Destroying LocationManager instance");
      instance = null;
    }
  }
  
  /**
   * Gets a location manager. If the global instance variable has not been set, builds a new one
   * and sets that if it was initialized. Otherwise, just uses the currently set global. This
   * basically allows us to keep and re-use a single manager instance for the duration of the
   * app's life.
   */
  public synchronized static LocationManager get()
  {
    // Synchronized on the class so two threads cannot both create and publish a manager.
    if (instance != null)
      return instance;
    
    // An uninitialized manager is returned but not stored. Every call in that state builds a new
    // one and rechecks availability.
    LocationManager m = new LocationManager();
    if (m.isInitialized())
    {
      //Only set the global instance if the manager is usable
      instance = m;
    }
    return m;
  }
  
  /**
   * Starts the grace period for a notified geofence, to prevent future notifications for a while.
   */
  public static void startGracePeriodForNotifiedMarker(MapMarker marker)
  {
    // One timestamp per marker id, overwritten by each notification and never removed.
    notificationTimes.put(marker.getId(), System.currentTimeMillis());
  }
}
