/*
 * Shows each Attraction held by its array-adapter superclass as one row with its name, an icon
 * loaded through the image loader, its distance from a location the caller sets, and a secondary
 * line. That line shows the attraction's grouping name in the grouping's tint when groupings are
 * switched on, and otherwise its sorted category names in their own tints, limited to an optional
 * category filter. The setters only store state and do not notify the list, so changes show as
 * rows are bound again.
 */
package com.welledex.pakofesta.widget.adapter;

import android.content.Context;
import android.location.Location;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.welledex.pakofesta.AssetDecoder;
import com.welledex.pakofesta.R;
import com.welledex.pakofesta.model.Attraction;
import com.welledex.pakofesta.model.AttractionCategory;
import com.welledex.pakofesta.widget.AutoResizeTextView;
import com.welledex.widget.ArrayAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class AttractionListAdapter extends ArrayAdapter<Attraction> {

    protected LayoutInflater inflater;
    protected final int screenWidth;
    protected boolean showGroupings;
    /**
     * Reference point for the distance column; while null, every row's distance text is cleared.
     */
    protected Location geoLocation;
    /**
     * Categories allowed on the secondary line; null lets every category through.
     */
    protected Set<AttractionCategory> categoryDisplayFilter;

    protected ImageLoader imageLoader;
    protected DisplayImageOptions imageLoaderOptions;
    protected AssetDecoder assetDecoder;

    public AttractionListAdapter(Context context, List<Attraction> attractions, AssetDecoder assetDecoder) {

        // The attractions are copied into a new ArrayList, so later changes to the caller's list
        // are not seen by this adapter.
        super(context, 0, new ArrayList<Attraction>(attractions));

        this.inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.assetDecoder = assetDecoder;

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Width in pixels of the default display, read once when the adapter is built.
        screenWidth = wm.getDefaultDisplay().getWidth();

        imageLoader = ImageLoader.getInstance();
        imageLoaderOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.thumb_generic)
                .showImageOnFail(R.drawable.thumb_generic)
                .showImageForEmptyUri(R.drawable.thumb_generic)
                .cacheInMemory(true)
                .build();
    }

    public Location getGeoLocation() {
        return geoLocation;
    }

    /**
     * Only stores the location; visible rows keep their old distances until they are bound again.
     */
    public void setGeoLocation(Location geoLocation) {
        this.geoLocation = geoLocation;
    }

    public boolean getShowGroupings() {
        return showGroupings;
    }

    public void setShowGroupings(boolean showGroupings) {
        this.showGroupings = showGroupings;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_row_attraction, parent, false);
            holder = new ViewHolder();
            holder.primaryTextView = (TextView) convertView.findViewById(R.id.primary_text);
            holder.secondaryTextView = (TextView) convertView.findViewById(R.id.secondary_text);
            holder.distanceTextView = (TextView) convertView.findViewById(R.id.distance_text);
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.primary_thumb);
            // Where the layout uses AutoResizeTextView, the name and distance may shrink to fit
            // but not below a size of 10.
            if (holder.primaryTextView instanceof AutoResizeTextView)
                ((AutoResizeTextView) holder.primaryTextView).setMinTextSize(10);
            if (holder.distanceTextView instanceof AutoResizeTextView)
                ((AutoResizeTextView) holder.distanceTextView).setMinTextSize(10);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Attraction a = getItem(position);
        holder.primaryTextView.setText(a.getName());

        String distText = null;
        if (geoLocation != null && a.getLocation() != null) {
            // Distance in metres between the attraction's android Location and the reference
            // point, formatted by the model Location class, which is fully qualified because
            // android.location.Location is imported.
            float distanceMetres = a.getLocation().getGeoLocation().distanceTo(geoLocation);
            distText = com.welledex.pakofesta.model.Location.formatDistance(distanceMetres);
        }
        // A null text clears a distance left on a recycled row when either location is missing.
        holder.distanceTextView.setText(distText);

        String iconAssetPath = null;
        String maybeIconFileName = a.getIconAssetFileName();
        // A null or empty icon name leaves the uri null, so the generic thumbnail is shown.
        if (maybeIconFileName != null && maybeIconFileName.length() > 0) {
            iconAssetPath = "file://" + assetDecoder.getAssetUri(maybeIconFileName).getPath();
        }
        imageLoader.displayImage(iconAssetPath, holder.thumbnail, imageLoaderOptions);

        //Display either the grouping name or the concatenated list of category names
        if (showGroupings) {
            // A missing grouping blanks the line rather than leaving a recycled row's grouping
            // name.
            if (a.getGrouping() == null)
                holder.secondaryTextView.setText("");
            else {
                holder.secondaryTextView.setText(a.getGrouping().getName());
                holder.secondaryTextView.setTextColor(a.getGrouping().getTintColor());
            }
        } else {
            SpannableStringBuilder str = new SpannableStringBuilder();
            boolean first = true;
            int offset = 0;
            // Filtered-out categories are skipped before first is cleared, so no stray spaces
            // appear; e.g. Food, Music, Kids with filter {Music, Kids} give "Music  Kids".
            for (AttractionCategory cat : a.getSortedCategories()) {
                // With a display filter set, only the categories it allows are named.
                if (categoryDisplayFilter != null && !categoryDisplayFilter.contains(cat))
                    continue;
                String catName = cat.getName();
                //Separate categories after the 1st one by spaces
                if (first) {
                    first = false;
                } else {
                    catName = "  " + catName;
                }
                str.append(catName);
                str.setSpan(new ForegroundColorSpan(cat.getTintColor()), offset, offset + catName.length(), 0);
                offset += catName.length();
            }
            holder.secondaryTextView.setText(str, TextView.BufferType.SPANNABLE);
        }

        return convertView;
    }

    /**
     * Stores the set of allowed categories for this adapter.
     *
     * @param allowedCategories Set of categories that can be displayed.
     */
    public void setCategoryDisplayFilter(Set<AttractionCategory> allowedCategories) {
        // Keeps the caller's set itself, not a copy, and does not refresh the list.
        categoryDisplayFilter = allowedCategories;
    }

    /**
     * Clears the category filter.
     */
    public void clearCategoryDisplayFilter() {
        categoryDisplayFilter = null;
    }

    /**
     * Cached in each row's tag so a recycled row skips findViewById.
     */
    static class ViewHolder {

        TextView primaryTextView;
        TextView secondaryTextView;
        TextView distanceTextView;
        ImageView thumbnail;
    }

}
