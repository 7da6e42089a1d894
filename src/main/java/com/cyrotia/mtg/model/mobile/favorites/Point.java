/*
 * Holds one point of a user route as a bean: id, name, an optional poi id, a coordinate pair, the
 * distance and time of the way from the previous point, and the RouteWayPoint list drawn along
 * that way. The accessors neither check nor copy anything.
 */
package com.cyrotia.mtg.model.mobile.favorites;

import java.util.ArrayList;

/**
 * A point of a user route: position, optional poi, and the way to it from the previous point
 * with its length and walking time.
 */
public class Point {

	private String id;
	private String name;
	private String poiId;
	private double lat;
	private double lng;
	private double distance;
	private long time;
	/**
	 * Starts empty, not null; getRouteWayPoints hands out this list itself, so callers may append
	 * to it in place.
	 */
	private ArrayList<RouteWayPoint> routeWayPoints = new ArrayList<RouteWayPoint>();

	public double getDistance() {
		return distance;
	}

	public String getId() {
		return id;
	}

	public double getLat() {
		return lat;
	}

	public double getLng() {
		return lng;
	}

	public String getName() {
		return name;
	}

	public String getPoiId() {
		return poiId;
	}

	public ArrayList<RouteWayPoint> getRouteWayPoints() {
		return routeWayPoints;
	}

	public long getTime() {
		return time;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPoiId(String poiId) {
		this.poiId = poiId;
	}

	public void setRouteWayPoints(ArrayList<RouteWayPoint> routeWayPoints) {
		this.routeWayPoints = routeWayPoints;
	}

	public void setTime(long time) {
		this.time = time;
	}
}
