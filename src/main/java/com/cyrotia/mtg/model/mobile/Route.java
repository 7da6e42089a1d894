package com.cyrotia.mtg.model.mobile;

import java.util.List;

/**
 * A guided route of a destination: name, summary, photos and its waypoints in order.
 */
public class Route {

	private String id;
	private String name;
	private String summary;
	private String[] photo;
	private List<Waypoint> waypoints;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String[] getPhoto() {
		return photo;
	}

	public String getSummary() {
		return summary;
	}

	public List<Waypoint> getWaypoints() {
		return waypoints;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPhoto(String[] photo) {
		this.photo = photo;
	}
}
