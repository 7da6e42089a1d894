package com.cyrotia.mtg.model.mobile.geometry;

import com.cyrotia.mtg.model.mobile.LatLng;

public class PolygonArea implements IArea {

	private LatLng[] points;

	public LatLng[] getPoints() {
		return points;
	}
}
