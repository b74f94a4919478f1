/*
 * Shows one performance session. loadData reads a session id from the launch URI and starts a
 * background LoadTask, whose result goes to setEntity or, when missing, closes the activity.
 * updateDisplay rebuilds the options group from scratch: a non-clickable row with the times and
 * genre, an optional HTML description, and one button per artist in sorted order. Each artist
 * button carries its Artist as the view tag. handleButtonClickWithTag turns that tag into an
 * ArtistActivity launch, and any other tag goes to the base class.
 */
package com.welledex.pakofesta.activity;

import android.content.Intent;
import android.net.Uri;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welledex.pakofesta.App;
import com.welledex.pakofesta.DataQueryTask;
import com.welledex.pakofesta.R;
import com.welledex.pakofesta.UriResolver;
import com.welledex.pakofesta.activity.generic.StandardContentActivity;
import com.welledex.pakofesta.dao.DaoSession;
import com.welledex.pakofesta.model.Artist;
import com.welledex.pakofesta.model.ArtistSession;
import com.welledex.pakofesta.model.Image;
import com.welledex.pakofesta.model.Session;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Displays details about a performance (session)
 */
public class PerformanceActivity extends StandardContentActivity<Session> {
    /** Debugging identifier */
    private static final String TAG = "PerformanceActivity";

    /** Used to temporarily store references to the latest description text view (if any) */
    private View descriptionView;
    /** Task for loading the session data */
    private LoadTask loadTask;

    @Override
    protected void loadData(Uri uri) {
        // With no id in the URI there is nothing to load, so the activity logs the URI and
        // finishes.
        Long sessionId = UriResolver.getSessionIdFromUri(uri);
        if (sessionId == null) {
            Log.e(TAG, "Activity was launched with an invalid or inappropriate data URI: " + uri);
            finish();
        }
        else {
            loadTask = new LoadTask();
            loadTask.execute(sessionId);
        }
    }

    @Override
    protected void updateDisplay(Session session) {
        // The whole group is rebuilt on each call. This activity shows neither the primary content
        // group nor a separate title view.
        getOptionsGroup().removeAllViews();
        getPrimaryContentGroup().setVisibility(View.GONE);
        setHasTitle(false);

        final LayoutInflater inflater = getLayoutInflater();

        CharSequence currentTitle = getSupportActionBar().getTitle();
        // The session's toString serves as the title. It is compared with the current title first,
        // so tracking is recorded only when the title actually changes.
        if (currentTitle == null || !currentTitle.equals(session.toString())) {
            getSupportActionBar().setTitle(session.toString());
            App.setTrackingScreenName(session.toString());
        }

        // The start and end times in 12-hour form, joined by a dash, e.g. 7:30 PM - 9:00 PM.
        CharSequence dateStr = DateFormat.format("h:mm AA", session.getStartCalendarDate()) + " - " +
                DateFormat.format("h:mm AA", session.getEndCalendarDate());
        CharSequence genreText = null;
        // If the session has no genre, the button gets null as its second text.
        if (session.getGenre() != null) genreText = session.getGenre().getName();
        View button = createPerformanceButton(getOptionsGroup(), dateStr.toString(), genreText, session);
        // This row only shows the times, so clicks on it are switched off.
        button.setClickable(false);

        // Show the main description
        if (descriptionView != null) {
            // removeAllViews has already detached this view. Clearing the field keeps it from
            // pointing at a stale view.
            getOptionsGroup().removeView(descriptionView);
            descriptionView = null;
        }
        String desc = session.getDescriptionHtml();
        if (desc != null && desc.length() > 0) {
            descriptionView = createDescriptionView(getOptionsGroup(), parseHtml(desc));
        }

        // List the artists
        List<Artist> artists = new ArrayList<Artist>();
        // Artists are reached through the ArtistSession link rows and then sorted by the natural
        // order of Artist.
        for (ArtistSession ap : session.getArtistRefs())
            artists.add(ap.getArtist());
        Collections.sort(artists);
        Boolean firstButton = true;
        for (Artist a : artists) {
            // The button is inflated without attaching it to the group. It is added to the group
            // after its label, thumbnail and tag are set.
            View artistButton = inflater.inflate(R.layout.btn_artist, getOptionsGroup(), false);
            TextView buttonLabelView = (TextView) artistButton.findViewById(R.id.button_label);
            ImageView buttonThumbView = (ImageView) artistButton.findViewById(R.id.primary_thumb);
            buttonLabelView.setText(a.getName());
            Image artistImage = a.getPrimaryImage();
            // If the artist has no primary image, the thumbnail keeps whatever the layout gives
            // it.
            if (artistImage != null)
                buttonThumbView.setImageBitmap(getAssetDecoder().loadImageAssetBitmap(artistImage.getThumbnailFileName()));
            artistButton.setTag(a);
            artistButton.setOnClickListener(this);
            getOptionsGroup().addView(artistButton);
            // Only the first artist button gets a top margin, which separates the list from the
            // rows above it.
            if (firstButton) {
                addTopMarginToView(artistButton);
                firstButton = false;
            }
        }
    }

    @Override
    protected boolean onActionBarUpButtonPressed() {
        goToHomeActivity();
        return true;
    }

    @Override
    protected void handleButtonClickWithTag(Object tag) {
        // The tag's artist id is turned into a URI for ArtistActivity.
        if (tag instanceof Artist) { // This is a clickable artist button
            Intent intent = new Intent(this, ArtistActivity.class);
            intent.setData(UriResolver.getUriForArtistId(((Artist)tag).getId()));
            startActivity(intent);
        }
        else {
            super.handleButtonClickWithTag(tag);
        }
    }

    /** Runs a query to load a performance from the data store */
    private class LoadTask extends DataQueryTask<Long, Void, Session> {
        @Override
        protected Session doQuery(DaoSession session, Long... params) {
            // params[0] is the session id passed to execute in loadData.
            return session.getSessionDao().load(params[0]);
        }

        @Override
        protected void onPostExecute(Session result) {
            // A null result means no such session exists, so the activity closes.
            if (result == null) {
                Log.e(TAG, "Performance not found.");
                finish();
            }
            else {
                setEntity(result);
            }
        }
    }
}
