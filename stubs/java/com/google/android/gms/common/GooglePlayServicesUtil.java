// Stand-in for Google Play services' GooglePlayServicesUtil, written from the app's callers
// (LocationManager, CloudMessagingService). The Play services app is absent on these machines;
// the services the app uses are provided by the stand-ins themselves, so they are always available.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

public final class GooglePlayServicesUtil
{
    private GooglePlayServicesUtil()
    {
    }

    public static int isGooglePlayServicesAvailable(Context context)
    {
        return ConnectionResult.SUCCESS;
    }

    /** There is never an error to fix, so there is no dialog. */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode)
    {
        return null;
    }
}
