package com.welledex.widget;

import android.content.Context;

import java.util.List;

/**
 * This adapter behaves identically to android.widget.ArrayAdapter, and can also replace all of
 * its items at once. The List constructors keep the given list as the adapter's own storage.
 */
public class ArrayAdapter<T> extends android.widget.ArrayAdapter<T>
{
	public ArrayAdapter(Context context, int resource)
	{
		super(context, resource);
	}

	public ArrayAdapter(Context context, int resource, int textViewResourceId)
	{
		super(context, resource, textViewResourceId);
	}

	public ArrayAdapter(Context context, int resource, int textViewResourceId, List<T> objects)
	{
		super(context, resource, textViewResourceId, objects);
	}

	public ArrayAdapter(Context context, int resource, int textViewResourceId, T[] objects)
	{
		super(context, resource, textViewResourceId, objects);
	}

	public ArrayAdapter(Context context, int resource, List<T> objects)
	{
		super(context, resource, objects);
	}

	public ArrayAdapter(Context context, int resource, T[] objects)
	{
		super(context, resource, objects);
	}

	/**
	 * Replace all the items in the list being displayed, keeping their order. Goes through clear
	 * and addAll, so subclasses that override them stay in step, and notifies once at the end.
	 */
	public void replaceArray(List<T> objects)
	{
		setNotifyOnChange(false);
		clear();
		addAll(objects);
		// Also turns notify-on-change back on.
		notifyDataSetChanged();
	}
}
