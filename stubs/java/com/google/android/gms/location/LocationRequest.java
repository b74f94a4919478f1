// Stand-in for Google Play services' LocationRequest, written from the app's callers
// (LocationManager.startUpdates). FusedLocationProviderApi asks the platform providers for updates
// at the interval; priority and fastest interval have no platform counterpart there.
package com.google.android.gms.location;

public final class LocationRequest
{
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    long interval;

    private LocationRequest()
    {
    }

    public static LocationRequest create()
    {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority)
    {
        return this;
    }

    public LocationRequest setInterval(long millis)
    {
        interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis)
    {
        return this;
    }
}
