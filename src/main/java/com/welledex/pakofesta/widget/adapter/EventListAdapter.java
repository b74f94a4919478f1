/*
 * Feeds a ListView with one flat list of month-name String headings mixed with Event rows, in the
 * order the events are given. setEvents rebuilds that list, adding a heading whenever an event's
 * start month name differs from the one before, and getView, getItemViewType and the
 * SectionIndexer methods read it, telling a heading from a row by whether the item is a String.
 * Heading positions are cached on first use in getPositionForSection, and setEvents drops that
 * cache. Event rows show the name, organiser, day of month and a start-to-end time range.
 */
package com.welledex.pakofesta.widget.adapter;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.welledex.pakofesta.AssetDecoder;
import com.welledex.pakofesta.R;
import com.welledex.pakofesta.model.Event;
import com.welledex.pakofesta.widget.AutoResizeTextView;

import java.util.ArrayList;
import java.util.List;

public class EventListAdapter extends BaseAdapter implements SectionIndexer {

    private static final int VIEW_TYPE_HEADING = 0;
    private static final int VIEW_TYPE_ROW = 1;

    /**
     * Backing list in display order: each month heading String is followed by the events that
     * start in that month run, e.g. ["January", e1, e2, "February", e3].
     */
    private List<Object> items;
    private List<String> sectionTitles = new ArrayList<String>();
    protected Context context;
    protected LayoutInflater inflater;
    protected AssetDecoder assetDecoder;
    /**
     * Maps a section index to its heading's position in items; null means not built yet, and
     * setEvents sets it back to null.
     */
    private SparseIntArray positionsForSections;

    public EventListAdapter(Context context, List<Event> events, AssetDecoder assetDecoder) {
        this.context = context;
        this.inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.assetDecoder = assetDecoder;

        items = new ArrayList<Object>();
        // With a null list, items stays empty and the adapter reports zero rows until setEvents is
        // called.
        if (events != null) {
            setEvents(events);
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        Object item = items.get(position);

        // The layout is picked from the item at this position; a recycled convertView is reused as
        // is, relying on the list only handing back views of the type reported by getItemViewType.
        if (convertView == null) {
            holder = new ViewHolder();

            // Inflate a new view and setup the view holder for future use
            if (item instanceof String) {
                convertView = inflater.inflate(
                        R.layout.list_section_heading, parent, false);
                holder.nameTextView = (TextView) convertView.findViewById(R.id.primary_text);
            } else {
                convertView = inflater.inflate(
                        R.layout.list_row_event, parent, false);
                holder = new ViewHolder();
                holder.nameTextView = (TextView) convertView.findViewById(R.id.name_text);
                holder.organiserTextView = (TextView) convertView.findViewById(R.id.organiser_text);
                holder.dateTextView = (TextView) convertView.findViewById(R.id.date_text);
                holder.timeTextView = (TextView) convertView.findViewById(R.id.time_text);
                if (holder.nameTextView instanceof AutoResizeTextView)
                    ((AutoResizeTextView) holder.nameTextView).setMinTextSize(10);
                if (holder.organiserTextView instanceof AutoResizeTextView)
                    ((AutoResizeTextView) holder.organiserTextView).setMinTextSize(10);
                if (holder.timeTextView instanceof AutoResizeTextView)
                    ((AutoResizeTextView) holder.timeTextView).setMinTextSize(10);
            }

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Update view holder with new item's details
        if (item instanceof String) {
            holder.nameTextView.setText((String)item);
        } else if (item instanceof Event) {
            Event event = (Event)item;
            holder.nameTextView.setText(event.getName());
            // A missing organiser clears the text so a recycled row does not show the previous
            // event's organiser.
            if (event.getOrganiser() != null)
                holder.organiserTextView.setText(event.getOrganiser().getName());
            else
                holder.organiserTextView.setText(null);
            // Pattern "d" gives the day of month without a leading zero, e.g. 7.
            holder.dateTextView.setText(DateFormat.format("d", event.getStartCalendarDate()));
            // Start and end times are formatted with the same pattern and joined with " - ".
            String timeStr = DateFormat.format("h:mmAA", event.getStartCalendarDate()).toString() + " - "
                + DateFormat.format("h:mmAA", event.getEndCalendarDate()).toString();
            holder.timeTextView.setText(timeStr);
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
        // Returning true marks heading rows as enabled too, not only event rows.
        return true;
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
            Log.d(EventListAdapter.class.toString(), "Could not map section to position");
        }
        return position;
    }

    @Override
    public int getSectionForPosition(int i) {
        // Not implemented; always reports the first section.
        Log.d(EventListAdapter.class.toString(), "getSectionForPosition");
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
     * Events are not sorted here, so headings follow the given order: a month that comes back
     * after another month gets a second heading and a second section title, and the same month of
     * two years shares one heading when its events are adjacent.
     */
    public void setEvents(List<Event> events) {
        String lastDate = null;
        sectionTitles = new ArrayList<String>();
        items.clear();
        positionsForSections = null;

        // Loop over all the events, adding a month heading whenever the month of
        // the start date differs from that of the previous event.
        for (Event event : events) {
            // Only the full month name is compared, with no year, which is why adjacent events in
            // the same month of different years share a section.
            String currDate = DateFormat.format("MMMM", event.getStartCalendarDate()).toString();
            if (!currDate.equals(lastDate)) {
                lastDate = currDate;
                sectionTitles.add(currDate);
                // The heading item is the same string stored in sectionTitles, keeping heading n
                // and section n in step.
                items.add(lastDate);
            }
            items.add(event);
        }

        notifyDataSetChanged();
    }

    /**
     * Cached in each row's tag so a recycled row skips findViewById; heading rows fill only
     * nameTextView.
     */
    static class ViewHolder {

        TextView nameTextView;
        TextView organiserTextView;
        TextView dateTextView;
        TextView timeTextView;
    }
}
