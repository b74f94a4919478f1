/*
 * Lists marker sets as rows with a name, an icon and a tick view whose selected state mirrors the
 * selection kept by the MultiSelectAdapter base class. getView sets the tick from isItemSelected
 * on each bind. setItemSelected changes both the stored selection and the tick on the visible row,
 * so the two stay in step without a full refresh.
 */
package com.welledex.pakofesta.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welledex.pakofesta.AssetDecoder;
import com.welledex.pakofesta.R;
import com.welledex.pakofesta.model.MapMarkerSet;
import com.welledex.widget.MultiSelectAdapter;

import java.util.ArrayList;
import java.util.List;

public class MapMarkerSetMultiSelectAdapter extends MultiSelectAdapter<MapMarkerSet>
{
	protected LayoutInflater inflater;
	protected AssetDecoder assetDecoder;

	/**
	 * @param ctx  Context
	 * @param markerSets  List of marker sets to display
	 * @param decoder  Converts asset file names to a URI for displaying in image views
	 */
	public MapMarkerSetMultiSelectAdapter(Context ctx, List<MapMarkerSet> markerSets, AssetDecoder decoder)
	{
		// The list is copied, so the adapter's contents are independent of the caller's list.
		super(ctx, 0, new ArrayList<MapMarkerSet>(markerSets));
		this.inflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.assetDecoder = decoder;
	}

	static class ViewHolder
	{
		TextView nameView;
		View tickView;
		ImageView iconView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View rowView = convertView;
		ViewHolder holder;
		if (rowView == null)
		{
			rowView = inflater.inflate(R.layout.list_row_map_marker_set_checkbox, parent, false);

			holder = new ViewHolder();
			holder.nameView = (TextView)rowView.findViewById(R.id.name_view);
			holder.tickView = rowView.findViewById(R.id.tick_view);
			holder.iconView = (ImageView) rowView.findViewById(R.id.icon_view);

			rowView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) rowView.getTag();
		}

		MapMarkerSet markerSet = getItem(position);
		holder.nameView.setText(markerSet.getName());
		holder.iconView.setImageDrawable(markerSet.decodeImageDrawable(getContext()));
		holder.tickView.setSelected(isItemSelected(position));

		return rowView;
	}

	@Override
	public void setItemSelected(int position, View convertView, boolean isSelected)
	{
		// The stored selection is updated first so that later binds agree with the tick set below.
		setItemSelected(position, isSelected);

		ViewHolder holder = (ViewHolder)convertView.getTag();
		// A view without a holder tag only gets its stored selection changed.
		if (holder != null)
		{
			holder.tickView.setSelected(isSelected);
		}
	}
}
