/*
 * Bean naming the activity a node opens with filter names and string params; filters and params
 * start empty rather than null.
 */
package com.cyrotia.mtg.model.hotel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Where a node leads: the activity by name, its filters and parameters.
 */
public class Link {

	private String activity;
	private List<String> filters = new ArrayList<String>();
	private Map<String, String> params = new HashMap<String, String>();

	public String getActivity() {
		return activity;
	}

	/**
	 * Stored as given; nothing here checks it against a known screen.
	 */
	public void setActivity(String activity) {
		this.activity = activity;
	}

	public List<String> getFilters() {
		return filters;
	}

	/**
	 * Keeps the caller's list itself, not a copy, and may set it to null.
	 */
	public void setFilters(List<String> filters) {
		this.filters = filters;
	}

	public Map<String, String> getParams() {
		return params;
	}

	public void setParams(Map<String, String> params) {
		this.params = params;
	}
}
