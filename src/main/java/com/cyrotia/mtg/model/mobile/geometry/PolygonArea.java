/*
 * Describes an area as a polygon by an array of LatLng corners; the array starts empty rather than
 * null.
 */
package com.cyrotia.mtg.model.mobile.geometry;

import com.cyrotia.mtg.model.mobile.LatLng;

/**
 * A polygon by its corner points.
 */
public class PolygonArea implements IArea {

	private LatLng[] points = new LatLng[0];

	public LatLng[] getPoints() {
		return points;
	}

	public void setPoints(LatLng[] points) {
		this.points = points;
	}
}
