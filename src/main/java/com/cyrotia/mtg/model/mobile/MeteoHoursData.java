/*
 * Holds an hourly forecast as parallel lists, where the same index means the same hour in each.
 * Unlike the daily table it has no date conversion, and it does not check that the lists are
 * equally long.
 */
package com.cyrotia.mtg.model.mobile;

import java.util.List;

/**
 * Hourly forecast columns; index i of each list is hour i.
 */
public class MeteoHoursData {

	/**
	 * The hour strings are kept as received; nothing here parses them or checks their format.
	 */
	private List<String> time;
	private List<Integer> pictocode;
	private List<Double> temperature;
	private List<Integer> winddirection;
	private List<Double> windspeed;
	private List<Double> precipitation;
	/**
	 * The lists hold boxed Integer and Double values, so any entry can be null.
	 */
	private List<Integer> precipitation_probability;

	public List<String> getTime() {
		return time;
	}

	public void setTime(List<String> time) {
		this.time = time;
	}

	public List<Integer> getPictocode() {
		return pictocode;
	}

	public void setPictocode(List<Integer> pictocode) {
		this.pictocode = pictocode;
	}

	public List<Double> getTemperature() {
		return temperature;
	}

	public void setTemperature(List<Double> temperature) {
		this.temperature = temperature;
	}

	public List<Integer> getWinddirection() {
		return winddirection;
	}

	public void setWinddirection(List<Integer> winddirection) {
		this.winddirection = winddirection;
	}

	public List<Double> getWindspeed() {
		return windspeed;
	}

	public void setWindspeed(List<Double> windspeed) {
		this.windspeed = windspeed;
	}

	public List<Double> getPrecipitation() {
		return precipitation;
	}

	public void setPrecipitation(List<Double> precipitation) {
		this.precipitation = precipitation;
	}

	public List<Integer> getPrecipitation_probability() {
		return precipitation_probability;
	}

	public void setPrecipitation_probability(List<Integer> precipitation_probability) {
		this.precipitation_probability = precipitation_probability;
	}
}
