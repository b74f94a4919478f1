/*
 * Sections items by the name of their grouping and puts those without one under "Other". Titles
 * are sorted case-insensitively, with "Other" always placed last.
 */
package com.welledex.pakofesta.widget.adapter.sectioning;

import com.welledex.pakofesta.widget.adapter.GroupedModelAdapter.SectionedModelAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class SectionGrouping implements IGroupedModelSectioning {

	/**
	 * A grouping whose name is exactly this string shares the same section as ungrouped items.
	 */
	private static final String SECTION_TITLE_UNGROUPED = "Other";

	@Override
	public Map<String, List<SectionedModelAdapter>> generateSectionsForItems(Map<String, List<SectionedModelAdapter>> sectionHashMap, List<SectionedModelAdapter> sectionItems) {
		for (SectionedModelAdapter model : sectionItems) {
			final String sectionTitle;
			if (model.getGrouping() != null)
				sectionTitle = model.getGrouping().getName();
			else
				sectionTitle = SECTION_TITLE_UNGROUPED;
			// Lists already in the map are appended to rather than replaced.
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
				// "Other" compares greater than any other title and is checked before the
				// alphabetic case. For example, ["Other", "beta", "Alpha"] sorts to ["Alpha",
				// "beta", "Other"].
				if (lhs.equals(SECTION_TITLE_UNGROUPED))
					return 1;
				else if (rhs.equals(SECTION_TITLE_UNGROUPED))
					return -1;
				else
					return lhs.compareToIgnoreCase(rhs);
			}
		});
	}
}
