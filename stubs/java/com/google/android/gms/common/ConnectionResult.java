// Stand-in for Google Play services' ConnectionResult, written from the app's callers
// (LocationManager, CloudMessagingService). Play services is absent here; see
// GooglePlayServicesUtil.
package com.google.android.gms.common;

import android.app.PendingIntent;

public class ConnectionResult
{
    public static final int SUCCESS = 0;

    private final int errorCode;

    public ConnectionResult(int errorCode)
    {
        this.errorCode = errorCode;
    }

    public int getErrorCode()
    {
        return errorCode;
    }

    /** No problem here has a resolution for the user to run. */
    public boolean hasResolution()
    {
        return false;
    }

    public PendingIntent getResolution()
    {
        return null;
    }

    @Override
    public String toString()
    {
        return "ConnectionResult{errorCode=" + errorCode + "}";
    }
}
