package com.welledex.pakofesta.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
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
import com.welledex.pakofesta.activity.AttractionActivity;
import com.welledex.pakofesta.dao.AttractionDao;
import com.welledex.pakofesta.dao.AttractionGroupingDao;
import com.welledex.pakofesta.dao.DaoSession;
import com.welledex.pakofesta.filter.AttractionFilter;
import com.welledex.pakofesta.model.Attraction;
import com.welledex.pakofesta.model.AttractionCategory;
import com.welledex.pakofesta.model.AttractionCategoryAssignment;
import com.welledex.pakofesta.model.AttractionGrouping;
import com.welledex.pakofesta.widget.adapter.AttractionListAdapter;
import com.welledex.pakofesta.widget.adapter.CategoryMultiSelectAdapter;

import de.greenrobot.dao.query.WhereCondition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Lists every listed attraction outside the 'Activities' grouping, filtered by grouping. The
 * active filter lives in UserStateManager. This fragment keeps a copy in the filter field and
 * refreshes it when the filter-changed broadcast arrives.
 */
public class AttractionListFragment extends AppFragment {

	private static final String TAG = AttractionListFragment.class.getSimpleName();

	private static final String MENU_ITEM_FILTER = "Filter";

	private static final String STATE_LIST_SCROLL_OFFSET = TAG + ".ListScrollOffset";
	private static final String STATE_LOAD_IN_PROGRESS = TAG + ".LoadInProgress";

	private ListView listView;
	private ProgressBar progressBar;
	private int savedScrollOffset;
	private AttractionListAdapter listAdapter;
	private ListLoadTask listLoadTask;

	protected List<Attraction> allAttractions;
	protected List<AttractionCategory> allCategories;
	protected List<AttractionGrouping> allGroupings;
	protected AttractionFilter filter;

