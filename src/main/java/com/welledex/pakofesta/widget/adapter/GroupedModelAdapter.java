/*
 * Lays out models as a flat list in which section heading strings sit before the models of each
 * section. setItems asks the sectioning style to group the models, sorts the titles with that
 * style, and rebuilds the items list. getView then turns each String into a heading view and
 * passes each model to the cell factory to fill its row. The items list, the section titles and
 * the lazily built section-to-position map are shared state that each setItems call resets, and
 * the overridden count and item methods read items rather than the superclass's array.
 */
package com.welledex.pakofesta.widget.adapter;

import android.content.Context;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.welledex.pakofesta.AssetDecoder;
import com.welledex.pakofesta.R;
import com.welledex.pakofesta.model.ModelGroupingInterface;
import com.welledex.pakofesta.widget.adapter.cells.ConvertViewFactory;
import com.welledex.pakofesta.widget.adapter.cells.TitleFactory;
import com.welledex.pakofesta.widget.adapter.sectioning.IGroupedModelSectioning;
import com.welledex.pakofesta.widget.adapter.sectioning.SectionNone;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base class to use for list adapters that display models implementing SectionedModelAdapter
 */

public class GroupedModelAdapter extends ArrayAdapter<Object> implements SectionIndexer {
	
	/**
	 * Models grouped under this title are listed without a heading row, though the title still
	 * appears in getSections.
	 */
	public static final String SECTION_TITLE_NONE = "None";

	private static final int VIEW_TYPE_HEADING = 0;
	private static final int VIEW_TYPE_ROW = 1;

	/**
	 * Contract for the models this adapter lists; getView hands each item of this type to the cell
	 * factory to fill its row.
	 */
	public interface SectionedModelAdapter
	{
		public ModelGroupingInterface getGrouping();
		public String getName();
		public String getSortKey();
		public String getDisplayName();
		public String getPrimaryText();
		public String getSecondaryText();
		public Integer getBrowseIconResourceId();
		public String getBrowseIconAssetFileName();
		public String getIconFileName();
		public String getIconAssetFileName();
	}

	protected LayoutInflater inflater;
	/**
	 * Maps a heading's ordinal to its index in items; null until getPositionForSection first needs
	 * it.
	 */
	protected SparseIntArray positionsForSections;
	/**
	 * Mixed list: String entries are section headings and the other entries are the models, in
	 * display order.
	 */
	protected List<Object> items;

	private IGroupedModelSectioning sectionStyle;
	private ConvertViewFactory cellFactory;
	private List<String> sectionTitles;

	public GroupedModelAdapter(Context ctx, List<SectionedModelAdapter> modelInstances)
	{
		this(ctx, modelInstances, new TitleFactory(new AssetDecoder(ctx)), new SectionNone());
	}

	public GroupedModelAdapter(Context ctx, List<SectionedModelAdapter> modelInstances,
						 ConvertViewFactory cellFactory)
	{
		this(ctx, modelInstances, cellFactory, new SectionNone());
	}

	public GroupedModelAdapter(Context ctx, List<SectionedModelAdapter> modelInstances,
							   ConvertViewFactory cellFactory, IGroupedModelSectioning sectionStyle)
	{
		// The superclass gets its own array copy of the models, or an empty array for null, while
		// the rows shown come from items, built below.
		super(ctx, 0, modelInstances == null ? new Object[0] : modelInstances.toArray());
		this.sectionStyle = sectionStyle;
		this.cellFactory = cellFactory;
		// Runs only after sectionStyle and cellFactory are assigned, since setItems reads
		// sectionStyle during construction.
		initialise(ctx, modelInstances);
	}

	private void initialise(Context ctx, List<SectionedModelAdapter> modelInstances)
	{
		this.inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Created before setItems, which clears and refills it; with a null model list it stays
		// empty, setItems never runs and sectionTitles stays null.
		items = new ArrayList<Object>();
		if (modelInstances != null)
			setItems(modelInstances);
	}

