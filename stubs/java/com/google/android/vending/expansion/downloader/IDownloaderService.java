// Stand-in for the APK Expansion Downloader Library's IDownloaderService, written from the app's
// callers (AppActivity.onServiceConnected). Compile-only, see IDownloaderClient.
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface IDownloaderService
{
    int FLAGS_DOWNLOAD_OVER_CELLULAR = 1;

    void onClientUpdated(Messenger clientMessenger);

    void setDownloadFlags(int flags);
}
