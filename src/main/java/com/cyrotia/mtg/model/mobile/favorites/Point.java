package com.cyrotia.mtg.model.mobile.favorites;

import java.util.ArrayList;

/**
 * A point of a user route: a place or a poi, with the way to it.
 */
public class Point {

	private String id;
	private String name;
	private String poiId;
	private double lat;
	private double lng;
	private double distance;
	private long time;
	private ArrayList<RouteWayPoint> routeWayPoints = new ArrayList<RouteWayPoint>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPoiId() {
		return poiId;
	}

	public void setPoiId(String poiId) {
		this.poiId = poiId;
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

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public ArrayList<RouteWayPoint> getRouteWayPoints() {
		return routeWayPoints;
	}

	public void setRouteWayPoints(ArrayList<RouteWayPoint> routeWayPoints) {
		this.routeWayPoints = routeWayPoints;
	}
}
