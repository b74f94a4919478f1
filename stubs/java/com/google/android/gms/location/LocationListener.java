// Stand-in for Google Play services' fused-location LocationListener, written from the app's
// callers (LocationManager implements it).
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener
{
    void onLocationChanged(Location location);
}
