package com.cyrotia.model;

import java.util.HashMap;
import java.util.Map;

/**
 * A text in several languages, keyed by language code.
 */
public class MlString implements java.io.Serializable {

	private Map<String, String> values = new HashMap<String, String>();

	public Map<String, String> getValues() {
		return values;
	}

	public void setValues(Map<String, String> values) {
		this.values = values;
	}

	/** The text in lang, else the English one. */
	public String get(String lang) {
		String v = values.get(lang);
		return v != null ? v : values.get("en");
	}
}
