/*
 * One leg of directions, holding an array of DirectionsStep together with a Distance and a
 * Duration for the whole leg.
 */
package com.cyrotia.mtg.model.mobile;

/**
 * A leg of directions between two stops.
 */
public class DirectionsLeg {

	/**
	 * The array itself is stored and returned, so changes to it show through this leg.
	 */
	private DirectionsStep[] steps;
	private Distance distance;
	private Duration duration;

	public DirectionsStep[] getSteps() {
		return steps;
	}

	public void setSteps(DirectionsStep[] steps) {
		this.steps = steps;
	}

	public Distance getDistance() {
		return distance;
	}

	public void setDistance(Distance distance) {
		this.distance = distance;
	}

	public Duration getDuration() {
		return duration;
	}

	public void setDuration(Duration duration) {
		this.duration = duration;
	}
}
