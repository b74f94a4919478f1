/*
 * Shows one artist. loadData resolves an artist id from the launch URI and runs LoadTask off the
 * UI thread, and its onPostExecute passes the loaded Artist to setEntity. updateDisplay rebuilds
 * the title, a styled genre and category subtitle, the primary content, performance buttons sorted
 * by start time, the bio, and the secondary content buttons. handleButtonClickWithTag routes taps
 * by tag type: content items open a URI, and sessions open the home screen at that session. The
 * share menu item is configured both when the menu is created and when the entity is set, because
 * either can happen first.
 */
package com.welledex.pakofesta.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.ShareActionProvider;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.welledex.pakofesta.App;
import com.welledex.pakofesta.DataQueryTask;
import com.welledex.pakofesta.R;
import com.welledex.pakofesta.UriResolver;
import com.welledex.pakofesta.activity.generic.StandardContentActivity;
import com.welledex.pakofesta.dao.DaoSession;
import com.welledex.pakofesta.model.Artist;
import com.welledex.pakofesta.model.ArtistCategory;
import com.welledex.pakofesta.model.ArtistSession;
import com.welledex.pakofesta.model.ContentItem;
import com.welledex.pakofesta.model.Genre;
import com.welledex.pakofesta.model.Session;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ArtistActivity extends StandardContentActivity<Artist>
{
    private static final String TAG = "ArtistActivity";

    private View descriptionView;
    private MenuItem shareItem;

    /**
     * Holds the running load task; it is created anew on each loadData call.
     */
    private LoadTask loadTask;

    @Override
    protected void loadData(Uri dataUri)
    {
        // Null when the URI does not resolve to an artist id; the activity then closes without
        // loading anything.
        Long entityId = UriResolver.getArtistIdFromUri(dataUri);
        if (entityId == null)
        {
            Log.e(TAG, "Activity was launched with an invalid or inappropriate data URI: " + dataUri);
            finish();
        }
        else
        {
            loadTask = new LoadTask();
            loadTask.execute(entityId);
        }
    }

    @Override
    protected void updateDisplay(Artist artist)
    {
        boolean first;
        ContentItem primaryContent = artist.getPrimaryImageSet();

        // Clearing the options group first keeps repeated updates from duplicating the buttons.
        getOptionsGroup().removeAllViews();

        //Header text bar
        SpannableStringBuilder headerText = new SpannableStringBuilder();
        // The action bar title and tracking screen name change only when the name differs, so
        // repeated updates do not report the same screen again.
        CharSequence currentTitleText = getSupportActionBar().getTitle();
        if ((currentTitleText == null) || !currentTitleText.equals(artist.getName()))
        {
            getSupportActionBar().setTitle(artist.getName());
            App.setTrackingScreenName(artist.getName());
        }
        getTitleView().setText(artist.getName());

        // Subtitle text
        Genre genre = artist.getGenre();
        getSubtitleView().setText(null);
        if (genre != null)
        {
            String genreName = genre.getName();
            // The color span covers only the text just appended: for genre "Rock" it runs from 4 -
            // 4 = 0 to 4.
            headerText.append(genreName).setSpan(
                    new ForegroundColorSpan(genre.getTintColor()), headerText.length() - genreName.length(), headerText.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        List<ArtistCategory> categories = artist.getSortedCategories();
        if (categories.size() > 0)
        {
            // Category names are joined with ", ", for example "Headliner, Local".
            String catList = "";
            for (int i = 0; i < categories.size(); i++)
            {
                if (i > 0)
                {
                    catList += ", ";
                }
                catList += categories.get(i).getName();
            }
            if (headerText.length() > 0)
            {
                // Two spaces separate genre from categories. For "Rock" plus "Headliner, Local",
                // the italic span runs from 22 - 16 = 6 to 22.
                headerText.append("  ");
            }
            headerText.append(catList).setSpan(
                    new StyleSpan(Typeface.ITALIC), headerText.length() - catList.length(), headerText.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        getSubtitleView().setText(headerText);

        //Primary content item
        if (updatePrimaryContentFragment(primaryContent) == null)
        {
            getPrimaryContentGroup().setVisibility(View.GONE);
        }
        else
        {
            getPrimaryContentGroup().setVisibility(View.VISIBLE);
        }

        //Performances
        List<Session> sessions = new ArrayList<>();
        for (ArtistSession ap : artist.getSessionRefs())
        {
            sessions.add(ap.getSession());
        }
        // Sessions are ordered by ascending start date, whatever order the artist's session
        // references came in.
        Collections.sort(sessions, new Comparator<Session>()
        {
            @Override
            public int compare(Session lhs, Session rhs)
            {
                return lhs.getStartDate().compareTo(rhs.getStartDate());
            }
        });
        for (Session s : sessions)
        {
            CharSequence date = DateFormat.format("h:mm AA", s.getStartCalendarDate()) + " - " +
                    DateFormat.format("h:mm AA", s.getEndCalendarDate());
            // A session with no venue gets an empty venue label; the session itself is passed
            // along with the button for click handling.
            createPerformanceButton(getOptionsGroup(), s.getVenue() != null ? s.getVenue().getName() : "", date.toString(), s);
        }

        //Long description
        if (descriptionView != null)
        {
            getOptionsGroup().removeView(descriptionView);
            // Drops the reference to the earlier description view before a new one is built, so no
            // stale view is kept.
            descriptionView = null;
        }
        String description = artist.getBioHtml();
        if (description != null && description.length() > 0)
        {
            descriptionView = createDescriptionView(getOptionsGroup(), parseHtml(description));
        }

        //Secondary content items
        List<ContentItem> contentItems = artist.getSortedContentItems();
        String sharingUrl = artist.getSharingUrl();
        first = true;
        for (int i = 0; i < contentItems.size(); i++)
        {
            ContentItem ci = contentItems.get(i);
            // Skips the primary item, which is already shown above, and any URL item that points
            // at the artist's sharing URL, since that link is already in the share text.
            if ((ci != primaryContent) && (!ci.getType().equals(ContentItem.TYPE_URL) || !ci.getUrl().equals(sharingUrl)))
            {
                View contentView = createContentItemButton(getOptionsGroup(), ci.getName(), null, ci);
                // Only the first secondary button gets a top margin, which separates the group
                // from the views above it.
                if (first)
                {
                    addTopMarginToView(contentView);
                    first = false;
                }
            }
        }
    }

    @Override
    protected boolean onActionBarUpButtonPressed()
    {
        goToHomeActivity();
        return true;
    }

    @Override
    protected void handleButtonClickWithTag(Object btnTag)
    {
        if (btnTag instanceof ContentItem)
        {
            ContentItem item = (ContentItem)btnTag;
            // URL items open their own content URI and are ignored if it is null. Every other type
            // opens the app's internal URI for that item id.
            if (item.getType().equals(ContentItem.TYPE_URL))
            {
                Uri uri = item.getContentUri();
                if (uri != null)
                {
                    launchUri(uri);
                }
            }
            else
            {
                launchUri(UriResolver.getUriForContentItemWithId(item.getId()));
            }
        }
        else if (btnTag instanceof Session)
        {
            // A session opens HomeActivity with the session's URI as its data.
            Intent intent = new Intent(this, HomeActivity.class);
            intent.setData(UriResolver.getUriForSessionId(((Session)btnTag).getId()));
            startActivity(intent);
        }
        else
        {
            super.handleButtonClickWithTag(btnTag);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);

        getMenuInflater().inflate(R.menu.artist, menu);

        // The item is kept so configureShareAction can run again once the artist has loaded.
        shareItem = menu.findItem(R.id.menu_share);
        configureShareAction();

        return true;
    }

    @Override
    public void setEntity(Artist artist)
    {
        super.setEntity(artist);
        configureShareAction();
    }

    /**
     * Configures the Share action button to trigger sharing of the current artist.
     */
    private void configureShareAction()
    {
        // The menu has not been created yet; onCreateOptionsMenu will call this again later.
        if (shareItem == null)
        {
            return;
        }

        //Hide the button by default, until we know we have something intelligent to do when it's clicked
        shareItem.setVisible(false);
        shareItem.setEnabled(false);

        Intent shareIntent = getShareIntent();
        if (shareIntent != null)
        {
            // The button is shown only when both an artist and a ShareActionProvider are present;
            // otherwise it stays hidden and disabled.
            ShareActionProvider shareAction = (ShareActionProvider)MenuItemCompat.getActionProvider(shareItem);
            if (shareAction != null)
            {
                shareAction.setShareIntent(shareIntent);
                shareItem.setVisible(true);
                shareItem.setEnabled(true);
            }
        }
    }

    private Intent getShareIntent()
    {
        Artist artist = getEntity();
        if (artist == null)
        {
            return null;
        }
        // The share text is the name, followed by a space and the sharing URL when one exists;
        // without a URL, an artist named "Nova" shares just "Nova".
        String text = artist.getName();
        if (artist.getSharingUrl() != null)
        {
            text += " " + artist.getSharingUrl();
        }
        return new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
    }

    private class LoadTask extends DataQueryTask<Long, Void, Artist>
    {
        @Override
        protected Artist doQuery(DaoSession daoSession, Long... longs)
        {
            // Loads by primary key, using only the first id passed to execute.
            return daoSession.getArtistDao().load(longs[0]);
        }

        @Override
        protected void onPostExecute(Artist result)
        {
            // A missing artist is logged and the activity closes rather than showing an empty
            // screen.
            if (result == null)
            {
                Log.e(TAG, "Artist not found.");
                ArtistActivity.this.finish();
            }
            else
            {
                setEntity(result);
            }
        }
    }
}
