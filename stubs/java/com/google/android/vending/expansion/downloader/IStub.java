// Stand-in for the APK Expansion Downloader Library's IStub, written from the app's callers
// (AppActivity). Compile-only, see IDownloaderClient.
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Messenger;

public interface IStub
{
    Messenger getMessenger();

    void connect(Context c);

    void disconnect(Context c);
}