	static class HeaderViewHolder extends ConvertViewFactory.ViewHolder
	{
		TextView primaryTextView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Object object = items.get(position);
		ConvertViewFactory.ViewHolder holder = null;
		// A recycled view reuses the holder stored in its tag: heading views hold a
		// HeaderViewHolder, model views whatever holder the cell factory created.
		if (convertView == null) {
			if (object instanceof String)
			{
				holder = new HeaderViewHolder();
				convertView = inflater.inflate(R.layout.list_section_heading, parent, false);
				((HeaderViewHolder)holder).primaryTextView = (TextView)convertView.findViewById(R.id.primary_text);
			}
			else
			{
				holder = cellFactory.getViewHolder();
				convertView = cellFactory.generateConvertView(parent, inflater, holder);
			}

			convertView.setTag(holder);
		} else {
			holder = (ConvertViewFactory.ViewHolder) convertView.getTag();
		}

		if (object instanceof String)
		{
			((HeaderViewHolder)holder).primaryTextView.setText((String)object);
		}
		else if (object instanceof SectionedModelAdapter)
		{
			SectionedModelAdapter model = (SectionedModelAdapter)object;
			// The position goes along with the model and the holder so the factory can fill the
			// reused view.
			cellFactory.updateConvertViewContent(position, model, holder);
		}

		return convertView;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int i) {
		return items.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public int getViewTypeCount()
	{
		// With SectionNone a single view type is reported; any other style reports two, so
		// headings and rows are recycled in separate pools.
		if (sectionStyle instanceof SectionNone)
			return 1;

		return 2;
	}

	@Override
	public int getItemViewType(int position)
	{
		Object item = getItem(position);
		if (item instanceof String)
			return VIEW_TYPE_HEADING;

		return VIEW_TYPE_ROW;
	}

	/**
	 * Change the set of items displayed by this adapter
	 * @param modelInstances  The new set of items to display
	 */
	public void setItems(List<SectionedModelAdapter> modelInstances)
	{
		Map<String, List<SectionedModelAdapter>> sections = new HashMap<String, List<SectionedModelAdapter>>();
		sectionTitles = new ArrayList<String>();
		// Cleared so getPositionForSection rebuilds the map from the new items.
		positionsForSections = null;

		// With no sectioning style the titles stay empty and the loop below adds nothing, so the
		// list ends up empty.
		if (sectionStyle != null)
		{
			// The style fills the given empty map with title-to-models lists, and the titles are
			// then ordered by sortSectionTitles rather than by HashMap iteration order.
			sections = sectionStyle.generateSectionsForItems(sections, modelInstances);
			sectionTitles.addAll(sections.keySet());
			sectionStyle.sortSectionTitles(sectionTitles);
		}

		// Build up full list of items
		items.clear();
		for (String sectionTitle : sectionTitles)
		{
			// Example: sorted titles ["A", "None"] with A holding [a1, a2] and None holding [n1]
			// yield items ["A", a1, a2, n1], so the None models follow with no heading.
			if (!sectionTitle.equals(SECTION_TITLE_NONE))
				items.add(sectionTitle);

			for (Object model : sections.get(sectionTitle))
			{
				items.add(model);
			}
		}

		// Tells the attached list to query the count and the views again now that items has
		// changed.
		notifyDataSetChanged();
	}

	@Override
	public int getPositionForSection(int sectionIndex)
	{
		// Built lazily on first use, with headings numbered in the order they appear: items ["A",
		// a1, "B", b1] give 0 → 0 and 1 → 2.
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
			// SparseIntArray.get returns 0 for a key with no entry, so an unknown section index
			// maps to the first position.
			offset = positionsForSections.get(sectionIndex);
		}
		catch (Exception e)
		{
			Log.d(GroupedModelAdapter.class.toString(), "Could not map section to position");
		}
		return offset;
	}

	@Override
	public int getSectionForPosition(int position)
	{
		Log.d(GroupedModelAdapter.class.toString(), "getSectionForPosition");
		return 0;
	}

	@Override
	public Object[] getSections()
	{
		// Null when the adapter was built with a null model list, since setItems has then never
		// run.
		if (sectionTitles == null)
			return null;

		int numSections = sectionTitles.size();
		String[] sections = new String[numSections];
		for (int i = 0; i < numSections; i++)
		{
			sections[i] = String.valueOf(sectionTitles.get(i));
		}
		return sections;
	}
}
