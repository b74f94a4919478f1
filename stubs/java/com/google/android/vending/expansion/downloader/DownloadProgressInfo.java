// Stand-in for the APK Expansion Downloader Library's DownloadProgressInfo, written from the app's
// callers (AppActivity.onDownloadProgress). Compile-only, see IDownloaderClient.
package com.google.android.vending.expansion.downloader;

public class DownloadProgressInfo
{
    public long mOverallTotal;
    public long mOverallProgress;
}
