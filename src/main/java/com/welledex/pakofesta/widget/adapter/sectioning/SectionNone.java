/*
 * Puts all items into one section under GroupedModelAdapter.SECTION_TITLE_NONE, so there is
 * nothing to order.
 */
package com.welledex.pakofesta.widget.adapter.sectioning;

import com.welledex.pakofesta.widget.adapter.GroupedModelAdapter;
import com.welledex.pakofesta.widget.adapter.GroupedModelAdapter.SectionedModelAdapter;

import java.util.List;
import java.util.Map;

public class SectionNone implements IGroupedModelSectioning {

	@Override
	public Map<String, List<SectionedModelAdapter>> generateSectionsForItems(Map<String, List<SectionedModelAdapter>> sectionHashMap, List<SectionedModelAdapter> sectionItems) {
		// Stores the caller's list itself and replaces any list already under that key, unlike the
		// appending strategies.
		sectionHashMap.put(GroupedModelAdapter.SECTION_TITLE_NONE, sectionItems);
		return sectionHashMap;
	}

	@Override
	public void sortSectionTitles(List<String> sectionTitles) {
		// No sorting required
	}
}
