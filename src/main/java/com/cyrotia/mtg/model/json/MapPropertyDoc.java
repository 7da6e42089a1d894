/*
 * Document read and written through public fields, with no accessors or checks.
 */
package com.cyrotia.mtg.model.json;

import com.cyrotia.mtg.model.mobile.BoundingBox;
import java.util.Map;

/**
 * Map settings of a destination.
 */
public class MapPropertyDoc {


	public String name;
	public double north;
	public double south;
	public double east;
	public double west;
	public double centerLat;
	public double centerLng;
	public int defaultOverzoom;
	/**
	 * Integer, so this and minzoom can be null when absent, while defaultOverzoom and radius are
	 * int and read 0 instead.
	 */
	public Integer maxzoom;
	public Integer minzoom;
	public int radius;
	public Map<String, BoundingBox> routeFindingAreas;
	public boolean gzip;
	public boolean inverted;
	public boolean offlineTransport;
	public boolean onlineTransport;
}
