package com.cyrotia.mtg.model.mobile;

/**
 * A crowd cluster shown on the map: a circle with a crowd level.
 */
public class MapCluster {

	public enum TYPE {
		low, high
	}

	private double lat;
	private double lng;
	private int radius;
	private TYPE type;

	public double getLat() {
		return lat;
	}

	public double getLng() {
		return lng;
	}

	public int getRadius() {
		return radius;
	}

	public TYPE getType() {
		return type;
	}
}
