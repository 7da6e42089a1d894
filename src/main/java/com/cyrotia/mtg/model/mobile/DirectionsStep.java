/*
 * One step of a directions leg: its distance and duration, the HTML instructions object to show,
 * and the start and end points as LatLng values. It only stores what its setters receive.
 */
package com.cyrotia.mtg.model.mobile;

/**
 * One step of a directions leg.
 */
public class DirectionsStep {

	private Distance distance;
	private Duration duration;
	private HtmlInstructions htmlInstructions;
	/**
	 * LatLng compares by value, so two steps whose start points have the same coordinates hold
	 * equal location objects.
	 */
	private LatLng startLocation;
	private LatLng endLocation;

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

	public HtmlInstructions getHtmlInstructions() {
		return htmlInstructions;
	}

	public void setHtmlInstructions(HtmlInstructions htmlInstructions) {
		this.htmlInstructions = htmlInstructions;
	}

	public LatLng getStartLocation() {
		return startLocation;
	}

	public void setStartLocation(LatLng startLocation) {
		this.startLocation = startLocation;
	}

	public LatLng getEndLocation() {
		return endLocation;
	}

	public void setEndLocation(LatLng endLocation) {
		this.endLocation = endLocation;
	}
}
