package com.cyrotia.mtg.model.misc;

import java.util.List;

/**
 * Search data of a node: its poi ids and whether it is searchable.
 */
public class NodeIndex {

	private List<String> poiIds;
	private boolean searchable;

	public List<String> getPoiIds() {
		return poiIds;
	}

	public void setPoiIds(List<String> poiIds) {
		this.poiIds = poiIds;
	}

	public boolean isSearchable() {
		return searchable;
	}

	public void setSearchable(boolean searchable) {
		this.searchable = searchable;
	}
}
