package com.cyrotia.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The body of a request for new notices: those of the given owners (hotels, destinations) updated
 * after timestampFrom, in the given language.
 */
public class NotificationCriteria {

	private String language;
	private List<String> ownerIds = new ArrayList<String>();
	private long timestampFrom;

	public String getLanguage() {
		return language;
	}

	public List<String> getOwnerIds() {
		return ownerIds;
	}

	public long getTimestampFrom() {
		return timestampFrom;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public void setTimestampFrom(long timestampFrom) {
		this.timestampFrom = timestampFrom;
	}
}
