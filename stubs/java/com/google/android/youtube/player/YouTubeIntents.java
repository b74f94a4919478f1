// Stand-in for the YouTube Android Player API's YouTubeIntents, written from the app's callers
// (VideoContentFragment). The YouTube app is absent here: the intent views the video's watch page,
// for whatever app the system finds for it.
package com.google.android.youtube.player;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class YouTubeIntents
{
    static final String WATCH_URL = "https://www.youtube.com/watch?v=";

    private YouTubeIntents()
    {
    }

    public static boolean canResolvePlayVideoIntent(Context context)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(WATCH_URL));
        return intent.resolveActivity(context.getPackageManager()) != null;
    }

    public static Intent createPlayVideoIntent(Context context, String videoId)
    {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(WATCH_URL + Uri.encode(videoId)));
    }
}
