/*
 * Sections items by the upper-cased first character of each sort key, and orders the titles by
 * plain string comparison.
 */
package com.welledex.pakofesta.widget.adapter.sectioning;

import com.welledex.pakofesta.widget.adapter.GroupedModelAdapter.SectionedModelAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SectionAlphabetical implements IGroupedModelSectioning {

	@Override
	public Map<String, List<SectionedModelAdapter>> generateSectionsForItems(Map<String, List<SectionedModelAdapter>> sectionHashMap, List<SectionedModelAdapter> sectionItems) {
		for (SectionedModelAdapter model : sectionItems) {
			final String sortKey = model.getSortKey();
			// For example, "apple" gives "A". An empty sort key throws
			// StringIndexOutOfBoundsException. Locale.US keeps the result the same on every device
			// locale.
			final String sectionTitle = sortKey.substring(0, 1).toUpperCase(Locale.US);
			// Lists already in the map are appended to, so items from earlier calls stay in their
			// sections.
			List<SectionedModelAdapter> sectionList = sectionHashMap.get(sectionTitle);
			if (sectionList == null) {
				sectionList = new ArrayList<SectionedModelAdapter>();
				sectionHashMap.put(sectionTitle, sectionList);
			}
			sectionList.add(model);
		}

		return sectionHashMap;
	}

	@Override
	public void sortSectionTitles(List<String> sectionTitles) {
		Collections.sort(sectionTitles, new Comparator<String>() {
			@Override
			public int compare(String lhs, String rhs) {
				// compareTo orders by character code, so digit titles sort before letter titles.
				return lhs.compareTo(rhs);
			}
		});
	}
}
