/*
 * Bundles a waypoint's location, its RouteStop and the ids of its pois; pois starts as an empty
 * ArrayList, so it is null only after setPois is given null.
 */
package com.cyrotia.mtg.model.mobile;

import java.util.ArrayList;
import java.util.List;

/**
 * A waypoint of a route: its location, stop and pois.
 */
public class Waypoint {

	private LatLng location;
	private RouteStop routeStop;
	/**
	 * getPois returns this list itself, so adding to it changes the waypoint.
	 */
	private List<String> pois = new ArrayList<String>();

	public LatLng getLocation() {
		return location;
	}

	public void setLocation(LatLng location) {
		this.location = location;
	}

	public RouteStop getRouteStop() {
		return routeStop;
	}

	public void setRouteStop(RouteStop routeStop) {
		this.routeStop = routeStop;
	}

	public List<String> getPois() {
		return pois;
	}

	public void setPois(List<String> pois) {
		this.pois = pois;
	}
}
