/*
 * Base for list-row builders. A subclass creates its own holder in getViewHolder, inflates a row
 * and stores its child views in that holder in generateConvertView, then fills those views from a
 * model in updateConvertViewContent. The base versions return null or do nothing, so each subclass
 * overrides all three. The shared thumbnail helper picks an image through a fixed chain of
 * fallbacks.
 */
package com.welledex.pakofesta.widget.adapter.cells;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welledex.pakofesta.AssetDecoder;
import com.welledex.pakofesta.widget.adapter.GroupedModelAdapter.SectionedModelAdapter;

public abstract class ConvertViewFactory {

	// NOTE: Subclasses should define their own ViewHolder here!
	public static class ViewHolder {}
	/**
	 * Used only by configureThumbnailViewForModel to decode icon assets for subclasses.
	 */
	protected AssetDecoder assetDecoder;

	public ConvertViewFactory(AssetDecoder assetDecoder) {
		this.assetDecoder = assetDecoder;
	}

	public View generateConvertView(final ViewGroup parent, final LayoutInflater inflater, final ViewHolder viewHolder) {return null;}

	public void updateConvertViewContent(int position, final SectionedModelAdapter model, final ViewHolder viewHolder) {}

	public ViewHolder getViewHolder() {return null;}

	/**
	 * The image is tried in this order: browse-icon asset bitmap, browse-icon resource id, icon
	 * asset bitmap, icon filename read as a drawable id. If none of these applies, the view is
	 * hidden. An asset that decodes to null falls through to the next step.
	 */
	protected void configureThumbnailViewForModel(ImageView thumbView, final SectionedModelAdapter model) {
		// Reset first, because a recycled row may have been hidden by an earlier model.
		thumbView.setVisibility(View.VISIBLE);
		if (model.getBrowseIconAssetFileName() != null) {
			Bitmap asset = assetDecoder.loadImageAssetBitmapWithDensity(model.getBrowseIconAssetFileName());
			if (asset != null) {
				thumbView.setImageBitmap(asset);
				return;
			}
		}
		// A non-null browse resource id ends the chain, so the icon asset and filename are never
		// tried.
		if (model.getBrowseIconResourceId() != null) {
			thumbView.setImageResource((int)model.getBrowseIconResourceId());
		} else {
			if (model.getIconAssetFileName() != null) {
				Bitmap asset = assetDecoder.loadImageAssetBitmapWithDensity(model.getIconAssetFileName());
				if (asset != null) {
					thumbView.setImageBitmap(asset);
					return;
				}
			}
			// Integer.parseInt throws NumberFormatException unless the name is a decimal integer.
			if (model.getIconFileName() != null) {
				// The filename references a drawable item
				thumbView.setImageResource(Integer.parseInt(model.getIconFileName()));
			} else {
				// INVISIBLE keeps the thumbnail's space, so text stays aligned with rows that have
				// images.
				thumbView.setVisibility(View.INVISIBLE);
			}
		}
	}

}
