/*
 * Shows items that have a name and a tint colour as checkable rows, each with a colour swatch and
 * a tick view whose selected state mirrors the selection kept by the MultiSelectAdapter
 * superclass. Ticks are set when a row is bound and again straight away when setItemSelected
 * changes a visible row.
 */
package com.welledex.pakofesta.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welledex.pakofesta.AssetDecoder;
import com.welledex.pakofesta.R;
import com.welledex.pakofesta.model.AbstractModelGroupingInterface;
import com.welledex.widget.MultiSelectAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements a multi-select with checkboxes.
 * @param <T> Data to display.
 */
public class CategoryMultiSelectAdapter<T extends AbstractModelGroupingInterface> extends MultiSelectAdapter<T> {
    protected LayoutInflater inflater;
    protected AssetDecoder assetDecoder;

    public CategoryMultiSelectAdapter(Context context, List<T> objects, AssetDecoder assetDecoder) {
        // The items are copied into a new ArrayList, so later changes to the caller's list are not
        // seen here.
        super(context, 0, new ArrayList<T>(objects));
        this.inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.assetDecoder = assetDecoder;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CategoryMultiSelectAdapter.ViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_row_category_checkbox, parent, false);
            holder = new CategoryMultiSelectAdapter.ViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.name_view);
            holder.tickView = convertView.findViewById(R.id.tick_view);
            holder.colorView = convertView.findViewById(R.id.color_view);
            convertView.setTag(holder);
        } else {
            holder = (CategoryMultiSelectAdapter.ViewHolder) convertView.getTag();
        }

        T item = getItem(position);
        holder.nameView.setText(item.getName());
        holder.colorView.setBackgroundColor(item.getTintColor());
        // The tick is reset from the stored selection on every bind, so a recycled row does not
        // keep another item's tick.
        holder.tickView.setSelected(isItemSelected(position));

        return convertView;
    }

    @Override
    public void setItemSelected(int position, View rowView, boolean selected) {
        // The selection is recorded first, then the row's tick is updated directly so the change
        // shows without rebinding; a row with no holder tag only gets the stored selection.
        setItemSelected(position, selected);
        CategoryMultiSelectAdapter.ViewHolder holder = (CategoryMultiSelectAdapter.ViewHolder) rowView.getTag();
        if (holder != null) {
            holder.tickView.setSelected(selected);
        }
    }

    static class ViewHolder {
        TextView nameView;
        View tickView;
        View colorView;
    }
}
