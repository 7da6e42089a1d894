package com.cyrotia.mtg.model.mobile.favorites;

/**
 * A way point of a user route between two points.
 */
public class RouteWayPoint {

	private double lat;
	private double lng;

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
}
