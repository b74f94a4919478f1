package com.welledex.pakofesta.widget.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welledex.pakofesta.AssetDecoder;
import com.welledex.pakofesta.R;
import com.welledex.pakofesta.model.SearchResult;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Adapter that loads a list of searchable objects and converts them into collections of display icons
 * and text-sets.
 */
public class SearchResultAdapter extends BaseAdapter
{
	//The maximum number of words to display before the match
	private static final int PREFIX_MAX_WORDS = 2;
	//The maximum number of characters to display after the match
	private static final int SUFFIX_MAX_CHARS = 40;
	//The colour to highlight matches with
	private static final int TEXT_HIGHLIGHT_COLOUR = 0xFFFF9000;
	//The message to show when there are no results found
	private static final String NO_RESULTS_STRING = "Sorry, no results were found";
	
	private LayoutInflater inflater;
	//The array of objects to display
	private List<Object> items;
	//Object used to decode asset image files to bitmaps
	private AssetDecoder assetDecoder;
	//Pattern used to find substrings of the matched text
	private Pattern pattern;
	
	/**
	 * Creates a new instance of SearchResultAdapter.
	 */
	public SearchResultAdapter(Context context, List<SearchResult> aItems)
	{
		// Each adapter creates its own AssetDecoder from the given context.
		this.assetDecoder = new AssetDecoder(context);
		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.items = new ArrayList<Object>();
		// The pattern is still null here, so an empty aItems does not add the no-results message.
		if (aItems != null)
			setSearchResults(aItems);
	}
	
	/**
	 * Generates a view containing the information from the list of matched objects.
	 * Converts each object into its display-friendly type and fills the view with the
	 * appropriate graphics and text.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.list_row_search, parent, false);
			holder = new ViewHolder();
			holder.primaryTextView = (TextView)convertView.findViewById(R.id.primary_text);
			holder.secondaryTextView = (TextView)convertView.findViewById(R.id.secondary_text);
			holder.thumbView = (ImageView)convertView.findViewById(R.id.primary_thumb);
			convertView.setTag(holder);
		}
		else
			holder = (ViewHolder)convertView.getTag();
		
		final Object item = getItem(position);
		if (item instanceof SearchResult)
		{
			SearchResult sr = (SearchResult)item;
			holder.primaryTextView.setText(getItem(position).toString());
			// The old subtitle is cleared so a recycled row does not show the previous item's text
			// while the new task runs.
			holder.secondaryTextView.setText("");
			
			//Generate subtitle off the UI thread
			if (holder.subtitleTask != null)
			{
				// The task still bound to this recycled holder is cancelled, so it cannot write an
				// earlier item's subtitle into this row.
				holder.subtitleTask.cancel(true);
				holder.subtitleTask = null;
			}
			holder.subtitleTask = new SubtitleTask(holder);
			holder.subtitleTask.execute(sr.getSearchableText());
			
			//Show the associated icon
			if (sr.getIconAssetFileName() != null)
			{
				// The icon asset is decoded on the UI thread for every bind.
				Bitmap iconBitmap = assetDecoder.loadImageAssetBitmapWithDensity(sr.getIconAssetFileName(), 320);
				holder.thumbView.setImageBitmap(iconBitmap);
			}
			else if (sr.getIconFileName() != null)
			{
				// Here the icon file name holds a numeric resource ID. A non-numeric value throws
				// NumberFormatException.
				int iconResourceId = Integer.parseInt(sr.getIconFileName());
				holder.thumbView.setImageResource(iconResourceId);
			}
			else
				holder.thumbView.setImageBitmap(null);
		}
		else if (item instanceof String)
		{
			holder.primaryTextView.setText((String)item);
			holder.secondaryTextView.setText(null);
			holder.thumbView.setImageBitmap(null);
		}
		
		return convertView;
	}
	
	/**
	 * Hashcode is a stable ID for each object.
	 * @see android.widget.BaseAdapter#hasStableIds()
	 */
	@Override
	public boolean hasStableIds()
	{
		return true;
	}
	
	/**
	 * The hashcode of the selected object is used as the ID.
	 * @see android.widget.BaseAdapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position)
	{
		Object item = getItem(position);
		// Items with equal hash codes get equal IDs. Stable IDs hold only while an item's hashCode
		// stays the same.
		return item.hashCode();
	}
	
	/**
	 * Sets the pattern used to highlight matches, then initialises the list with the given
	 * matched objects.
	 * @param aItems The list of SearchResult objects loaded from the search 
	 * @param aPattern The pattern whose first capture group is highlighted in the subtitles
	 */
	public void setSearchResults(List<SearchResult> aItems, Pattern aPattern)
	{
		this.pattern = aPattern;
		setSearchResults(aItems);
	}
	
