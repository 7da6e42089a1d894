package com.cyrotia.mtg.model.misc;

/**
 * A point with an optional radius in meters; a point lies in it when it is within the radius.
 */
public class Location {

	private double lat;
	private double lng;
	private double radius;

	public Location() {
	}

	public Location(double lat, double lng) {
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

	public double getRadius() {
		return radius;
	}

	public void setRadius(double radius) {
		this.radius = radius;
	}

	/** True when p is within radius meters of this point (haversine distance). */
	public boolean pointLiesIn(Location p) {
		double dLat = Math.toRadians(p.lat - lat);
		double dLng = Math.toRadians(p.lng - lng);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(p.lat))
				* Math.sin(dLng / 2) * Math.sin(dLng / 2);
		double meters = 6371000.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
		return meters <= radius;
	}
}
