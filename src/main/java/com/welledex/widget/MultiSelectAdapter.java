package com.welledex.widget;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This adapter behaves identically to an ArrayAdapter, except that it also holds a list of
 * booleans that allows it to track the selection state for each item.
 */
public class MultiSelectAdapter<T> extends ArrayAdapter<T>
{
	/**
	 * Entry i holds the selection of the item at position i, so every add, insert or remove must
	 * change this list at the same index.
	 */
	private ArrayList<Boolean> selectionState = new ArrayList<Boolean>();
	
	public MultiSelectAdapter(Context context, int resource)
	{
		super(context, resource);
	}

	public MultiSelectAdapter(Context context, int resource, int textViewResourceId)
	{
		super(context, resource, textViewResourceId);
	}

	public MultiSelectAdapter(Context context, int resource, int textViewResourceId, List<T> objects)
	{
		super(context, resource, textViewResourceId, objects);
		resetSelectionState();
	}

	public MultiSelectAdapter(Context context, int resource, int textViewResourceId, T[] objects)
	{
		super(context, resource, textViewResourceId, objects);
		resetSelectionState();
	}

	public MultiSelectAdapter(Context context, int resource, List<T> objects)
	{
		super(context, resource, objects);
		resetSelectionState();
	}
	
	public MultiSelectAdapter(Context context, int resource, T[] objects)
	{
		super(context, resource, objects);
		resetSelectionState();
	}

	@Override
	public void add(T object)
	{
		selectionState.add(false);
		super.add(object);
	}

	@Override
	public void addAll(Collection<? extends T> collection)
	{
		for (int i = 0; i < collection.size(); i++)
			selectionState.add(false);
		super.addAll(collection);
	}

	@Override
	public void addAll(T... items)
	{
		for (int i = 0; i < items.length; i++)
			selectionState.add(false);
		super.addAll(items);
	}

	@Override
	public void clear()
	{
		// A fresh list, so the next add starts again at index 0.
		selectionState = new ArrayList<Boolean>();
		super.clear();
	}

	@Override
	public void insert(T object, int index)
	{
		selectionState.add(index, false);
		super.insert(object, index);
	}

	/**
	 * Remove the first occurrence of the specified object from this array.
	 */
	@Override
	public void remove(T object)
	{
		// Find the index before the superclass removes the item, since removal shifts later
		// positions. Only the first equal item (null matches null) loses its entry, and the size
		// check skips it when the selection list is shorter than the item list.
		final int listSize = getCount();
		for (int i = 0; i < listSize; i++)
		{
			final T item = getItem(i);
			if (object == null ? item == null : object.equals(item))
			{
				if (i < selectionState.size())
					selectionState.remove(i);
				break;
			}
		}
		super.remove(object);
	}

	@Override
	public void sort(Comparator<? super T> comparator)
	{
		// Sorting moves items but not their entries, so every item is reset to unselected instead
		// of keeping a mismatched state.
		resetSelectionState();
		super.sort(comparator);
	}

	protected void resetSelectionState()
	{
		final int listSize = getCount();
		// With 3 items this becomes [false, false, false].
		selectionState = new ArrayList<Boolean>(listSize);
		for (int i = 0; i < listSize; i++)
			selectionState.add(false);
	}
	
	/**
	 * Check whether the nth item in this Adapter is selected.  Note that this is NOT necessarily
	 * indicative of whether some View on screen is visually displaying as selected.
	 */
	public boolean isItemSelected(int position)
	{
		// Throws IndexOutOfBoundsException when position is outside the selection list.
		return selectionState.get(position);
	}
	
	/**
	 * Specify whether the nth item in this Adapter is selected.  Note that this does NOT
	 * necessarily affect whether some View on screen displays visually as selected.
	 */
	public void setItemSelected(int position, boolean selected)
	{
		selectionState.set(position, selected);
	}
	
	/**
	 * Specify whether the nth item in this Adapter is selected.  Also sets the selected property
	 * on the provided View.
	 */
	public void setItemSelected(int position, View view, boolean selected)
	{
		selectionState.set(position, selected);
		view.setSelected(selected);
	}

	/**
	 * Set the selection state of every item in the Adapter to false.
	 */
	public void clearSelection()
	{
		resetSelectionState();
		notifyDataSetChanged();
	}
	
	/**
	 * Set the selection state of every item in the Adapter to true.
	 */
	public void selectAllObjects()
	{
		final int listSize = getCount();
		for (int i = 0; i < listSize; i++)
			selectionState.set(i, true);
		notifyDataSetChanged();
	}

	/**
	 * Get a set of references to the data objects which are currently marked as selected.
	 */
	public Set<T> getSelectedObjects()
	{
		// Items that are equal collapse into one set element.
		final Set<T> outList = new HashSet<T>();
		final int listSize = getCount();
		for (int i = 0; i < listSize; i++)
		{
			if (selectionState.get(i))
				outList.add(getItem(i));
		}
		return outList;
	}
	
	/**
	 * Mark the specified data objects as selected, and the rest as unselected.
	 */
	public void setSelectedObjects(Set<T> objects)
	{
		// Membership uses equals, so equal items at different positions all get the same state.
		final int listSize = getCount();
		for (int i = 0; i < listSize; i++)
		{
			final T obj = getItem(i);
			selectionState.set(i, objects.contains(obj));
		}
		notifyDataSetChanged();
	}
}
