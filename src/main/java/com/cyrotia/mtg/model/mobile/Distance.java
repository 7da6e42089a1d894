package com.cyrotia.mtg.model.mobile;

/**
 * Length of a directions step.
 */
public class Distance {

	private long inMeters;

	public long getInMeters() {
		return inMeters;
	}
}
