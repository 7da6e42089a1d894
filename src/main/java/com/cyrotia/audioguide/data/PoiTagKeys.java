package com.cyrotia.audioguide.data;

import java.util.List;

/**
 * A poi's id with the keys of its tags, as read from a content database for tag search.
 */
public class PoiTagKeys {

	public final String poiId;
	public final List<String> tagKeys;

	public PoiTagKeys(String poiId, List<String> tagKeys) {
		this.poiId = poiId;
		this.tagKeys = tagKeys;
	}
}
