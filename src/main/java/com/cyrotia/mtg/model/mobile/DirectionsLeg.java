package com.cyrotia.mtg.model.mobile;

/**
 * Directions from one route stop to the next.
 */
public class DirectionsLeg {

	private DirectionsStep[] steps;

	public DirectionsStep[] getSteps() {
		return steps;
	}
}
