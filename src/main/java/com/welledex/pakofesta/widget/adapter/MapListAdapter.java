/*
 * Shows each map as a row with its name, an asynchronously loaded thumbnail and a badge counting
 * the markers whose location has attractions. getView recycles rows through a ViewHolder stored in
 * the row's tag. replaceArray swaps the whole list through the ArrayAdapter's own remove and add
 * methods.
 */
package com.welledex.pakofesta.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welledex.pakofesta.AssetDecoder;
import com.welledex.pakofesta.R;
import com.welledex.pakofesta.model.Map;
import com.welledex.pakofesta.model.MapMarker;
import com.welledex.pakofesta.model.MapMarkerSet;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.readystatesoftware.viewbadger.BadgeView;

import java.util.List;

/**
 * Map here is the app's model class imported from the model package, not java.util.Map.
 */
public class MapListAdapter extends ArrayAdapter<Map>
{
	protected LayoutInflater inflater;
	protected AssetDecoder assetDecoder;
	/**
	 * Shared singleton loader, used by every row of every instance.
	 */
	protected ImageLoader imageLoader;
	protected DisplayImageOptions imageLoaderOptions;

	/**
	 * @param ctx  Context
	 * @param arrayList  List of maps to display
	 * @param decoder  Converts asset file names to a URI for displaying in image views
	 */
	public MapListAdapter(Context ctx, List<Map> arrayList, AssetDecoder decoder)
	{
		super(ctx, 0, arrayList);
		this.inflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.assetDecoder = decoder;
		this.imageLoader = ImageLoader.getInstance();
		// The generic thumbnail covers loading, failure and an empty URI, and loaded images are
		// cached in memory for reuse across rows.
		this.imageLoaderOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.thumb_generic)
			.showImageOnFail(R.drawable.thumb_generic)
			.showImageForEmptyUri(R.drawable.thumb_generic)
			.cacheInMemory(true)
			.build();
	}

	static class ViewHolder
	{
		TextView primaryTextView;
		TextView secondaryTextView;
		ImageView thumbnail;
		ViewGroup accessoryLayout;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View rowView = convertView;
		ViewHolder holder;
		if (rowView == null)
		{
			rowView = inflater.inflate(R.layout.list_row_map, parent, false);

			holder = new ViewHolder();
			holder.primaryTextView = (TextView) rowView.findViewById(R.id.primary_text);
			holder.secondaryTextView = (TextView) rowView.findViewById(R.id.secondary_text);
			holder.thumbnail = (ImageView) rowView.findViewById(R.id.primary_thumb);
			holder.accessoryLayout = (ViewGroup) rowView.findViewById(R.id.accessory_layout);

			rowView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) rowView.getTag();
		}

		Map map = getItem(position);
		holder.primaryTextView.setText(map.getName());

		// Left null when the map has no icon file name, which the loader treats as an empty URI
		// and answers with the generic thumbnail.
		String thumbnailUri = null;
		String thumbnailAsset = map.getIconImageFileName();
		if (thumbnailAsset != null && thumbnailAsset.length() > 0)
		{
			// The asset URI's path is turned into a file URI for the image loader.
			thumbnailUri = "file://"
				+ assetDecoder.getAssetUri(thumbnailAsset).getPath();
		}
		imageLoader.displayImage(thumbnailUri, holder.thumbnail, imageLoaderOptions);

		// Count the markers in this map whose location has attractions
		int numAttractions = 0;
		List<MapMarkerSet> markerSets = map.getMarkerSets();
		for (int markerSetIdx = 0; markerSetIdx < markerSets.size(); markerSetIdx++)
		{
			MapMarkerSet markerSet = markerSets.get(markerSetIdx);
			List<MapMarker> markers = markerSet.getMarkers();
			for (int markerIdx = 0; markerIdx < markers.size(); markerIdx++)
			{
				MapMarker marker = markers.get(markerIdx);
				com.welledex.pakofesta.model.Location loc = marker.getLocation();
				// Each marker counts once however many attractions it has: markers with 3, 0 and 1
				// attractions give a badge of 2.
				if (loc.getAttractions().size() > 0)
					numAttractions++;
			}
		}

		// A recycled row may still hold a badge from the map it showed before, so the accessory
		// area is emptied first.
		holder.accessoryLayout.removeAllViews();
		if (numAttractions > 0)
		{
			BadgeView badge = new BadgeView(getContext());
			badge.setText(String.valueOf(numAttractions));
			badge.setBadgeBackgroundColor(getContext().getResources().getColor(R.color.dark_gray));
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			badge.setLayoutParams(params);
			holder.accessoryLayout.addView(badge);
			badge.setBackgroundDrawable(null);
			badge.show();
		}

		return rowView;
	}

	/**
	 * Replace all the items in the list being displayed
	 */
	public void replaceArray(List<Map> items)
	{
		int count = this.getCount();
		// Removes from the last index down, so each getItem(i) stays in range as the list shrinks.
		for (int i = count - 1; i >= 0; i--)
		{
			this.remove(this.getItem(i));
		}

		for (Map item : items)
		{
			this.add(item);
		}

		this.notifyDataSetChanged();
	}
}
