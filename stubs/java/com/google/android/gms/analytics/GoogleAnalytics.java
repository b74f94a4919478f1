// Stand-in for Google Analytics (Play services), written from the app's callers (App.getTracker).
// Nothing is sent anywhere: trackers keep their hits in memory.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics
{
    private static GoogleAnalytics instance;

    private GoogleAnalytics()
    {
    }

    public static synchronized GoogleAnalytics getInstance(Context context)
    {
        if (instance == null)
            instance = new GoogleAnalytics();
        return instance;
    }

    /** The tracker configuration resource is not read; the tracker only records hits. */
    public Tracker newTracker(int configResId)
    {
        return new Tracker();
    }
}
