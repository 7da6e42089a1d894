/*
 * Describes one offline map tile file and how to show it: its bounds, centre point, zoom limits,
 * overzoom, radius, flags for compression, inversion and transport modes, and a set of named
 * boxes. It is a passive bean. Every value comes in through a setter and goes out unchanged, with
 * no check that the centre lies in the bounding box or that minZoom is not above maxZoom.
 */
package com.cyrotia.mtg.model.mobile;

import java.util.Map;

/**
 * One offline map of a destination: its tile file, bounds, centre, zoom range and the areas
 * that offline routing covers.
 */
public class MapArea {

	private String file;
	private BoundingBox boundingBox;
	private double centerLat;
	private double centerLng;
	/**
	 * minZoom and maxZoom are boxed Integers, so they can be null, while defaultOverzoom and
	 * radius are ints that default to 0.
	 */
	private Integer minZoom;
	private Integer maxZoom;
	private int defaultOverzoom;
	private int radius;
	/**
	 * The four boolean flags default to false until set.
	 */
	private boolean gzip;
	private boolean inverted;
	private boolean offlineTransport;
	private boolean onlineTransport;
	/**
	 * Keyed by a name string; the map passed in is kept as is, not copied.
	 */
	private Map<String, BoundingBox> routeFindingAreas;

	public BoundingBox getBoundingBox() {
		return boundingBox;
	}

	public double getCenterLat() {
		return centerLat;
	}

	public double getCenterLng() {
		return centerLng;
	}

	public int getDefaultOverzoom() {
		return defaultOverzoom;
	}

	public String getFile() {
		return file;
	}

	public Integer getMaxZoom() {
		return maxZoom;
	}

	public Integer getMinZoom() {
		return minZoom;
	}

	public int getRadius() {
		return radius;
	}

	public Map<String, BoundingBox> getRouteFindingAreas() {
		return routeFindingAreas;
	}

	public boolean isGzip() {
		return gzip;
	}

	public boolean isInverted() {
		return inverted;
	}

	public boolean isOfflineTransport() {
		return offlineTransport;
	}

	public boolean isOnlineTransport() {
		return onlineTransport;
	}

	public void setBoundingBox(BoundingBox boundingBox) {
		this.boundingBox = boundingBox;
	}

	public void setCenterLat(double centerLat) {
		this.centerLat = centerLat;
	}

	public void setCenterLng(double centerLng) {
		this.centerLng = centerLng;
	}

	public void setDefaultOverzoom(int defaultOverzoom) {
		this.defaultOverzoom = defaultOverzoom;
	}

	public void setFile(String file) {
		this.file = file;
	}

	public void setGzip(boolean gzip) {
		this.gzip = gzip;
	}

	public void setInverted(boolean inverted) {
		this.inverted = inverted;
	}

	public void setMaxZoom(Integer maxZoom) {
		this.maxZoom = maxZoom;
	}

	public void setMinZoom(Integer minZoom) {
		this.minZoom = minZoom;
	}

	public void setOfflineTransport(boolean offlineTransport) {
		this.offlineTransport = offlineTransport;
	}

	public void setOnlineTransport(boolean onlineTransport) {
		this.onlineTransport = onlineTransport;
	}

	public void setRadius(int radius) {
		this.radius = radius;
	}

	public void setRouteFindingAreas(Map<String, BoundingBox> routeFindingAreas) {
		this.routeFindingAreas = routeFindingAreas;
	}
}
