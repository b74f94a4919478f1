// Stand-in for Google Play services' FusedLocationProviderApi, written from the app's callers
// (LocationManager). Play services is absent here, so locations come from the platform's
// android.location.LocationManager: updates from each of its providers (the passive one aside) are
// forwarded to the app's listener on the main thread, and the last location is the newest last
// known fix of any provider.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi
{
    private final Map<LocationListener, android.location.LocationListener> platformListeners =
        new HashMap<LocationListener, android.location.LocationListener>();

    FusedLocationProviderApi()
    {
    }

    private static LocationManager getPlatformManager(GoogleApiClient client)
    {
        return (LocationManager)client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public Location getLastLocation(GoogleApiClient client)
    {
        LocationManager manager = getPlatformManager(client);
        Location last = null;
        for (String provider : manager.getAllProviders())
        {
            Location l = manager.getLastKnownLocation(provider);
            if (l != null && (last == null || l.getTime() > last.getTime()))
                last = l;
        }
        return last;
    }

    public synchronized void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
        final LocationListener listener)
    {
        removeLocationUpdates(client, listener);
        android.location.LocationListener platformListener = new android.location.LocationListener()
        {
            public void onLocationChanged(Location location)
            {
                listener.onLocationChanged(location);
            }
        };
        LocationManager manager = getPlatformManager(client);
        for (String provider : manager.getAllProviders())
        {
            if (!LocationManager.PASSIVE_PROVIDER.equals(provider))
                manager.requestLocationUpdates(provider, request.interval, 0, platformListener,
                    Looper.getMainLooper());
        }
        platformListeners.put(listener, platformListener);
    }

    public synchronized void removeLocationUpdates(GoogleApiClient client, LocationListener listener)
    {
        android.location.LocationListener platformListener = platformListeners.remove(listener);
        if (platformListener != null)
            getPlatformManager(client).removeUpdates(platformListener);
    }
}
