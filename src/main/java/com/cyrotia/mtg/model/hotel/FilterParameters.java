/*
 * Both collections start empty rather than null, so callers can add to them at once.
 */
package com.cyrotia.mtg.model.hotel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Tags and parameters an advertisement filter matches against.
 */
public class FilterParameters {

	private List<String> tags = new ArrayList<String>();
	private Map<String, String> params = new HashMap<String, String>();

	public List<String> getTags() {
		return tags;
	}

	/**
	 * Setters keep the caller's collection itself, not a copy, and may set null.
	 */
	public void setTags(List<String> tags) {
		this.tags = tags;
	}

	public Map<String, String> getParams() {
		return params;
	}

	public void setParams(Map<String, String> params) {
		this.params = params;
	}
}
