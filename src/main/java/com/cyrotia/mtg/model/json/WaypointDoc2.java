/*
 * Holds pois, coordinates and two RouteStop fields. The RouteStop fields have no access modifier,
 * so they are package-private.
 */
package com.cyrotia.mtg.model.json;

import com.cyrotia.mtg.model.mobile.RouteStop;

public class WaypointDoc2 {
	public Object[] pois;
	public double lat;
	public double lng;
	
	RouteStop routeStop;
	RouteStop routeStopReverse;

}
