/*
 * Models a tree of tagged nodes, each holding a dictionary node id, a numeric index and a path,
 * while subclasses keep the children in a keyed map. assignThroughIndex numbers a subtree in
 * pre-order. sortChildByIndex then uses those numbers to reorder each child map through
 * resortChildTags, so the numbering has to run first. Equality compares index, id and path, and
 * treats null and empty text alike.
 */
package com.cyrotia.mtg.model.misc;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

public abstract class TagIndex implements Cloneable {

	/**
	 * Couples a node with the key it is stored under in its parent's child map.
	 */
	public static class PoiTagIndexKeyPair {
		TagIndex poiTagIndex;
		String key;

		public PoiTagIndexKeyPair() {
			super();
		}

		public PoiTagIndexKeyPair(String key, TagIndex poiTagIndex) {
			this.poiTagIndex = poiTagIndex;
			this.key = key;
		}

	}

	/**
	 * Wraps a key/node pair with two level counters; within this file only toString reads them.
	 */
	public static class PoiTagIndexPlacement {
		PoiTagIndexKeyPair poiTagIndexKeyPair;
		int childrenLevelAmount;

		int currentLevel;

		public PoiTagIndexPlacement(PoiTagIndexKeyPair poiTagIndexKeyPair) {
			this.poiTagIndexKeyPair = poiTagIndexKeyPair;
		}

		@Override
		public String toString() {
			return "key: " + poiTagIndexKeyPair.key + ", id: "
					+ poiTagIndexKeyPair.poiTagIndex.dictionaryNodeId
					+ ", childrenLevelAmount: " + childrenLevelAmount
					+ ", currentLevel: "
					+ currentLevel;
		}

	}

	public TagIndex() {
		super();
	}

	public TagIndex(String dictionaryNodeId) {
		super();
		this.dictionaryNodeId = dictionaryNodeId;
	}

	/**
	 * Gives this node the index passed in, then numbers the children depth-first in map order and
	 * returns the first unused index. For a root with two leaf children, a call with 0 gives the
	 * root 0 and the children 1 and 2, and returns 3.
	 */
	public int assignThroughIndex(int index) {
		int nextIndex = index + 1;
		setIndex(index);
		if (getChildTags().isEmpty()) {
			return nextIndex;
		}
		for (final TagIndex pti : getChildTags().values()) {
			nextIndex = pti.assignThroughIndex(nextIndex);
		}
		return nextIndex;
	}

	public abstract boolean contentEmpty();

	@Override
	public Object clone() throws CloneNotSupportedException {
		// super.clone copies fields one by one, so the clone shares whatever child map the
		// subclass holds; the three setters write the values the copy already carries.
		final TagIndex ti = (TagIndex) super.clone();
		ti.setDictionaryNodeId(this.dictionaryNodeId);
		ti.setIndex(this.index);
		ti.setPath(this.path);
		return ti;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof TagIndex)) {
			return false;
		}
		final TagIndex ti = (TagIndex) obj;
		if (getIndex() != ti.getIndex()) {
			return false;
		}
		// A null id and an empty id count as equal: null against "" passes, while null against "a"
		// fails.
		if (getDictionaryNodeId() == null
				&& ti.getDictionaryNodeId() != null
				&& !"".equals(ti.getDictionaryNodeId())) {
			return false;
		}
		if (ti.getDictionaryNodeId() == null
				&& getDictionaryNodeId() != null
				&& !"".equals(getDictionaryNodeId())) {
			return false;
		}
		if (getDictionaryNodeId() != null
				&& ti.getDictionaryNodeId() != null
				&& !getDictionaryNodeId().equals(ti.getDictionaryNodeId())) {
			return false;
		}
		// Path uses the same rule as the id: null and "" match each other.
		if (getPath() == null && ti.getPath() != null
				&& !"".equals(ti.getPath())) {
			return false;
		}
		if (ti.getPath() == null && getPath() != null
				&& !"".equals(getPath())) {
			return false;
		}
		if (getPath() != null && ti.getPath() != null
				&& !getPath().equals(ti.getPath())) {
			return false;
		}
		return true;
	}

	public abstract Map<String, ? extends TagIndex> getChildTags();

	public String getDictionaryNodeId() {
		return dictionaryNodeId;
	}

	public int getIndex() {
		return index;
	}

	public String getPath() {
		return path;
	}

	public abstract void resortChildTags(Collection<String> sortedKeys);

	public void setDictionaryNodeId(String dictionaryNodeId) {
		this.dictionaryNodeId = dictionaryNodeId;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setPath(String path) {
		this.path = path;
	}

	// index must be ready
	public void sortChildByIndex() {
		if (getChildTags().isEmpty()) {
			return;
		}
		// Keyed by index, so iteration yields child keys in ascending index order; when children
		// share an index, only the key seen last stays.
		final TreeMap<Integer, String> sortedNodes = new TreeMap<Integer, String>();
		for (Map.Entry<String, ? extends TagIndex> me : getChildTags().entrySet()) {
			sortedNodes.put(me.getValue().getIndex(), me.getKey());
		}

		// resortChildTags is called only when the map's key order differs from index order.
		if (!new ArrayList<String>(getChildTags().keySet())
				.equals(new ArrayList<String>(sortedNodes.values()))){
			resortChildTags(sortedNodes.values());
		}

		// Recurses after the reorder, so every level below is sorted the same way.
		for (TagIndex ti : getChildTags().values()){
			ti.sortChildByIndex();
		}

	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("dictionaryNodeId: ").append(dictionaryNodeId).append(
		", index: ")
				.append(index);
		if (!getChildTags().isEmpty()) {
			sb.append(", childTags: ");
			// Appends each child's own toString, so nested children print too, each on its own
			// line.
			for (Map.Entry<String, ? extends TagIndex> me : getChildTags().entrySet()) {
				sb.append("\n").append(me.getKey()).append(": ").append(
						me.getValue());
			}
		}
		return sb.toString();
	}

	private String dictionaryNodeId;

	private int index;

	private String path;

}
