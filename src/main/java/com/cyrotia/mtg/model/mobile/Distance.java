/*
 * Pairs display text with a whole number of meters; nothing keeps the two in agreement.
 */
package com.cyrotia.mtg.model.mobile;

/**
 * A distance of a direction step.
 */
public class Distance {

	private String text;
	private long inMeters;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public long getInMeters() {
		return inMeters;
	}

	public void setInMeters(long inMeters) {
		this.inMeters = inMeters;
	}
}
