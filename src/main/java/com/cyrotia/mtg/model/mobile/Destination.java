/*
 * Holds one destination's data for a mobile client: name, logo, map areas, routes, points of
 * interest, a node map and display settings. The list and map getters create an empty collection
 * when the field is null, so callers can add to it directly, as addPoint does.
 * checkDestinationSanity cross-checks the poi ids named by route waypoints against the header
 * point list. It logs each mismatch it finds.
 */
package com.cyrotia.mtg.model.mobile;

import com.cyrotia.mtg.codec.IDaLogger;
import com.cyrotia.mtg.codec.LoggerObtainer;
import com.cyrotia.mtg.model.hotel.Node;
import com.cyrotia.model.StructureNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@Deprecated
public class Destination {

	private static final String TAG = "Destination";
	/**
	 * Static logger shared by all instances; the sanity check logs through it under TAG.
	 */
	protected static IDaLogger logger = LoggerObtainer.getLogger();

	private String[] logo;
	private Map<String, int[]> logoDimensions;
	private String name;
	private List<MapArea> maps;
	private List<Route> routes;
	private List<Poi> points;
	private Map<String, Node> nodes;
	private String rootNodeId;
	private LatLng destCenter;
	private StructureNode cityRootNode;
	private String language;
	private boolean pushEnabled;
	private String appPrimaryColor;

	public void addPoint(Poi poi) {
		// Goes through getPoints, so the list exists even if it was never set.
		getPoints().add(poi);
	}

	public void addPoints(List<Poi> pointsToAdd) {
		getPoints().addAll(pointsToAdd);
	}

	/*
	 * Logs every inconsistency between routes, waypoints and header pois;
	 * returns true only if none was found.
	 */
	public boolean checkDestinationSanity() {
		boolean result = true;
		final Set<String> waypointPoiIds = new HashSet<String>();
		// Reads the field directly instead of calling getRoutes, so a null routes list is reported
		// as an error rather than replaced by an empty one.
		if (routes != null) {
			for (final Route route : routes) {
				final List<Waypoint> ws = route.getWaypoints();
				if (ws != null) {
					for (final Waypoint w : ws) {
						// Ids are gathered into a set, so a poi used by several waypoints is
						// counted once.
						waypointPoiIds.addAll(w.getPois());
					}
				}
				else {
					logger.e(TAG, "waypoints list-objetct is null for the route ["
							+ route.getId() + "]!!!");
					result = false;
				}
			}
		}
		else {
			logger.e(TAG, "routes list-object is null!!!");
			result = false;
		}
		final Set<String> headerPoiIds = new HashSet<String>();
		for (final Poi p : getPoints()) {
			headerPoiIds.add(p.getId());
		}
		// This is the only check that flags header pois lacking waypoints, and it fires only when
		// no waypoint names any poi; once one does, extra header pois go unreported.
		if (waypointPoiIds.isEmpty() && !headerPoiIds.isEmpty()) {
			logger
			.e(
					TAG,
					"INCONSISTENCY DETECTED: there are some pois in destination header without correspondence in waypoints "
							+ "(waypoints or routes has no pois)!");
			result = false;
		}
		// After header ids are removed, what remains are waypoint pois missing from the header.
		// Example: waypoints {a, b} and header {b, c} leave {a}, which is logged, and false is
		// returned.
		waypointPoiIds.removeAll(headerPoiIds);
		if (!waypointPoiIds.isEmpty()) {
			final StringBuilder sb = new StringBuilder(
					waypointPoiIds.size() * 25);
			for (final String s : waypointPoiIds) {
				sb.append("INCONSISTENCY ").append(s).append("\n");
			}
			logger
			.e(
					TAG,
					"INCONSISTENCY DETECTED: there are some pois in waypoints without correspondence in destination header!\n"
							+ sb.toString());
			result = false;
		}

		return result;
	}

	public String getAppPrimaryColor() {
		return appPrimaryColor;
	}

	public StructureNode getCityRootNode() {
		return cityRootNode;
	}

	public LatLng getDestCenter() {
		return destCenter;
	}

	public String getLanguage() {
		return language;
	}

	public String[] getLogo() {
		return logo;
	}

	public Map<String, int[]> getLogoDimensions() {
		return logoDimensions;
	}

	public List<MapArea> getMaps() {
		// Created lazily; a setter may store null, and the next call to the getter replaces it
		// with an empty list.
		if (maps == null) {
			maps = new ArrayList<MapArea>();
		}
		return maps;
	}

	public String getName() {
		return name;
	}

	public Map<String, Node> getNodes() {
		if (nodes == null) {
			nodes = new HashMap<String, Node>();
		}
		return nodes;
	}

	public List<Poi> getPoints() {
		if (points == null) {
			points = new ArrayList<Poi>();
		}
		return points;
	}

	public String getRootNodeId() {
		return rootNodeId;
	}

	public List<Route> getRoutes() {
		if (routes == null) {
			routes = new ArrayList<Route>();
		}
		return routes;
	}

	public boolean isPushEnabled() {
		return pushEnabled;
	}

	public void setAppPrimaryColor(String appPrimaryColor) {
		this.appPrimaryColor = appPrimaryColor;
	}

	public void setCityRootNode(StructureNode cityRootNode) {
		this.cityRootNode = cityRootNode;
	}

	public void setDestCenter(LatLng destCenter) {
		this.destCenter = destCenter;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public void setLogo(String[] logo) {
		this.logo = logo;
	}

	public void setLogoDimensions(Map<String, int[]> logoDimensions) {
		this.logoDimensions = logoDimensions;
	}

	public void setMaps(List<MapArea> maps) {
		this.maps = maps;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNodes(Map<String, Node> nodes) {
		this.nodes = nodes;
	}

	public void setPoints(List<Poi> points) {
		this.points = points;
	}

	public void setPushEnabled(boolean pushEnabled) {
		this.pushEnabled = pushEnabled;
	}

	public void setRootNodeId(String rootNodeId) {
		this.rootNodeId = rootNodeId;
	}

	public void setRoutes(List<Route> routes) {
		this.routes = routes;
	}

}
