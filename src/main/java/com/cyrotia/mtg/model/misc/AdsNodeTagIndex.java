package com.cyrotia.mtg.model.misc;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Advertisement filter tree: each tag holds the numeric ids of its campaigns.
 */
public class AdsNodeTagIndex extends TagIndex {

	private LinkedHashMap<String, AdsNodeTagIndex> childTags = new LinkedHashMap<String, AdsNodeTagIndex>();
	private Set<Integer> campaignIds = new HashSet<Integer>();

	public AdsNodeTagIndex() {
		super();
	}

	public AdsNodeTagIndex(String dictionaryNodeId) {
		super(dictionaryNodeId);
	}

	@Override
	public Map<String, AdsNodeTagIndex> getChildTags() {
		return childTags;
	}

	public AdsNodeTagIndex getChildTag(String key) {
		return childTags.get(key);
	}

	/** The tag under key anywhere in this subtree, or null. */
	public AdsNodeTagIndex getChildTagRecursive(String key) {
		AdsNodeTagIndex found = childTags.get(key);
		if (found != null) {
			return found;
		}
		for (AdsNodeTagIndex child : childTags.values()) {
			found = child.getChildTagRecursive(key);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	public Set<Integer> getCampaignIds() {
		return campaignIds;
	}

	public void setCampaignIds(Set<Integer> campaignIds) {
		this.campaignIds = campaignIds;
	}

	/** Keeps only the given ids in this subtree and drops the tags left without content. */
	public void filterByCampaignIds(Set<Integer> keep) {
		campaignIds.retainAll(keep);
		for (java.util.Iterator<AdsNodeTagIndex> it = childTags.values().iterator(); it.hasNext();) {
			AdsNodeTagIndex child = it.next();
			child.filterByCampaignIds(keep);
			if (child.contentEmpty()) {
				it.remove();
			}
		}
	}

	/** Lifts the children of a single child up, as long as this tag has exactly one child with children. */
	public void reduceTreeLevels() {
		while (childTags.size() == 1) {
			AdsNodeTagIndex only = childTags.values().iterator().next();
			if (only.childTags.isEmpty()) {
				return;
			}
			childTags = new LinkedHashMap<String, AdsNodeTagIndex>(only.childTags);
		}
	}

	@Override
	public boolean contentEmpty() {
		if (!campaignIds.isEmpty()) {
			return false;
		}
		for (AdsNodeTagIndex child : childTags.values()) {
			if (!child.contentEmpty()) {
				return false;
			}
		}
		return true;
	}

	@Override
	public void resortChildTags(Collection<String> sortedKeys) {
		LinkedHashMap<String, AdsNodeTagIndex> sorted = new LinkedHashMap<String, AdsNodeTagIndex>();
		for (String key : sortedKeys) {
			sorted.put(key, childTags.get(key));
		}
		childTags = sorted;
	}

	/** A deep copy: filtering the copy leaves this tree as it is. */
	@Override
	public Object clone() throws CloneNotSupportedException {
		AdsNodeTagIndex copy = (AdsNodeTagIndex) super.clone();
		copy.campaignIds = new HashSet<Integer>(campaignIds);
		copy.childTags = new LinkedHashMap<String, AdsNodeTagIndex>();
		for (Map.Entry<String, AdsNodeTagIndex> e : childTags.entrySet()) {
			copy.childTags.put(e.getKey(), (AdsNodeTagIndex) e.getValue().clone());
		}
		return copy;
	}
}
