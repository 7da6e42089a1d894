package com.cyrotia.mtg.model.misc;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * The poi filter tree: each tag node lists the pois that carry it, optionally split by price
 * level (1 to 5), and its child tags keyed by tag key.
 */
public class PoiTagIndex extends TagIndex {

	private LinkedHashMap<String, PoiTagIndex> childTags = new LinkedHashMap<String, PoiTagIndex>();
	private Set<String> poiIds = new HashSet<String>();
	private boolean priceCategory;
	private Map<Integer, Set<String>> priceCategoryIndex;

	public PoiTagIndex() {
		super();
	}

	public PoiTagIndex(String dictionaryNodeId) {
		super(dictionaryNodeId);
	}

	/**
	 * Deep copy, so filterByPoiIds and reduceTreeLevels on the copy leave this tree as it is.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		PoiTagIndex c = (PoiTagIndex) super.clone();
		c.poiIds = new HashSet<String>(getPoiIds());
		c.childTags = new LinkedHashMap<String, PoiTagIndex>();
		for (Map.Entry<String, PoiTagIndex> e : getChildTags().entrySet()) {
			c.childTags.put(e.getKey(), (PoiTagIndex) e.getValue().clone());
		}
		if (priceCategoryIndex != null) {
			c.priceCategoryIndex = new TreeMap<Integer, Set<String>>();
			for (Map.Entry<Integer, Set<String>> e : priceCategoryIndex.entrySet()) {
				c.priceCategoryIndex.put(e.getKey(), new HashSet<String>(e.getValue()));
			}
		}
		return c;
	}

	@Override
	public boolean contentEmpty() {
		return getPoiIds().isEmpty() && getChildTags().isEmpty();
	}

	/**
	 * Keeps only the given pois in this subtree and drops the tags left with no content.
	 */
	public void filterByPoiIds(Set<String> ids) {
		getPoiIds().retainAll(ids);
		if (priceCategoryIndex != null) {
			for (Set<String> level : priceCategoryIndex.values()) {
				level.retainAll(ids);
			}
		}
		Iterator<PoiTagIndex> it = getChildTags().values().iterator();
		while (it.hasNext()) {
			PoiTagIndex child = it.next();
			child.filterByPoiIds(ids);
			if (child.contentEmpty()) {
				it.remove();
			}
		}
	}

	public PoiTagIndex getChildTag(String key) {
		return getChildTags().get(key);
	}

	/**
	 * The tag with this key anywhere below this one, searched breadth first; null if none.
	 */
	public PoiTagIndex getChildTagRecursive(String key) {
		PoiTagIndex found = getChildTag(key);
		if (found != null) {
			return found;
		}
		for (PoiTagIndex child : getChildTags().values()) {
			found = child.getChildTagRecursive(key);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Override
	public Map<String, PoiTagIndex> getChildTags() {
		if (childTags == null) {
			childTags = new LinkedHashMap<String, PoiTagIndex>();
		}
		return childTags;
	}

	public Set<String> getPoiIds() {
		if (poiIds == null) {
			poiIds = new HashSet<String>();
		}
		return poiIds;
	}

	public Map<Integer, Set<String>> getPriceCategoryIndex() {
		return priceCategoryIndex;
	}

	public boolean isPriceCategory() {
		return priceCategory;
	}

	/**
	 * While this tag has a single child that itself has children, that level is skipped: the
	 * grandchildren become this tag's children.
	 */
	public void reduceTreeLevels() {
		while (getChildTags().size() == 1) {
			PoiTagIndex only = getChildTags().values().iterator().next();
			if (only.getChildTags().isEmpty()) {
				break;
			}
			childTags = new LinkedHashMap<String, PoiTagIndex>(only.getChildTags());
		}
	}

	@Override
	public void resortChildTags(Collection<String> sortedKeys) {
		LinkedHashMap<String, PoiTagIndex> sorted = new LinkedHashMap<String, PoiTagIndex>();
		for (String key : sortedKeys) {
			sorted.put(key, getChildTags().get(key));
		}
		childTags = sorted;
	}

	public void setPoiIds(Set<String> poiIds) {
		this.poiIds = poiIds;
	}

	public void setPriceCategory(boolean priceCategory) {
		this.priceCategory = priceCategory;
	}

	public void setPriceCategoryIndex(Map<Integer, Set<String>> priceCategoryIndex) {
		this.priceCategoryIndex = priceCategoryIndex;
	}
}
