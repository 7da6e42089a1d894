/*
 * Holds one entry of a visit track as a plain bean: a TYPE tag, a start time and an end, a
 * coordinate pair, a title and three string ids. Each field has its own getter and setter with no
 * checks, so a field never set keeps its default: 0 for the numbers, null for the strings and the
 * type.
 */
package com.cyrotia.mtg.model.mobile;

/**
 * One entry of the user's visit track: a start, a poi visit, a comment or a planned item.
 */
public class Tracker {

	private TYPE type;
	private long time;
	/**
	 * Kept apart from time, and nothing here ties the two together, so end may be below time or
	 * stay at 0.
	 */
	private long end;
	private double lat;
	private double lng;
	private String title;
	private String objectId;
	private String deviceId;
	private String destinationId;

	public TYPE getType() {
		return type;
	}

	public void setType(TYPE type) {
		this.type = type;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public long getEnd() {
		return end;
	}

	public void setEnd(long end) {
		this.end = end;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getDestinationId() {
		return destinationId;
	}

	public void setDestinationId(String destinationId) {
		this.destinationId = destinationId;
	}

	public enum TYPE {
		start, poi, comment, faw, general, note, route
	}
}
