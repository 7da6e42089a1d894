/*
 * Names a user route and keeps its Point list in order; the list starts empty and getPoints
 * returns it itself, so points can be added in place.
 */
package com.cyrotia.mtg.model.mobile.favorites;

import java.util.ArrayList;
import java.util.List;

/**
 * A route the user made of points.
 */
public class UserRoute {

	private String id;
	private String name;
	private List<Point> points = new ArrayList<Point>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<Point> getPoints() {
		return points;
	}

	public void setPoints(List<Point> points) {
		this.points = points;
	}
}
