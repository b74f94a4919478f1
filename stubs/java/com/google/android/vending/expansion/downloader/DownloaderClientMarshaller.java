// Stand-in for the APK Expansion Downloader Library's DownloaderClientMarshaller, written from the
// app's callers (AppActivity.downloadExpansionFiles). Compile-only, see IDownloaderClient: the
// stand-in knows of no expansion files, so no download is ever required and no service is started.
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;

public class DownloaderClientMarshaller
{
    public static final int NO_DOWNLOAD_REQUIRED = 0;

    public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient,
        Class<?> serviceClass) throws PackageManager.NameNotFoundException
    {
        return NO_DOWNLOAD_REQUIRED;
    }

    /** A stub for a client of a download that never runs: it receives nothing. */
    public static IStub CreateStub(IDownloaderClient client, Class<?> downloaderService)
    {
        final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()));
        return new IStub()
        {
            public Messenger getMessenger()
            {
                return messenger;
            }

            public void connect(Context c)
            {
            }

            public void disconnect(Context c)
            {
            }
        };
    }
}
