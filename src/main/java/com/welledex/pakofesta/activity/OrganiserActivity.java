package com.welledex.pakofesta.activity;

import android.content.Intent;
import android.net.Uri;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;

import com.welledex.pakofesta.App;
import com.welledex.pakofesta.DataQueryTask;
import com.welledex.pakofesta.DataStoreManager;
import com.welledex.pakofesta.UriResolver;
import com.welledex.pakofesta.activity.generic.StandardContentActivity;
import com.welledex.pakofesta.dao.DaoSession;
import com.welledex.pakofesta.model.Attraction;
import com.welledex.pakofesta.model.ContentItem;
import com.welledex.pakofesta.model.Organiser;
import com.welledex.pakofesta.model.Session;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Displays details about an organiser
 */
public class OrganiserActivity extends StandardContentActivity<Organiser> {
    /** Debugging identifier */
    private static final String TAG = "OrganiserActivity";

    /** Used to temporarily store references to the latest description text view (if any) */
    private View descriptionView;
    /** Task for loading the organiser data */
    private LoadTask loadTask;

    @Override
    protected void loadData(Uri uri) {
        Long organiserId = UriResolver.getOrganiserIdFromUri(uri);
        if (organiserId == null) {
            Log.e(TAG, "Activity was launched with an invalid or inappropriate data URI: " + uri);
            finish();
        }
        else {
            loadTask = new LoadTask();
            loadTask.execute(organiserId);
        }
    }

    /**
     * Rebuilds the options group in this order: performances by start time, the description,
     * content items other than the primary image set, then attractions.
     */
    @Override
    protected void updateDisplay(Organiser organiser) {
        ContentItem primaryImageSet = organiser.getPrimaryImageSet();
        getOptionsGroup().removeAllViews();

        // Only update the title (and tracked screen name) when it differs from the current one
        CharSequence currentTitle = getSupportActionBar().getTitle();
        if (currentTitle == null || !currentTitle.equals(organiser.getName())) {
            getSupportActionBar().setTitle(organiser.getName());
            App.setTrackingScreenName(organiser.getName());
        }
        getTitleView().setText(organiser.getName());
        // A null return means there is no primary content to show, so the whole group is hidden.
        if (updatePrimaryContentFragment(primaryImageSet) == null) {
            getPrimaryContentGroup().setVisibility(View.GONE);
        }
        else {
            getPrimaryContentGroup().setVisibility(View.VISIBLE);
        }

        // This is a copy, so sorting and appending the parade leave the list returned by
        // getSessions untouched.
        List<Session> performances = new ArrayList<Session>(organiser.getSessions());
        Collections.sort(performances, new Comparator<Session>() {
            @Override
            public int compare(Session lhs, Session rhs) {
                return lhs.getStartDate().compareTo(rhs.getStartDate());
            }
        });
        // The parade is appended after the sort, so it always comes last whatever its start time.
        // It is skipped when no session with id 1 exists.
        if (organiser.isInParade()) {
            // The parade is stored as the session with id 1
            Session parade = DataStoreManager.getInstance().getDataAccessSession().getSessionDao().load(Session.PARADE_SESSION_ID);
            if (parade != null) {
                performances.add(parade);
            }
        }
        for (Session p : performances) {
            // The label is the venue name, when there is one, followed by the start time in 12-hour
            // form, e.g. a venue name then "7:30 PM".
            CharSequence dateStr = (p.getVenue() != null ? p.getVenue().getName() + " " : "") + DateFormat.format("h:mm AA", p.getStartCalendarDate());
            createPerformanceButton(getOptionsGroup(), p.toString(), dateStr.toString(), p);
        }

        // Show the main description
        if (descriptionView != null) {
            // removeAllViews above has already detached the old view. This drops the stale
            // reference so it never points at a detached view.
            getOptionsGroup().removeView(descriptionView);
            descriptionView = null;
        }
        String desc = organiser.getDescriptionHtml();
        if (desc != null && desc.length() > 0) {
            descriptionView = createDescriptionView(getOptionsGroup(), parseHtml(desc));
        }

        // List the content items
        List<ContentItem> items = organiser.getSortedContentItems();
        // Only the first button after the description gets the extra top margin. The flag is
        // shared with the attraction loop, so with no content items the first attraction gets the
        // margin.
        boolean firstButton = true;
        for (int i=0; i<items.size(); i++) {
            ContentItem item = items.get(i);
            // This is an identity comparison. The primary image set is already shown in the
            // primary content group.
            if (item == primaryImageSet) continue; // Skip this because we already displayed it
            View button = createContentItemButton(getOptionsGroup(), item.getName(), null, item);
            if (firstButton) {
                addTopMarginToView(button);
                firstButton = false;
            }
        }

        // List the attractions
        List<Attraction> attractions = organiser.getAttractions();
        // Sorts the organiser's attraction list in place, using Attraction's natural ordering.
        Collections.sort(attractions);
        for (Attraction a : attractions) {
            View button = createAttractionButton(getOptionsGroup(), a.getName(), a);
            if (firstButton) {
                addTopMarginToView(button);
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
        if (tag instanceof ContentItem) {
            ContentItem item = (ContentItem) tag;
            // A "url" item opens its content URI externally and is ignored when that URI is null.
            // Other items open by id.
            if (item.getType().equals(ContentItem.TYPE_URL)) { // External link that we should open in browser
                Uri uri = item.getContentUri();
                if (uri != null) launchUri(uri);
            }
            else {
                launchUri(UriResolver.getUriForContentItemWithId(item.getId()));
            }
        }
        else if (tag instanceof Session) { // This is a clickable performance button
            // Open the performance through the home activity
            Intent intent = new Intent(this, HomeActivity.class);
            // Performances are opened through HomeActivity with a session URI rather than
            // directly.
            intent.setData(UriResolver.getUriForSessionId(((Session)tag).getId()));
            startActivity(intent);
        }
        else if (tag instanceof Attraction) { // This is a clickable attraction button
            Intent intent = new Intent(this, AttractionActivity.class);
            intent.setData(UriResolver.getUriForAttractionId(((Attraction)tag).getId()));
            startActivity(intent);
        }
        else {
            super.handleButtonClickWithTag(tag);
        }
    }

    /** Runs a query to load an organiser from the data store */
    private class LoadTask extends DataQueryTask<Long, Void, Organiser> {
        @Override
        protected Organiser doQuery(DaoSession session, Long... params) {
            return session.getOrganiserDao().load(params[0]);
        }

        @Override
        protected void onPostExecute(Organiser result) {
            if (result == null) {
                Log.e(TAG, "Organiser not found.");
                finish();
            }
            else {
                setEntity(result);
            }
        }
    }
}
