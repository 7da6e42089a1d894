package com.cyrotia.mtg.model.mobile;

/**
 * One step of the directions between two route stops, with its turn instruction.
 */
public class DirectionsStep {

	private Distance distance;
	private Duration duration;
	private HtmlInstructions htmlInstructions;

	public Distance getDistance() {
		return distance;
	}

	public Duration getDuration() {
		return duration;
	}

	public HtmlInstructions getHtmlInstructions() {
		return htmlInstructions;
	}
}
