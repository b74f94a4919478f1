// Stand-in for the APK Expansion Downloader Library's DownloaderServiceMarshaller, written from the
// app's callers (AppActivity.onServiceConnected). Compile-only, see IDownloaderClient: there is no
// download service to talk to, so the proxy does nothing.
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public class DownloaderServiceMarshaller
{
    public static IDownloaderService CreateProxy(Messenger msg)
    {
        return new IDownloaderService()
        {
            public void onClientUpdated(Messenger clientMessenger)
            {
            }

            public void setDownloadFlags(int flags)
            {
            }
        };
    }
}
