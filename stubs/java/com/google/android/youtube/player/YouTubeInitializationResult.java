// Stand-in for the YouTube Android Player API's YouTubeInitializationResult, written from the
// app's callers (VideoContentFragment). The stand-in needs no YouTube app, so it always succeeds.
package com.google.android.youtube.player;

import android.app.Activity;
import android.app.Dialog;

public enum YouTubeInitializationResult
{
    SUCCESS;

    public boolean isUserRecoverableError()
    {
        return false;
    }

    /** There is never an error for the user to fix, so there is no dialog. */
    public Dialog getErrorDialog(Activity activity, int requestCode)
    {
        return null;
    }
}
