package com.cyrotia.mtg.model.mobile;

/**
 * One step of the directions between two route stops.
 */
public class DirectionsStep {

	private Distance distance;
	private Duration duration;

	public Distance getDistance() {
		return distance;
	}

	public Duration getDuration() {
		return duration;
	}
}
