/*
 * Named route with a short summary, a photo given as an array of paths, and its waypoints in a
 * list. It only stores what its setters receive.
 */
package com.cyrotia.mtg.model.mobile;

import java.util.ArrayList;
import java.util.List;

/**
 * A route of a destination through waypoints.
 */
public class Route {

	private String id;
	private String name;
	private String summary;
	private String[] photo;
	/**
	 * Starts as an empty list, so a new Route reports no waypoints instead of null; setWaypoints
	 * replaces it with the caller's list.
	 */
	private List<Waypoint> waypoints = new ArrayList<Waypoint>();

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

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String[] getPhoto() {
		return photo;
	}

	public void setPhoto(String[] photo) {
		this.photo = photo;
	}

	public List<Waypoint> getWaypoints() {
		return waypoints;
	}

	public void setWaypoints(List<Waypoint> waypoints) {
		this.waypoints = waypoints;
	}
}
