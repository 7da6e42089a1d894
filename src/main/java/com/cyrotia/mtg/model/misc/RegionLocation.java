package com.cyrotia.mtg.model.misc;

/**
 * A destination's point and radius (the point, radius and pointLiesIn of Location).
 */
public class RegionLocation extends Location {

	private String destinationId;

	public String getDestinationId() {
		return destinationId;
	}

	public void setDestinationId(String destinationId) {
		this.destinationId = destinationId;
	}
}
