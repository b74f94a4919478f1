/*
 * Builds the simplest row: one text line from list_row_basic and no thumbnail, so the inherited
 * asset decoder is never used here. As in the other factories, generateConvertView caches the text
 * view in the holder and updateConvertViewContent only sets the model's primary text.
 */
package com.welledex.pakofesta.widget.adapter.cells;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welledex.pakofesta.AssetDecoder;
import com.welledex.pakofesta.R;
import com.welledex.pakofesta.widget.adapter.GroupedModelAdapter.SectionedModelAdapter;

public class TitleFactory extends ConvertViewFactory {

	public TitleFactory(AssetDecoder assetDecoder) {
		super(assetDecoder);
	}

	@Override
	public View generateConvertView(final ViewGroup parent, final LayoutInflater inflater, final ViewHolder viewHolder) {
		// The holder must be a TitleViewHolder from getViewHolder, or the cast throws
		// ClassCastException.
		final TitleViewHolder holder = (TitleViewHolder) viewHolder;
		final View convertView = inflater.inflate(R.layout.list_row_basic, parent, false);
		holder.primaryTextView = (TextView) convertView.findViewById(R.id.primary_text);
		return convertView;
	}

	@Override
	public void updateConvertViewContent(int position, final SectionedModelAdapter model, final ViewHolder viewHolder) {
		// primaryTextView is null unless this holder was first passed to generateConvertView.
		final TitleViewHolder holder = (TitleViewHolder) viewHolder;
		final String title = model.getPrimaryText();
		holder.primaryTextView.setText(title);
	}

	@Override
	public ViewHolder getViewHolder() {
		return new TitleViewHolder();
	}

	/**
	 * Holds a single view, which is filled once per inflated row and reused when the row is
	 * recycled.
	 */
	static class TitleViewHolder extends ViewHolder {
		TextView primaryTextView;
	}
}
