/*
 * Tests of the info list, info pages shown in a WebView, lists in rich text, search results and
 * search suggestions. rowTexts builds each row fresh from the adapter and reads its primary text.
 * search starts the search screen the way a search intent would, with the query in
 * SearchManager.QUERY. Suggestions are read through the content provider's search_suggest_query
 * path, and the links they give are opened in the search screen.
 */
package com.welledex.pakofesta;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.LeadingMarginSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welledex.pakofesta.activity.ArtistActivity;
import com.welledex.pakofesta.activity.HomeActivity;
import com.welledex.pakofesta.activity.InfoActivity;
import com.welledex.pakofesta.activity.SearchActivity;
import com.welledex.pakofesta.activity.SurveyActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class InfoSearchTest extends AppTestCase
{
    private static List<String> rowTexts(ListView list)
    {
        ListAdapter adapter = list.getAdapter();
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++)
            texts.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.primary_text)).getText().toString());
        return texts;
    }

    private static SearchActivity search(String query) throws Exception
    {
        // ACTION_SEARCH with the class set explicitly and the query as an extra.
        SearchActivity activity = launch(SearchActivity.class, new Intent(Intent.ACTION_SEARCH)
            .setClass(app(), SearchActivity.class).putExtra(SearchManager.QUERY, query));
        settle();
        return activity;
    }

    @Test
    public void infoListShowsListedPagesByDisplayOrderThenOpenSurveys() throws Exception
    {
        // Raising page 0's display order to 4 changes the order of the pages; the open survey is
        // still listed after every page.
        serveEditedDataset(data -> data.getJSONArray("infoPages").getJSONObject(0).put("displayOrder", 4));
        HomeActivity home = launch(HomeActivity.class, new Intent(app(), HomeActivity.class));
        home.launchUri(Uri.parse("app://section/info"));
        settle();

        ListView list = (ListView) home.findViewById(R.id.list_view);
        assertEquals(Arrays.asList("Festival Program", "Getting There", "Visitor Survey"), rowTexts(list));
        list.performItemClick(null, 2, 2);
        assertStarted(shadowOf(home).getNextStartedActivity(), SurveyActivity.class, "app://survey/1");
    }

    @Test
    public void infoPageShowsItsHtmlWithAssetsAndOpensAppLinks() throws Exception
    {
        InfoActivity page = launch(InfoActivity.class,
            new Intent(Intent.ACTION_VIEW, Uri.parse("app://info/1"), app(), InfoActivity.class));
        assertEquals("Getting There", page.getSupportActionBar().getTitle());
        WebView web = (WebView) page.findViewById(R.id.web_view);
        ShadowWebView.LoadDataWithBaseURL load = shadowOf(web).getLastLoadDataWithBaseURL();
        // The page's HTML refers to its image by a relative name.
        assertTrue(load.data.contains("<img src=\"festival-logo.png\""));
        // new File(URI) accepts only file: URIs, so this checks both that the base URL is a file
        // URL and that the asset exists at it.
        assertTrue(new File(new java.net.URI(load.baseUrl + "festival-logo.png")).isFile());

        // Returning true means the WebView does not load the app link itself; the screen starts
        // the linked info page instead.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "app://info/2"));
        InfoActivity linked = (InfoActivity) followStartedActivity(page);
        assertEquals("Festival Program", linked.getSupportActionBar().getTitle());
    }

    @Test
    public void richTextShowsListsAsNumberedAndBulletedIndentedLines() throws Exception
    {
        // The agreement mixes a paragraph, an ordered list of two items and a bullet list of one
        // item.
        serveEditedDataset(data -> data.getJSONArray("surveys").getJSONObject(0).put("agreementHtml",
            "<p>Your answers:</p><ol><li>stay anonymous</li><li>plan the next festival</li></ol><ul><li>Thanks</li></ul>"));
        SurveyActivity survey = launch(SurveyActivity.class,
            new Intent(Intent.ACTION_VIEW, Uri.parse("app://survey/1"), app(), SurveyActivity.class));
        survey.findViewById(R.id.middle_button).performClick();

        CharSequence text = ((TextView) survey.findViewById(R.id.agreement_text)).getText();
        // Ordered items get "1. " and "2. ", and bullet items get U+2022. The actual text is the
        // failure message so a mismatch shows what was produced.
        assertTrue(text.toString(), text.toString().contains("1. stay anonymous\n2. plan the next festival\n\u2022 Thanks"));
        Spanned spanned = (Spanned) text;
        // There is one leading-margin span per list item, which is 3 here; the paragraph gets
        // none.
        assertEquals(3, spanned.getSpans(0, spanned.length(), LeadingMarginSpan.class).length);
    }

    @Test
    public void searchListsWordPrefixMatchesWithIconAndHighlightAndOpensThem() throws Exception
    {
        // "papa" matches the start of the word "Papadakis".
        SearchActivity activity = search("papa");
        ListView list = (ListView) activity.findViewById(R.id.search_result_list);
        // The artist, a performance whose description names him, and his solo performance.
        assertEquals(Arrays.asList("Nikos Papadakis", "Brass and Lyra", "Nikos Papadakis"), rowTexts(list));

        View row = list.getChildAt(0);
        assertNotNull(((ImageView) row.findViewById(R.id.primary_thumb)).getDrawable());
        Spanned subtitle = (Spanned) ((TextView) row.findViewById(R.id.secondary_text)).getText();
        ForegroundColorSpan[] spans = subtitle.getSpans(0, subtitle.length(), ForegroundColorSpan.class);
        // Exactly one highlight span is on the subtitle, coloured 0xFFFF9000, an opaque ARGB
        // value.
        assertEquals(1, spans.length);
        assertEquals(0xFFFF9000, spans[0].getForegroundColor());
        // The highlighted range keeps the text's own capitals, "Papa", although the query was
        // lower case.
        assertEquals("Papa", subtitle.subSequence(subtitle.getSpanStart(spans[0]), subtitle.getSpanEnd(spans[0])).toString());

        list.performItemClick(row, 0, 0);
        assertStarted(shadowOf(activity).getNextStartedActivity(), ArtistActivity.class, "app://artist/2");
    }

    @Test
    public void firstSearchWithoutMatchesShowsNoResultsRow() throws Exception
    {
        // "apadak" lies inside a word only, so it matches nothing.
        ListView list = (ListView) search("apadak").findViewById(R.id.search_result_list);
        // With no results, the list holds one message row.
        assertEquals(Arrays.asList("Sorry, no results were found"), rowTexts(list));
        // The message row is disabled, so it cannot be clicked.
        assertFalse(list.getAdapter().isEnabled(0));
    }

    @Test
    public void suggestionsListNamesStartingWithTheTextAndOpenTheirScreen() throws Exception
    {
        // As in MapTest's openMap, the home screen starts first so its first data update fills the
        // store that the provider queries.
        launch(HomeActivity.class, new Intent(app(), HomeActivity.class));
        List<String> names = new ArrayList<String>();
        List<String> links = new ArrayList<String>();
        for (String typed : new String[] {"Ni", "Papa"})
        {
            // The typed text is the last path segment. Each matching row's display name and its
            // link are collected for both queries.
            Cursor c = app().getContentResolver().query(
                Uri.parse("content://com.welledex.pakofesta.provider/search_suggest_query/" + typed), null, null, null, null);
            while (c.moveToNext())
            {
                names.add(c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
                links.add(c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA)));
            }
        }
        // The artist and his solo performance; no name starts with "Papa".
        assertEquals(Arrays.asList("Nikos Papadakis", "Nikos Papadakis"), names);

        // The first suggestion's link is opened as a view intent on the search screen.
        Activity search = launch(SearchActivity.class,
            new Intent(Intent.ACTION_VIEW, Uri.parse(links.get(0)), app(), SearchActivity.class));
        // The search screen only forwards the link: it starts the artist screen and finishes
        // itself.
        assertTrue(search.isFinishing());
        assertStarted(shadowOf(search).getNextStartedActivity(), ArtistActivity.class, "app://artist/2");
    }
}
