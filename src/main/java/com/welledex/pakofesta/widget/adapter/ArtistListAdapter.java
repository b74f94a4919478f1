/*
 * Feeds a ListView with one flat list that mixes String section headings and Artist rows, grouped
 * by the uppercased first character of each artist's sort key. setArtists rebuilds that list and
 * the sorted section titles, and getView, getItemViewType and the SectionIndexer methods all read
 * it, telling a heading from a row by whether the item is a String. Heading positions are cached
 * on first use in getPositionForSection, and setArtists drops that cache. Artist rows show the
 * name, a thumbnail loaded through the image loader from a path resolved by the AssetDecoder, and
 * the artist's categories joined into one string coloured per category.
 */
package com.welledex.pakofesta.widget.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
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
import com.welledex.pakofesta.model.Artist;
import com.welledex.pakofesta.model.ArtistCategory;
import com.welledex.pakofesta.model.Image;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Provides data to populate views in a ListView with items of type {@link Artist}.
 * Implements sectioning and headings
 */
public class ArtistListAdapter extends BaseAdapter implements SectionIndexer {

    /**
     * View type ids returned by getItemViewType; they must stay within 0 to getViewTypeCount() -
     * 1, here 0 and 1, for the list's view recycling to pick matching rows.
     */
    private static final int VIEW_TYPE_HEADING = 0;
    private static final int VIEW_TYPE_ROW = 1;

    /**
     * Backing list in display order: each section title String is followed directly by that
     * section's Artists, e.g. ["A", artist1, artist2, "B", artist3].
     */
    private List<Object> items;
    private List<String> sectionTitles = new ArrayList<String>();
    private LayoutInflater inflater;
    /**
     * Maps a section index to the position of its heading in items; null means not built yet, and
     * setArtists sets it back to null so it is rebuilt for the new list.
     */
    private SparseIntArray positionsForSections;

    protected ImageLoader imageLoader;
    protected DisplayImageOptions imageLoaderOptions;
    protected AssetDecoder assetDecoder;

    /**
     * Creates a new ArtistListAdapter
     *
     * @param context Used for inflating layouts fro the views in the list
     * @param artists The artists to populate list with.
     */
    public ArtistListAdapter(Context context, List<Artist> artists, AssetDecoder assetDecoder) {
        this.assetDecoder = assetDecoder;
        this.inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        items = new ArrayList<Object>();

        imageLoader = ImageLoader.getInstance();
        // The generic thumbnail is shown while loading, after a failed load and when displayImage
        // gets a null uri, which getView passes for artists without a thumbnail.
        imageLoaderOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.thumb_generic)
                .showImageOnFail(R.drawable.thumb_generic)
                .showImageForEmptyUri(R.drawable.thumb_generic)
                .cacheInMemory(true)
                .build();

        // With a null list, items stays empty and the adapter reports zero rows until setArtists
        // is called.
        if (artists != null) {
            setArtists(artists);
        }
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
        // The id is just the position, so it does not follow an artist once setArtists reorders
        // the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        Object item = items.get(position);

