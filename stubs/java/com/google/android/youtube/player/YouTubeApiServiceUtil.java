// Stand-in for the YouTube Android Player API's YouTubeApiServiceUtil, written from the app's
// callers (VideoContentFragment). The YouTube app is absent here; the stand-in's player hands the
// video to the system (see YouTubeStandalonePlayer), so the service counts as available.
package com.google.android.youtube.player;

import android.content.Context;

public final class YouTubeApiServiceUtil
{
    private YouTubeApiServiceUtil()
    {
    }

    public static YouTubeInitializationResult isYouTubeApiServiceAvailable(Context context)
    {
        return YouTubeInitializationResult.SUCCESS;
    }
}
