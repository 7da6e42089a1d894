/*
 * Pairs display text with a whole number of seconds, for example 90 for a minute and a half;
 * nothing keeps the two in agreement.
 */
package com.cyrotia.mtg.model.mobile;

/**
 * A duration of a direction step.
 */
public class Duration {

	private String text;
	private long inSeconds;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public long getInSeconds() {
		return inSeconds;
	}

	public void setInSeconds(long inSeconds) {
		this.inSeconds = inSeconds;
	}
}
