package com.cyrotia.mtg.model.mobile;

import java.util.ArrayList;
import java.util.List;

/**
 * A stop of a route: its position, the pois seen there and the way on to the next stop.
 */
public class Waypoint {

	private LatLng location;
	private List<String> pois = new ArrayList<String>();
	private RouteStop routeStop;

	public LatLng getLocation() {
		return location;
	}

	public List<String> getPois() {
		return pois;
	}

	public RouteStop getRouteStop() {
		return routeStop;
	}
}
