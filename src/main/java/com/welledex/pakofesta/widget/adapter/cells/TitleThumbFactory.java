/*
 * Builds rows with a title and a thumbnail from list_row_title_thumb. It follows the shared holder
 * sequence: getViewHolder creates the holder, generateConvertView caches the text and image views,
 * and updateConvertViewContent sets the title. The image is then chosen or hidden by the base
 * class's fallback chain.
 */
package com.welledex.pakofesta.widget.adapter.cells;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welledex.pakofesta.AssetDecoder;
import com.welledex.pakofesta.R;
import com.welledex.pakofesta.widget.adapter.GroupedModelAdapter.SectionedModelAdapter;

public class TitleThumbFactory extends ConvertViewFactory {

	public TitleThumbFactory(AssetDecoder assetDecoder) {
		super(assetDecoder);
	}

	@Override
	public View generateConvertView(final ViewGroup parent, final LayoutInflater inflater, final ViewHolder viewHolder) {
		// The holder must be a TitleThumbViewHolder from getViewHolder, or the cast throws
		// ClassCastException.
		final TitleThumbViewHolder holder = (TitleThumbViewHolder) viewHolder;
		final View convertView = inflater.inflate(R.layout.list_row_title_thumb, parent, false);
		holder.primaryTextView = (TextView) convertView.findViewById(R.id.primary_text);
		holder.thumbView = (ImageView) convertView.findViewById(R.id.primary_thumb);
		return convertView;
	}

	@Override
	public void updateConvertViewContent(int position, final SectionedModelAdapter model, final ViewHolder viewHolder) {
		// Both cached views are null unless generateConvertView ran on this holder first.
		final TitleThumbViewHolder holder = (TitleThumbViewHolder) viewHolder;
		final String title = model.getPrimaryText();
		holder.primaryTextView.setText(title);

		// The helper sets the view VISIBLE again before choosing an image, so a row that was
		// hidden earlier recovers.
		configureThumbnailViewForModel(holder.thumbView, model);
	}

	@Override
	public ViewHolder getViewHolder() {
		return new TitleThumbViewHolder();
	}

	/**
	 * Same as the subtitle holder but without the secondary text view.
	 */
	static class TitleThumbViewHolder extends ConvertViewFactory.ViewHolder {
		TextView primaryTextView;
		ImageView thumbView;
	}
}
