package com.welledex.pakofesta.activity;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welledex.pakofesta.AppActivity;
import com.welledex.pakofesta.DataQueryTask;
import com.welledex.pakofesta.R;
import com.welledex.pakofesta.dao.DaoSession;
import com.welledex.pakofesta.dao.SearchResultDao;
import com.welledex.pakofesta.model.SearchResult;
import com.welledex.pakofesta.widget.adapter.SearchResultAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The activity for search results*/
public class SearchActivity extends AppActivity {

  /** Title of the search menu item */
  private static final String MENU_ITEM_SEARCH = "Search";
  /** Task for loading the searchable items */
  private LoadTask loadTask;

  /** All of the searchable items */
  private List<SearchResult> baseList;

  /** The search term that the user typed */
  private String searchText;

  /** The pattern to search with */
  private Pattern pattern;

  /** The list view that we use to display the search results */
  private ListView listView;

  /** The adapter we use for the search results */
  private SearchResultAdapter listAdapter;

  /**
   * The latest filter run. A new search cancels it first, so an older run can never overwrite
   * newer results.
   */
  private SearchFilterTask filterTask;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    setContentView(R.layout.activity_searchable);
    listView = (ListView) findViewById(R.id.search_result_list);
    // The adapter starts with no results until the first filter run completes.
    listAdapter = new SearchResultAdapter(SearchActivity.this,null);
    listView.setAdapter(listAdapter);

    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SearchResult searchResult = (SearchResult) listView.getItemAtPosition(position);
        if (searchResult != null && searchResult.getSearchLinkUrl() != null){
          Uri uri = Uri.parse(searchResult.getSearchLinkUrl());
          launchUri(uri);
        }
      }
    });

    // Loading starts before the intent is handled. A query that arrives before the list is ready
    // is filtered later in onBaseListLoaded.
    loadBaseList();
    handleIntent(getIntent());
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    handleIntent(intent);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    super.onCreateOptionsMenu(menu);
    // Add a search view to the action bar
    SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
    SearchView searchView = new SearchView(this);
    searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
    searchView.setIconifiedByDefault(false);
    // Restores the current query in the search view. It is null before any search.
    searchView.setQuery(searchText, false);

    MenuItem item = menu.add(MENU_ITEM_SEARCH);
    item.setIcon(android.R.drawable.ic_menu_search);
    MenuItemCompat.setActionView(item, searchView);
    MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_ALWAYS);

    return true;
  }

  @Override
  protected boolean onActionBarUpButtonPressed() {
    goToHomeActivity();

    return true;
  }

  @Override
  protected void onDataSetUpdated() {
    super.onDataSetUpdated();

    // Rerun search
    if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.FINISHED) {
      loadBaseList();
    }
  }

  /** Handle a search query or a clicked search result */
  protected void handleIntent(Intent intent) {
    if (intent.getAction().equals(Intent.ACTION_SEARCH)) {
      searchText = intent.getStringExtra(SearchManager.QUERY);
      if (baseList != null && !baseList.isEmpty()) {
        filterResultsByPattern();
      }
    }
    else if (intent.getAction().equals(Intent.ACTION_VIEW)) {
      // A chosen result arrives as a view intent. Its URI is opened and this activity closes, so
      // Back does not return to the search.
      Uri uri = intent.getData();
      if (uri != null) {
        launchUri(uri);
        finish();
      }
    }
  }

  /** Load searchable items from the data store. */
  protected void loadBaseList() {
    loadTask = new LoadTask();
    loadTask.execute((Void) null, (Void) null);
  }

  /** Called once the searchable item list is loaded */
  protected void onBaseListLoaded(List<SearchResult> list) {
    baseList = list;
    Log.d(SearchActivity.class.toString(), "Base List: " + baseList.size());

    // Have to re-run filter now that the base list is loaded
    if (searchText != null && !searchText.equals("")) {
      filterResultsByPattern();
    }
  }

  /** Update results based on search pattern and base list */
  private void filterResultsByPattern() {
    // Quote makes the query literal, and matches() must cover the whole text. The query must start
    // at a word boundary: "rock" matches "Rockabilly night" and "The Rock" but not "Bedrock".
    // Group 1 holds the matched term.
    pattern = Pattern.compile(".*?(\\b"+ Pattern.quote(searchText) + ")" + ".*",
        Pattern.CASE_INSENSITIVE);
    if (filterTask != null) {
      // cancel(true) interrupts the run, and doInBackground also checks isCancelled for each item.
      filterTask.cancel(true);
      filterTask = null;
    }
    filterTask = new SearchFilterTask();
    filterTask.execute((Void) null, (Void) null);
  }

  /** Runs a query to load all the data to be searched */
  private class LoadTask extends DataQueryTask<Void, Void, List<SearchResult>> {

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected List<SearchResult> doQuery(DaoSession session, Void... params) {
      return session.getSearchResultDao().queryBuilder().where(
          SearchResultDao.Properties.SearchableText.isNotNull()).list();
    }

    @Override
    protected void onPostExecute(List<SearchResult> result) {
      onBaseListLoaded(result);
    }
  }

  /** Filters out all results that don't match our search pattern */
  private class SearchFilterTask extends AsyncTask<Void, Void, List<SearchResult>>{
    @Override
    protected void onPreExecute() {

    }

    @Override
    protected List<SearchResult> doInBackground(Void... params) {
      // For an empty query the result list stays empty and pattern is set to null.
      List<SearchResult> filteredResults = new ArrayList<SearchResult>();
            /* Don't search for empty strings */
      if (!searchText.equals("")) {

                /* Run big regex to find all matching items */
        for (SearchResult result : baseList) {
          if (isCancelled()) {
            // A cancelled run never reaches onPostExecute, so this empty list is never shown.
            return new ArrayList<SearchResult>();
          }

          Matcher matcher = pattern.matcher(result.getSearchableText());
          // Results without a link are dropped because clicking them would do nothing.
          if (matcher.matches() && result.getSearchLinkUrl() != null) {
            filteredResults.add(result);
          }

        }

      } else {
                /* No search value has been entered yet */
        pattern = null;
      }

      return filteredResults;
    }

    @Override
    protected void onProgressUpdate(Void... values) {

    }

    @Override
    protected void onPostExecute(List<SearchResult> result) {
      // The pattern is null for an empty query, so only a non-empty query gets the no-results row.
      listAdapter.setSearchResults(result,pattern);

    }
  }
}
