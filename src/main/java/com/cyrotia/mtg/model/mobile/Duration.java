package com.cyrotia.mtg.model.mobile;

/**
 * Walking time of a directions step.
 */
public class Duration {

	private long inSeconds;

	public long getInSeconds() {
		return inSeconds;
	}
}
