package com.welledex.pakofesta.widget.adapter;

import android.content.Context;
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
import com.welledex.pakofesta.model.Image;
import com.welledex.pakofesta.model.Organiser;
import com.welledex.pakofesta.model.OrganiserGrouping;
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
 * Adapter that loads the list data, inserts section headings where required, and generates the
 * required views.
 */
public class OrganiserListAdapter extends BaseAdapter implements SectionIndexer
{
	/**
	 * ListView uses view types as recycler indices, so these values must stay within 0 to
	 * getViewTypeCount()-1.
	 */
	private static final int VIEW_TYPE_HEADING = 0;
	private static final int VIEW_TYPE_ROW = 1;
	
	private LayoutInflater inflater;
	//The array of rows and section headings to display
	private List<Object> items;
	/**
	 * Maps section index to the position of that section's heading. Null means it must be rebuilt
	 * on the next getPositionForSection call.
	 */
	private SparseIntArray positionsForSections;
	private List<String> sectionTitles = new ArrayList<String>();
	//Object used to decode asset image files to bitmaps
	protected AssetDecoder assetDecoder;
	//Loads and caches images from file/disk/web
	protected ImageLoader imageLoader;
	//Default options for imageLoader
	protected DisplayImageOptions imageLoaderOptions;
	
	/**
	 * A null aItems leaves the list empty until setOrganisers is called.
	 */
	public OrganiserListAdapter(Context context, List<Organiser> aItems, AssetDecoder assetDecoder)
	{
		this.assetDecoder = assetDecoder;
		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.items = new ArrayList<Object>();
		imageLoader = ImageLoader.getInstance();
		imageLoaderOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.thumb_generic)
			.showImageOnFail(R.drawable.thumb_generic)
			.showImageForEmptyUri(R.drawable.thumb_generic)
			.cacheInMemory(true)
			.build();
		if (aItems != null)
			setOrganisers(aItems);
	}
	
	/**
	 * Returns the number of rows and section header rows
	 * @see android.widget.BaseAdapter#getCount()
	 */
	@Override
	public int getCount()
	{
		return items.size(); 
	}
	
	/**
	 * Returns the data represented at each position, which may be a String if it is a section
	 * header, or an Organiser if it is a normal row.
	 * @see android.widget.BaseAdapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) { return items.get(position); }
	
	/**
	 * Returns the position as the item ID
	 * @see android.widget.BaseAdapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position)
	{
		// IDs are positions, so an ID points to a different item after setOrganisers reorders the
		// list.
		return position;
	}
	
	/**
	 * Returns a view for the given position in the list of rows
	 * @see android.widget.BaseAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		Object item = items.get(position);
		
		// ListView recycles a view only for a position of the same view type, so a reused holder
		// has the fields that suit this item.
		if (convertView == null)
		{
			holder = new ViewHolder();
			
			if (item instanceof String)
			{
				convertView = inflater.inflate(R.layout.list_section_heading, parent, false);
				holder.primaryTextView = (TextView)convertView.findViewById(R.id.primary_text);
			}
			else
			{
				convertView = inflater.inflate(R.layout.list_row_organiser, parent, false);
				holder.primaryTextView = (TextView)convertView.findViewById(R.id.primary_text);
				holder.secondaryTextView = (TextView)convertView.findViewById(R.id.secondary_text);
				holder.thumbView = (ImageView)convertView.findViewById(R.id.primary_thumb);
			}
			
			convertView.setTag(holder);
		}
		else
			holder = (ViewHolder)convertView.getTag();
		
		if (item instanceof String)
		{
			holder.primaryTextView.setText((String)item);
		}
		else if (item instanceof Organiser)
		{
			Organiser o = (Organiser)item;
			OrganiserGrouping grouping = o.getOrganiserGrouping();
			if (grouping != null)
				holder.primaryTextView.setText(grouping.getName());
			else
				holder.primaryTextView.setText("");
			holder.secondaryTextView.setText(o.getName());
			
			String thumbUri = null;
			Image img = o.getPrimaryImage();
			if (img != null)
			{
				String filename = img.getThumbnailFileName();
				if (filename != null && filename.length() > 0)
				{
					thumbUri = "file://"+assetDecoder.getAssetUri(filename).getPath();
				}
			}
			// This call is made even when thumbUri is null, so a recycled row's old thumbnail is
			// replaced by thumb_generic.
			imageLoader.displayImage(thumbUri, holder.thumbView, imageLoaderOptions);
		}
		
		return convertView;
	}
	
	/**
	 * Two view types are required, one for normal rows and one for section headings.
	 * @see android.widget.BaseAdapter#getViewTypeCount()
	 */
	@Override
	public int getViewTypeCount()
	{
		return 2;
	}
	
	/**
	 * Returns the view type for the given position in the list.
	 * @see android.widget.BaseAdapter#getItemViewType(int)
	 */
	@Override
	public int getItemViewType(int position)
	{
		Object item = items.get(position);
		if (item instanceof String)
			return VIEW_TYPE_HEADING;
		else
			return VIEW_TYPE_ROW;
	}
	
	/**
	 * All items are enabled (i.e. they may be clicked on)
	 * @see android.widget.BaseAdapter#areAllItemsEnabled()
	 */
	@Override
	public boolean areAllItemsEnabled()
	{
		return true;
	}
	
	/**
	 * Initialises the list with the given organisers, grouped into sections by the first
	 * letter of their grouping's name.
	 * @param aItems The list of organisers to display
	 */
	public void setOrganisers(List<Organiser> aItems)
	{
		// HashMap key order is arbitrary, so the section titles are sorted after grouping.
		final Map<String, List<Organiser>> sectionMap = new HashMap<String, List<Organiser>>();
		sectionTitles = new ArrayList<String>();
		for (Organiser aOrg : aItems)
		{
			// Organisers without a grouping go under the empty-string section, which sorts before
			// every letter.
			String s = "";
			OrganiserGrouping grouping = aOrg.getOrganiserGrouping();
			if (grouping != null)
			{
				// Grouping names must be non-empty, because substring(0, 1) needs one character.
				// Locale.US keeps the upper-casing independent of the device locale.
				s = grouping.getName().substring(0, 1);
				s = s.toUpperCase(Locale.US);
			}
			
			List<Organiser> orgs = sectionMap.get(s);
			if (orgs == null)
			{
				orgs = new ArrayList<Organiser>();
				sectionMap.put(s, orgs);
			}
			
			orgs.add(aOrg);
		}
		
		//Create a list of section headings
		sectionTitles.addAll(sectionMap.keySet());
		// This is plain String order by UTF-16 code unit, so "" comes before "A", which comes
		// before "B".
		Collections.sort(sectionTitles, new Comparator<String>()
		{
			@Override
			public int compare(String lhs, String rhs)
			{
				return lhs.compareTo(rhs);
			}
		});
		
		//Combine everything into a big list for display
		items.clear();
		// Each heading is followed by its organisers in their input order.
		for (String section : sectionTitles)
		{
			items.add(section);
			
			List<Organiser> orgs = sectionMap.get(section);
			for (Organiser aOrg : orgs)
			{
				items.add(aOrg);
			}
		}
		
		//The section index must be rebuilt for the new data
		positionsForSections = null;
		
		//Tell the list view to start again with this new data
		notifyDataSetChanged();
	}
	
	/**
	 * Returns the position in the list of the first row that comes under the given section heading.
	 */
	@Override
	public int getPositionForSection(int section)
	{
		int pos = 0;
		// The index is built lazily from the heading strings in items, in list order.
		if (positionsForSections == null)
		{
			//We need to build up an index of section headings to row numbers
			positionsForSections = new SparseIntArray();
			int numItems = items.size();
			int numSections = 0;
			for (int i = 0; i < numItems; i++)
			{
				Object item = items.get(i);
				if (item instanceof String)
				{
					//When we find a new section, note its starting position
					positionsForSections.put(numSections, i);
					numSections++;
				}
			}
		}
		
		try
		{
			// SparseIntArray.get returns 0 for a missing key, so an unknown section maps to
			// position 0.
			pos = positionsForSections.get(section);
		}
		catch (Exception e)
		{
			Log.d(OrganiserListAdapter.class.toString(), "Could not map section to position");
		}
		
		return pos;
	}
	
	/**
	 * Returns the 'section' that represents the given position in the list. This class
	 * is just using the section heading string as the 'section', so we don't need this
	 * and just return 0.
	 */
	@Override
	public int getSectionForPosition(int position)
	{
		Log.d(OrganiserListAdapter.class.toString(), "getSectionForPosition");
		// This always returns 0, whatever the position.
		return 0;
	}
	
	/**
	 * Returns the set of section header strings to the caller.
	 */
	@Override
	public Object[] getSections()
	{
		// The array order matches sectionTitles and the heading order in items, so
		// getSections()[i] pairs with getPositionForSection(i).
		String sectionHeaders[] = new String[sectionTitles.size()];
		for (int i = 0; i < sectionHeaders.length; i++)
		{
			sectionHeaders[i] = String.valueOf(sectionTitles.get(i));
		}
		return sectionHeaders;
	}
	
	/**
	 * Holds the views that appear within each list row
	 */
	static class ViewHolder
	{
		TextView primaryTextView;
		TextView secondaryTextView;
		ImageView thumbView;
	}
}
