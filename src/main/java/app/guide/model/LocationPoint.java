/*
 * Adapts a LatLng to Coordinate2, with longitude as X and latitude as Y.
 */
package app.guide.model;

import com.cyrotia.mtg.model.mobile.LatLng;

import geo.shape.Coordinate2;

public class LocationPoint implements Coordinate2 {

	public LatLng location;

	public LocationPoint(LatLng location) {
		this.location = location;
	}

	@Override
	public final Double getX() {
		return location.getLng();
	}

	@Override
	public final Double getY() {
		return location.getLat();
	}

	@Override
	public String toString() {
		return location.toString();
	}

	/**
	 * Leaves location null, so it must be assigned before any getter or toString runs.
	 */
	public LocationPoint() {
	}

}
