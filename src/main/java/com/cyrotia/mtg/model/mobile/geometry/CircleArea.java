/*
 * Describes an area as a circle, given by a LatLng center and a radius, as one kind of IArea;
 * radius starts at 0 and no unit is fixed here.
 */
package com.cyrotia.mtg.model.mobile.geometry;

import com.cyrotia.mtg.model.mobile.LatLng;

/**
 * A circle around a center.
 */
public class CircleArea implements IArea {

	private LatLng center;
	private double radius;

	public LatLng getCenter() {
		return center;
	}

	public void setCenter(LatLng center) {
		this.center = center;
	}

	public double getRadius() {
		return radius;
	}

	public void setRadius(double radius) {
		this.radius = radius;
	}
}
