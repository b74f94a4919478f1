// Stand-in for Google Analytics' Tracker (Play services), written from the app's callers
// (App.setTrackingScreenName, App.trackEvent). Hits are recorded in memory, each with the screen
// name current when it was sent.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker
{
    private final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();
    private String screenName;

    Tracker()
    {
    }

    public void setScreenName(String screenName)
    {
        this.screenName = screenName;
    }

    public synchronized void send(Map<String, String> params)
    {
        Map<String, String> hit = new HashMap<String, String>(params);
        if (screenName != null)
            hit.put("&cd", screenName);
        hits.add(hit);
    }

    /** The hits sent so far, oldest first. */
    public synchronized List<Map<String, String>> getHits()
    {
        return Collections.unmodifiableList(new ArrayList<Map<String, String>>(hits));
    }
}
