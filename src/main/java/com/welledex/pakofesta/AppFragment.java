package com.welledex.pakofesta;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.welledex.pakofesta.service.DataUpdateService;

/**
 * Base fragment for use with AppActivity
 */
public class AppFragment extends Fragment
{
    /**
     * Base fragment hosted by AppActivity. It forwards terminal data update broadcasts to hook
     * methods and reports a tracking screen name while resumed.
     */
    private UpdateReceiver updateReceiver;
    private String trackingScreenName;

    public AppActivity getAppActivity()
    {
        // Returns null when the fragment is not attached or its host is not an AppActivity.
        if (getActivity() instanceof AppActivity)
            return (AppActivity)getActivity();
        else
            return null;
    }

    @Override
    public void onActivityCreated (Bundle savedInstanceState)
    {
        App.logLifecycle(getClass().getSimpleName(), "onActivityCreated", savedInstanceState);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        App.logLifecycle(getClass().getSimpleName(), "onCreate", savedInstanceState);
        super.onCreate(savedInstanceState);

        updateReceiver = new UpdateReceiver();
        IntentFilter intentTypes = new IntentFilter();
        intentTypes.addAction(DataUpdateService.ACTION_DATA_UPDATED);
        intentTypes.addAction(DataUpdateService.ACTION_DATA_UPDATE_CHECKED);
        intentTypes.addAction(DataUpdateService.ACTION_DATA_UPDATE_FAILED);
        // Registered on the application context from onCreate to onDestroy, so hooks can fire
        // while the fragment is stopped or has no view. Overrides should check state before
        // touching UI.
        LocalBroadcastManager.getInstance(App.getContext()).registerReceiver(updateReceiver, intentTypes);
    }

    @Override
    public void onViewCreated (View view, @Nullable Bundle savedInstanceState)
    {
        App.logLifecycle(getClass().getSimpleName(), "onViewCreated", savedInstanceState);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroy()
    {
        App.logLifecycle(getClass().getSimpleName(), "onDestroy", null);
        super.onDestroy();
        if (updateReceiver != null && getActivity() != null)
            LocalBroadcastManager.getInstance(App.getContext()).unregisterReceiver(updateReceiver);
    }

    @Override
    public void onAttach(Activity activity)
    {
        App.logLifecycle(getClass().getSimpleName(), "onAttach", null);
        super.onAttach(activity);
    }

    @Override
    public void onDetach()
    {
        App.logLifecycle(getClass().getSimpleName(), "onDetach", null);
        super.onDetach();
    }

    @Override
    public void onStart()
    {
        App.logLifecycle(getClass().getSimpleName(), "onStart", null);
        super.onStart();
    }

    @Override
    public void onStop()
    {
        App.logLifecycle(getClass().getSimpleName(), "onStop", null);
        super.onStop();
    }

    @Override
    public void onPause()
    {
        App.logLifecycle(getClass().getSimpleName(), "onPause", null);
        super.onPause();
        // Cleared only if this fragment reports a name, so fragments without one do not wipe
        // another screen's name.
        if (trackingScreenName != null && trackingScreenName.length() > 0)
            App.setTrackingScreenName(null);
    }

    @Override
    public void onResume()
    {
        App.logLifecycle(getClass().getSimpleName(), "onResume", null);
        super.onResume();
        //The tracking name defaults to the action bar title, stored here on first use.
        if (trackingScreenName == null)
            trackingScreenName = getActionBarTitle();
        // The stored name only decides whether anything is reported. The value reported is the
        // current action bar title.
        if (trackingScreenName != null && trackingScreenName.length() > 0)
            App.setTrackingScreenName(getActionBarTitle());
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        App.logLifecycle(getClass().getSimpleName(), "onSaveInstanceState", null);
        super.onSaveInstanceState(outState);
    }

    public void onDataSetUpdated() {}
    public void onDataSetUpdateChecked() {}
    public void onDataSetUpdateFailed() {}

    /**
     * Get the display string for the fragment's ActionBar section.
     */
    public String getActionBarTitle()
    {
        // The default null title means the fragment reports no tracking name unless one is set.
        return null;
    }

    /**
     * Get the tracking string to represent this fragment.
     * Note that the tracking screen name is only set while the fragment is in the foreground. As
     * soon as the fragment is no longer in the foreground, this value will no longer be reported.
     */
    public String getTrackingScreenName()
    {
        return trackingScreenName;
    }

    /**
     * Set the tracking string to represent this fragment.
     * Note that the tracking screen name is only set while the fragment is in the foreground. As
     * soon as the fragment is no longer in the foreground, this value will no longer be reported.
     */
    public void setTrackingScreenName(String trackingScreenName)
    {
        // An empty string set before the first onResume suppresses tracking. A null name is
        // replaced with the action bar title on the next resume.
        this.trackingScreenName = trackingScreenName;
    }

    private class UpdateReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if (action == DataUpdateService.ACTION_DATA_UPDATED)
            {
                AppFragment.this.onDataSetUpdated();
            }
            else if (action == DataUpdateService.ACTION_DATA_UPDATE_CHECKED)
            {
                AppFragment.this.onDataSetUpdateChecked();
            }
            else if (action == DataUpdateService.ACTION_DATA_UPDATE_FAILED)
            {
                AppFragment.this.onDataSetUpdateFailed();
            }
        }
    }
}
