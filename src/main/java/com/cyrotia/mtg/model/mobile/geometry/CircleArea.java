package com.cyrotia.mtg.model.mobile.geometry;

import com.cyrotia.mtg.model.mobile.LatLng;

public class CircleArea implements IArea {

	private LatLng center;
	private double radius;

	public LatLng getCenter() {
		return center;
	}

	public double getRadius() {
		return radius;
	}
}
