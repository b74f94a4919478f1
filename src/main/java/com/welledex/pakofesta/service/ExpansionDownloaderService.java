package com.welledex.pakofesta.service;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

/**
 * Downloads the APK expansion files (AppActivity.downloadExpansionFiles names this service). The
 * app ships none, as App.expansionDownloadsRequired() is false, so it is never started.
 */
public class ExpansionDownloaderService extends DownloaderService
{
}
