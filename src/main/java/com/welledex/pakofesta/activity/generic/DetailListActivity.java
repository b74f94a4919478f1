package com.welledex.pakofesta.activity.generic;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.welledex.pakofesta.AppActivity;
import com.welledex.pakofesta.R;
import com.welledex.pakofesta.model.Model;

/**
 * Base class for activities that show detailed information (i.e. text/pictures) for a model object,
 * above a list of other related objects.  The model object can be thought of as a "parent"
 * entity, while the list is of "child" entities.  The list elements are often clickable and lead
 * to a more detailed screen about the element in question.
 */
public abstract class DetailListActivity<T extends Model> extends AppActivity implements AdapterView.OnItemClickListener {
    /**
     * Bundle key for the index of the first visible list row.
     */
    private static final String STATE_LIST_SCROLL_OFFSET = "ListScrollOffset";

    private T entity;
    private ListView listView;
    private ProgressBar progressBar;
    private ListAdapter listAdapter;
    /**
     * Row index to scroll to once the adapter arrives; 0 means no restore is pending.
     */
    private int savedScrollOffset;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("");

        setContentView(R.layout.activity_list);
        listView = (ListView) findViewById(R.id.list_view);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);

        listView.setOnItemClickListener(this);

        // The progress bar stays visible until setListAdapter hides it.
        progressBar.setVisibility(View.VISIBLE);

        //Try to restore the scroll offset in the list
        if(savedInstanceState != null) {
            // getInt returns 0 when the key is absent, which happens whenever the list was at the
            // top.
            savedScrollOffset = savedInstanceState.getInt(STATE_LIST_SCROLL_OFFSET);
            if(listAdapter == null) {
                // The adapter is not part of the saved state, so after a restore the data is
                // loaded again and the offset is applied when setListAdapter runs.
                loadData(getIntent().getData()); //Trigger a new data load
            }
        }
        else {
            if(listAdapter == null) {
                loadData(getIntent().getData()); //Immediately load the data requested
            }
            else {
                listView.setAdapter(listAdapter); //Re-use the loaded data
            }
        }
    }

    /**
     * By default this saves the scroll offset of the results.
     */
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Position 0 is never saved, because it matches the default that restore falls back to.
        if(listView != null && listView.getFirstVisiblePosition() > 0) {
            outState.putInt(STATE_LIST_SCROLL_OFFSET, listView.getFirstVisiblePosition());
        }
    }

    /**
     * The default behavior of this is to refresh the entity data and update the UI if possible.
     */
    protected void onDataSetUpdated() {
        // Before the first setEntity there is nothing to refresh, so only the superclass handler
        // runs.
        if(entity != null) {
            reloadData(getIntent().getData(), entity);
        }
        super.onDataSetUpdated();
    }

    /**
     * Subclasses must implement this to retrieve the underlying object(s) to be displayed.
     */
    protected abstract void loadData(Uri dataUri);

    /**
     * By default, this method assumes the item that was clicked is a URI to be launched.
     * Otherwise, nothing is done and no error is given, so special handling is needed
     * in some subclasses.
     * @param obj Usually a Uri object, but not necessarily
     */
    protected void handleItemClick(Object obj) {
        // Items that are not a Uri are dropped without error; subclasses whose adapters hold other
        // objects must override this.
        if(obj instanceof Uri) {
            launchUri((Uri) obj);
        }
    }

    /**
     * Subclasses must implement this to update the UI to show fresh entity data.  Note that this
     * is not how list data is passed to the screen.  That is done through setListAdapter.  This
     * is only for the "parent" entity that the list elements are children of.
     */
    protected abstract void updateDisplay(T entity);

    /**
     * Access the model object corresponding to the currently displayed content.
     */
    public final T getEntity() {
        return entity;
    }

    /**
     * Set the model object to be displayed.  This will update the display so that the entity's data
     * is rendered in it.
     */
    public final void setEntity(T entity) {
        // A null entity is stored but leaves the current display as it is.
        this.entity = entity;
        if(entity != null) {
            //Update the view with the loaded entity data
            updateDisplay(entity);
        }
    }

    protected ListView getListView() {
        return listView;
    }

    protected ProgressBar getProgressBar() {
        return progressBar;
    }

    protected ListAdapter getListAdapter() {
        return listAdapter;
    }

    /**
     * Once the list data is ready, call this to update the screen.
     */
    protected void setListAdapter(ListAdapter adapter) {
        // Kept so getListAdapter can return what is shown.
        listAdapter = adapter;
        listView.setAdapter(adapter);
        // INVISIBLE rather than GONE, so the bar keeps its layout space.
        progressBar.setVisibility(View.INVISIBLE);
        // Applies the offset read in onCreate once, for example jumping back to row 12 after
        // rotation; later adapters keep the user's scroll.
        if(savedScrollOffset > 0) {
            listView.setSelection(savedScrollOffset);
            savedScrollOffset = 0;
        }
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItemAtPosition is used rather than the adapter directly, so the position counts any
        // header rows the same way the click does.
        Object obj = listView.getItemAtPosition(position);
        // Rows with no item are ignored.
        if(obj != null) {
            handleItemClick(obj);
        }
    }

    /**
     * Refreshes the entity data and updates the UI (if possible).  If the refresh fails, the
     * activity is automatically closed.
     */
    protected void reloadData(Uri uri, T entity) {
        // Any exception from refresh or from redrawing closes the screen rather than leaving stale
        // data shown.
        try {
            entity.refresh();
            updateDisplay(entity);
        }
        catch(Exception ex) {
            finish();
        }
    }
}
