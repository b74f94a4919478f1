/*
 * Shows the attractions whose grouping is named Activities. It reuses the list machinery of
 * AttractionListFragment and fills in its hooks for the base query, filter checking, list display
 * and the category filter dialog. The chosen filter is kept in UserStateManager: onCreate loads
 * it, and setFilter writes it back and then redraws the list and the filter icon. A null filter
 * means every category is shown.
 */
package com.welledex.pakofesta.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.welledex.pakofesta.App;
import com.welledex.pakofesta.AssetDecoder;
import com.welledex.pakofesta.R;
import com.welledex.pakofesta.UserStateManager;
import com.welledex.pakofesta.dao.AttractionDao;
import com.welledex.pakofesta.dao.AttractionGroupingDao;
import com.welledex.pakofesta.filter.AttractionFilter;
import com.welledex.pakofesta.model.Attraction;
import com.welledex.pakofesta.model.AttractionCategory;
import com.welledex.pakofesta.widget.adapter.AttractionListAdapter;
import com.welledex.pakofesta.widget.adapter.CategoryMultiSelectAdapter;

import de.greenrobot.dao.query.WhereCondition;

import java.util.ArrayList;
import java.util.Set;

public class ActivityAttractionListFragment extends AttractionListFragment
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        //Tell the system that we have a menu
        setHasOptionsMenu(true);
        
        //Load the persisted filter state
        filter = UserStateManager.getInstance().getActivityAttractionListFilter();
    }

    @Override
    public String getActionBarTitle()
    {
        return "Activities";
    }
    
    @Override
    protected WhereCondition getBaseWhereCondition()
    {
        // Raw SQL subquery that keeps rows whose grouping id matches an ATTRACTION_GROUPING row
        // named 'Activities'. Column names come from the DAO property metadata, but the table name
        // is written out literally.
        return new WhereCondition.StringCondition(AttractionDao.Properties.GroupingId.columnName +
                                                  " IN (SELECT " + AttractionGroupingDao.Properties.Id.columnName + 
                                                  " FROM ATTRACTION_GROUPING WHERE " + AttractionGroupingDao.Properties.Name.columnName +
                                                  " = 'Activities')");
    }
    
    @Override
    protected void validateFilter()
    {
        // Drops a saved filter once filterCategories yields nothing from the loaded categories.
        // setFilter also clears the persisted copy and refreshes the list.
        if(filter != null && filter.filterCategories(allCategories).size() == 0)
            setFilter(null);
    }

    @Override
    protected void sortAndFilter()
    {
        // The filter works on a copy, so allAttractions keeps the full set and a later filter
        // change can start again from it. Rows keep the order of allAttractions.
        ArrayList<Attraction> filteredAttractions = new ArrayList<Attraction>(allAttractions);
        if(filter != null)
            filter.filter(filteredAttractions);
        AttractionListAdapter adapter = getListAdapter();
        // The first call builds the adapter. Later calls keep it and swap in the new rows, and
        // they clear the category display filter when no filter is set.
        if(adapter == null)
        {
            AssetDecoder decoder = new AssetDecoder(App.getContext());
            adapter = new AttractionListAdapter(App.getContext(), filteredAttractions, decoder);
            if(filter != null)
                adapter.setCategoryDisplayFilter(filter.filterCategories(allCategories));
            setListAdapter(adapter);
        }
        else
        {
            if(filter != null)
                adapter.setCategoryDisplayFilter(filter.filterCategories(allCategories));
            else
                adapter.clearCategoryDisplayFilter();
            adapter.replaceArray(filteredAttractions);
        }
    }

    @Override
    protected void showFilterDialog()
    {
        // Does nothing until categories are loaded, because the dialog is built from
        // allCategories.
        if(allCategories != null)
        {
            final AssetDecoder decoder = new AssetDecoder(App.getContext());
            final CategoryMultiSelectAdapter<AttractionCategory> adapter;
            adapter = new CategoryMultiSelectAdapter<AttractionCategory>(App.getContext(),
                                                                         allCategories,
                                                                         decoder);
            CategoryFilterFragment<AttractionCategory> filterDialog;
            filterDialog = new CategoryFilterFragment<AttractionCategory>();
            // With no filter every category starts checked; otherwise only the categories the
            // filter allows start checked.
            if(filter == null)
                adapter.selectAllObjects();
            else
                adapter.setSelectedObjects(filter.filterCategories(allCategories));
            filterDialog.setListAdapter(adapter);
            filterDialog.setItemSelectionListener(new CategoryFilterFragment.ItemSelectionListener<AttractionCategory>()
            {
                @Override
                public boolean onFilterItemSelected(CategoryFilterFragment<AttractionCategory> dialog, AttractionCategory item)
                {
                    return true;
                }

                @Override
                public boolean onFilterItemDeselected(CategoryFilterFragment<AttractionCategory> dialog, AttractionCategory item)
                {
                    // Refuses to uncheck the last checked category: with one left selected the
                    // size is 1, so the deselect is rejected and the filter can never hide every
                    // category.
                    return (dialog.getListAdapter().getSelectedObjects().size() > 1);
                }
            });
            filterDialog.setOnDialogDismissListener(new CategoryFilterFragment.OnDialogDismissListener()
            {
                @Override
                public void onDialogDismiss(DialogFragment dialog)
                {
                    Set<AttractionCategory> selectedItems = adapter.getSelectedObjects();
                    AttractionFilter newFilter = null;
                    // Checking every category stores null instead of a filter. With 5 categories
                    // and all 5 checked no filter is made, while 3 of 5 checked gives a filter
                    // allowing those 3.
                    if(selectedItems.size() < allCategories.size())
                    {
                        //Need to set a filter
                        newFilter = new AttractionFilter();
                        newFilter.setAllowedCategories(selectedItems);
                    }
                    setFilter(newFilter);
                }
            });
            filterDialog.show(getFragmentManager(), "FilterDialog");
        }
    }
    
    @Override
    protected void updateActionBarState()
    {
        if(filterButton != null)
        {
            // Reads the persisted filter rather than the field. setFilter writes the store before
            // calling this, so both agree.
            if(UserStateManager.getInstance().getActivityAttractionListFilter() == null)
                filterButton.setIcon(R.drawable.ic_action_eyeslash);
            else
                filterButton.setIcon(R.drawable.ic_action_eyeslash_selected);
        }
    }
    
    private void setFilter(AttractionFilter newFilter)
    {
        filter = newFilter;
        UserStateManager.getInstance().setActivityAttractionListFilter(filter);
        // Skips the redraw while allAttractions is still null, before any data has loaded.
        if(allAttractions != null)
            sortAndFilter();
        updateActionBarState();
    }
}
