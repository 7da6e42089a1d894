package com.cyrotia.audioguide.data.places;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson-mapped place; lat and lon are boxed Doubles, so they stay null when the JSON lacks them and
 * unboxing would then throw.
 */
public class Address {

	@SerializedName("display_name")
	@Expose
	private String display_name;
	@SerializedName("lon")
	@Expose
	private Double lon;
	@SerializedName("lat")
	@Expose
	private Double lat;

	/**
	 * @return The display_name
	 */
	public String getDisplay_name() {
		return this.display_name;
	}

	/**
	 * @return The lat
	 */
	public Double getLat() {
		return this.lat;
	}

	/**
	 * @return The lon
	 */
	public Double getLon() {
		return this.lon;
	}

	/**
	 * @param display_name
	 *            The display_name
	 */
	public void setDisplay_name(String display_name) {
		this.display_name = display_name;
	}

	/**
	 * @param lat
	 *            The lat
	 */
	public void setLat(Double lat) {
		this.lat = lat;
	}

	/**
	 * @param lon
	 *            The lon
	 */
	public void setLon(Double lon) {
		this.lon = lon;
	}
}
