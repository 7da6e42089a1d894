package com.cyrotia.mtg.model.mobile;

/**
 * The way from a waypoint to the next one.
 */
public class RouteStop {

	private DirectionsLeg leg;

	public DirectionsLeg getLeg() {
		return leg;
	}
}
