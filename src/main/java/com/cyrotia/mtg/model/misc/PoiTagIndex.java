package com.cyrotia.mtg.model.misc;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Poi filter tree: each tag holds the ids of its pois; a price category tag also holds them by price (1 to 5).
 */
public class PoiTagIndex extends TagIndex {

	private LinkedHashMap<String, PoiTagIndex> childTags = new LinkedHashMap<String, PoiTagIndex>();
	private Set<String> poiIds = new HashSet<String>();
	private boolean priceCategory;
	private Map<Integer, Set<String>> priceCategoryIndex;

	public boolean isPriceCategory() {
		return priceCategory;
	}

	public void setPriceCategory(boolean priceCategory) {
		this.priceCategory = priceCategory;
	}

	public Map<Integer, Set<String>> getPriceCategoryIndex() {
		return priceCategoryIndex;
	}

	public void setPriceCategoryIndex(Map<Integer, Set<String>> priceCategoryIndex) {
		this.priceCategoryIndex = priceCategoryIndex;
	}

	public PoiTagIndex() {
		super();
	}

	public PoiTagIndex(String dictionaryNodeId) {
		super(dictionaryNodeId);
	}

	@Override
	public Map<String, PoiTagIndex> getChildTags() {
		return childTags;
	}

	public PoiTagIndex getChildTag(String key) {
		return childTags.get(key);
	}

	/** The tag under key anywhere in this subtree, or null. */
	public PoiTagIndex getChildTagRecursive(String key) {
		PoiTagIndex found = childTags.get(key);
		if (found != null) {
			return found;
		}
		for (PoiTagIndex child : childTags.values()) {
			found = child.getChildTagRecursive(key);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	public Set<String> getPoiIds() {
		return poiIds;
	}

	public void setPoiIds(Set<String> poiIds) {
		this.poiIds = poiIds;
	}

	/** Keeps only the given ids in this subtree and drops the tags left without content. */
	public void filterByPoiIds(Set<String> keep) {
		poiIds.retainAll(keep);
		if (priceCategoryIndex != null) {
			for (Set<String> ids : priceCategoryIndex.values()) {
				ids.retainAll(keep);
			}
		}
		for (java.util.Iterator<PoiTagIndex> it = childTags.values().iterator(); it.hasNext();) {
			PoiTagIndex child = it.next();
			child.filterByPoiIds(keep);
			if (child.contentEmpty()) {
				it.remove();
			}
		}
	}

	/** Lifts the children of a single child up, as long as this tag has exactly one child with children. */
	public void reduceTreeLevels() {
		while (childTags.size() == 1) {
			PoiTagIndex only = childTags.values().iterator().next();
			if (only.childTags.isEmpty()) {
				return;
			}
			childTags = new LinkedHashMap<String, PoiTagIndex>(only.childTags);
		}
	}

	@Override
	public boolean contentEmpty() {
		if (!poiIds.isEmpty()) {
			return false;
		}
		for (PoiTagIndex child : childTags.values()) {
			if (!child.contentEmpty()) {
				return false;
			}
		}
		return true;
	}

	@Override
	public void resortChildTags(Collection<String> sortedKeys) {
		LinkedHashMap<String, PoiTagIndex> sorted = new LinkedHashMap<String, PoiTagIndex>();
		for (String key : sortedKeys) {
			sorted.put(key, childTags.get(key));
		}
		childTags = sorted;
	}

	/** A deep copy: filtering the copy leaves this tree as it is. */
	@Override
	public Object clone() throws CloneNotSupportedException {
		PoiTagIndex copy = (PoiTagIndex) super.clone();
		copy.poiIds = new HashSet<String>(poiIds);
		if (priceCategoryIndex != null) {
			copy.priceCategoryIndex = new HashMap<Integer, Set<String>>();
			for (Map.Entry<Integer, Set<String>> e : priceCategoryIndex.entrySet()) {
				copy.priceCategoryIndex.put(e.getKey(), new HashSet<String>(e.getValue()));
			}
		}
		copy.childTags = new LinkedHashMap<String, PoiTagIndex>();
		for (Map.Entry<String, PoiTagIndex> e : childTags.entrySet()) {
			copy.childTags.put(e.getKey(), (PoiTagIndex) e.getValue().clone());
		}
		return copy;
	}
}
