/*
 * Builds a menu list where heading items show only an image and ordinary items show a title and an
 * optional icon. HeadingMenuItem entries get their own view type and are disabled, so they cannot
 * be clicked. replaceArray swaps the whole item list through the ArrayAdapter's remove and add
 * methods.
 */
package com.welledex.pakofesta.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welledex.pakofesta.R;

import java.util.List;

public class MenuListAdapter extends ArrayAdapter<MenuListAdapter.MenuItem>
{
	public static class MenuItem
	{
		private String title;
		/**
		 * Stays 0 when built without an icon, which getView treats as no icon.
		 */
		private int iconResource;

		public MenuItem(String title)
		{
			this.title = title;
		}

		public MenuItem(String title, int iconResource)
		{
			this.title = title;
			this.iconResource = iconResource;
		}

		public String getTitle()
		{
			return title;
		}

		public int getIconResource()
		{
			return iconResource;
		}
	}

	/**
	 * A heading has a null title and carries only an image resource.
	 */
	public static class HeadingMenuItem extends MenuItem
	{
		private int imageResource;

		public HeadingMenuItem(int imageResource)
		{
			super(null);
			this.imageResource = imageResource;
		}

		public int getImageResource()
		{
			return imageResource;
		}
	}

	private static final int VIEW_TYPE_HEADING = 0;
	private static final int VIEW_TYPE_ROW = 1;

	protected LayoutInflater inflater;

	/**
	 * @param ctx  Context
	 * @param items  List of menu items to display
	 */
	public MenuListAdapter(Context ctx, List<MenuItem> items)
	{
		super(ctx, 0, items);
		this.inflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getViewTypeCount()
	{
		return 2;
	}

	@Override
	public int getItemViewType(int position)
	{
		MenuItem item = getItem(position);
		if (item instanceof HeadingMenuItem)
			return VIEW_TYPE_HEADING;

		return VIEW_TYPE_ROW;
	}

	@Override
	public boolean isEnabled(int position)
	{
		// Headings are not selectable; only ordinary rows are enabled.
		int type = getItemViewType(position);
		return (type != VIEW_TYPE_HEADING);
	}

	static class ViewHolder
	{
		ImageView imageView;
		TextView primaryTextView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		MenuItem item = getItem(position);
		ViewHolder holder;
		// Heading and row layouts differ, and getItemViewType keeps their recycled views apart so
		// the holder fields match the item.
		if (convertView == null)
		{
			holder = new ViewHolder();

			if (item instanceof HeadingMenuItem)
			{
				convertView = inflater.inflate(R.layout.list_row_menu_heading, parent, false);
				holder.imageView = (ImageView)convertView.findViewById(R.id.image_view);
			}
			else
			{
				convertView = inflater.inflate(R.layout.list_row_menu, parent, false);
				holder.primaryTextView = (TextView)convertView.findViewById(R.id.primary_text);
				holder.imageView = (ImageView) convertView.findViewById(R.id.primary_thumb);
			}

			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		if (item instanceof HeadingMenuItem)
		{
			HeadingMenuItem headingItem = (HeadingMenuItem)item;
			holder.imageView.setImageResource(headingItem.getImageResource());
		}
		else
		{
			holder.primaryTextView.setText(item.getTitle());
			// Clearing the image matters for a recycled row that showed another item's icon.
			if (item.getIconResource() != 0)
				holder.imageView.setImageResource(item.getIconResource());
			else
				holder.imageView.setImageDrawable(null);
		}

		return convertView;
	}

	/**
	 * Replace all the items in the list being displayed
	 */
	public void replaceArray(List<MenuItem> items)
	{
		int count = this.getCount();
		// Removes from the last index down so getItem(i) stays in range while the list shrinks.
		for (int i = count - 1; i >= 0; i--)
		{
			this.remove(this.getItem(i));
		}

		for (MenuItem item : items)
		{
			this.add(item);
		}

		this.notifyDataSetChanged();
	}
}
