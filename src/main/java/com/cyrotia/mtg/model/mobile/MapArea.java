package com.cyrotia.mtg.model.mobile;

import java.util.Map;

/**
 * The map of a destination: its box, center, zoom range and routing areas.
 */
public interface MapArea {

	BoundingBox getBoundingBox();

	double getCenterLat();

	double getCenterLng();

	int getDefaultOverzoom();

	String getFile();

	Integer getMaxZoom();

	Integer getMinZoom();

	int getRadius();

	Map<String, BoundingBox> getRouteFindingAreas();

	boolean isGzip();

	boolean isInverted();

	boolean isOfflineTransport();

	boolean isOnlineTransport();

	void setBoundingBox(BoundingBox boundingBox);

	void setCenterLat(double centerLat);

	void setCenterLng(double centerLng);

	void setDefaultOverzoom(int defaultOverzoom);

	void setFile(String file);

	void setGzip(boolean gzip);

	void setInverted(boolean inverted);

	void setMaxZoom(Integer maxZoom);

	void setMinZoom(Integer minZoom);

	void setOfflineTransport(boolean offlineTransport);

	void setOnlineTransport(boolean onlineTransport);

	void setRadius(int radius);

	void setRouteFindingAreas(Map<String, BoundingBox> routeFindingAreas);
}
