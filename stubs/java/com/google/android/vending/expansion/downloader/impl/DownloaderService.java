// Stand-in for the APK Expansion Downloader Library's DownloaderService, the base class of the
// app's ExpansionDownloaderService. Compile-only, see IDownloaderClient: it is never started, and
// if it were it would download nothing and stop.
package com.google.android.vending.expansion.downloader.impl;

import android.app.IntentService;
import android.content.Intent;

public abstract class DownloaderService extends IntentService
{
    public DownloaderService()
    {
        super("DownloaderService");
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
    }
}
