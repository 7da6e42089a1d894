package com.cyrotia.mtg.model.json;

import java.util.Map;

public class MediaDoc {

	/**
	 * Nested map, outer key to inner key-value map. All three maps start null.
	 */
	public Map<String, Map<String, String>> mediaFiles;
	public Map<String, String> mediaAttributes;
	public Map<String, String> mediaAttributesV2;

}
