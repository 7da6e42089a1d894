package com.cyrotia.mtg.model.mobile.favorites;

import java.util.ArrayList;
import java.util.List;

/**
 * A route the user made in the route editor: a name and its points in order.
 */
public class UserRoute {

	private String id;
	private String name;
	private List<Point> points = new ArrayList<Point>();

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public List<Point> getPoints() {
		return points;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}
}
