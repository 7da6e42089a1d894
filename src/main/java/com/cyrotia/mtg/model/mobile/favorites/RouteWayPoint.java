package com.cyrotia.mtg.model.mobile.favorites;

/**
 * A point of the calculated way between two points of a user route.
 */
public class RouteWayPoint {

	private double lat;
	private double lng;

	public RouteWayPoint() {
		super();
	}

	public RouteWayPoint(double lat, double lng) {
		this.lat = lat;
		this.lng = lng;
	}

	public double getLat() {
		return lat;
	}

	public double getLng() {
		return lng;
	}
}