	protected MenuItem filterButton;
	protected BroadcastReceiver filterChangedReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		filter = UserStateManager.getInstance().getAttractionListFilter();
		// The filter dialog only writes the new filter to UserStateManager, so the copy is re-read
		// here. allAttractions is null until the first load completes, so there is nothing to
		// re-filter before then.
		filterChangedReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				filter = UserStateManager.getInstance().getAttractionListFilter();
				if(allAttractions != null)
					sortAndFilter();
				updateActionBarState();
			}
		};
		IntentFilter intents = new IntentFilter();
		intents.addAction(UserStateManager.ACTION_ATTRACTION_LIST_FILTER_CHANGED);
		// Registered here and unregistered in onDestroy, so filter changes are tracked even while
		// the view is torn down.
		LocalBroadcastManager.getInstance(App.getContext()).registerReceiver(filterChangedReceiver, intents);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(filterChangedReceiver != null)
			LocalBroadcastManager.getInstance(App.getContext()).unregisterReceiver(filterChangedReceiver);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		//Inflate the view and get references to various widgets
		View view = inflater.inflate(R.layout.activity_attraction_list, container, false);
		listView = (ListView)view.findViewById(R.id.list_view);
		progressBar = (ProgressBar)view.findViewById(R.id.progress_bar);

		progressBar.setVisibility(View.INVISIBLE);

		//Handle item selection
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object item = listView.getItemAtPosition(position);
				if(item != null && item instanceof Attraction) {
					Intent intent = new Intent(getActivity(), AttractionActivity.class);
					intent.setData(UriResolver.getUriForAttractionId(((Attraction)item).getId()));
					startActivity(intent);
				}
			}
		});

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		//Handle saved state if applicable
		if(savedInstanceState != null) {
			savedScrollOffset = savedInstanceState.getInt(STATE_LIST_SCROLL_OFFSET);
			// Reload when no adapter exists, or when onSaveInstanceState cancelled a load that was
			// still running. An adapter that survived goes to the new list view.
			if(listAdapter == null || savedInstanceState.getBoolean(STATE_LOAD_IN_PROGRESS))
				reloadData();
			if(listAdapter != null)
				listView.setAdapter(listAdapter);
		}
		else {
			//Load data if not already loaded
			if(listAdapter == null)
				reloadData();
			else
				listView.setAdapter(listAdapter);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Saves the first visible item index, not a pixel offset. Only a non-zero index is stored,
		// and getInt returns 0 when the key is absent, so 0 means "top of list".
		if(listView != null && listView.getFirstVisiblePosition() > 0)
			outState.putInt(STATE_LIST_SCROLL_OFFSET, listView.getFirstVisiblePosition());
		// cancel(false) lets the query finish, but AsyncTask then skips onPostExecute. The flag
		// makes the restored fragment start a fresh load, and onResume starts one when the same
		// view returns.
		if(listLoadTask != null && listLoadTask.getStatus() == AsyncTask.Status.RUNNING) {
			listLoadTask.cancel(false);
			listLoadTask = null;
			outState.putBoolean(STATE_LOAD_IN_PROGRESS, true);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if(listLoadTask == null)
			reloadData();
	}

	@Override
	public void onDataSetUpdated() {
		super.onDataSetUpdated();
		// Reloads only after a previous load has finished. Nothing happens if no load has started
		// or one is still running.
		if(listLoadTask != null && listLoadTask.getStatus() == AsyncTask.Status.FINISHED)
			reloadData();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Menu items are matched by title in onOptionsItemSelected, so both places must use this
		// same constant.
		filterButton = menu.add(MENU_ITEM_FILTER);
		updateActionBarState();
		MenuItemCompat.setShowAsAction(filterButton, MenuItem.SHOW_AS_ACTION_IF_ROOM);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		if(item.getTitle().equals(MENU_ITEM_FILTER)) {
			showFilterDialog();
			handled = true;
		}
		if(!handled)
			return super.onOptionsItemSelected(item);
		return(handled);
	}

	@Override
	public String getActionBarTitle() {
		return "Stalls";
	}

	/**
	 * Reload all the attraction data, refreshing the view once it's fetched.
	 */
	protected void reloadData() {
		listLoadTask = new ListLoadTask();
		// The parameters are ignored by doQuery.
		listLoadTask.execute(new Void[] { null, null });
	}

	/**
	 * Do any post-processing of the raw attractions data that comes back from the database, then
	 * initialize and display the list adapter.
	 */
	protected void onDataLoaded(List<Attraction> data) {
		//Derive set of categories from the loaded data
		HashSet<AttractionCategory> categories = new HashSet<AttractionCategory>();
		for(Attraction attraction : data) {
			// The HashSet drops categories shared by several attractions. Sorting needs
			// AttractionCategory to be Comparable.
			for(AttractionCategoryAssignment catAssig : attraction.getCategoryRefs())
				categories.add(catAssig.getAttractionCategory());
		}
		List<AttractionCategory> orderedCategories = new ArrayList<AttractionCategory>(categories);
		Collections.sort(orderedCategories);

		//Derive set of groupings from the loaded data
		HashSet<AttractionGrouping> groupings = new HashSet<AttractionGrouping>();
		for(Attraction attraction : data) {
			// Attractions without a grouping add nothing, so they never appear as a choice in the
			// filter dialog.
			if(attraction.getGrouping() != null)
				groupings.add(attraction.getAttractionGrouping());
		}
		List<AttractionGrouping> orderedGroupings = new ArrayList<AttractionGrouping>(groupings);
		Collections.sort(orderedGroupings);

		allAttractions = data;
		allCategories = orderedCategories;
		allGroupings = orderedGroupings;
		// validateFilter clears the stored filter only in UserStateManager and leaves the field
		// untouched. This pass still uses the old field value, which the receiver replaces later.
		validateFilter();
		sortAndFilter();
	}

	/**
	 * Validate the current filter, since the data may have just been refreshed; a filter that
	 * allows none of the loaded groupings is cleared.
	 */
	protected void validateFilter() {
		if(filter != null) {
			// A filter that allows only groupings missing from the reloaded data would show an
			// empty list, so it is dropped. An empty allGroupings also clears any filter.
			if(filter.filterGroupings(allGroupings).size() == 0)
				UserStateManager.getInstance().setAttractionListFilter(null);
		}
	}

	/**
	 * Apply all filtering and sorting criteria to the set of attractions currently being
	 * displayed, then update the list adapter (creating a new one if necessary) to reflect the
	 * outcome.
	 */
	protected void sortAndFilter() {
		// The filter's result is ignored, so it must work on the list in place. Copying keeps
		// allAttractions whole for later filter changes.
		ArrayList<Attraction> data = new ArrayList<Attraction>(allAttractions);

		//Apply any active filter
		if(filter != null)
			filter.filter(data);

		// This local variable shadows the field. The first call creates and attaches the adapter;
		// later calls only swap its data.
		AttractionListAdapter listAdapter = getListAdapter();

		if(listAdapter == null) {
			//Init and show the list adapter
			listAdapter = new AttractionListAdapter(App.getContext(), data, new AssetDecoder(App.getContext()));
			listAdapter.setShowGroupings(true);
			setListAdapter(listAdapter);
		}
		else
			listAdapter.replaceArray(data);
	}

	/**
	 * Display a dialog where the user can select which groupings are shown.
	 */
	protected void showFilterDialog() {
		// allGroupings is null until the first load completes, so the filter button does nothing
		// before then.
		if(allGroupings != null) {
			final CategoryMultiSelectAdapter<AttractionGrouping> adapter =
					new CategoryMultiSelectAdapter<AttractionGrouping>(App.getContext(), allGroupings, new AssetDecoder(App.getContext()));
			CategoryFilterFragment<AttractionGrouping> dialog = new CategoryFilterFragment<AttractionGrouping>();

			//Set the initially selected list items based on the currently active filter
			if(filter == null)
				adapter.selectAllObjects();
			else
				adapter.setSelectedObjects(filter.filterGroupings(allGroupings));

			//Init the dialog with options selection list
			dialog.setListAdapter(adapter);
			dialog.setItemSelectionListener(new CategoryFilterFragment.ItemSelectionListener<AttractionGrouping>() {
				@Override
				public boolean onFilterItemSelected(CategoryFilterFragment<AttractionGrouping> dialog, AttractionGrouping item) {
					return true;
				}

				@Override
				public boolean onFilterItemDeselected(CategoryFilterFragment<AttractionGrouping> dialog, AttractionGrouping item) {
					// Refuses to deselect the last selected grouping, so at least one always stays
					// selected. With one selected, size 1 > 1 is false and the click is ignored.
					return(dialog.getListAdapter().getSelectedObjects().size() > 1);
				}
			});

			//Process the user's selections and update the filter accordingly
			dialog.setOnDialogDismissListener(new CategoryFilterFragment.OnDialogDismissListener() {
				@Override
				public void onDialogDismiss(DialogFragment dialog) {
					Set<AttractionGrouping> selectedGroupings = adapter.getSelectedObjects();
					AttractionFilter newFilter = null;

					//If any groupings are excluded by the selection, create a new filter
					if(selectedGroupings.size() < allGroupings.size()) {
						newFilter = new AttractionFilter();
						newFilter.setAllowedGroupings(selectedGroupings);
					}

					//Update the filter
					UserStateManager.getInstance().setAttractionListFilter(newFilter);
				}
			});
			dialog.show(getFragmentManager(), "FilterDialog");
		}
	}

	protected AttractionListAdapter getListAdapter() {
		return listAdapter;
	}

	protected void setListAdapter(AttractionListAdapter adapter) {
		listAdapter = adapter;
		listView.setAdapter(listAdapter);
		// Restores the saved first visible position once an adapter is attached.
		if(savedScrollOffset > 0)
			listView.setSelection(savedScrollOffset);
	}

	/**
	 * Update the state of the filter button in the action bar to indicate whether list filtering
	 * is currently enabled.
	 */
	protected void updateActionBarState() {
		if(filterButton != null) {
			if(UserStateManager.getInstance().getAttractionListFilter() == null)
				filterButton.setIcon(R.drawable.ic_action_eyeslash);
			else
				filterButton.setIcon(R.drawable.ic_action_eyeslash_selected);
		}
	}

	/**
	 * Where condition applied to all attraction queries; by default it excludes attractions in
	 * the 'Activities' grouping. Subclasses may override it.
	 */
	protected WhereCondition getBaseWhereCondition() {
		// Raw SQL with the table name and the grouping name hard-coded. IS NULL is needed because
		// NOT IN yields NULL for a NULL GroupingId, which would drop attractions that have no
		// grouping.
		return new WhereCondition.StringCondition(
				"(" + AttractionDao.Properties.GroupingId.columnName + " IS NULL OR " +
				AttractionDao.Properties.GroupingId.columnName + " NOT IN " +
				"(SELECT " + AttractionGroupingDao.Properties.Id.columnName + " FROM ATTRACTION_GROUPING" +
				" WHERE " + AttractionGroupingDao.Properties.Name.columnName + " = 'Activities'))"
		);
	}

	private class ListLoadTask extends DataQueryTask<Void, Void, List<Attraction>> {

		@Override
		protected void onPreExecute()  {
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected List<Attraction> doQuery(DaoSession session, Void... params) {
			// Unlisted attractions are excluded. The DisplayOrder ordering survives filtering
			// because sortAndFilter copies the list in order.
			return session.getAttractionDao().queryBuilder().where(AttractionDao.Properties.IsUnlisted.eq(false))
					.where(getBaseWhereCondition()).orderAsc(AttractionDao.Properties.DisplayOrder).list();
		}

		@Override
		protected void onPostExecute(List<Attraction> result)  {
			// Runs on the UI thread and is skipped when the task was cancelled.
			onDataLoaded(result);
			progressBar.setVisibility(View.INVISIBLE);
		}
	}
}
