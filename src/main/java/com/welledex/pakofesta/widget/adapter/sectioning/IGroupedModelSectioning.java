/*
 * Strategy for splitting adapter models into titled sections. One method files items into a
 * caller-supplied map from titles to item lists, and the other orders a title list in place.
 */
package com.welledex.pakofesta.widget.adapter.sectioning;

import com.welledex.pakofesta.widget.adapter.GroupedModelAdapter.SectionedModelAdapter;

import java.util.List;
import java.util.Map;

public interface IGroupedModelSectioning {
	public Map<String, List<SectionedModelAdapter>> generateSectionsForItems(Map<String, List<SectionedModelAdapter>> sectionHashMap, List<SectionedModelAdapter> sectionItems);
	public void sortSectionTitles(List<String> sectionTitles);
}