        // The layout is picked from the item at this position; a recycled convertView is reused as
        // is, which relies on the list only handing back views of the type reported by
        // getItemViewType.
        if (convertView == null) {
            holder = new ViewHolder();

            // Inflate a new view and setup the view holder for future use
            if (item instanceof String) {
                convertView = inflater.inflate(
                        R.layout.list_section_heading, parent, false);
                holder.primaryTextView = (TextView) convertView.findViewById(R.id.primary_text);
            } else {
                convertView = inflater.inflate(
                        R.layout.list_row_artist, parent, false);
                holder.primaryTextView = (TextView) convertView.findViewById(R.id.primary_text);
                holder.secondaryTextView = (TextView) convertView.findViewById(R.id.secondary_text);
                holder.thumbView = (ImageView) convertView.findViewById(R.id.primary_thumb);
            }

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Update view holder with new item's details
        if (item instanceof String) {
            holder.primaryTextView.setText((String) item);
        } else if (item instanceof Artist) {
            Artist artist = (Artist) item;
            holder.primaryTextView.setText(artist.getName());

            String iconAssetPath = null;
            Image image = artist.getPrimaryImage();
            if (image != null) {
                String thumbFileName = image.getThumbnailFileName();
                if (thumbFileName != null && thumbFileName.length() > 0) {
                    iconAssetPath = "file://" + assetDecoder.getAssetUri(thumbFileName).getPath();
                }
            }
            imageLoader.displayImage(iconAssetPath, holder.thumbView, imageLoaderOptions);

            //Build and display the concatenated list of category names
            SpannableStringBuilder str = new SpannableStringBuilder();
            // Every name after the first gets two leading spaces, and each span covers the name
            // with its spaces; offset tracks the builder's length, e.g. "Rock" then "  Pop" give
            // spans [0,4) and [4,10).
            boolean first = true;
            int offset = 0;
            for (ArtistCategory cat : artist.getSortedCategories()) {
                String catName = cat.getName();
                if (first)
                    first = false;
                else
                    catName = "  " + catName;
                str.append(catName);
                str.setSpan(new ForegroundColorSpan(cat.getTintColor()), offset, offset + catName.length(), 0);
                offset += catName.length();
            }
            holder.secondaryTextView.setText(str, TextView.BufferType.SPANNABLE);
        }

        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);
        return item instanceof String ? VIEW_TYPE_HEADING : VIEW_TYPE_ROW;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning true marks heading rows as enabled too, not only artist rows.
        return true;
    }

    /**
     * Each artist needs a sort key of at least one character, since substring(0, 1) throws on an
     * empty one; items is cleared in place while sectionTitles is replaced by a new list.
     */
    public void setArtists(List<Artist> artists) {
        Map<String, List<Artist>> sectionMap = new HashMap<String, List<Artist>>();
        sectionTitles = new ArrayList<String>();
        positionsForSections = null;

        // Loop over all the artists and add them to their respective section lists based on
        // the first letter of their sort key.
        for (Artist artist : artists) {
            // Locale.US keeps the uppercasing the same on every device locale; e.g. sort key
            // "beatles" lands in section "B".
            String title = artist.getSortKey().substring(0, 1).toUpperCase(Locale.US);
            List<Artist> section = sectionMap.get(title);
            if (section == null) {
                section = new ArrayList<Artist>();
                sectionMap.put(title, section);
            }

            section.add(artist);
        }

        // Sort the section titles
        sectionTitles.addAll(sectionMap.keySet());
        // Titles sort by String.compareTo, so digits come before letters, e.g. "1" before "A".
        Collections.sort(sectionTitles, new Comparator<String>() {
            @Override
            public int compare(String s, String s2) {
                return s.compareTo(s2);
            }
        });

        items.clear();
        for (String sectionTitle : sectionTitles) {
            items.add(sectionTitle);
            // Artists inside a section keep their order from the input list; they are not sorted
            // again here.
            for (Artist artist : sectionMap.get(sectionTitle))
                items.add(artist);
        }

        notifyDataSetChanged();
    }

    @Override
    public int getPositionForSection(int i) {
        // Build a cache of the positions of all section headings on first use.
        if (positionsForSections == null) {
            // Scanning items in order, the n-th String found is the heading of section n.
            positionsForSections = new SparseIntArray();
            int count = items.size();
            int section = 0;
            for (int position = 0; position < count; position++) {
                Object item = items.get(position);
                if (item instanceof String) {
                    positionsForSections.put(section, position);
                    section++;
                }
            }
        }

        int position = 0;
        try {
            // SparseIntArray.get returns 0 for a key it does not hold, so an unknown section index
            // maps to position 0.
            position = positionsForSections.get(i);
        } catch (Exception ex) {
            Log.d(ArtistListAdapter.class.toString(), "Could not map section to position");
        }
        return position;
    }

    @Override
    public int getSectionForPosition(int i) {
        // Not implemented; always reports the first section.
        Log.d(ArtistListAdapter.class.toString(), "getSectionForPosition");
        return 0;
    }

    @Override
    public Object[] getSections() {
        String[] sections = new String[sectionTitles.size()];
        for (int i = 0, count = sections.length; i < count; i++) {
            // Index i of this array is the same section i that getPositionForSection maps to a
            // position.
            sections[i] = String.valueOf(sectionTitles.get(i));
        }

        return sections;
    }

    /**
     * Cached in each row's tag so a recycled row skips findViewById; heading rows fill only
     * primaryTextView.
     */
    static class ViewHolder {

        TextView primaryTextView;
        TextView secondaryTextView;
        ImageView thumbView;
    }

}
