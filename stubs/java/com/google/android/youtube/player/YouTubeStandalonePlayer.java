// Stand-in for the YouTube Android Player API's YouTubeStandalonePlayer, written from the app's
// callers (VideoContentFragment). The YouTube app is absent here: the player intent views the
// video's watch page (from the start time, in whole seconds) and the system picks the app to play
// it. Key, autoplay and lightbox mode belong to the YouTube app's player and are not used.
package com.google.android.youtube.player;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class YouTubeStandalonePlayer
{
    private YouTubeStandalonePlayer()
    {
    }

    public static Intent createVideoIntent(Activity activity, String developerKey, String videoId,
        int timeMillis, boolean autoplay, boolean lightboxMode)
    {
        String url = YouTubeIntents.WATCH_URL + Uri.encode(videoId);
        if (timeMillis >= 1000)
            url += "&t=" + (timeMillis / 1000);
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }
}
