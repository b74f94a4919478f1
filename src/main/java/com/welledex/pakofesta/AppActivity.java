package com.welledex.pakofesta;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Messenger;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.welledex.pakofesta.activity.HomeActivity;
import com.welledex.pakofesta.dao.DaoSession;
import com.welledex.pakofesta.service.CloudMessagingService;
import com.welledex.pakofesta.service.DataUpdateService;
import com.welledex.pakofesta.service.ExpansionDownloaderService;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;

import fi.iki.kuitsi.TagHandler;

/**
 * Base activity for the app. It listens for data update broadcasts and runs the expansion
 * download, data store init or update check on create. As the IDownloaderClient, it receives
 * expansion download state and progress.
 */
public class AppActivity extends ActionBarActivity implements IDownloaderClient
{
    /**
     * Intent extra key whose presence indicates that we're in HomeActivity as a result of some
     * in-app navigation, not as a result of the app launcher intent.
     */
    protected static final String INTENT_EXTRA_INTERNAL_NAV = "com.welledex.pakofesta.AppActivity.internalNavigation";

    /**
     * Request code for both location error paths in handleLocationServiceFailure. onActivityResult
     * matches it to reconnect location services, so subclasses must not reuse this value for other
     * requests.
     */
    protected static final int REQUEST_RESOLVE_LOCATION_ERROR = 1001;

    /**
     * Used by parseHtml: each img src is treated as an asset name and loaded through this
     * activity's AssetDecoder.
     */
    protected class HtmlImageGetter implements Html.ImageGetter
    {
        public Drawable getDrawable(String source)
        {
            return getAssetDecoder().loadImageAsset(source);
        }
    }

    /**
     * Marshalls progress updates from the ExpansionDownloaderService.
     * @see {@link IDownloaderClient}
     */
    private IStub downloadClientStub;

    private UpdateReceiver updateReceiver;
    private boolean manualUpdateRunning = false;
    private ProgressDialog updateDialog;
    private ProgressDialog downloadDialog;
    private AssetDecoder assetDecoder;

    private boolean isActive = false;
    /**
     * True if this activity is currently visible to the user.
     * @return true if onResume was called more recently than onPause.
     */
    protected boolean isActive() {return isActive;}

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        App.logLifecycle(getClass().getSimpleName(), "onCreate", savedInstanceState);
        super.onCreate(savedInstanceState);

