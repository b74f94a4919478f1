/*
 * Shows one Info Page as an HTML document. loadData reads the page id from the launch URI and
 * starts a LoadTask. That task loads the page through the DAO session and passes it to setEntity,
 * or closes the screen if the page is missing. updateDisplay sets the title and fills the web
 * view.
 */
package com.welledex.pakofesta.activity;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.welledex.pakofesta.App;
import com.welledex.pakofesta.DataQueryTask;
import com.welledex.pakofesta.UriResolver;
import com.welledex.pakofesta.activity.generic.HtmlContentActivity;
import com.welledex.pakofesta.dao.DaoSession;
import com.welledex.pakofesta.model.InfoPage;

/**
 * Content screen that displays an Info Page in HTML format.
 */
public class InfoActivity extends HtmlContentActivity<InfoPage> {
    private static final String TAG = "InfoActivity";

    private Long infoPageId;
    /**
     * Kept so that onSaveInstanceState can cancel a load that is still running.
     */
    private LoadTask loadTask;
    
    @Override
    protected void loadData(Uri uri) {
        // Load the user's chosen Info Page
        infoPageId = UriResolver.getInfoIdFromUri(uri);
        // A URI without an Info Page id leaves nothing to load, so the error is logged and the
        // screen closes.
        if (infoPageId == null) {
            Log.e(TAG, "Activity was launched with an invalid or inappropriate data URI: " + uri);
            finish();
        }
        else {
            loadTask = new LoadTask();
            loadTask.execute(infoPageId);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Bypass any obsolete data updates
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING)
            loadTask.cancel(false);
        // A task cancelled just above with cancel(false) still finishes its query, but AsyncTask
        // then calls onCancelled instead of onPostExecute, so a late result never reaches
        // setEntity after state is saved.
        loadTask = null;
    }

    @Override
    protected void updateDisplay(InfoPage entity) {
        CharSequence currentTitle = getSupportActionBar().getTitle();
        // The title and tracking screen name change only when the name differs, so redrawing the
        // same page does not report the screen again.
        if (currentTitle == null || !currentTitle.equals(entity.getName())) {
            getSupportActionBar().setTitle(entity.getName());
            App.setTrackingScreenName(entity.getName());
        }
        // Relative references in the page's HTML resolve against the HTML asset base URL.
        getWebView().loadDataWithBaseURL(getHtmlAssetBaseURL(), entity.getContentHtmlDocument(), "text/html", "UTF-8", null);
    }

    @Override
    protected boolean onActionBarUpButtonPressed() {
        //This activity isn't in the fragment back stack, so navigating back through the hierarchy is different than
        //using the Back button
        goToHomeActivity();
        return true;
    }

    private class LoadTask extends DataQueryTask<Long, Void, InfoPage> {
        @Override
        protected InfoPage doQuery(DaoSession daoSession, Long... params) {
            return daoSession.getInfoPageDao().load(params[0]);
        }

        @Override
        protected void onPostExecute(InfoPage infoPage) {
            if (infoPage == null) { // (Isn't supposed to happen)
                Log.e(TAG, "Info page not found.");
                finish();
            }
            else
                setEntity(infoPage);
        }
    }
}
