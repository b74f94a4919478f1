/*
 * Flattens a list of marker sets into one list where each set's name is a heading String followed
 * by that set's markers, sorted by location name. getView inflates a heading or a marker row
 * depending on the item type. Once setGeoLocation has supplied the user's position, it also shows
 * each marker's distance from it. getPositionForSection lets a fast-scrolling list jump to a
 * heading, using a map built lazily from the same items list that setMarkerSets resets.
 */
package com.welledex.pakofesta.widget.adapter;

import android.content.Context;
import android.location.Location;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.welledex.pakofesta.AssetDecoder;
import com.welledex.pakofesta.R;
import com.welledex.pakofesta.model.MapMarker;
import com.welledex.pakofesta.model.MapMarkerSet;
import com.paour.NaturalOrderComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * List adapter for listing map markers. Also might show a location's distance from the user.
 */

public class MapMarkerListAdapter extends BaseAdapter implements SectionIndexer {
	
	private static final int VIEW_TYPE_HEADING = 0;
	private static final int VIEW_TYPE_ROW = 1;

	private LayoutInflater inflater;
	/**
	 * Mixed list of String headings and MapMarker rows, in display order.
	 */
	private List<Object> items;
	/**
	 * Set names in the order the sets were given, one per heading.
	 */
	private List<String> sectionTitles = new ArrayList<String>();
	/**
	 * Null until getPositionForSection first builds it.
	 */
	private SparseIntArray positionsForSections;

	protected Context context;
	protected AssetDecoder assetDecoder;
	/**
	 * User position for distances; while null, rows show no distance.
	 */
	protected Location geoLocation;

	public MapMarkerListAdapter(Context ctx, List<MapMarkerSet> markerSets, AssetDecoder decoder)
	{
		this.context = ctx;
		this.assetDecoder = decoder;
		this.inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.items = new ArrayList<Object>();

		// With a null list the adapter starts empty and sectionTitles stays an empty list.
		if (markerSets != null)
			setMarkerSets(markerSets);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	static class ViewHolder {
		TextView primaryTextView;
		TextView distanceTextView;
		ImageView thumbView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		Object object = items.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			// One holder type serves both kinds; heading holders fill only primaryTextView, so
			// their thumbnail and distance fields stay null.
			holder = new ViewHolder();

			if (object instanceof String)
			{
				convertView = inflater.inflate(R.layout.list_section_heading, parent, false);
				holder.primaryTextView = (TextView) convertView.findViewById(R.id.primary_text);
			}
			else
			{
				convertView = inflater.inflate(R.layout.list_row_map_marker, parent, false);
				holder.primaryTextView = (TextView) convertView.findViewById(R.id.primary_text);
				holder.thumbView = (ImageView) convertView.findViewById(R.id.primary_thumb);
				holder.distanceTextView = (TextView) convertView.findViewById(R.id.distance_text);
			}

			convertView.setTag(holder);
		} else {
			// getItemViewType keeps heading and marker views in separate recycle pools, so a
			// reused view's holder matches the current item.
			holder = (ViewHolder) convertView.getTag();
		}

		if (object instanceof String)
		{
			holder.primaryTextView.setText((String)object);
		}
		else if (object instanceof MapMarker)
		{
			MapMarker marker = (MapMarker) object;
			holder.primaryTextView.setText(marker.getLocation().getName());
			holder.thumbView.setImageDrawable(marker.decodeImageDrawable(context));
			// Stays null without a user position, which clears any distance a recycled row showed
			// before.
			String distanceText = null;
			if (geoLocation != null && marker.getLocation() != null)
			{
				// distanceTo gives meters, which Location.formatDistance turns into display text.
				float distanceMeters = marker.getLocation().getGeoLocation().distanceTo(geoLocation);
				distanceText = com.welledex.pakofesta.model.Location.formatDistance(distanceMeters);
			}
			holder.distanceTextView.setText(distanceText);
		}

		return convertView;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position)
	{
		Object object = items.get(position);

		int type;
		if (object instanceof String)
			type = VIEW_TYPE_HEADING;
		else
			type = VIEW_TYPE_ROW;

		return type;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Headings are reported as enabled too, so they can be clicked like marker rows.
		return true;
	}

	/**
	 * Change the set of items displayed by this adapter
	 * @param markerSets  The new set of items to display
	 */
	public void setMarkerSets(List<MapMarkerSet> markerSets)
	{
		// Build up full list of items
		sectionTitles = new ArrayList<String>();
		// Reset so the heading map is rebuilt for the new items.
		positionsForSections = null;
		items.clear();
		final NaturalOrderComparator nameComparator = new NaturalOrderComparator();
		for (MapMarkerSet markerSet : markerSets)
		{
			// Copied so that sorting does not reorder the marker set's own list.
			List<MapMarker> markers = new ArrayList<MapMarker>(markerSet.getMarkers());

			// Sort alphabetically
			Collections.sort(markers, new Comparator<MapMarker>() {
				@Override
				public int compare(MapMarker lhs, MapMarker rhs) {
					String lhsName = lhs.getLocation().getName();
					String rhsName = rhs.getLocation().getName();
					// Natural order compares digit runs as numbers, so "Stand 2" sorts before
					// "Stand 10".
					return nameComparator.compare(lhsName, rhsName);
				}
			});

			sectionTitles.add(markerSet.getName());
			// Every set gets a heading, even one with no markers: sets X [B, A] and Y [] give
			// items ["X", A, B, "Y"].
			items.add(markerSet.getName());
			items.addAll(markers);
		}

		notifyDataSetChanged();
	}
	
	public void setGeoLocation(Location location){
		// Only stores the position; rows already on screen show the new distance when they are
		// next bound.
		this.geoLocation = location;
	}
	
	public Location getGeoLocation() {
		return geoLocation;
	}

	@Override
	public int getPositionForSection(int sectionIndex)
	{
		// Headings are numbered in list order: items ["X", A, B, "Y"] give 0 → 0 and 1 → 3,
		// matching the indexes of getSections.
		if (positionsForSections == null)
		{
			positionsForSections = new SparseIntArray();
			int numItems = items.size();
			int sectionOffset = 0;
			for (int i = 0; i < numItems; i++)
			{
				Object item = items.get(i);
				if (item instanceof String)
				{
					positionsForSections.put(sectionOffset, i);
					sectionOffset++;
				}
			}
		}

		int offset = 0;
		try
		{
			// An index with no entry gets SparseIntArray's default of 0, the first row.
			offset = positionsForSections.get(sectionIndex);
		}
		catch (Exception e)
		{
			Log.d(MapMarkerListAdapter.class.toString(), "Could not map section to position");
		}
		return offset;
	}

	@Override
	public int getSectionForPosition(int position)
	{
		Log.d(MapMarkerListAdapter.class.toString(), "getSectionForPosition");
		return 0;
	}

	@Override
	public Object[] getSections()
	{
		// Never null here, because sectionTitles starts as an empty list.
		int numSections = sectionTitles.size();
		String[] sections = new String[numSections];
		for (int i = 0; i < numSections; i++)
		{
			sections[i] = String.valueOf(sectionTitles.get(i));
		}
		return sections;
	}
}
