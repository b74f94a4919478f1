// Stand-in for the APK Expansion Downloader Library's Helpers, written from the app's callers
// (AppActivity.onDownloadStateChanged logs the state's text). Compile-only, see IDownloaderClient;
// the library's own state strings are not here, so every state reads as a platform string.
package com.google.android.vending.expansion.downloader;

public class Helpers
{
    public static int getDownloaderStringResourceIDFromState(int state)
    {
        return (state == IDownloaderClient.STATE_COMPLETED) ?
            android.R.string.ok : android.R.string.unknownName;
    }
}
