package com.cyrotia.mtg.model.mobile;

/**
 * A stop of a route, with the directions leg that leads to it.
 */
public class RouteStop {

	private String id;
	private DirectionsLeg leg;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public DirectionsLeg getLeg() {
		return leg;
	}

	public void setLeg(DirectionsLeg leg) {
		this.leg = leg;
	}
}
