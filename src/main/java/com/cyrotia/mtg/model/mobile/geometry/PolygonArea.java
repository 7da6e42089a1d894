package com.cyrotia.mtg.model.mobile.geometry;

import com.cyrotia.mtg.model.mobile.LatLng;
import java.util.ArrayList;
import java.util.List;

/**
 * A polygon by its corner points.
 */
public class PolygonArea implements IArea {

	private List<LatLng> points = new ArrayList<LatLng>();

	public List<LatLng> getPoints() {
		return points;
	}

	public void setPoints(List<LatLng> points) {
		this.points = points;
	}
}