	/**
	 * Initialises the list using the given list of matched objects.
	 * @param aItems The list of SearchResult objects loaded from the search 
	 */
	public void setSearchResults(List<SearchResult> aItems)
	{
		//Combine everything into a big list for display
		items.clear();
		for (SearchResult s : aItems)
		{
			items.add(s);
		}
		
		//If there are no results, display a dummy message in the list instead
		if (items.size() == 0 && pattern != null)
		{
			items.add(NO_RESULTS_STRING);
		}
		
		//Tell the list view to start again with this new data
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount()
	{
		return items.size();
	}

	@Override
	public Object getItem(int position)
	{
		return items.get(position);
	}
	
	/**
	 * All items are enabled (i.e. they may be clicked on) except the dummy
	 * 'no results' message, which should not be selectable.
	 * @see android.widget.BaseAdapter#isEnabled(int)
	 */
	@Override
	public boolean isEnabled(int position)
	{
		Object item = getItem(position);
		// The only String item is the no-results message.
		if (item instanceof String)
			return false;
		
		return true;
	}

	/**
	 * Generates the subtitle for a row off the UI thread and shows it in the row's secondary
	 * text view when done.
	 */
	private class SubtitleTask extends AsyncTask<String, Void, Spannable>
	{
		private ViewHolder holder;
		
		public SubtitleTask(ViewHolder aHolder)
		{
			this.holder = aHolder;
		}
		
		@Override
		protected void onPreExecute() { }
		
		@Override
		protected Spannable doInBackground(String... params)
		{
			if (params.length == 0 || isCancelled())
				return null;
			
			String searchableText = params[0];
			return generateSubtitle(searchableText);
		}
		
		/**
		 * Scans the given text to see if it contains any matches for this adapter's Pattern.
		 * If it does, any matching subsets are highlighted. A region of text directly before the match
		 * is also included in the returned string to provide context.
		 */
		private Spannable generateSubtitle(String searchableText)
		{
			SpannableStringBuilder matchString = null;
			// A null result makes onPostExecute set the subtitle to null, which leaves it empty.
			if (pattern == null || searchableText == null || searchableText.length() == 0)
			{
				return matchString;
			}
			
			//We do this by finding the position of the matched string, then taking a number of
			// characters after that match to
			// display in the subtitle
			Matcher m = pattern.matcher(searchableText);
			// Each match rebuilds matchString, so the subtitle shows only the last match found.
			while (m.find())
			{
				int matchGroup = 1;
				String match;
				try
				{
					// Capture group 1 is required. A pattern without it throws, and scanning stops
					// at the first match where group 1 did not take part.
					match = m.group(matchGroup); //String matched at this index position
					if (match == null)
						return matchString;
				}
		        catch (Exception e)
		        {
		        	Log.e(SearchResultAdapter.class.toString(), "Could not find match: "+e.getMessage());
		        	return matchString;
		        }
		        int start = m.start(matchGroup);
		        int end = m.end(matchGroup);
				String prefix = searchableText.substring(0, start);
		        String suffix = searchableText.substring(end);
		        
		        // Splitting is on single spaces, and trailing empty strings are dropped. For
		        // example, "the quick brown " splits into ["the", "quick", "brown"].
		        String[] wordsBeforeMatch = prefix.split(" ");
		        List<String> prefixParts = new ArrayList<String>();
		        for (int i = 0; i < wordsBeforeMatch.length; i++)
		        {
		        	String part = wordsBeforeMatch[i];
		        	prefixParts.add(part);
		        }
		        
		        String prefixPartsCombined = "";
		        if (prefixParts != null && prefixParts.size() > 0)
		        {
		        	// With PREFIX_MAX_WORDS = 2 and the parts above, offset is 1, giving "quick
		        	// brown " before the match.
		        	int prefixWords = Math.min(PREFIX_MAX_WORDS, prefixParts.size());
		        	int offset = prefixParts.size()-prefixWords;
		        	for (int i = offset; i < offset + prefixWords; i++)
		        	{
		        		prefixPartsCombined += prefixParts.get(i)+" ";
		        	}
		        }
		        
		        if (suffix.length() > SUFFIX_MAX_CHARS)
		        	suffix = suffix.substring(0, SUFFIX_MAX_CHARS);
		        
		        matchString = new SpannableStringBuilder(prefixPartsCombined);
		        matchString.append(match);
				try
				{
					// The span covers only the match just appended, excluding the prefix and the
					// suffix that follows.
					int fromPos = matchString.length()-match.length();
					int toPos = matchString.length();
					matchString.setSpan(new ForegroundColorSpan(TEXT_HIGHLIGHT_COLOUR),
			        		fromPos, toPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				catch (Exception e)
				{
					Log.e(SearchResultAdapter.class.toString(), "Error generating the subitle highlight: "+e.getMessage());
				}
				matchString.append(suffix);
			}
			
			return matchString;
		}
		
		@Override
		protected void onPostExecute(Spannable result)
		{
			// Clearing subtitleTask means the next bind does not try to cancel a finished task.
			if (!isCancelled())
			{
				holder.secondaryTextView.setText(result);
				holder.subtitleTask = null;
			}
		}
		
		@Override
		protected void onProgressUpdate(Void... values) { }
	}
	
	/**
	 * Holds the views that appear within each list row
	 */
	static class ViewHolder
	{
		TextView primaryTextView;
		TextView secondaryTextView;
		ImageView thumbView;
		SubtitleTask subtitleTask;
	}
}
