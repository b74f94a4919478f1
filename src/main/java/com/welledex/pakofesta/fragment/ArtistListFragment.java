/*
 * Lists every artist not marked unlisted, in display order, and opens ArtistActivity for the
 * tapped row. A ListLoadTask queries the DAO session. onDataLoaded then gathers the sorted set of
 * categories in use and drops a persisted filter that matches none of them, and sortAndFilter
 * pushes the filtered rows into one long-lived adapter. The category filter lives in
 * UserStateManager and is edited through a CategoryFilterFragment opened from the action bar
 * button. The list position and an interrupted load are carried across recreation through the
 * saved state bundle.
 */
package com.welledex.pakofesta.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.MenuItemCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.welledex.pakofesta.App;
import com.welledex.pakofesta.AppFragment;
import com.welledex.pakofesta.AssetDecoder;
import com.welledex.pakofesta.DataQueryTask;
import com.welledex.pakofesta.R;
import com.welledex.pakofesta.UriResolver;
import com.welledex.pakofesta.UserStateManager;
import com.welledex.pakofesta.activity.ArtistActivity;
import com.welledex.pakofesta.dao.ArtistDao;
import com.welledex.pakofesta.dao.DaoSession;
import com.welledex.pakofesta.filter.ArtistFilter;
import com.welledex.pakofesta.model.Artist;
import com.welledex.pakofesta.model.ArtistCategory;
import com.welledex.pakofesta.model.ArtistCategoryAssignment;
import com.welledex.pakofesta.widget.adapter.ArtistListAdapter;
import com.welledex.pakofesta.widget.adapter.CategoryMultiSelectAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ArtistListFragment extends AppFragment implements CategoryFilterFragment.ItemSelectionListener<ArtistCategory>
{
    private static final String TAG = "ArtistListFragment";
    /**
     * Bundle key for the first visible list position, stored only when it is above 0.
     */
    private static final String STATE_LIST_SCROLL_OFFSET = "ArtistListFragment.ListScrollOffset";
    /**
     * Bundle key flagging that a running load was cancelled while state was being saved.
     */
    private static final String STATE_LOAD_IN_PROGRESS = "ArtistListFragment.LoadInProgress";
    /**
     * Title of the filter menu item; onOptionsItemSelected recognises the item by comparing titles
     * against it.
     */
    private static final String MENU_ITEM_FILTER = "Filter";
    
    /**
     * Full result of the last load, left unfiltered; null until the first load finishes.
     */
    protected List<Artist> allArtists;
    /**
     * Distinct categories of the loaded artists, sorted; the filter dialog needs this before it
     * can open.
     */
    protected List<ArtistCategory> allCategories;
    /**
     * Null means no filter, so every artist is shown.
     */
    protected ArtistFilter filter;
    protected MenuItem filterButton;
    
    /**
     * Current or last load. It is null before the first load and after onSaveInstanceState cancels
     * a running one, which makes onResume start a new load.
     */
    private ListLoadTask listLoadTask;
    private ProgressBar progressBar;
    private ListView listView;
    /**
     * Kept across view recreation while the fragment instance lives, and handed to the new
     * ListView instead of building another.
     */
    private ArtistListAdapter listAdapter;
    /**
     * Holds a first visible position, not a pixel offset; sortAndFilter scrolls to it when it
     * first builds the adapter.
     */
    private int savedScrollOffset;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        //Tell the system that we have a menu
        setHasOptionsMenu(true);
        
        //Load the persisted filter state
        filter = UserStateManager.getInstance().getArtistListFilter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.activity_artist_list, container, false);        
        listView = (ListView)v.findViewById(R.id.list_view);
        progressBar = (ProgressBar)v.findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.INVISIBLE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent,
                                    View view,
                                    int position,
                                    long id)
            {
                // Only Artist rows open the detail screen, and the artist id is passed as a URI
                // built by UriResolver.
                Object item = listView.getItemAtPosition(position);
                if(item != null && item instanceof Artist)
                {
                    Intent intent = new Intent(ArtistListFragment.this.getActivity(), ArtistActivity.class);
                    intent.setData(UriResolver.getUriForArtistId(((Artist)item).getId()));
                    ArtistListFragment.this.startActivity(intent);
                }
            }
        });
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        if(savedInstanceState != null)
        {
            // getInt returns 0 when the key is absent, which sortAndFilter treats as no scroll to
            // restore.
            savedScrollOffset = savedInstanceState.getInt(STATE_LIST_SCROLL_OFFSET);
            // Reloads when no adapter survived, or when a load was cut short by
            // onSaveInstanceState. An adapter that survived goes to the new list view.
            if(listAdapter == null || savedInstanceState.getBoolean(STATE_LOAD_IN_PROGRESS))
                reloadData();
            if(listAdapter != null)
                listView.setAdapter(listAdapter);
        }
        else
        {
            // On first creation the data is loaded; an adapter retained from an earlier view is
            // just reattached.
            if(listAdapter == null)
                reloadData();
            else
                listView.setAdapter(listAdapter);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Position 0 is not stored, since the missing key reads back as 0 anyway.
        if(listView != null && listView.getFirstVisiblePosition() > 0)
            outState.putInt(STATE_LIST_SCROLL_OFFSET, listView.getFirstVisiblePosition());
        // The running load is cancelled without interrupting, so its result is never delivered to
        // onPostExecute. The flag makes the recreated view start a new load, and onResume starts
        // one when the same view returns.
        if(listLoadTask != null && listLoadTask.getStatus() == AsyncTask.Status.RUNNING)
        {
            listLoadTask.cancel(false);
            listLoadTask = null;
            outState.putBoolean(STATE_LOAD_IN_PROGRESS, true);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Skipped when onViewCreated has already started a load, so opening the screen runs one
        // query, not two.
        if(listLoadTask == null)
            reloadData();
    }

    @Override
    public void onDataSetUpdated()
    {
        super.onDataSetUpdated();
        // Reloads only after the previous load has finished. A null task, left after a cancelled
        // save, is handled by onResume instead.
        if(listLoadTask != null && listLoadTask.getStatus() == AsyncTask.Status.FINISHED)
            reloadData();
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        // The item is created here, so filterButton stays null until the menu exists and
        // updateActionBarState does nothing before that.
        this.filterButton = menu.add(MENU_ITEM_FILTER);
        updateActionBarState();
        MenuItemCompat.setShowAsAction(filterButton, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The filter item is always reported as handled, even when the dialog cannot open yet
        // because categories are still loading.
        boolean result = true;
        if(item.getTitle().equals(MENU_ITEM_FILTER))
        {
            if(allCategories != null)
            {
                final AssetDecoder decoder = new AssetDecoder(App.getContext());
                final CategoryMultiSelectAdapter<ArtistCategory> adapter;
                adapter = new CategoryMultiSelectAdapter<ArtistCategory>(App.getContext(),
                                                                         allCategories,
                                                                         decoder);
                CategoryFilterFragment<ArtistCategory> filterDialog;
                filterDialog = new CategoryFilterFragment<ArtistCategory>();
                // The dialog starts with all categories checked when no filter is set, or else
                // with the ones the filter allows.
                if(filter == null)
                    adapter.selectAllObjects();
                else
                    adapter.setSelectedObjects(filter.filterCategories(allCategories));
                filterDialog.setListAdapter(adapter);
                filterDialog.setItemSelectionListener(this);
                filterDialog.setOnDialogDismissListener(new CategoryFilterFragment.OnDialogDismissListener()
                {
                    @Override
                    public void onDialogDismiss(DialogFragment dialog)
                    {
                        // A selection covering every category stores null instead of a filter: 4
                        // of 4 checked clears filtering, while 2 of 4 makes a filter for those 2.
                        // The store is written before updateActionBarState, which reads it.
                        Set<ArtistCategory> selectedItems = adapter.getSelectedObjects();
                        ArtistFilter newFilter = null;
                        if(selectedItems.size() < allCategories.size())
                        {
                            //Need to set a filter
                            newFilter = new ArtistFilter();
                            newFilter.setAllowedCategories(selectedItems);
                        }
                        UserStateManager.getInstance().setArtistListFilter(newFilter);
                        filter = newFilter;
                        if(allArtists != null)
                            sortAndFilter();
                        updateActionBarState();
                    }
                });
                filterDialog.show(getFragmentManager(), "FilterDialog");
            }
        }
        else
            result = super.onOptionsItemSelected(item);
        return result;
    }

    @Override
    public String getActionBarTitle()
    {
        return "Performers";
    }
    
    @Override
    public boolean onFilterItemSelected(CategoryFilterFragment<ArtistCategory> dialog, ArtistCategory item)
    {
        return true;
    }

    @Override
    public boolean onFilterItemDeselected(CategoryFilterFragment<ArtistCategory> dialog, ArtistCategory item)
    {
        // Keeps at least one category checked: with one selected the size is 1, so the uncheck is
        // refused.
        return (dialog.getListAdapter().getSelectedObjects().size() > 1);
    }
    
    protected void reloadData()
    {
        // A new task replaces the reference each time, so status checks elsewhere look at the
        // latest load.
        listLoadTask = new ListLoadTask();
        listLoadTask.execute(null, null);
    }
    
    protected void onDataLoaded(List<Artist> data)
    {
        // Only categories assigned to at least one loaded artist are offered. The set removes
        // duplicates, and the sort uses the natural order of ArtistCategory.
        HashSet<ArtistCategory> categorySet = new HashSet<ArtistCategory>();
        for(Artist artist : data)
        {
            for(ArtistCategoryAssignment categoryAssignment : artist.getCategoryRefs())
                categorySet.add(categoryAssignment.getArtistCategory());
        }
        List<ArtistCategory> orderedCategories = new ArrayList<ArtistCategory>(categorySet);
        Collections.sort(orderedCategories);
        allArtists = data;
        allCategories = orderedCategories;

        // A persisted filter that allows none of the present categories is cleared both in the
        // store and in the field.
        if(filter != null && filter.filterCategories(allCategories).size() == 0)
        {
            UserStateManager.getInstance().setArtistListFilter(null);
            filter = null;
            updateActionBarState();
            //TODO: notify the user that the filter has been removed?
        }

        sortAndFilter();
    }
    
    protected void sortAndFilter()
    {        
        // Filtering works on a copy, so allArtists stays complete for the next filter change.
        // Requires allArtists and listView to be set.
        ArrayList<Artist> displayArtists = new ArrayList<Artist>(allArtists);
        if(filter != null)
            filter.filter(displayArtists);
        if(listAdapter == null)
        {
            AssetDecoder decoder = new AssetDecoder(App.getContext());
            listAdapter = new ArtistListAdapter(App.getContext(), displayArtists, decoder);
            listView.setAdapter(listAdapter);
            // The saved position is applied only when the adapter is first built; later data
            // changes keep the current scroll.
            if(savedScrollOffset > 0)
                listView.setSelection(savedScrollOffset);
        }
        else
            listAdapter.setArtists(displayArtists);
    }
    
    protected void updateActionBarState()
    {
        if(filterButton != null)
        {
            if(UserStateManager.getInstance().getArtistListFilter() == null)
                filterButton.setIcon(R.drawable.ic_action_eyeslash);
            else
                filterButton.setIcon(R.drawable.ic_action_eyeslash_selected);
        }
    }
    
    private class ListLoadTask extends DataQueryTask<Void, Void, List<Artist>>
    {
        @Override
        protected void onPreExecute()
        {
            // The bar is shown for each load and hidden again in onPostExecute; it starts hidden
            // in onCreateView.
            progressBar.setVisibility(View.VISIBLE);
        }
        
        @Override
        protected List<Artist> doQuery(DaoSession session, Void... params)
        {
            // Unlisted artists are excluded here, so they never reach the list or the category
            // set.
            return session.getArtistDao().queryBuilder()
                                         .where(ArtistDao.Properties.IsUnlisted.eq(false))
                                         .orderAsc(ArtistDao.Properties.DisplayOrder)
                                         .list();
        }

        @Override
        protected void onPostExecute(List<Artist> result)
        {
            // AsyncTask delivers onPostExecute on the main thread, so onDataLoaded can touch the
            // list view directly.
            onDataLoaded(result);
            progressBar.setVisibility(View.INVISIBLE);
        }
    }
}
