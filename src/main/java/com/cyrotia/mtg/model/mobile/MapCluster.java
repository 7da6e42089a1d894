/*
 * One map circle given by a centre latitude and longitude, a radius and a level from TYPE. It
 * holds values only and draws nothing itself.
 */
package com.cyrotia.mtg.model.mobile;

/**
 * A crowd cluster shown on the map.
 */
public class MapCluster {

	private TYPE type;
	private double lat;
	private double lng;
	private double radius;

	public TYPE getType() {
		return type;
	}

	public void setType(TYPE type) {
		this.type = type;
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

	public double getRadius() {
		return radius;
	}

	public void setRadius(double radius) {
		this.radius = radius;
	}

	/**
	 * Declared as low, medium, high, so ordinal() gives 0, 1 and 2 in that order.
	 */
	public enum TYPE {
		low, medium, high
	}
}
