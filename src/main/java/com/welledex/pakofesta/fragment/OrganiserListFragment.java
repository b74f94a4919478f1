package com.welledex.pakofesta.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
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
import com.welledex.pakofesta.activity.OrganiserActivity;
import com.welledex.pakofesta.dao.DaoSession;
import com.welledex.pakofesta.dao.OrganiserGroupingDao;
import com.welledex.pakofesta.model.Organiser;
import com.welledex.pakofesta.model.OrganiserGrouping;
import com.welledex.pakofesta.widget.adapter.OrganiserListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Shows every listed organiser from all groupings in one flat list. Tapping an organiser opens its
 * page in OrganiserActivity.
 */
public class OrganiserListFragment extends AppFragment {
private final static String TAG = "OrganiserListFragment";

private static final String STATE_LIST_SCROLL_OFFSET = "OrganiserListFragment.ListScrollOffset";
private static final String STATE_LOAD_IN_PROGRESS = "OrganiserListFragment.LoadInProgress";

private ListView listView;
private OrganiserListAdapter listAdapter;
private ProgressBar progressBar;

/**
 * First visible list position, not a pixel offset. It is applied only when the adapter is first
 * created, so later reloads keep the current scroll.
 */
private int savedScrollOffset;
private ListLoadTask listLoadTask;

@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.activity_organiser_list, container, false);

    listView = (ListView)v.findViewById(R.id.list_view);
    progressBar = (ProgressBar)v.findViewById(R.id.progress_bar);
    progressBar.setVisibility(View.INVISIBLE);

    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Object o = listView.getItemAtPosition(position);
            // Rows that are not Organiser objects are ignored.
            if (o != null && o instanceof Organiser) {
                Intent intent = new Intent(getActivity(), OrganiserActivity.class);
                intent.setData(UriResolver.getUriForOrganiserId(((Organiser) o).getId()));
                startActivity(intent);
            }
        }
    });

    return v;
}

@Override
public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    if (savedInstanceState != null) {
        savedScrollOffset = savedInstanceState.getInt(STATE_LIST_SCROLL_OFFSET);

        //If there is no list adapter, or if we saved the state while an async load was in
        //progress, start loading data. An adapter that was kept goes to the new list view.
        if (listAdapter == null || savedInstanceState.getBoolean(STATE_LOAD_IN_PROGRESS))
            reloadData();
        if (listAdapter != null)
            listView.setAdapter(listAdapter);

    } else if (listAdapter == null) {
        reloadData();

    } else {
        //View was destroyed and recreated, but loaders and adapters were kept
        listView.setAdapter(listAdapter);
    }
}

@Override
public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    //Record the first visible position, and restore that once loading has completed.
    if (listView.getFirstVisiblePosition() > 0)
        outState.putInt(STATE_LIST_SCROLL_OFFSET, listView.getFirstVisiblePosition());

    //Record a flag if the list load was in progress, so we can resume it after
    //recreating the activity.
    if (listLoadTask != null && listLoadTask.getStatus() == AsyncTask.Status.RUNNING) {
        // cancel(false) lets the query finish but skips onPostExecute. The saved flag makes the
        // recreated fragment start a fresh load instead, and onResume starts one when the same
        // view returns.
        listLoadTask.cancel(false);
        listLoadTask = null;
        outState.putBoolean(STATE_LOAD_IN_PROGRESS, true);
    }
}

@Override
public void onResume() {
    super.onResume();
    if (listLoadTask == null)
        reloadData();
}

@Override
public void onDataSetUpdated() {
    super.onDataSetUpdated();

    // Reloads only after an earlier load has finished. A null task (no load yet) or a running load
    // triggers nothing here.
    if (listLoadTask != null && listLoadTask.getStatus() == AsyncTask.Status.FINISHED)
        reloadData();
}

@Override
public String getActionBarTitle() {
    return "Community Groups";
}

protected void reloadData() {
    listLoadTask = new ListLoadTask();
    // Builds a new task on every call because an AsyncTask can only be executed once.
    listLoadTask.execute(null, null);
}

protected void onDataLoaded(List<OrganiserGrouping> data) {
    ArrayList<Organiser> rows = new ArrayList<Organiser>();

    //Merge all groupings into a single list
    for (OrganiserGrouping organiserGrouping : data) {
        List<Organiser> organisers = organiserGrouping.getOrganisers();
        // Sorts the grouping's own list in place. Groupings arrive in name order, so rows end up
        // ordered by grouping, then by organiser order.
        Collections.sort(organisers);
        for (Organiser o : organisers) {
            // Unlisted organisers are never shown.
            if (!o.getIsUnlisted())
                rows.add(o);
        }
    }

    if (listAdapter == null) {
        listAdapter = new OrganiserListAdapter(App.getContext(), rows, new AssetDecoder(App.getContext()));
        listView.setAdapter(listAdapter);
        if (savedScrollOffset > 0)
            listView.setSelection(savedScrollOffset);

    } else {
        listAdapter.setOrganisers(rows);
        //Keep the current scroll offset
    }
}
//====================================================================================================
//INNER CLASSES
//====================================================================================================
private class ListLoadTask extends DataQueryTask<Void,Void,List<OrganiserGrouping>> {
    @Override
    protected void onPreExecute() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected List<OrganiserGrouping> doQuery(DaoSession dataAccessSession, Void... params) {
        return dataAccessSession.getOrganiserGroupingDao().queryBuilder()
                .orderAsc(OrganiserGroupingDao.Properties.Name).list();
    }

    @Override
    protected void onPostExecute(List<OrganiserGrouping> result) {
        onDataLoaded(result);
        progressBar.setVisibility(View.INVISIBLE);
    }
}
}
