/*
 * Serializable point with value equality: equals, hashCode and toString all derive from lat and
 * lng alone.
 */
package com.cyrotia.mtg.model.mobile;

/**
 * A point by latitude and longitude.
 */
public class LatLng implements java.io.Serializable {

	private double lat;
	private double lng;

	public LatLng() {
	}

	public LatLng(double lat, double lng) {
		this.lat = lat;
		this.lng = lng;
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

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof LatLng)) {
			return false;
		}
		LatLng other = (LatLng) o;
		// Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, unlike ==.
		return Double.compare(lat, other.lat) == 0 && Double.compare(lng, other.lng) == 0;
	}

	@Override
	public int hashCode() {
		return Double.hashCode(lat) * 31 + Double.hashCode(lng);
	}

	@Override
	public String toString() {
		// Prints lat and lng joined by a comma with no space, so LatLng(1.5, -2.0) gives 1.5,-2.0.
		return lat + "," + lng;
	}
}