        // Registered here and unregistered only in onDestroy, so broadcasts also arrive while this
        // activity is paused or stopped. The hooks they trigger must check isActive() before
        // showing UI.
        updateReceiver = new UpdateReceiver();
        IntentFilter intentTypes = new IntentFilter();
        intentTypes.addAction(DataUpdateService.ACTION_DATA_WILL_UPDATE);
        intentTypes.addAction(DataUpdateService.ACTION_DATA_UPDATE_IS_TAKING_FOREVER);
        intentTypes.addAction(DataUpdateService.ACTION_DATA_UPDATED);
        intentTypes.addAction(DataUpdateService.ACTION_DATA_UPDATE_CHECKED);
        intentTypes.addAction(DataUpdateService.ACTION_DATA_UPDATE_FAILED);
        LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, intentTypes);

        // Only one branch runs, and their order matters. Expansion files must exist before the
        // data store is initialised, and init must finish before an update check. A pending
        // download defers init to onDownloadStateChanged, and init defers the update check to
        // DataStoreInitTask.onPostExecute.
        if (App.expansionDownloadsRequired())
        {
            downloadExpansionFiles();
        }
        else if (App.needsInit)
        {
            new DataStoreInitTask().execute(null, null);
            // Cleared as soon as the task is launched, so activities created afterwards do not
            // start a second init.
            App.needsInit = false;
        }
        else if (App.isDueForUpdateCheck())
        {
            startService(new Intent(this, DataUpdateService.class));
        }

        if (!CloudMessagingService.deviceIsRegistered())
        {
            //Attempt to re-register
            CloudMessagingService.registerDevice();
        }
    }

    @Override
    protected void onStart()
    {
        App.logLifecycle(getClass().getSimpleName(), "onStart", null);
        super.onStart();
    }

    @Override
    protected void onResume()
    {
        App.logLifecycle(getClass().getSimpleName(), "onResume", null);
        ((App)getApplication()).registerActivity(this);
        super.onResume();
        isActive = true;
        // The stub exists only while an expansion download started by this instance is pending.
        // Connecting routes progress callbacks to this activity.
        if (downloadClientStub != null)
            downloadClientStub.connect(this);
    }

    @Override
    protected void onPause()
    {
        App.logLifecycle(getClass().getSimpleName(), "onPause", null);
        ((App)getApplication()).unregisterActivity(this);
        super.onPause();
        // Leaving the screen drops the update dialog and forgets a manual update, so no result
        // toast appears later. UpdateReceiver only dismisses a dialog that still exists.
        if (updateDialog != null)
        {
            updateDialog.dismiss();
            updateDialog = null;
            manualUpdateRunning = false;
        }
        isActive = false;
    }

    @Override
    protected void onStop()
    {
        App.logLifecycle(getClass().getSimpleName(), "onStop", null);
        super.onStop();
        if (downloadClientStub != null)
            downloadClientStub.disconnect(this);
    }

    @Override
    protected void onRestart()
    {
        App.logLifecycle(getClass().getSimpleName(), "onRestart", null);
        super.onRestart();
    }

    @Override
    protected void onDestroy()
    {
        App.logLifecycle(getClass().getSimpleName(), "onDestroy", null);
        super.onDestroy();
        if (updateReceiver != null)
            LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        App.logLifecycle(getClass().getSimpleName(), "onSaveInstanceState", null);
        //WORKAROUND for bug 19917
        String bug19917Key = "WORKAROUND_FOR_BUG_19917_KEY";
        outState.putString(bug19917Key, "WORKAROUND_FOR_BUG_19917_VALUE");
        //WORKAROUND for bug 19917 end
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.app, menu);

        //Remove this menu item if we're already in the home activity
        if (getClass() == HomeActivity.class)
            menu.removeItem(R.id.menu_home);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle menu clicks
        switch (item.getItemId())
        {
            case android.R.id.home:
                //If the subclass doesn't explicitly handle the Up button, go to the Home screen
                if (onActionBarUpButtonPressed())
                    return true;
                //and intentionally fall to case menu_home...

            case R.id.menu_home:
                // CLEAR_TOP with SINGLE_TOP brings back an existing HomeActivity in this task and
                // delivers the intent to its onNewIntent, instead of stacking a new copy.
                Intent intent = new Intent(this, HomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_RESOLVE_LOCATION_ERROR) {
            if (resultCode == RESULT_OK)
            {
                //If the user has successfully resolved a problem blocking the location services,
                //attempt to reconnect to them.
                Log.i("AppActivity", "Received successful result from location error resolution");
                LocationManager.get().reconnectServices();
            }
        }
    }

    /**
     * Called once the APK expansion downloader service has been connected.
     */
    @Override
    public void onServiceConnected(Messenger m)
    {
        // Registering our messenger with the service proxy makes progress and state callbacks
        // arrive on this client. The cellular flag lets the download proceed without Wi-Fi.
        IDownloaderService remoteService = DownloaderServiceMarshaller.CreateProxy(m);
        remoteService.onClientUpdated(downloadClientStub.getMessenger());
        remoteService.setDownloadFlags(IDownloaderService.FLAGS_DOWNLOAD_OVER_CELLULAR);
    }

    /**
     * Called when the APK expansion downloader service has changed state.
     */
    @Override
    public void onDownloadStateChanged(int newState)
    {
        String stateString = getResources().getString(Helpers.getDownloaderStringResourceIDFromState(newState));
        Log.d(this.getClass().getSimpleName(), "Expansion file download state " + newState + ": " + stateString);
        // Completion is handled only while downloadDialog is set, i.e. for a download this
        // instance started. After cleanup, a repeated STATE_COMPLETED is ignored.
        if (newState == IDownloaderClient.STATE_COMPLETED && downloadDialog != null)
        {
            downloadDialog.dismiss();
            downloadDialog = null;
            downloadClientStub.disconnect(this);
            downloadClientStub = null;
            // Presence is checked again because the service reporting success does not guarantee
            // the expected files are on disk.
            if (App.expansionDownloadsRequired())
            {
                //The expected expansion files are still not present
                Log.e(this.getClass().getSimpleName(), "Downloader service has reported success, but the expected expansion files are not present...?");
                handleFatalError("This app cannot be used due to missing content. Try re-installing it.");
            }
            else
            {
                //The data store must be initialised now.
                new DataStoreInitTask().execute(null, null);
                // Cleared here for the same reason as in onCreate: init must start only once.
                App.needsInit = false;
            }
        }
        else if (newState == IDownloaderClient.STATE_FAILED_CANCELED ||
                 newState == IDownloaderClient.STATE_FAILED_FETCHING_URL ||
                 newState == IDownloaderClient.STATE_FAILED_SDCARD_FULL ||
                 newState == IDownloaderClient.STATE_FAILED_UNLICENSED ||
                 newState == IDownloaderClient.STATE_FAILED)
        {
            Log.e(this.getClass().getSimpleName(), "Expansion file download failed: " + stateString);
            downloadDialog.dismiss();
            // A full storage device gets its own message because reconnecting to the internet
            // would not help.
            if (newState == IDownloaderClient.STATE_FAILED_SDCARD_FULL)
            {
                handleFatalError("This app could not be fully installed because there is not enough space remaining on your storage device (SD card).");
            }
            else
            {
                handleFatalError("This app could not be fully installed because some content could not be downloaded. Make sure your device is connected to the internet and try again.");
            }
        }
    }

    /**
     * Called with information about the expansion file download progress.
     */
    @Override
    public void onDownloadProgress(DownloadProgressInfo progress)
    {
        // Scaled to the dialog's 0..1000 range. For example, 25,000,000 of 100,000,000 bytes gives
        // 0.25, shown as 250.
        double frac = (double)progress.mOverallProgress / progress.mOverallTotal;
        downloadDialog.setProgress((int)Math.round(frac * 1000)); //dialog is set to max 1000
    }

    /**
     * Checks that all required Expansion files are present, and if not then downloads them via
     * the Downloader Service.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void downloadExpansionFiles()
    {
        // Build an Intent to start this activity from the Notification
        Intent notifierIntent = new Intent(this, this.getClass());
        // NEW_TASK is needed because the notification launches this from outside any activity.
        // CLEAR_TOP returns to an existing instance rather than stacking another.
        notifierIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // FLAG_UPDATE_CURRENT keeps a single pending intent with request code 0 and refreshes its
        // extras on each call.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                notifierIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        try {
            // Start the download service (if required)
            int startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(this,
                    pendingIntent, ExpansionDownloaderService.class);

            // Any result other than NO_DOWNLOAD_REQUIRED means the service has been started, so a
            // client stub is needed to receive its callbacks.
            if (startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED)
            {
                //An APK expansion file is missing - initiate a download.
                downloadClientStub = DownloaderClientMarshaller.CreateStub(this, ExpansionDownloaderService.class);
                downloadDialog = new ProgressDialog(this);
                downloadDialog.setTitle("Download in progress");
                downloadDialog.setMessage("This app needs to download additional content from Google Play before it can be used. Please wait for the download to finish.");
                downloadDialog.setIndeterminate(false);
                downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                downloadDialog.setProgress(0);
                // A max of 1000 gives 0.1% steps and must match the scaling in onDownloadProgress.
                downloadDialog.setMax(1000);
                // setProgressNumberFormat exists only from Honeycomb. Passing null hides the
                // "n/1000" counter, which means nothing to the user.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    downloadDialog.setProgressNumberFormat(null);
                downloadDialog.show();
            }
            else if (App.expansionDownloadsRequired())
            {
                //No download is required according to the service, but the files are not present
                Log.e(this.getClass().getSimpleName(), "Downloader service reports no download required, but the expected expansion files are not present...?");
                handleFatalError("This app cannot be used due to missing content. Try re-installing it.");
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // On this exception nothing is shown and neither data store init nor an update check
            // runs.
            e.printStackTrace();
        }
    }

    /**
     * Called when the ActionBar's Up button is pressed. This method is intended to be overridden
     * by subclasses which are part of a linear sequence of activities.
     * @return true if the subclass has overridden the default Up button behaviour; false if
     *         navigation to the HomeActivity should occur.
     */
    protected boolean onActionBarUpButtonPressed()
    {
        return false;
    }

    protected void onDataSetWillUpdate() {}
    /**
     * The blocking spinner appears only while this activity is visible and no update dialog is
     * already up. It closes on a terminal update broadcast or in onPause.
     */
    protected void onDataSetUpdateIsTakingForever()
    {
        if (isActive() && updateDialog == null)
            updateDialog = ProgressDialog.show(this, null, "Loading the latest details...", true, false);
    }
    protected void onDataSetUpdated() {}
    protected void onDataSetUpdateChecked() {}
    protected void onDataSetUpdateFailed() {}

    /**
     * Starts a data update, showing a progress dialog until it has finished.
     */
    public void manualDataUpdate()
    {
        // Set even when a dialog is already showing from the taking-forever path, so the result
        // toast still appears. In that case the service is not started a second time.
        manualUpdateRunning = true;
        if (updateDialog == null)
        {
            updateDialog = ProgressDialog.show(this, null, "Downloading the latest details...", true, false);
            startService(new Intent(this, DataUpdateService.class));
        }
    }

    /**
     * Re-initialise HomeActivity as a result of in-app navigation.
     */
    public void goToHomeActivity()
    {
        // Unlike the menu_home path, there is no SINGLE_TOP flag. The extra lets HomeActivity tell
        // this navigation apart from a launcher start.
        Intent i = new Intent(this, HomeActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra(INTENT_EXTRA_INTERNAL_NAV, true);
        startActivity(i);
    }

    /**
     * Open the suggested URI in a new activity if possible; otherwise do the right thing in the
     * current activity.
     */
    public void launchUri(Uri uri)
    {
        //If we have an eligible app URI that we can handle directly in the current activity, use
        // it. Otherwise, either pass the URI to the appropriate app activity or (if it's an
        // external URI) let the OS handle passing it to the appropriate Intent handler.
        Intent launchIntent = new Intent(android.content.Intent.ACTION_VIEW, uri);
        // App URIs with a known handler class are routed to that activity. External URIs, and app
        // URIs without a handler, go through the system resolver.
        if (UriResolver.isAppUri(uri))
        {
            Class<?> handlerClass = UriResolver.getHandlerClassForUri(uri);
            if (handlerClass != null)
            {
                launchIntent.setClass(this, handlerClass);
                if (handlerClass == HomeActivity.class &&
                        this instanceof HomeActivity)
                {
                    //If we're already in HomeActivity, we don't need to reinitialise it; just
                    //pass the intent again for the new data to be picked up.
                    onNewIntent(launchIntent);
                    return;
                }
            }
        }
        try
        {
            startActivity(launchIntent);
        }
        catch (ActivityNotFoundException e)
        {
            //This occurs either if there's no app installed which can handle the URI, or if the
            //URI has no registered handler.
            Log.e(getClass().getSimpleName(), "Activity not found to handle " + uri.toString());
        }
    }

    /**
     * Logs the message and the optional exception, which may be null. It then shows a dialog whose
     * only button finishes this activity with RESULT_CANCELED.
     */
    public void handleFatalError(final String message, Exception e)
    {
        if (e != null)
        {
            Log.e(this.getClass().getSimpleName(), "Exception: " + e.toString());
            e.printStackTrace();
        }
        Log.e(this.getClass().getSimpleName(), message);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message).setNegativeButton("Exit", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public void handleFatalError(String message)
    {
        handleFatalError(message, null);
    }

    /**
     * Example: 16dp on a 320 dpi screen (density 2.0) gives 32 pixels.
     */
    public int dipsToPixels(float dips)
    {
        return Math.round(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dips, getResources().getDisplayMetrics()));
    }

    public int getScreenDensity()
    {
        return getResources().getDisplayMetrics().densityDpi;
    }

    public int getScreenLayoutSize()
    {
        //Returns something from Configuration.SCREENLAYOUT_SIZE_*
        int layoutMask = getResources().getConfiguration().screenLayout;
        // screenLayout also packs other bits, such as the long-screen flags. Masking leaves only
        // one of the SCREENLAYOUT_SIZE_* values.
        int sizeMask = layoutMask & Configuration.SCREENLAYOUT_SIZE_MASK;
        return sizeMask;
    }

    /**
     * Generate a formatted string from an HTML string, loading images from the app's assets.
     */
    public Spanned parseHtml(String html)
    {
        return Html.fromHtml(html, new HtmlImageGetter(), new TagHandler());
    }

    /**
     * Get a URL which can be used as a base for loading html page assets.
     */
    public String getHtmlAssetBaseURL()
    {
        // File.toURI adds a trailing slash when the path is an existing directory, which relative
        // links in the pages need.
        return DataStoreManager.getInstance().getAssetFile("html").toURI().toString();
    }

    public AssetDecoder getAssetDecoder()
    {
        // Created on first use and kept for the life of this activity.
        if (assetDecoder == null)
            assetDecoder = new AssetDecoder(this);
        return assetDecoder;
    }

    /**
     * The empty query exists only so that DataQueryTask opens the data store. A non-cancelable
     * spinner covers the wait, and any due update check starts only after it finishes.
     */
    private class DataStoreInitTask extends DataQueryTask<Void, Void, Void>
    {
        private ProgressDialog dialog;

        protected void onPreExecute()
        {
            dialog = ProgressDialog.show(AppActivity.this, null, "One moment...", true, false);
        }

        protected Void doQuery(DaoSession session, Void... params)
        {
            //This is just to initialise the data store.
            return null;
        }

        protected void onCancelled()
        {
            super.onCancelled();
            dialog.dismiss();
        }

        protected void onPostExecute(Void result)
        {
            dialog.dismiss();
            SurveyManager.getInstance().submitPendingSurveys();
            if (App.isDueForUpdateCheck())
            {
                startService(new Intent(AppActivity.this, DataUpdateService.class));
            }
        }
    }

    private class UpdateReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            // Only terminal actions close the update dialog. WILL_UPDATE and TAKING_FOREVER leave
            // it showing. A result toast is shown only when a manual update started the dialog.
            if (updateDialog != null &&
                    (action == DataUpdateService.ACTION_DATA_UPDATED ||
                     action == DataUpdateService.ACTION_DATA_UPDATE_CHECKED ||
                     action == DataUpdateService.ACTION_DATA_UPDATE_FAILED))
            {
                updateDialog.dismiss();
                updateDialog = null;

                if (manualUpdateRunning)
                {
                    // The message stays empty only if none of the three actions matched, which the
                    // enclosing check already rules out.
                    String message = "";
                    if (action == DataUpdateService.ACTION_DATA_UPDATED)
                        message = "The data has been updated successfully.";
                    else if (action == DataUpdateService.ACTION_DATA_UPDATE_CHECKED)
                        message = "The data is already up to date.";
                    else if (action == DataUpdateService.ACTION_DATA_UPDATE_FAILED)
                        message = "Unable to update the data.";
                    if (message.length() > 0)
                        Toast.makeText(App.getContext(), message, Toast.LENGTH_SHORT).show();
                    manualUpdateRunning = false;
                }
            }
            
            // Hooks run for every broadcast regardless of dialog state. They run after the dialog
            // handling above, so subclasses see updateDialog already cleared on terminal actions.
            if (action == DataUpdateService.ACTION_DATA_WILL_UPDATE)
            {
                AppActivity.this.onDataSetWillUpdate();
            }
            else if (action == DataUpdateService.ACTION_DATA_UPDATE_IS_TAKING_FOREVER)
            {
                AppActivity.this.onDataSetUpdateIsTakingForever();
            }
            else if (action == DataUpdateService.ACTION_DATA_UPDATED)
            {
                AppActivity.this.onDataSetUpdated();
            }
            else if (action == DataUpdateService.ACTION_DATA_UPDATE_CHECKED)
            {
                AppActivity.this.onDataSetUpdateChecked();
            }
            else if (action == DataUpdateService.ACTION_DATA_UPDATE_FAILED)
            {
                AppActivity.this.onDataSetUpdateFailed();
            }
        }
    }

    /**
     * Prefers the resolution intent, whose result comes back through onActivityResult. Otherwise
     * the error dialog is wrapped in a DialogFragment. If neither exists, nothing is shown.
     */
    public void handleLocationServiceFailure(LocationManager manager)
    {
        PendingIntent resolutionIntent = manager.getErrorResolutionIntent();
        if (resolutionIntent != null)
        {
            try
            {
                startIntentSenderForResult(resolutionIntent.getIntentSender(),
                        REQUEST_RESOLVE_LOCATION_ERROR,
                        null,
                        0,
                        0,
                        0);
            }
            catch (IntentSender.SendIntentException e)
            {
                Log.e("AppActivity", "Unable to send pending intent for error resolution", e);
            }
        }
        else
        {
            //No resolution intent - try to create an error dialog
            final Dialog dialog = manager.getErrorDialog(this, REQUEST_RESOLVE_LOCATION_ERROR);
            if (dialog != null)
            {
                DialogFragment df = new DialogFragment()
                {
                    @Override
                    public Dialog onCreateDialog(Bundle savedInstanceState) {
                        return dialog;
                    }
                };
                df.show(getSupportFragmentManager(), "errordialog");
            }
        }
    }
}
