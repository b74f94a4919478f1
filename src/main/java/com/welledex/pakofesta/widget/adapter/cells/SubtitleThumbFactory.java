/*
 * Builds rows that show a title, a subtitle and a thumbnail from the list_row_subtitle_thumb
 * layout. generateConvertView finds the three child views once and caches them in the holder.
 * updateConvertViewContent then only sets the two texts from the model and lets the base helper
 * choose or hide the image.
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

public class SubtitleThumbFactory extends ConvertViewFactory {

	public SubtitleThumbFactory(AssetDecoder assetDecoder) {
		super(assetDecoder);
	}

	@Override
	public View generateConvertView(final ViewGroup parent, final LayoutInflater inflater, final ConvertViewFactory.ViewHolder viewHolder) {
		// The holder must come from this factory's getViewHolder, or the cast throws
		// ClassCastException.
		final SubtitleThumbViewHolder holder = (SubtitleThumbViewHolder) viewHolder;
		// Passing false uses parent only for layout params, and the caller attaches the returned
		// view.
		final View convertView = inflater.inflate(R.layout.list_row_subtitle_thumb, parent, false);
		holder.primaryTextView = (TextView) convertView.findViewById(R.id.primary_text);
		holder.secondaryTextView = (TextView) convertView.findViewById(R.id.secondary_text);
		holder.thumbView = (ImageView) convertView.findViewById(R.id.primary_thumb);
		return convertView;
	}

	@Override
	public void updateConvertViewContent(int position, final SectionedModelAdapter model, final ConvertViewFactory.ViewHolder viewHolder) {
		// The holder must already have gone through generateConvertView, or its fields are null.
		final SubtitleThumbViewHolder holder = (SubtitleThumbViewHolder) viewHolder;
		final String title = model.getPrimaryText();
		final String subtitle = model.getSecondaryText();
		holder.primaryTextView.setText(title);
		holder.secondaryTextView.setText(subtitle);

		// This may set the view INVISIBLE when the model has no usable icon.
		configureThumbnailViewForModel(holder.thumbView, model);
	}

	@Override
	public ConvertViewFactory.ViewHolder getViewHolder() {
		return new SubtitleThumbViewHolder();
	}

	/**
	 * The fields are null until generateConvertView fills them, and they are package-private for
	 * the factory's direct access.
	 */
	static class SubtitleThumbViewHolder extends ConvertViewFactory.ViewHolder {
		TextView primaryTextView;
		TextView secondaryTextView;
		ImageView thumbView;
	}
}
