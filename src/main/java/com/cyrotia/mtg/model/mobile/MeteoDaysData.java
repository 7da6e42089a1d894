/*
 * Holds a daily forecast as parallel lists and can turn the day strings of time into Date objects.
 * Nothing checks that the lists have the same length, so code that reads index i of one list
 * should check the sizes of the others. getTimeAsDate builds a fresh list on each call and never
 * changes time.
 */
package com.cyrotia.mtg.model.mobile;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Daily forecast columns; index i of each list is day i.
 */
public class MeteoDaysData {

	/**
	 * Day strings in the yyyy-MM-dd form that getTimeAsDate parses.
	 */
	private List<String> time;
	private List<Integer> pictocode;
	private List<Double> temperature_max;
	private List<Double> temperature_min;
	private List<Double> sunHours;
	private List<Double> precipitation;
	private List<Integer> precipitation_probability;
	private List<Integer> relativehumidity_mean;
	private List<Integer> sealevelpressure_mean;
	private List<Integer> winddirection;
	private List<Double> windspeed_mean;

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

	public List<Double> getTemperature_max() {
		return temperature_max;
	}

	public void setTemperature_max(List<Double> temperature_max) {
		this.temperature_max = temperature_max;
	}

	public List<Double> getTemperature_min() {
		return temperature_min;
	}

	public void setTemperature_min(List<Double> temperature_min) {
		this.temperature_min = temperature_min;
	}

	public List<Double> getSunHours() {
		return sunHours;
	}

	public void setSunHours(List<Double> sunHours) {
		this.sunHours = sunHours;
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

	public List<Integer> getRelativehumidity_mean() {
		return relativehumidity_mean;
	}

	public void setRelativehumidity_mean(List<Integer> relativehumidity_mean) {
		this.relativehumidity_mean = relativehumidity_mean;
	}

	public List<Integer> getSealevelpressure_mean() {
		return sealevelpressure_mean;
	}

	public void setSealevelpressure_mean(List<Integer> sealevelpressure_mean) {
		this.sealevelpressure_mean = sealevelpressure_mean;
	}

	public List<Integer> getWinddirection() {
		return winddirection;
	}

	public void setWinddirection(List<Integer> winddirection) {
		this.winddirection = winddirection;
	}

	public List<Double> getWindspeed_mean() {
		return windspeed_mean;
	}

	public void setWindspeed_mean(List<Double> windspeed_mean) {
		this.windspeed_mean = windspeed_mean;
	}

	/** The days of time ("yyyy-MM-dd") as dates; a day that does not parse is left out. */
	public List<Date> getTimeAsDate() {
		List<Date> dates = new ArrayList<Date>();
		// A null time gives an empty list, not null, so callers can loop without a null check.
		if (time == null) {
			return dates;
		}
		// A new formatter on each call keeps SimpleDateFormat, which is not thread-safe, unshared.
		// Locale.US keeps number parsing the same whatever the default locale is. Each result is
		// midnight of that day in the default time zone.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		for (String day : time) {
			// A day that fails to parse is dropped, so the result can be shorter than time. With
			// three days where the middle one fails, the second Date belongs to index 2 of the
			// other lists.
			try {
				// The format is lenient by default and reads only the start of the string, so a
				// day followed by more text still parses, and an out-of-range month rolls over
				// into the next year instead of failing.
				dates.add(format.parse(day));
			} catch (ParseException e) {
				// skipped
			}
		}
		return dates;
	}
}
